/*
 * Sends a password-change request in the background and reports the outcome. The caller passes
 * uid, old password, new password and action name, in that order. doInBackground posts them as
 * form pairs. onPostExecute reads the JSON reply, where an "error" value of "1" means success; on
 * success it shows the server's message and closes the calling screen.
 */
package asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import control.ParameterConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码异步化
 */

public class ChangePswAsyncTask extends AsyncTask<String,Void,String>{

	/**
	 * Cast to Activity on success, so it must be an Activity.
	 */
	private Context context;
	private ProgressDialog dialog;
	private List<BasicNameValuePair> pairs;

	public ChangePswAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在修改....");
		dialog.show();
	}


	@Override
	protected String doInBackground(String... params) {
		pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("uid",params[0]));
		pairs.add(new BasicNameValuePair("oldpwd",params[1]));
		pairs.add(new BasicNameValuePair("newpwd",params[2]));
		// params[3] names the server operation; every task here posts to the same endpoint, and
		// only this value distinguishes the request.
		pairs.add(new BasicNameValuePair("action",params[3]));

		String info = ParameterConnect.parameterConnect(pairs,"http://api.example/api.php");
		System.out.println(info);
		return info;
	}


	@Override
	protected void onPostExecute(String res) {
		
		if(res != null){
			try {
				JSONObject jsonObject = new JSONObject(res);
				String res_result = jsonObject.getString("error");
				// Any other value keeps the screen open and shows the server's msg text instead.
				if(res_result.equals("1")){
					String msg = jsonObject.getString("msg");
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					((Activity)context).finish();
				} else {
					String msg = jsonObject.getString("msg");
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "修改密码失败！", Toast.LENGTH_SHORT).show();
			}
		} else {
			System.out.println("修改密码失败！");
			Toast.makeText(context, "修改密码失败！", Toast.LENGTH_SHORT).show();
		}
		// Reached on every branch, including null and unparseable replies, so the dialog closes
		// however the reply turns out.
		dialog.dismiss();
	}
}
