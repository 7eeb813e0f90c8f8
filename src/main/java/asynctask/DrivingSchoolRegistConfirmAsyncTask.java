/*
 * Confirms a driving-school enrollment by posting the user's details in the background and
 * reacting to the JSON reply. Callers pass uid, school id, user name, mobile, car type and action,
 * in that order. A progress dialog covers the request. An "error" value of "1" shows a fixed
 * success toast and goes back to the previous screen; other replies show the server's msg.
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

public class DrivingSchoolRegistConfirmAsyncTask extends AsyncTask<String, Void, String> {
	/**
	 * Must be an Activity, since the success path casts it to call onBackPressed.
	 */
	private Context mcontext;
	private ProgressDialog dialog;
	private List<BasicNameValuePair> pairs;


	public DrivingSchoolRegistConfirmAsyncTask(Context context) {
		this.mcontext = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(mcontext);
		dialog.setMessage("正在确认信息，请稍等....");
		dialog.show();
	}

	@Override
	protected void onPostExecute(String res) {
		
		if(res != null){
			try {
				JSONObject jsonObject = new JSONObject(res);
				String res_result = jsonObject.getString("error");
				if(res_result.equals("1")){
					// On success a fixed text is shown rather than the server's msg, so a missing
					// msg key cannot fail this branch.
					Toast.makeText(mcontext, "报名成功", Toast.LENGTH_SHORT).show();
					((Activity)mcontext).onBackPressed();
				} else {
					String msg = jsonObject.getString("msg");
					Toast.makeText(mcontext,msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mcontext, "报名失败！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mcontext, "报名失败！", Toast.LENGTH_SHORT).show();
		}
		// Runs after every branch, so the dialog is dismissed for success, server errors, bad JSON
		// and null replies alike.
		dialog.dismiss();
	}

	@Override
	protected String doInBackground(String... params) {
		// Index order is fixed: 0 uid, 1 jxid, 2 username, 3 mobile, 4 cartype, 5 action.
		pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("uid",params[0]));
		pairs.add(new BasicNameValuePair("jxid",params[1]));
		pairs.add(new BasicNameValuePair("username",params[2]));
		pairs.add(new BasicNameValuePair("mobile", params[3]));
		pairs.add(new BasicNameValuePair("cartype",params[4]));
		pairs.add(new BasicNameValuePair("action",params[5]));
		
		String info = ParameterConnect.parameterConnect(pairs,"http://api.example/api.php");
		System.out.println(info);
		return info;
	}

}
