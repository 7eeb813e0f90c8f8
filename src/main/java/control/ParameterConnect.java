/*
 * Static helper that sends a list of form pairs through HttpClientManager as a POST.
 */
package control;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 以表单POST请求服务器，返回响应内容，失败时为null
 */
public class ParameterConnect {

	public static String parameterConnect(List<BasicNameValuePair> pairs, String url) {
		// The copy is needed because a List of BasicNameValuePair cannot be passed where a List of
		// NameValuePair is expected; callers here run it on worker threads.
		List<NameValuePair> params = new ArrayList<NameValuePair>(pairs);
		return new HttpClientManager().sendPost(url, params);
	}
}
