/*
 * Requests password recovery by posting mobile, new password and action in the background. There
 * is no progress dialog; the user gets a toast only when the reply arrives. An "error" value of
 * "1" shows a fixed success message and starts LoginActivity. Any other value, bad JSON or a null
 * reply shows the same fixed failure message, and the server's msg is never read.
 */
package asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.sx_traffic_police.LoginActivity;

import control.ParameterConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoveredPwdAsyncTask extends AsyncTask<String,Void,String> {

	/**
	 * Used for toasts and to start LoginActivity; it is never cast to Activity here, so any
	 * Context works.
	 */
	private Context context;
	private ProgressDialog dialog;
	private List<BasicNameValuePair> pairs;

	public RecoveredPwdAsyncTask(Context context) {
		this.context = context;
	}

	/**
	 * Left empty, so nothing is shown while the request runs.
	 */
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(String res) {
		if(res != null){
			try {
				JSONObject jsonObject = new JSONObject(res);
				String res_result = jsonObject.getString("error");
				//找回密码成功
				if(res_result.equals("1")){
					Toast.makeText(context, "找回密码成功", Toast.LENGTH_SHORT).show();
					//找回密码成功，返回登录界面
					Intent intent = new Intent(context,LoginActivity.class);
					// The current screen is not finished, so it stays on the back stack under
					// LoginActivity.
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "找回密码失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "找回密码失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "找回密码失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		pairs = new ArrayList<BasicNameValuePair>();
		// Index order is fixed: 0 mobile, 1 password, 2 action.
		pairs.add(new BasicNameValuePair("mobile",params[0]));
		pairs.add(new BasicNameValuePair("password",params[1]));
		pairs.add(new BasicNameValuePair("action",params[2]));

		String info = ParameterConnect.parameterConnect(pairs,"http://api.example/api.php");
		return info;
	}
}
