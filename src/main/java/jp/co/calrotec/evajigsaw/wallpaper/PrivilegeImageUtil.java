/*
 * Saves one bundled picture as a PNG in the public Pictures folder and registers it with the media
 * scanner. The image comes from ImageGallery as Base64 text, which is decoded to bytes and then to
 * a Bitmap. A failed write deletes the partial file. saveImage returns false on bad arguments, a
 * missing folder, no image data or a failed write, and true once the file is written and scanned.
 */
package jp.co.calrotec.evajigsaw.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * 特権画像保存ユーティリティクラスです。
 *
 */
public class PrivilegeImageUtil  {
    /**
     * 通常パズル
     */
    public static final int PUZZLE_NORMAL	= 1;

    /**
     * 特権回収：カヲル
     */
    public static final int PUZZLE_ADD_KAORU	= 2;

    /**
     * 特権回収：アスカ
     */
    public static final int PUZZLE_ADD_ASUKA	= 3;

    /**
     * 特権回収：マリ
     */
    public static final int PUZZLE_ADD_MARI	= 4;

    /** 拡張子：PNG */
    private static final String EXTENSION_PNG = ".png";

    /** MIME：PNG */
    private static final String MIME_PNG = "image/png";


    /**
     * 指定画像を保存します。<br>
     * 保存先はPictureフォルダです。
     */
    public static boolean saveImage(Context context, int category, int index, String saveName) {
		boolean ret = false;

		// Index is one-based here, so zero or less is rejected before it becomes ImageGallery's
		// zero-based index.
		if (context == null ||
			category <= 0 ||
			index <= 0 ||
			saveName == null) {
			return ret;
		}

		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!storageDir.exists()) {
			if (!storageDir.mkdir()) {
				return ret;
			}
		}

		// Null means the category or holder number has no image, for example category 5.
		final String encodedStr = ImageGallery.getImageData(category, index - 1);
		if (encodedStr == null) {
			return ret;
		}

        final byte[] data = Base64.decode(encodedStr, Base64.NO_WRAP);
        // If the bytes cannot be decoded, bm is null. The compress call then throws inside the try
        // block, the file is closed and removed, and the method returns false.
        final Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);

        // A saveName of "a" gives the Pictures folder path followed by "/a.png", which overwrites
        // any file of that name.
        String path = storageDir.getAbsolutePath() + "/" + saveName + EXTENSION_PNG;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (fos != null) fos.close();
            } catch (Exception closeError) {
            }
            // Removes the partly written file so that a failed save leaves nothing behind.
            new File(path).delete();
            return ret;
        }

        // Releases the pixel memory once the file is written, since the Bitmap is not used again.
        bm.recycle();
        // Scanning makes the new file show up in gallery apps.
        MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { MIME_PNG }, null);

        // メモリ解放
		System.gc();

        ret = true;
        return ret;
    }

    private static void outputLog(String filepath, String str) {

        File file = new File(filepath);
        file.getParentFile().mkdir();

        try {
            FileOutputStream fos = new FileOutputStream(file, true);
            OutputStreamWriter osw;

            osw = new OutputStreamWriter(fos, "UTF-8");

            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(str);

            bw.flush();
            bw.close();
        } catch (Exception e) {
        }
    }

}
