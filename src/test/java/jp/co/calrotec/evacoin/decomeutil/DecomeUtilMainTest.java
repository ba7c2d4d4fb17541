/*
 * Checks, under Robolectric, that DecomeUtilMain.getOutputPath gives the public Pictures directory
 * with a trailing slash and that this directory exists. It then checks that setGallery hands a GIF
 * path under that directory to the media scanner with the image/gif type.
 */
package jp.co.calrotec.evacoin.decomeutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class DecomeUtilMainTest {
	@Test
	public void outputPathIsPicturesAndGalleryScansTheFile() {
		String path = DecomeUtilMain.getOutputPath();
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/", path);
		assertTrue(new java.io.File(path).isDirectory());
		// The file name is only appended to the path here, and the assertions read what the media
		// scanner shadow recorded, so deco.gif itself never needs to exist.
		DecomeUtilMain.setGallery(RuntimeEnvironment.getApplication(), path + "deco.gif");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path + "deco.gif"));
		assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("image/gif"));
	}
}
