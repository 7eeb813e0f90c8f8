/*
 * Uploads up to eight accident photos for one accident number and reacts to the server's JSON
 * answer. params[9] names the calling screen and picks one of two request shapes. For
 * SelectionAccidentVehiclesActivity every photo field is sent, empty when its path is blank or its
 * file is missing, with action accidentimg. For any other screen only non-blank paths are sent,
 * under pic[...] keys, with action accidentimgor. doInBackground stores the screen name in
 * activityflag, and onPostExecute, which AsyncTask runs afterwards, reads it to choose the success
 * dialog. The progress dialog's cancel button stops the task, and every result path dismisses the
 * dialog.
 */
package asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.sx_traffic_police.MainActivity;
import com.example.sx_traffic_police.MyQrActivity;

import control.ParameterConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Bit2base64;

/**
 * 上传图片反馈
 */

public class UploadPhotoAsyncTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private ProgressDialog mdialog;
    private List<BasicNameValuePair> pairs;
    /**
     * Written by doInBackground on the worker thread and read later by onPostExecute on the UI
     * thread.
     */
    private String activityflag;
    public UploadPhotoAsyncTask(Context context)
    {
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        mdialog=new ProgressDialog(context);
        mdialog.setMessage("正在上传，图片较多，请耐心等候..");
        // The back key and outside taps can't close the dialog, so the negative button is the only
        // way to stop waiting.
        mdialog.setCancelable(false);
        mdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mdialog.dismiss();
                        // cancel(true) may interrupt the worker thread during the upload. Once the
                        // task is cancelled, AsyncTask calls onCancelled instead of onPostExecute,
                        // so no success or failure dialog appears.
                        if(UploadPhotoAsyncTask.this!=null&&UploadPhotoAsyncTask.this.getStatus()!=Status.FINISHED)
                        {
                            UploadPhotoAsyncTask.this.cancel(true);
                        }
                    }
                });
        mdialog.show();
    }

    @Override
    protected void onPostExecute(String res) {
        if(res!=null)
        {
            try {
                JSONObject jsonObject=new JSONObject(res);
                // An error value of "1" is success. Any other value is treated as failure, and its
                // msg is shown as a toast.
                if(jsonObject.getString("error").equals("1"))
                {
                    mdialog.dismiss();
                    // Other screens get a fixed confirmation whose only button returns to
                    // MainActivity. The accident-vehicle screen instead shows the server's msg and
                    // also offers the QR code screen.
                    if(!activityflag.equals("SelectionAccidentVehiclesActivity"))
                    {
                        new AlertDialog.Builder(context).setTitle("温馨提示")
                                .setMessage("图片已上传成功，请等待审核")
                                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent_confirm = new Intent();
                                        intent_confirm.setClass(context, MainActivity.class);
                                        intent_confirm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 关闭MainActivity之上的Activity
                                        context.startActivity(intent_confirm);
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).show();

                    }
                    else
                    {
                        // A missing msg makes getString throw, so that case reaches the catch
                        // below and shows the failure toast.
                        if(jsonObject.getString("msg")!=null)
                        {
                            new AlertDialog.Builder(context).setTitle("温馨提示")
                                    .setMessage(jsonObject.getString("msg"))
                                    .setNegativeButton("我的二维码", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            // MyQrActivity receives PhotoUploadActivity as the
                                            // flag extra, whichever screen started this upload.
                                            intent.putExtra("flag","PhotoUploadActivity");
                                            intent.setClass(context, MyQrActivity.class);
                                            context.startActivity(intent);
                                        }
                                    })
                                    .setPositiveButton("返回首页", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent_confirm = new Intent();
                                            intent_confirm.setClass(context, MainActivity.class);
                                            intent_confirm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 关闭MainActivity之上的Activity
                                            context.startActivity(intent_confirm);
                                            dialog.dismiss();
                                        }
                                    }).setCancelable(false).show();

                        }
                    }
                }
                else
                {
                    mdialog.dismiss();
                    String msg=jsonObject.getString("msg");
                    Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
                    System.out.println("失败反馈回的消息："+msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mdialog.dismiss();
                Toast.makeText(context,"上传图片失败！",Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            mdialog.dismiss();
            Toast.makeText(context,"上传图片失败！",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected String doInBackground(String... params) {
        pairs=new ArrayList<BasicNameValuePair>();
        // params[0] is the accident number, params[1] to params[8] are photo paths in a fixed
        // order, and params[9] is the caller's screen name. params[1] to params[9] must be
        // non-null in both branches, because equals is called on each.
        if(params[9].equals("SelectionAccidentVehiclesActivity"))
        {
            // This shape always sends all eight flat photo keys, with the number under accnum, and
            // sends empty values for photos that are blank or missing on disk.
            pairs.add(new BasicNameValuePair("accnum",params[0]));
            pairs.add(new BasicNameValuePair("picyuan",PhotoToBit2base64(params[1])));
            pairs.add(new BasicNameValuePair("piczhong",PhotoToBit2base64(params[2])));
            pairs.add(new BasicNameValuePair("picjin",PhotoToBit2base64(params[3])));
            pairs.add(new BasicNameValuePair("jiashipic",PhotoToBit2base64(params[4])));
            pairs.add(new BasicNameValuePair("xingshipic",PhotoToBit2base64(params[5])));
            pairs.add(new BasicNameValuePair("otherpic1",PhotoToBit2base64(params[6])));
            pairs.add(new BasicNameValuePair("otherpic2",PhotoToBit2base64(params[7])));
            pairs.add(new BasicNameValuePair("otherpic3",PhotoToBit2base64(params[8])));
        }else {
            // Here the number key is accNum and photos use bracketed pic[...] names. For example,
            // if only paths 1 and 4 are non-empty, the request carries accNum, pic[picyuan] and
            // pic[jiashipic]. A non-blank path whose file is missing is still sent, with an empty
            // value.
            pairs.add(new BasicNameValuePair("accNum",params[0]));
            System.out.println(params[0]);
            if(!params[1].equals(""))
            {
                pairs.add(new BasicNameValuePair("pic[picyuan]",PhotoToBit2base64(params[1])));
            }
            if(!params[2].equals(""))
            {
                pairs.add(new BasicNameValuePair("pic[piczhong]",PhotoToBit2base64(params[2])));
            }
            if(!params[3].equals(""))
            {
                pairs.add(new BasicNameValuePair("pic[picjin]",PhotoToBit2base64(params[3])));
            }
            if(!params[4].equals(""))
            {
                pairs.add(new BasicNameValuePair("pic[jiashipic]",PhotoToBit2base64(params[4])));
            }
            if(!params[5].equals(""))
            {
                pairs.add(new BasicNameValuePair("pic[xingshipic]",PhotoToBit2base64(params[5])));
            }
            if(!params[6].equals(""))
            {
                pairs.add(new BasicNameValuePair("pic[otherpic1]",PhotoToBit2base64(params[6])));
            }
            if(!params[7].equals(""))
            {
                pairs.add(new BasicNameValuePair("pic[otherpic2]",PhotoToBit2base64(params[7])));
            }
            if(!params[8].equals(""))
            {
                pairs.add(new BasicNameValuePair("pic[otherpic3]",PhotoToBit2base64(params[8])));
            }
        }
        // Saved so onPostExecute can pick the success dialog.
        activityflag=params[9];
        if(params[9].equals("SelectionAccidentVehiclesActivity"))
        {
            pairs.add(new BasicNameValuePair("action","accidentimg"));
        }
        else
        {
            pairs.add(new BasicNameValuePair("action","accidentimgor"));
        }
        // Blocks the worker thread until the reply arrives. The string goes to onPostExecute,
        // where null counts as failure.
        String info=ParameterConnect.parameterConnect(pairs, "http://app.example/api.php");
        return info;
    }

    /**
     * Returns an empty string for a blank path or for a path with no file. Otherwise it returns a
     * data URI with a PNG prefix around the base64 text from Bit2base64, whatever the image's real
     * format.
     */
    public String PhotoToBit2base64(String path)
    {
        String photo;
        if(path.equals(""))
        {
            photo="";
        }
        else
        {
            File file=new File(path);
            if(file.exists())
            {
                photo="data:image/png;base64,"+Bit2base64.bit2Base64(path);
            }
            else
            {
                photo="";
            }
        }
        return photo;
    }
}
