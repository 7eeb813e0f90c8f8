/*
 * Logs a user in by posting mobile, password and action in the background, then acts on the JSON
 * reply. On an "error" value of "1" it registers the returned uid as the JPush alias and saves it
 * in SharedPreferences and on MyApplication. It then opens MainActivity and finishes the login
 * screen. Other replies show the server's msg; null or unparseable replies show a generic failure
 * toast.
 */
package asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.sx_traffic_police.MainActivity;
import com.zxing.activity.MyApplication;

import control.ParameterConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<String, Void, String> {
	private Context context;
	private ProgressDialog dialog;
	private List<BasicNameValuePair> pairs;
	/**
	 * Assigned only on the success path.
	 */
	private MyApplication application;

	public LoginAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("请稍等....");
		dialog.show();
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

	@Override
	protected void onPostExecute(String res) {
		
		if(res != null){
			try {
				JSONObject jsonObject = new JSONObject(res);
				String res_result = jsonObject.getString("error");
				//判断是否登录成功，如果登录成功，则获取用户ID，并保存
				if(res_result.equals("1")){
					// A reply without uid or msg throws JSONException here and falls to the
					// generic failure toast.
					final String uid = jsonObject.getString("uid");
					String msg = jsonObject.getString("msg");
					System.out.println("用户ID：" + uid + " 登录成功反馈回的消息：" + msg);
					// The cast requires MyApplication to be the application class; the same object
					// then receives the alias and the uid.
					application = (MyApplication) context.getApplicationContext();//获取到app
					/**
					 * 设置极光推送别名到JPushService
					 */
					JPushInterface.setAlias(application, uid ,null);
					//使用SharedPreferences 存储UID
					SharedPreferences.Editor editor = context.getSharedPreferences("userID", Context.MODE_PRIVATE).edit();
					// Saved in the "userID" prefs file under key "userID", the same place
					// RegisterAsyncTask writes; apply writes to disk asynchronously.
					editor.putString("userID",uid);
					editor.apply();
					application.setUserID(uid);
					System.out.println(uid+"-------------------------------");
					//登录成功，则返回到首页
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					// MainActivity is started before this screen is finished, so Back from the
					// main screen does not return to login.
					Intent intent = new Intent(context,MainActivity.class);
					context.startActivity(intent);
					((Activity)context).finish();
				} else {
					String msg = jsonObject.getString("msg");
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "用户验证失败！", Toast.LENGTH_SHORT).show();
			}
		} else {
			System.out.println("用户验证失败！");
			Toast.makeText(context, "用户验证失败！", Toast.LENGTH_SHORT).show();
		}
		// Reached after every branch, so the dialog is closed on success and failure alike.
		dialog.dismiss();
	}
}
