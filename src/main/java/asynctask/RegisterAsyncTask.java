/*
 * Registers a new account by posting mobile, password and action in the background under a
 * progress dialog. On an "error" value of "1" it saves the returned uid to SharedPreferences and
 * to MyApplication, shows the server's msg and starts LoginActivity. Other replies show the
 * server's msg; null or unparseable replies show a generic failure toast.
 */
package asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.sx_traffic_police.LoginActivity;
import com.zxing.activity.MyApplication;

import control.ParameterConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册异步任务
 */

public class RegisterAsyncTask extends AsyncTask<String,Void,String> {

	/**
	 * Assigned only on the success path from the application context.
	 */
	private MyApplication application;
	private Context context;
	private ProgressDialog dialog;
	private List<BasicNameValuePair> pairs;

	public RegisterAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在注册....");
		dialog.show();
	}

	@Override
	protected void onPostExecute(String res) {
		
		if(res != null){
			try {
				JSONObject jsonObject = new JSONObject(res);
				String res_result = jsonObject.getString("error");
				//注册成功
				if(res_result.equals("1")){
					// A missing uid or msg throws JSONException here, so nothing is saved and the
					// generic failure toast is shown.
					String uid = jsonObject.getString("uid");
					String msg = jsonObject.getString("msg");
					application = (MyApplication) context.getApplicationContext();//获取到app
					//保存userID
					//使用SharedPreferences 存储UID
					SharedPreferences.Editor editor = context.getSharedPreferences("userID", Context.MODE_PRIVATE).edit();
					editor.putString("userID",uid);
					// commit writes synchronously on the UI thread, so the uid is on disk before
					// LoginActivity starts; LoginAsyncTask later writes the same file and key.
					editor.commit();
					// Also cached on MyApplication so other screens can read the uid without
					// touching the prefs file.
					application.setUserID(uid);
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					//注册成功返回到登录页面
					Intent intent = new Intent(context, LoginActivity.class);
					// The registration screen is not finished here, so it stays below
					// LoginActivity on the back stack.
					context.startActivity(intent);
				} else {
					String msg = jsonObject.getString("msg");
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					System.out.println("注册失败反馈回的消息："+msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "用户注册失败！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "用户注册失败！", Toast.LENGTH_SHORT).show();
		}
		// Runs after every branch, closing the dialog whatever the reply.
		dialog.dismiss();
	}

	@Override
	protected String doInBackground(String... params) {
		pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("mobile",params[0]));
		pairs.add(new BasicNameValuePair("password",params[1]));
		pairs.add(new BasicNameValuePair("action",params[2]));

		String info = ParameterConnect.parameterConnect(pairs,"http://api.example/api.php");
		return info;
	}
}
