/*
 * Loads images into ImageViews through three tiers in turn: an in-memory LruCache, a file cache in
 * the app's cache directory, and an HTTP download. A file hit is promoted into memory. A network
 * fetch runs on a BitMapTask that stores successful downloads in both caches. Memory entries are
 * keyed by the full URL, while files are named by the URL's last path segment, so URLs with the
 * same last segment map to the same file. A view must carry its URL as its tag for a downloaded
 * bitmap to be shown.
 */
package asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.example.sx_traffic_police.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 加载图片（内存、文件、网络）
 */
public class ImageLoaderTools {
	private LruCache<String, Bitmap> lruCache;
	private File fileDir;
	private Context mcontext;

	/**
	 * @param context
	 *            传入activity.this 就行
	 */
	public ImageLoaderTools(Context context) {
		this.mcontext = context;
		// 1.Lrucache 缓存机制
		// Runtime.getRuntime().maxMemory()获取应用程序的最大内存
		long cacheSize = Runtime.getRuntime().maxMemory() / 8;
		lruCache = new LruCache<String, Bitmap>((int) cacheSize) {
			protected int sizeOf(String key, Bitmap value) {
				// Reports bytes so it matches the byte budget above; e.g. a 100×100 ARGB_8888
				// bitmap has 400 bytes per row × 100 rows = 40,000.
				return value.getRowBytes() * value.getHeight();
			};
		};
		// 2.文件缓存
		fileDir = new File(context.getCacheDir(), "pics");
		// Created once up front so later saves only need to create the file itself.
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
	}

	/**
	 * 当参数1为url地址，ImageView imageView 当前imageVie控件可以显示该图片并且当有正在下载的图片会出现错位的时候使图片正确显示
	 */
	public void loadBitmap(String url, ImageView imageView) {
		System.out.println(url);
		// 3.从内存中加载图片
		Bitmap bitmap = getBitmapFromCache(url);
		// A memory hit is set directly on the view without checking its tag.
		if (bitmap != null) {
			System.out.println("内存中有照片");
			imageView.setImageBitmap(bitmap);
			// 4.加载磁盘中的图片
		} else {
			bitmap = getBitmapFromFile(url);
			if (bitmap != null) {
				// A bitmap decoded from disk is promoted into memory, so the next request for this
				// URL skips the file scan.
				lruCache.put(url, bitmap);
				System.out.println("缓冲文件中有照片");
				imageView.setImageBitmap(bitmap);
			}
			// 5.从服务器加载
			else {
				System.out.println("从网络下载照片");
				getBitmapFromServer(url, imageView);
			}
		}
	}

	private void getBitmapFromServer(String url, ImageView imageView) {
		new BitMapTask(imageView, url).execute(url);
	}

	private Bitmap getBitmapFromFile(String url) {
		Bitmap bitmap = null;
		// 取url最后一个“/”之后的部分作为文件名
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		// listFiles returns null when the directory is missing or cannot be read; the check then
		// falls through and returns null, which sends the caller to the network.
		File[] files = fileDir.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.getName().equals(fileName)) {
					// 文件存在位置
					String abPath = file.getAbsolutePath();
					// 解码文件得到bitmap
					bitmap = BitmapFactory.decodeFile(abPath);
					return bitmap;
				}
			}
		}
		return bitmap;
	}

	private Bitmap getBitmapFromCache(String url) {
		return lruCache.get(url);
	}

	private class BitMapTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageView;
		private String mUrl;

		public BitMapTask(ImageView imageView, String url) {
			this.imageView = imageView;
			this.mUrl = url;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Replaces the URL given to the constructor; the two are equal because
			// getBitmapFromServer passes the same URL to both.
			mUrl = params[0];
			Bitmap bitmap = null;
			InputStream is = null;
			try {
				URL url = new URL(mUrl);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				// Any response code other than 200 decodes a bundled raw resource instead, so the
				// view still gets an image.
				boolean found = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
				if (found) {
					is = new BufferedInputStream(connection.getInputStream());
				} else {
					is = mcontext.getResources()
							.openRawResource(R.raw.info);
				}
				// decodeStream returns null for data it cannot decode, and that null is what
				// onPostExecute receives.
				bitmap = BitmapFactory.decodeStream(is);
				connection.disconnect();
				// 只缓存服务器返回的图片，不缓存默认图片
				if (found) {
					// 将图片加到缓存中
					lruCache.put(mUrl, bitmap);
					// 缓存到磁盘文件
					saveBitmapFile(mUrl, bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Returns null when an exception occurred before decoding.
			return bitmap;
		}

		@Override
		// 在后台运行结束后调用
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// While a download runs, the view may be rebound to another URL, e.g. when a list
			// recycles rows; the bitmap is applied only if the tag still matches this task's URL.
			if (imageView.getTag().equals(mUrl))
				imageView.setImageBitmap(result);
		}
	}

	private void saveBitmapFile(String url, Bitmap bitmap) {
		try {
			// Uses the same last-segment naming as getBitmapFromFile so later lookups find the
			// file. Write errors are swallowed, so a failed save only costs a future re-download.
			File file = new File(fileDir, url.substring(url.lastIndexOf("/")+1));
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
		}
	}

}
