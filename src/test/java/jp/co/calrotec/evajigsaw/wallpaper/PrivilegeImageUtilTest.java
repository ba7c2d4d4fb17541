/*
 * Drives PrivilegeImageUtil.saveImage over every category and index the test treats as valid, and
 * over bad arguments. Each valid call writes to the same img.png in public Pictures and so
 * overwrites the last one. The top-left pixel is read right after each save to tell the images
 * apart.
 */
package jp.co.calrotec.evajigsaw.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PrivilegeImageUtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void everyImageIsSavedAsPngInPicturesAndScanned() {
		// Index 0 is padding so that counts[category] reads directly. Categories 1 to 4 hold 30,
		// 12, 12 and 12 images, 66 in all, which the final assertion expects as distinct top-left
		// colours.
		int[] counts = { 0, 30, 12, 12, 12 };
		Set<Integer> colours = new HashSet<>();
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		for (int category = 1; category <= 4; category++) {
			for (int index = 1; index <= counts[category]; index++) {
				assertTrue(PrivilegeImageUtil.saveImage(app, category, index, "img"));
				String path = new File(pictures, "img.png").getAbsolutePath();
				assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
				// This has to be decoded before the next iteration overwrites the file. Two images
				// sharing a corner colour would shrink the set below 66.
				colours.add(BitmapFactory.decodeFile(path).getPixel(0, 0));
			}
		}
		assertEquals(66, colours.size());
	}

	@Test
	public void badArgumentsAndMissingImagesGiveFalse() {
		assertFalse(PrivilegeImageUtil.saveImage(null, 1, 1, "a"));
		assertFalse(PrivilegeImageUtil.saveImage(app, 1, 1, null));
		assertFalse(PrivilegeImageUtil.saveImage(app, 0, 1, "a"));
		assertFalse(PrivilegeImageUtil.saveImage(app, 1, 0, "a"));
		assertFalse(PrivilegeImageUtil.saveImage(app, 1, 31, "a"));
		assertFalse(PrivilegeImageUtil.saveImage(app, 2, 13, "a"));
		assertFalse(PrivilegeImageUtil.saveImage(app, 5, 1, "a"));
		// Only a.png is checked, so this proves that none of the failing calls above left a file
		// under that name.
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.png").exists());
	}
}
