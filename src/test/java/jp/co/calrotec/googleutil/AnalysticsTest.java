/*
 * Checks the hits Analystics sends by reading Robolectric's captured log for the GAServiceManager
 * tag, where each entry is one dispatched hit's parameter map.
 */
package jp.co.calrotec.googleutil;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalysticsTest {
	private static List<String> dispatched() {
		List<String> hits = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAServiceManager")) {
			hits.add(item.msg);
		}
		return hits;
	}

	@Test
	public void appViewAndDistributionHitsAreSentAndDispatched() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Analystics.sendEventToGoogleAnalystics(activity, "Title");
		// The screen name given here carries over: both hits from the later distribution call
		// still include &cd=Title.
		assertEquals(List.of("Dispatch hit: {&cd=Title, &t=appview, &tid=UA-00000000-0}"), dispatched());

		ShadowLog.clear();
		Analystics.sendDistributionToGoogleAnalytics(activity, 2, "7");
		// Index 2 with value 7 yields two appview hits: first one with only the metric &cm2=7,
		// then one that also has the dimension &cd2=7.
		assertEquals(List.of("Dispatch hit: {&cd=Title, &cm2=7, &t=appview, &tid=UA-00000000-0}",
				"Dispatch hit: {&cd=Title, &cd2=7, &cm2=7, &t=appview, &tid=UA-00000000-0}"), dispatched());
	}
}
