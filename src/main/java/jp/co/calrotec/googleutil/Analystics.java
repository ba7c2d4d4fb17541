/*
 * Sends Google Analytics app-view hits. The static GoogleAnalytics and Tracker are created lazily
 * on the first send and shared by later calls, which ignore the activity.
 */
package jp.co.calrotec.googleutil;

import android.app.Activity;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class Analystics {
	private static final String TAG = "Analytics";
	private static final String GA_PROPERTY_ID = "UA-00000000-0";
	private static final int GA_DISPATCH_PERIOD = 5;
	private static final boolean GA_IS_DRY_RUN = true;
	private static final String TRACKING_PREF_KEY = "trackingPreference";
	private static GoogleAnalytics mGa; // Analytics instance
	private static Tracker mTracker; // Tracker instance

	/**
	 * No method in this class reads or writes it.
	 */
	private static String _previousMessageForGoogleAna = "";
	

	//初期化
	private static void initializeGa(Activity activity) {
        mGa = GoogleAnalytics.getInstance(activity);
        
        // initialize the default tracker

        mTracker = mGa.getTracker(GA_PROPERTY_ID);
        // Set dispatch period.
        GAServiceManager.getInstance().setLocalDispatchPeriod(0);
	}
	
	//送信
	public static void sendEventToGoogleAnalystics(Activity activity, String msgForGoogleAna)
	{
		if(mGa == null)
		{
			initializeGa(activity);
		}

		// "&cd" is the Measurement Protocol screen-name field. It is set on the tracker, so it
		// persists for later hits, and also on this hit.
		mTracker.set("&cd", msgForGoogleAna);
		mTracker.send(MapBuilder.createAppView().set("&cd", msgForGoogleAna).build());

    	GAServiceManager.getInstance().dispatchLocalHits();
    }

	
	// 送信
	// index:カスタム指標・カスタムディメンションのインデックス
	// val:送信する値
	public static void sendDistributionToGoogleAnalytics(Activity activity, int index, String val)
     {
		if(mGa == null)
		{
			initializeGa(activity);
		}

    	// Set the custom metric.
	    mTracker.set(Fields.customMetric(index), val);
	    // Send the hit.
	    mTracker.send(MapBuilder
	            .createAppView()
	            .set(Fields.customMetric(index), val)
	            .build()
	    );
	    
	    // Set the custom dimension.
	    mTracker.set(Fields.customDimension(index), val);

    // Send the hit.
    mTracker.send(MapBuilder
            .createAppView()
            .set(Fields.customDimension(index), val)
            .build()
    );
    GAServiceManager.getInstance().dispatchLocalHits();
     }
}
