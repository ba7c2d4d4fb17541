/*
 * Builds MainActivity through create, start, resume and visible with Robolectric and checks that
 * its decor view ends up attached to a window, so the launch path has to run without throwing.
 */
package jp.co.calrotec.evajigsaw.wallpaper;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void launcherStartsTheActivity() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(a.getWindow().getDecorView().isAttachedToWindow());
	}
}
