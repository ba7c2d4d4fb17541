/*
 * Maps a category and a zero-based index to one Base64 image string, held in six-entry arrays
 * spread across holder classes. The index splits into a holder number, index / 6, and a slot,
 * index % 6, so index 13 in category 1 takes slot 1 of the third holder. Category 1 has five
 * holders and categories 2 to 4 have two each. Any other category or holder number gives null.
 */
package jp.co.calrotec.evajigsaw.wallpaper;

/**
 * 画像データを保持するクラスです。
 *
 */
public class ImageGallery {

	/**
	 * 指定画像のデータを取得します。
	 *
	 * @param category グループカテゴリ
	 * @param index ギャラリー番号
	 * @return Base64エンコードされた文字列
	 */
	public static String getImageData(int category, int index) {
		int listIndex = index / 6;
		int dataIndex = (index % 6);
		String ret = null;

		switch (category) {
		case 1:
			switch (listIndex) {
			case 0:
				ret = ImageGallery_01_01.imageArray[dataIndex];
				break;
			case 1:
				ret = ImageGallery_01_02.imageArray[dataIndex];
				break;
			case 2:
				ret = ImageGallery_01_03.imageArray[dataIndex];
				break;
			case 3:
				ret = ImageGallery_01_04.imageArray[dataIndex];
				break;
			case 4:
				ret = ImageGallery_01_05.imageArray[dataIndex];
				break;
			}
			break;

		case 2:
			switch (listIndex) {
			case 0:
				ret = ImageGallery_02_01.imageArray[dataIndex];
				break;
			case 1:
				ret = ImageGallery_02_02.imageArray[dataIndex];
				break;
			}
			break;

		case 3:
			switch (listIndex) {
			case 0:
				ret = ImageGallery_03_01.imageArray[dataIndex];
				break;
			case 1:
				ret = ImageGallery_03_02.imageArray[dataIndex];
				break;
			}
			break;

		case 4:
			switch (listIndex) {
			case 0:
				ret = ImageGallery_04_01.imageArray[dataIndex];
				break;
			case 1:
				ret = ImageGallery_04_02.imageArray[dataIndex];
				break;
			}
			break;
		}

		return ret;
	}
}
