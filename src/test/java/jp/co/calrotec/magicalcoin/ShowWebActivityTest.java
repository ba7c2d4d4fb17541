/*
 * Follows ShowWebActivity from a game screen. showWebActivity raises the showing flag and, once
 * the main looper runs, starts WebActivity. That activity's setup loads the URL into a WebView,
 * which is the first child of the static _parentLayout. closeWebActivity detaches that layout from
 * its parent but leaves the flag set, so the flag has to be cleared with setIsShowWebActivity.
 */
package jp.co.calrotec.magicalcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalritor.inappbilling.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowWebActivityTest {
	@Test
	public void showOpensThePageAndCloseTakesItOff() {
		Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShowWebActivity.showWebActivity(game, "https://example.com/news");
		// The flag is already set before the looper runs, that is, before WebActivity has started.
		assertTrue(ShowWebActivity.isShowWebActivity());
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());

		WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
		RelativeLayout page = ShowWebActivity._parentLayout;
		assertEquals("https://example.com/news", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
		// The parent is kept here because the layout's own getParent is null after closing, and
		// the check needs to see this parent emptied.
		ViewGroup parent = (ViewGroup) page.getParent();

		ShowWebActivity.closeWebActivity(web);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(page.getParent());
		assertEquals(0, parent.getChildCount());
		assertTrue(ShowWebActivity.isShowWebActivity());
		ShowWebActivity.setIsShowWebActivity(false);
		assertFalse(ShowWebActivity.isShowWebActivity());
	}
}
