/*
 * Registers a GIF with the media scanner, and returns the public Pictures folder path with a
 * trailing slash, creating the folder if it is absent.
 */
package jp.co.calrotec.evacoin.decomeutil;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

public class DecomeUtilMain {

	/**
	 * ギャラリー登録
	 *
	 * @param path 画像パス
	 */
	public static void setGallery(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { "image/gif" }, null);
	}

	/**
	 * デコメ変換後の出力パス取得
	 */
	public static String getOutputPath() {
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!storageDir.exists()) {
			// Null tells the caller that the folder could not be created.
			if (!storageDir.mkdir()) {
				return null;
			}
		}
		return storageDir.getAbsolutePath() + "/";
	}

}
