/*
 * Sends a vehicle record to the server. doInBackground turns fifteen positional string arguments
 * into form pairs, base64-encoding the photo at index 13 when that file exists, and posts them
 * through ParameterConnect. onPostExecute parses the JSON reply. An error value of "1" means
 * success: it shows the message, posts AddCarEvent(1) on the default EventBus and finishes the
 * Activity. Any other error value shows the server message, while a null reply or invalid JSON
 * shows a fixed failure toast. The progress dialog opened in onPreExecute is dismissed on every
 * path.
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

/**
 * 上传车辆信息
 */

public class UpdateCarInfoAsyncTask extends AsyncTask<String, Void, String> {
    private Context context;
    private ProgressDialog dialog;
    private List<BasicNameValuePair> pairs;

    /**
     * The context must be an Activity, because the success branch casts it to Activity to finish
     * it. It also hosts the dialog and the toasts.
     */
    public UpdateCarInfoAsyncTask(Context context) {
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
        if (res != null) {
            try {
                JSONObject jsonObject = new JSONObject(res);
                // getString throws JSONException when error or msg is missing, and that case lands
                // in the catch below.
                if (jsonObject.getString("error").equals("1")) {
                    dialog.dismiss();
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new AddCarEvent(1));
                    ((Activity) context).finish();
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
            dialog.dismiss();
            Toast.makeText(context, "上传车辆信息失败！", Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

    @Override
    protected String doInBackground(String... params) {
        pairs = new ArrayList<BasicNameValuePair>();
        String carpic;
        // Index 13 is a local image path. If no file exists there, carpic is still sent, but as an
        // empty string.
        File file = new File(params[13]);
        if (file.exists()) {
            // The prefix always declares PNG, whatever the file's format, and the server receives
            // the whole data URI as one field.
            carpic = "data:image/png;base64," + Bit2base64.bit2Base64(params[13]);
        } else {
            carpic = "";
        }
        pairs.add(new BasicNameValuePair("cid", params[0]));//车辆表（汽车id）
        pairs.add(new BasicNameValuePair("uid", params[1]));//用户表（用户id）
        pairs.add(new BasicNameValuePair("pid", params[2]));//车牌表（车牌id）
        pairs.add(new BasicNameValuePair("pName", params[3]));//车牌号1
        pairs.add(new BasicNameValuePair("lid", params[4]));//省份表ID
        pairs.add(new BasicNameValuePair("letter", params[5]));//车牌号2
        pairs.add(new BasicNameValuePair("licPlate", params[6]));//车牌号3
        pairs.add(new BasicNameValuePair("cTypeID", params[7]));//车辆类型表（车辆类型id）
        pairs.add(new BasicNameValuePair("cType", params[8]));//车辆类型
        pairs.add(new BasicNameValuePair("cColor", params[9]));//车辆颜色
        pairs.add(new BasicNameValuePair("cInsuranceID", params[10]));//保险公司表（保险公司id）
        pairs.add(new BasicNameValuePair("cInsurance", params[11]));//保险公司
        pairs.add(new BasicNameValuePair("byDate", params[12]));//保险到期日
        pairs.add(new BasicNameValuePair("carpic", carpic));//车辆照片
        // Index 14 is sent unchanged as action, so the caller picks the server operation.
        pairs.add(new BasicNameValuePair("action", params[14]));
        System.out.println("保险公司ID" + params[10]);
        // This call blocks the background thread. Its reply goes to onPostExecute, which also
        // handles null.
        String info = ParameterConnect.parameterConnect(pairs, "http://app.example/api.php");
        System.out.println(info);
        return info;
    }
}
