package util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Util {

	public static void initImageLoader(Context context) {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * 按比例在两个ARGB颜色之间取色，逐个通道插值
	 */
	public static Object evaluate(float fraction, Object startValue, Object endValue) {
		int start = (Integer) startValue;
		int end = (Integer) endValue;
		int result = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int a = (start >>> shift) & 0xff;
			int b = (end >>> shift) & 0xff;
			result |= ((int) (a + fraction * (b - a)) & 0xff) << shift;
		}
		return Integer.valueOf(result);
	}
}
