/*
 * Shows and edits the signed-in user's profile. On view creation a worker thread runs getInfo,
 * which sends the stored uid with action "getuser" and posts the reply string to infoHandler. That
 * handler calls displayInfo, which fills the fields and caches name and mobile in the "userInfo"
 * preferences. The save button validates the licence number and then the name, shows a progress
 * dialog, and runs updateInfo on another thread. That reply goes through updateHandler to
 * CheckUpdateInfo, which shows the server message and dismisses the dialog. Both replies treat
 * "error" equal to "1" as success.
 */
package com.example.sx_traffic_police;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import control.ParameterConnect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoFragment extends Fragment implements View.OnClickListener {
    private EditText personName;
    private EditText phoneNumber;
    private EditText licenseNumber;
    private EditText licenseDate;
    private Button savePersonInfo;
    private String userID,userName,mobile,drivenum,getdrivedate;
    private ProgressDialog progressDialog;
    View view;
    //监听信息
    Handler infoHandler =new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Both handlers are created without a Looper argument, so they run on the looper of
			// the thread that built the fragment. That carries the worker thread's reply back to
			// where the views can be updated. obj is the raw reply or null, and displayInfo
			// handles null.
			String res = message.obj == null ? null : message.obj.toString();
	    	displayInfo(res);
			return false;
		}
	});
    //监听信息
    Handler updateHandler =new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			
			// The same pattern as infoHandler. The reply string, or null, is passed straight to
			// CheckUpdateInfo.
			String res = message.obj == null ? null : message.obj.toString();
            CheckUpdateInfo(res);
			return false;
		}
	});
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    view = inflater.inflate(R.layout.person_info, container,false);
	    // Falls back to an empty string when no userID is stored, and that empty value is still
	    // sent as uid.
	    userID=getActivity().getSharedPreferences("userID", FragmentActivity.MODE_PRIVATE).getString("userID","");
	    
	    initView();
	    // The network call runs off the calling thread, and its result comes back only through
	    // infoHandler.
	    new Thread(new Runnable()  {
            @Override
            public void run()    {                
            	getInfo();
            }
        }).start();
	    return view;
    }

    public void initView () {
    	personName=(EditText) view.findViewById(R.id.person_name);  	
    	phoneNumber=(EditText) view.findViewById(R.id.phone_number);
    	licenseNumber=(EditText) view.findViewById(R.id.license_number); 
    	licenseDate=(EditText) view.findViewById(R.id.license_date);  
    	savePersonInfo=(Button) view.findViewById(R.id.save_person_info);  
    	System.out.println(personName.getText().toString()+"++++++++++++++++++++++++++++++");
	    licenseDate.setOnClickListener(this);
	    savePersonInfo.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.license_date:
			 // Starts at today, so the dialog opens on the current date. monthOfYear is
			 // zero-based, as Calendar.set expects. For example, picking 5 March 2020 gives
			 // monthOfYear 2 and the text "2020-03-05".
			 final Calendar c = Calendar.getInstance();
			    DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {  
			        @Override
			        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {  
			            // 将选择的日期显示到输入框中
			        	c.set(year, monthOfYear, dayOfMonth);
			        	licenseDate.setText(DateFormat.format("yyyy-MM-dd", c));
			        }  
			    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)); 
			    dialog.show(); 
			break;
		case R.id.save_person_info:
			userName=personName.getText().toString();
			mobile=phoneNumber.getText().toString();
			drivenum=licenseNumber.getText().toString();
			getdrivedate=licenseDate.getText().toString();
			
			// The licence check comes first. Its break skips the name check and the save.
			if(IsDriveNumber(drivenum)==false){
				Toast.makeText(getActivity(), "驾驶证号码不合法，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			}

			if (isName(userName)) {
				// The dialog is created before the thread starts because CheckUpdateInfo dismisses
				// it when the reply arrives.
				progressDialog = new ProgressDialog(getActivity());
		    	progressDialog.setMessage("正在保存，请稍后...");
		    	progressDialog.show();
		    	new Thread(new Runnable()  {
	                @Override
	                public void run()    {                
	                	updateInfo();
	                }
	            }).start();
			} else {
				Toast.makeText(getActivity(), "姓名必须是2-6汉字", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
    public void getInfo(){
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("uid",userID));
	    params.add(new BasicNameValuePair("action","getuser"));
	    String url = "http://api.server.example/api.php";
	    
	    // The reply string, possibly null, is passed on unparsed.
	    String info = ParameterConnect.parameterConnect(params,url);
	   
	    // What code 100 is never read by the callback; only obj is used.
	    infoHandler.sendMessage(infoHandler.obtainMessage(100, info));
      }	
    public void displayInfo(String res) {
 	    if(res!=null) {
 		    try {
 		    	JSONObject jsonObject = new JSONObject(res);
 			    // "error" equal to "1" is the success branch. getString throws JSONException for
 			    // any missing key. The catch below then leaves any fields already set as they are
 			    // and skips the cache write.
 			    if(jsonObject.getString("error").equals("1")){			    
 			        personName.setText(jsonObject.getString("username"));
 			        phoneNumber.setText(jsonObject.getString("mobile"));
 			        licenseNumber.setText(jsonObject.getString("drivenum"));
 			        licenseDate.setText(jsonObject.getString("getdrivedate"));
 			       // The same "myName" and "mymobile" keys in "userInfo" are rewritten by
 			       // CheckUpdateInfo after a successful save.
 			       SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("userInfo", FragmentActivity.MODE_PRIVATE);
                   SharedPreferences.Editor editor = sharedPreferences.edit();
                   editor.putString("myName",jsonObject.getString("username"));
                   editor.putString("mymobile",jsonObject.getString("mobile"));
                   editor.commit();
 		        }else {
 			        String msg=jsonObject.getString("msg");
 				    Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
 			    }
 		    }catch (JSONException e) {
 			    e.printStackTrace();
 		    }
 		}else {
 		    System.out.println("用户验证失败！");
 		}

 	}
    public void updateInfo(){
	    	// The fields are read again here on the worker thread instead of reusing the copies
	    	// onClick made.
	    	userName=personName.getText().toString();
			mobile=phoneNumber.getText().toString();
			drivenum=licenseNumber.getText().toString();
			getdrivedate=licenseDate.getText().toString();
		    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		    params.add(new BasicNameValuePair("uid",userID));
		    params.add(new BasicNameValuePair("username",userName));
		    params.add(new BasicNameValuePair("mobile",mobile));
		    params.add(new BasicNameValuePair("drivenum",drivenum));
		    params.add(new BasicNameValuePair("getdrivedate",getdrivedate));
		    params.add(new BasicNameValuePair("action","user"));
		    String url = "http://api.server.example/api.php";
		    String info = ParameterConnect.parameterConnect(params,url);
		    updateHandler.sendMessage(updateHandler.obtainMessage(100, info));
       }	
    public void CheckUpdateInfo(String res) {
	    if(res!=null) {
		    try {
			    JSONObject jsonObject = new JSONObject(res);
			    
			    // On success the cache stores the values that were sent, not values echoed back by
			    // the server.
			    if(jsonObject.getString("error").equals("1")){
			    	String msg=jsonObject.getString("msg");
			    	Toast.makeText(view.getContext(),msg, Toast.LENGTH_SHORT).show();
			    	System.out.println("修改成功反馈回的消息："+msg);
			    	progressDialog.dismiss();
			        SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("userInfo", FragmentActivity.MODE_PRIVATE);
	                SharedPreferences.Editor editor = sharedPreferences.edit();
	                editor.putString("myName",userName);
	                editor.putString("mymobile",mobile);
	                editor.commit();
		        }else {
			        String msg=jsonObject.getString("msg");
			        Toast.makeText(view.getContext(),msg, Toast.LENGTH_SHORT).show();
			        System.out.println("修改失败反馈回的消息："+msg);
			    }
		    }catch (JSONException e) {
		    	e.printStackTrace();
		    	Toast.makeText(view.getContext(), "个人信息保存失败", Toast.LENGTH_SHORT).show();
		    }
		}else {
		    System.out.println("用户验证失败！");
		    progressDialog.dismiss();
		}
	    // This dismiss runs on every path, including the JSON-error path, which has no dismiss of
	    // its own.
	    progressDialog.dismiss();
	}
//身份证验证
	public Boolean IsDriveNumber(String string) {

		// Accepts either exactly 15 digits, or 17 digits followed by a digit or X/x. For example,
		// "12345678901234567X" matches, while a 16-digit string or one ending in "Y" fails.
		Pattern p = Pattern.compile("^(\\d{15}$|^\\d{17}(\\d|X|x))$");
		Matcher m = p.matcher(string);
		boolean b = m.matches();

		return b;
	}
//姓名验证
	public boolean isName(String name) {

		// matches() requires the whole name to be 2 to 6 characters from U+4E00–U+9FA5. Latin
		// letters, digits or spaces fail.
		Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]{2,6}");
		Matcher m = p.matcher(name);
		boolean b = m.matches();

		return b;
	}
}
