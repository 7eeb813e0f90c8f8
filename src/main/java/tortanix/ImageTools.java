/*
 * Writes bitmaps as PNG files to external storage and decodes image files down toward a target
 * size. Both save methods act only when external storage is mounted, and they delete the partly
 * written file if writing throws. convertToBitmap reads the image bounds first, then decodes again
 * with a sample size derived from them.
 */
package tortanix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存在SD卡<br>
 * <br>
 */
public final class ImageTools {

	/**
	 * 保存图片到SD卡<br>
	 * <br>
	 * 
	 * @param bitmap
	 *            Bitmap
	 * @param dirPath
	 *            String
	 * @param fileName
	 *            String
	 */
	public static void savePhotoToSDCard(Bitmap bitmap, String dirPath, String fileName) {
		if (checkSDCardAvailable()) {
			File file = new File(dirPath, fileName);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);
				// Quality 100 is passed, though PNG is lossless and ignores it; flush runs only
				// when compress reports success.
				if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream))
					fileOutputStream.flush();
			} catch (Exception e) {
				// Removes the possibly incomplete file so that a failed write does not leave a
				// partial image.
				file.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 保存图片到SD卡<br>
	 * <br>
	 * 
	 * @param bitmap
	 *            Bitmap
	 * @param path
	 *            String
	 */
	public static void savePhotoToSDCard(Bitmap bitmap, String path) {
		if (checkSDCardAvailable()) {
			File file = new File(path);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);
				if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream))
					fileOutputStream.flush();
			} catch (Exception e) {
				file.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断sdCard是否可用<br>
	 * <br>
	 * 
	 * @return boolean
	 */
	public static boolean checkSDCardAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static final Bitmap convertToBitmap(String fileName, int width, int height) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight, without allocating pixels.
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeFile(fileName, options);
			float w = 0.0F;
			float h = 0.0F;
			// For a 4000x3000 file and an 800x600 target, w and h are both 5.0 and the sample size
			// is 5. An image within the target keeps both at 0, and decoding then runs at full
			// size.
			if (options.outWidth > width || options.outHeight > height) {
				w = (float) options.outWidth / width;
				h = (float) options.outHeight / height;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = (int) Math.max(w, h);
			Bitmap decoded = BitmapFactory.decodeFile(fileName, options);
			bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), null, true);
			if (bitmap == null) {
				return null;
			}

		} catch (Exception e) {
			// A file that cannot be decoded also lands here, and the method then returns null.
			e.printStackTrace();
		}
		return bitmap;
	}
}
