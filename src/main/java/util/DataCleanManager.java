package util;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存、数据库、SharedPreferences及指定目录下的文件
 */
public class DataCleanManager {

	public static void cleanInternalCache(Context context) {
		deleteFilesIn(context.getCacheDir());
	}

	public static void cleanDatabases(Context context) {
		deleteFilesIn(context.getDatabasePath("x").getParentFile());
	}

	public static void cleanSharedPreference(Context context) {
		deleteFilesIn(new File(context.getFilesDir().getParentFile(), "shared_prefs"));
	}

	public static void cleanCustomCache(String dirPath) {
		deleteFilesIn(new File(dirPath));
	}

	private static void deleteFilesIn(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFilesIn(file);
			}
			file.delete();
		}
	}
}
