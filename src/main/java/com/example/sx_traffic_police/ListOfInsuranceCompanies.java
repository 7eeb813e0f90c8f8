/*
 * Loads the insurance company list from the server and shows it in a ListView. onCreate shows a
 * progress dialog, and initData starts a worker thread that posts action=insurance through
 * ParameterConnect. The raw reply, or null, goes as message 100 to the main-thread handler, which
 * parses it and closes the dialog. A reply whose "error" field is "1" carries an "ilist" array of
 * company objects; each becomes an InsuranceCompanyInfo in list. Tapping a row opens
 * DetailsOfInsuranceCompany with that row's iid.
 */
package com.example.sx_traffic_police;

import adapter.lvButtonAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import control.ParameterConnect;

import entity.InsuranceCompanyInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOfInsuranceCompanies extends Activity implements View.OnClickListener{
	
	private ImageButton back;
	private LayoutInflater inflater;
	private ProgressDialog  loadingDialog;
	private List<InsuranceCompanyInfo> list = new ArrayList<InsuranceCompanyInfo>();
	/**
	 * Static, so these parsing scratch values are shared by every instance of this activity.
	 */
	private static JSONObject item = null;
	private static JSONArray array = null;	
	private ListView lv = null;
	public String text = "";
	
	/**
	 * Built when the activity is created on the main thread, so handleMessage runs there and may
	 * touch the list view and show toasts.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// A null body from the connection stays null and is reported as a failure by
			// CheckInsuranceCompanyInfo.
			String InsuranceCompanyInfoJSON = msg.obj == null ? null:msg.obj.toString();
			CheckInsuranceCompanyInfo(InsuranceCompanyInfoJSON);
			// The dialog is closed after parsing whether the server reported success, failure or
			// sent bad JSON.
			loadingDialog.dismiss();
			return false;
			
		}
	});
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_of_insurance_companies);
		back = (ImageButton)findViewById(R.id.insurancelist_back);
		lv =(ListView) findViewById(R.id.activity_list_of_insurance_companies_lv);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		back.setOnClickListener(this);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("正在加载保险公司列表...");
		initData();
	}
		
	private void initData() {
		/**保险公司列表*/
		loadingDialog.show();
		// The request runs off the main thread, as Android forbids network access there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getInsuranceCompanyInfo();	
			}
		}).start();
	}
	
	
	/**访问服务器，获取保险公司列表*/
	private void getInsuranceCompanyInfo(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("action", "insurance"));
		String InsuranceCompanyInfoJSON = ParameterConnect.parameterConnect(params, "http://traffic.example/api.php");
		// The handler ignores the code 100 and reads only obj.
		handler.sendMessage(handler.obtainMessage(100, InsuranceCompanyInfoJSON));
	}
	
	/**获取保险公司列表*/
	private void CheckInsuranceCompanyInfo(String InsuranceCompanyInfoJSON){
		if (InsuranceCompanyInfoJSON != null) {
			System.out.println("InsuranceCompanyInfoJSON\u6570\u636e\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a"+InsuranceCompanyInfoJSON);

			try {
				JSONObject jsonObject = new JSONObject(InsuranceCompanyInfoJSON);
				// An error value of "1" marks success; a missing key throws JSONException, which
				// is only printed.
				if (jsonObject.getString("error").equals("1")) {
					String ilist = jsonObject.getString("ilist");
					InitInsuranceCompanyInfo( ilist);
					System.out.println("InsuranceCompanyInfoJSON\u6570\u636e\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a"+ilist);

					
				}else {
					String  msg= jsonObject.getString("msg");
					// Failures with a readable reply show the server's msg text to the user.
					Toast.makeText(this, "获取保险公司列表失败!失败原因："+msg,Toast.LENGTH_SHORT).show();
					System.out.println("失败反馈回的消息："+msg);
 				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}else{
			System.out.println("获取保险公司列表失败！");
		}

	}
	
	private void InitInsuranceCompanyInfo(String ilist){
		 try {
			 System.out.println("DriveSchoolInfoJSON\u6570\u636e\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a"+ilist);
			 array = new JSONArray(ilist);
			// The adapter and item listener are rebuilt on every pass, each time over the whole
			// list so far, so after the last pass the view shows every company; an empty array
			// sets no adapter and leaves the list blank.
			for (int i = 0; i < array.length(); i++) {
				InsuranceCompanyInfo insuranceCompanyInfo = new InsuranceCompanyInfo();
				item =array.getJSONObject(i);
				
				insuranceCompanyInfo.setIid(item.getString("iid"));
				System.out.println(insuranceCompanyInfo.getIid());
				
				insuranceCompanyInfo.setItel(item.getString("itel"));
				System.out.println(insuranceCompanyInfo.getItel());
				
				insuranceCompanyInfo.setiName(item.getString("iName"));
				System.out.println(insuranceCompanyInfo.getiName());
				
				insuranceCompanyInfo.setiPicurl(item.getString("iPicurl"));
				System.out.println(insuranceCompanyInfo.getiPicurl());
				
				insuranceCompanyInfo.setiLocation(item.getString("iLocation"));
				System.out.println(insuranceCompanyInfo.getiLocation());
				
				// list is never cleared; it fills only once because initData runs once, from
				// onCreate.
				list.add(insuranceCompanyInfo);
				
				
				lv.setAdapter(new lvButtonAdapter(this,list,R.layout.content_of_insurance_companies,
						new int[]{R.id.Content_Of_Insurance_Companies_imageView,R.id.Content_Of_Insurance_Companies_name,
						R.id.Content_Of_Insurance_Companies_address,R.id.Content_Of_Insurance_Companies_numb,R.id.Content_Of_Insurance_Companies_ib}));
		
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent intent = new Intent();
						Bundle bundle = new Bundle();

						// position indexes the same list the adapter was given, so the tapped row
						// and the iid sent match.
						bundle.putString("iid", list.get(position).getIid());
						intent.putExtras(bundle);
						intent.setClass(ListOfInsuranceCompanies.this, DetailsOfInsuranceCompany.class);
						startActivity(intent);

					}
					});	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
	}
	
		
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

			// The settings item is consumed here with no action.
			if (id == R.id.action_settings) {
                    return true;
            }
            return super.onOptionsItemSelected(item);
    }


	@Override
	 public void onClick(View v) {
		switch (v.getId()) {
			case R.id.insurancelist_back:// 保险公司返回界面
				onBackPressed();
				break;	
			default:
			 	break;
			}
	 }
}
