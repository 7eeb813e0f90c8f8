/*
 * Fixed base addresses; the adapters append relative picture paths to weburl and carpictureurl to
 * build image URLs.
 */
package Configs;

public class UrlConfigs {
	public static final String url = "http://service.example/api.php";//正式外网地址（正式服务器）
	public static final String weburl = "http://service.example/";//正式外网地址（正式服务器）
	public static final String carpictureurl = "http://service.example";
	public static final String download = "service.example/";
	public static final String pictureurl = "http://service.example/";
}
