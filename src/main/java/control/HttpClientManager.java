/*
 * Blocking HTTP GET and POST helpers that reuse one DefaultHttpClient per instance. Each call
 * returns the response body decoded as UTF-8, with "\n" appended after every line, or null if any
 * exception occurs. The shorter overloads delegate to the full forms, and every call blocks the
 * calling thread until the body has been read.
 */
package control;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 通过httpclient访问网络
 *
 */
public class HttpClientManager {
	
	/**
	 * Shared by every request made through this instance.
	 */
	private HttpClient client = new DefaultHttpClient();
	
	
	/**
	 * get请求
	 * @param url path String 请求的路径
	 * @return  响应内容，失败时为null
	 */
	public String sendGet(String url) {
		StringBuilder resBuilder = new StringBuilder();
		HttpGet get = new HttpGet(url);
		BufferedReader in = null;
		try {
			HttpResponse resp = client.execute(get);
			in = new BufferedReader( new InputStreamReader(resp.getEntity().getContent(),
								   																"UTF-8"));  
			String line;
			
			// readLine drops line terminators and each line gets "\n" back, so "a\r\nb" becomes
			// "a\nb\n" and an empty body gives "".
			while ((line = in.readLine()) != null){
				resBuilder.append(line);
				resBuilder.append("\n");
			}
		} catch (Exception e) {
			// The status code is never checked, so an HTTP error page is returned as normal text;
			// only exceptions produce null.
			return null;
		} finally {
			// Runs on every path, including the early return, and releases the connection even if
			// the body was not fully read.
			get.abort();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					System.out.println(e);
				}
			}
		}
		return resBuilder.toString();
	}
	
	
	/**
	 * get请求 
	 * @param url
	 * @param params String, 带请求参数的，如Test?A=B&C=D
	 * @return
	 */
	public String sendGet(String url, String params) {
		// params is appended without encoding, so ("Test", "A=B&C=D") requests "Test?A=B&C=D".
		return sendGet(url + "?" +params);
	}
	
	/**
	 * Post请求，请求参数为空
	 * @param url
	 * @return
	 */
	public String sendPost(String url) {
		// A null list skips setting an entity, so the POST has no body.
		return sendPost(url, null);
	}
	
	
	/**
	 * post请求
	 * @param url path String 请求的路径
	 * @param params List<NameValuePair> 请求的参数
	 * @return
	 */
	public String sendPost(String url, List<NameValuePair> params) {
		HttpPost post = new HttpPost(url);
		if (params != null) {  //如果参数不为空，则需要设置参数的实体
			UrlEncodedFormEntity entity = null;
			try {
				// If the encoding is rejected, entity stays null and the POST is sent with no
				// body.
				entity = new UrlEncodedFormEntity(params, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				System.out.println(e);
			}  
			post.setEntity(entity);  //把实体作为传递的参数体
		}
		
		StringBuilder resBuilder = new StringBuilder();
		BufferedReader in = null;
		try {
			HttpResponse resp = client.execute(post);
			in = new BufferedReader( new InputStreamReader(resp.getEntity().getContent(),
				   																"UTF-8"));  
			String line;
			
			while ((line = in.readLine()) != null){
				resBuilder.append(line);
				resBuilder.append("\n");
			}
		} catch (Exception e) {
			// Unlike sendGet, this path prints the exception before returning null.
			System.out.println(e);
			return null;
		} finally {
			post.abort();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					System.out.println(e);
				}
			}
		}
		
		return resBuilder.toString();
	}
	
}
