/*
 * Requests an SMS verification code. The background step posts the mobile number and action to the
 * server. On the UI thread the JSON reply is parsed: on success the code and mobile are saved to
 * the "code" preferences, and the server's message or a failure text is toasted.
 */
package asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import control.ParameterConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短信验证码异步任务
 */

public class getCodeAsyncTask extends AsyncTask<String,Void,String> {

	private Context context;
	private List<BasicNameValuePair> pairs;
	/**
	 * Kept from doInBackground so onPostExecute can record which number the code was sent to.
	 */
	private String mobile;

	public getCodeAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		// execute must get at least two strings: the mobile number first, then the action name.
		mobile = params[0];
		pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("mobile",params[0]));
		pairs.add(new BasicNameValuePair("action",params[1]));

		String info = ParameterConnect.parameterConnect(pairs,"http://api.example/api.php");
		return info;
	}

	@Override
	protected void onPostExecute(String res) {
		if(res != null){
			try {
				JSONObject jsonObject = new JSONObject(res);
				String msg = jsonObject.getString("msg");
				// An error value of "1" means success here; any other value only shows msg. A
				// missing msg, error or, on success, code key throws JSONException and leads to
				// the catch.
				if(jsonObject.getString("error").equals("1")){
					//保存验证码和它所发往的手机号
					SharedPreferences.Editor editor = context.getSharedPreferences("code", Context.MODE_PRIVATE).edit();
					editor.putString("code",jsonObject.getString("code"));
					editor.putString("mobile",mobile);
					// commit writes synchronously, on the UI thread.
					editor.commit();
				}
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
		}
	}
}
