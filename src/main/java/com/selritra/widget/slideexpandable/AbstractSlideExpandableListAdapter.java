/*
 * Wraps another list adapter so that each row has a child view that slides open or shut, and keeps
 * the open rows in a BitSet keyed by position. getView rebinds each recycled row. It asks
 * subclasses for the clickable and expandable child views and stores the expandable view's first
 * measured height. A closed view is hidden with a negative bottom margin of that height.
 * ExpandClickListener and ExpandCollapseAnimationListener are given this adapter, and SavedState
 * carries the open positions through a Parcel.
 */
package com.selritra.widget.slideexpandable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.BitSet;

public abstract class AbstractSlideExpandableListAdapter extends WrapperListAdapter {

	ViewGroup parent;
	ItemExpandCollapseListener expandCollapseListener;
	View expandedView = null;
	/**
	 * -1 means no position is marked as the last one expanded.
	 */
	int expandedPosition = -1;
	/**
	 * Milliseconds, passed to Animation.setDuration in animateView.
	 */
	int animationDuration = 330;
	/**
	 * Bit n set means row n is drawn open, and several rows may be open at the same time.
	 */
	BitSet expandedPositions = new BitSet();
	/**
	 * Height of each position's expandable view, recorded once on first bind and used as the
	 * negative margin while collapsed.
	 */
	private final SparseIntArray itemHeights;

	/**
	 * Holds the expanded positions when the state is saved and restored.
	 */
	static class SavedState extends View.BaseSavedState {
		public BitSet expandedPositions = null;
		public int expandedPosition = -1;

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			@Override
			public Object createFromParcel(Parcel source) {
				return new SavedState(source);
			}

			@Override
			public Object[] newArray(int size) {
				return new SavedState[size];
			}
		};

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);

			this.expandedPosition = in.readInt();
			this.expandedPositions = readBitSet(in);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// The Parcel constructor reads these back in the same order, the int first and then
			// the bit set.
			out.writeInt(this.expandedPosition);
			writeBitSet(out, this.expandedPositions);
		}
	}

	/**
	 * Writes the count, then each set index in ascending order, so the set {2, 5} is written as 2,
	 * 2, 5.
	 */
	private static void writeBitSet(Parcel out, BitSet set) {
		if (out != null && set != null) {
			out.writeInt(set.cardinality());
			int i = -1;
			while ((i = set.nextSetBit(i + 1)) != -1) {
				out.writeInt(i);
			}
		}
	}

	private static BitSet readBitSet(Parcel in) {
		BitSet retSet = new BitSet();
		if (in != null) {
			final int numCards = in.readInt();
			for (int i = 0; i < numCards; i++) {
				retSet.set(in.readInt());
			}
		}
		return retSet;
	}

	void notifyExpandCollapseListener(int type, View view, int position) {
		if (expandCollapseListener != null) {
			// Type 0 reports an expansion with its position and type 1 a collapse; any other type
			// notifies nothing.
			if (type == 0) {
				expandCollapseListener.onExpand(view, position);
			} else if (type == 1) {
				expandCollapseListener.onCollapse(view);
			}
		}
	}

	void animateView(View target, int type) {
		Animation anim = new ExpandCollapseAnimation(target, type);
		anim.setDuration(animationDuration);
		anim.setAnimationListener(new ExpandCollapseAnimationListener(this, type, target));
		target.startAnimation(anim);
	}

	public final void setExpandedPosition(int expandedPosition) {
		this.expandedPosition = expandedPosition;
		// Adds to the open set without clearing bits that were set earlier.
		this.expandedPositions.set(expandedPosition, true);
	}

	public final Parcelable saveState(Parcelable parcelable) {
		SavedState savedState = new SavedState(parcelable);
		savedState.expandedPosition = expandedPosition;
		savedState.expandedPositions = expandedPositions;
		return savedState;
	}

	public final void restoreState(SavedState savedState) {
		if (savedState != null) {
			expandedPosition = savedState.expandedPosition;
			expandedPositions = savedState.expandedPositions;
		}
	}

	abstract public View getExpandableView(View view);

	public final int getAnimationDuration() {
		return animationDuration;
	}

	abstract public View getClickableView(View target);

	/**
	 * Constructor
	 */
	public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
		super(wrapped);
		itemHeights = new SparseIntArray(10);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		this.parent = parent;
		
		View wrapperView = wrapped.getView(position, convertView, parent);
		
		final View clickableView = getClickableView(wrapperView);
		final View expandableView = getExpandableView(wrapperView);
		
		
		expandableView.measure(wrapperView.getWidth(), wrapperView.getHeight());
		

		// A recycled view that showed the expanded row stops being tracked once it is rebound to
		// another position.
		if (expandableView == expandedView) {
			if (position != expandedPosition) {
				expandedView = null;
			}
		}

		if (position == expandedPosition) {
			expandedView = expandableView;
		}

		// Only the first measurement for a position is kept, so later content changes do not
		// update the stored height.
		if (itemHeights.get(position, -1) == -1) {
			itemHeights.put(position, expandableView.getMeasuredHeight());
		}

		// This cast requires LinearLayout params on the expandable view, or a ClassCastException
		// is thrown.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) expandableView.getLayoutParams();
		if (this.expandedPositions.get(position)) {
			expandableView.setVisibility(View.VISIBLE);

			params.bottomMargin = 0;
		} else {
			expandableView.setVisibility(View.GONE);
			// a collapsed view is pulled up by its own measured height
			params.bottomMargin = 0 - itemHeights.get(position);
		}

		// Set again on every call, since a recycled row would otherwise keep the listener for its
		// previous position.
		clickableView.setOnClickListener(new ExpandClickListener(this, expandableView, position));

		// Needed so that the new margin and visibility take effect in the next layout pass.
		expandableView.requestLayout();
		
		return wrapperView;
	}

	public final void setItemExpandCollapseListener(ItemExpandCollapseListener listener) {
		this.expandCollapseListener = listener;
	}
}
