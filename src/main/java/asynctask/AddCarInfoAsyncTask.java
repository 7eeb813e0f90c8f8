/*
 * Uploads a vehicle record to the server in the background and handles the JSON reply on the UI
 * thread. onPreExecute shows a progress dialog. doInBackground maps fourteen positional string
 * arguments to form pairs, embeds the image at index 12 as base64, and posts them through
 * ParameterConnect. onPostExecute treats an "error" value of "1" as success: it shows the server's
 * message, posts an AddCarEvent on EventBus so listeners can refresh their car list, and backs out
 * of the activity.
 */
package asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.sx_traffic_police.AddCarEvent;

import control.ParameterConnect;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Bit2base64;

public class AddCarInfoAsyncTask extends AsyncTask<String, Void, String> {
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI thread.
	 */
	private ProgressDialog dialog;
	private List<BasicNameValuePair> pairs;
	/**
	 * Must be an Activity, because the success path casts it to Activity to go back.
	 */
	private Context context;

	public AddCarInfoAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在上传，请稍等....");
		dialog.show();
	}

	@Override
	protected void onPostExecute(String res) {
		
		if(res != null){
			try {
				JSONObject jsonObject = new JSONObject(res);
				// getString throws JSONException when "error" is missing, which lands in the catch
				// below and shows the generic failure toast.
				String res_result = jsonObject.getString("error");
				//判断上传是否成功
				if(res_result.equals("1")){
					dialog.dismiss();
					String msg = jsonObject.getString("msg");
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					//通知添加车辆成功，可以刷新查询车辆
					EventBus.getDefault().post(new AddCarEvent(1));
					//接着返回到上一界面
					((Activity)context).onBackPressed();

				} else {
					dialog.dismiss();
					String msg = jsonObject.getString("msg");
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "上传车辆信息失败！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "上传车辆信息失败！", Toast.LENGTH_SHORT).show();
		}
		dialog.dismiss();
	}

	@Override
	protected String doInBackground(String... params) {
		pairs = new ArrayList<BasicNameValuePair>();
		String carpic = "";
		// Index 12 is a local image path; if no file exists there, carpic stays the empty string
		// and is still sent under the carpic key.
		File file = new File(params[12]);
		if(file.exists()){
			//图片，把图片转换成base64字符串
			carpic = "data:image/png;base64,"+ Bit2base64.bit2Base64(params[12]);
		}

		// Each params index maps to a fixed server key, e.g. params[5] becomes licPlate and
		// params[13] the action, so callers must keep this exact order or fields are mislabelled.
		pairs.add(new BasicNameValuePair("uid",params[0]));
		pairs.add(new BasicNameValuePair("pid",params[1]));
		pairs.add(new BasicNameValuePair("pName",params[2]));
		pairs.add(new BasicNameValuePair("lid",params[3]));
		pairs.add(new BasicNameValuePair("letter", params[4]));
		pairs.add(new BasicNameValuePair("licPlate",params[5]));
		pairs.add(new BasicNameValuePair("cTypeID", params[6]));
		pairs.add(new BasicNameValuePair("cType",params[7]));
		pairs.add(new BasicNameValuePair("cColor",params[8]));
		pairs.add(new BasicNameValuePair("cInsuranceID", params[9]));
		pairs.add(new BasicNameValuePair("cInsurance",params[10]));
		pairs.add(new BasicNameValuePair("byDate",params[11]));
		pairs.add(new BasicNameValuePair("carpic", carpic));
		pairs.add(new BasicNameValuePair("action",params[13]));

		// A null result reaches onPostExecute, where it is reported as an upload failure.
		String info = ParameterConnect.parameterConnect(pairs, "http://api.example/api.php");
		System.out.println(info + "*-*-*-**-*-*-*-*-*-*");
		return info;
	}

}
