package tools;

import android.util.Base64;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 把图片文件转成Base64字符串
 */
public class Bit2base64 {

	public static String bit2Base64(String path) {
		try {
			return Base64.encodeToString(Files.readAllBytes(Paths.get(path)), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
