/*
 * Shows the details of one driving school chosen by the "jxid" extra. A worker thread fetches them
 * from api.php and posts the reply to a main-thread Handler. The Handler parses the reply into the
 * name, address, phone and introduction views, plus a swipeable picture gallery with a row of page
 * dots. currentPosition, imgurl and tips are shared by the parser, the touch listener and
 * setImageBackground; until the parser fills them, tips is empty and every swipe only shows a
 * toast. The register button opens RegistrationDetailsActivity with the same id. The JSON holders
 * and the URL array are static, so every instance of this activity shares them.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import asynctask.SwitcherImageloaderTools;

import control.ParameterConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriveSchoolInfoActivity extends Activity implements ViewSwitcher.ViewFactory,View.OnTouchListener,View.OnClickListener {
	private ProgressDialog loadingDialog;//加载对话框
	private static JSONArray pictureurllist = null;
	private static JSONObject item = null;
	private ImageButton back;
	private Button schoolinfo_registration_button;//报名按钮
	/**
	 * Index into imgurl and tips of the picture being shown; it starts at the middle picture, e.g.
	 * 2 when there are 5.
	 */
	private int currentPosition;//图像定位
	private SwitcherImageloaderTools switcherImageloaderTools;//图片加载工具
	private ImageSwitcher mImageSwitcher;// 切换的图片
	private float downX;//动作按下时坐标
	private LinearLayout linearLayout;
	/**
	 * Page dots, one per picture; the swipe bound is tips.length - 1, so while this is empty no
	 * swipe can move.
	 */
	private ImageView[] tips = new ImageView[0];// 存储提示性的小图标
	/**
	 * Full picture URLs built from the reply, indexed the same way as tips.
	 */
	private static String[] imgurl;
	private TextView textView_schoolname ; //声明学校名称
	private TextView textView_schooladdress ;//声明学校地址
	private TextView textView_schoolphonenumber ;//声明学校电话
	private TextView textView_schoolintroduction ;//声明学校简介
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driveschoolinfo);
		
		loadingDialog = new ProgressDialog(DriveSchoolInfoActivity.this);
		// Loader that fetches each picture URL into mImageSwitcher.
		switcherImageloaderTools = new SwitcherImageloaderTools(DriveSchoolInfoActivity.this);
		
		loadingDialog.setMessage("正在加载驾校详情中");
		back = (ImageButton) findViewById(R.id.schoollistinfo_back);
		
		// Captured as final so the register button's listener can forward the same school id.
		final String id = getIntent().getStringExtra("jxid");
		
		mImageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher1);
		// setFactory calls makeView to build the switcher's child ImageViews, so it has to run
		// before any image is set on the switcher.
		mImageSwitcher.setFactory(this);// 设置主界面加载出来的组件
		mImageSwitcher.setOnTouchListener(this);// 触摸屏幕的动作监听
		
		back.setOnClickListener(this);
		linearLayout = (LinearLayout) findViewById(R.id.viewGroup);
		schoolinfo_registration_button = (Button) findViewById(R.id.schoolinfo_registration_button);
		
		//数据初始化
		initData(id);
		
		// Starts registration for this school by passing the id on under the same "jxid" key.
		schoolinfo_registration_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("jxid", id);
				intent.setClass(DriveSchoolInfoActivity.this, RegistrationDetailsActivity.class);
				startActivity(intent);
				
			}
		});
		
	}
	//数据初始化
	private void initData(final String jxid) {
		// The dialog stays up until the Handler has processed the reply; the network call runs on
		// a separate thread because Android does not allow network I/O on the main thread.
		loadingDialog.show();
		new Thread(new Runnable() {
			
			
			@Override
			public void run() {
				getDriveSchoolInfoDetail(jxid);
			}
		}).start();
	}
	
	//获取网络数据
	private void getDriveSchoolInfoDetail(String jxid) {
		// Sends jxid and action=drivingshow to api.php, then hands the reply to the main thread as
		// message 100, since views may only be touched there.
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("jxid", jxid));
		pairs.add(new BasicNameValuePair("action", "drivingshow"));
		String info= ParameterConnect.parameterConnect(pairs, "http://traffic.example/api.php");
		System.out.println("车辆信息"+info);
		handler.sendMessage(handler.obtainMessage(100, info)); 
		
	}
	
	/**
	 * Runs on the main thread. Success is the string "1" under "error", with the details under
	 * "ilist"; any other code shows the server's "msg" in a toast. A missing key or malformed
	 * reply lands in the catch and shows the generic failure toast, while a null reply is only
	 * logged.
	 */
	private void CheckDriveSchoolInfoDetail(String string) {
		if (string!= null) {
			JSONObject jsonObject;
			System.out.println("DriveSchoolInfoJSON数据"+"：：：：：：：：：：：：：：：：：：：：：：：：："+string);
			try {
				jsonObject = new JSONObject(string);
				String error = jsonObject.getString("error");//获取JSON返回状态
				if (error.equals("1")) {
					String ilist = jsonObject.getString("ilist");//JSON数据详情
					InitDriveSchoolInfoDetail(ilist);//数据解析初始化
					System.out.println("DriveSchoolInfoJSON数据"+"：：：：：：：：：：：：：：：：：：：：：：：：："+ilist);
				}else {
					String msg = jsonObject.getString("msg");//失败提示
					//提示失败原因
					Toast.makeText(DriveSchoolInfoActivity.this, "获取驾校详情失败!"+"失败原因："+msg, Toast.LENGTH_SHORT).show();
					System.out.println("失败反馈回的消息："+msg);
						
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(DriveSchoolInfoActivity.this, "获取驾校详情失败!", Toast.LENGTH_SHORT).show();
			}
		}else {
			System.out.println("获取驾校详情失败！");
		}
		
	}
	
	/**
	 * Parses the ilist object, fills the four text views, then sets up the gallery. An iPiclist
	 * holding the literal string "false" means there are no pictures; otherwise it is parsed as a
	 * JSON array of strings.
	 */
	private void InitDriveSchoolInfoDetail(String ilist) {
			//解析JSON数据
		try {
			
			System.out.println("DriveSchoolInfoJSON数据"+"：：：：：：：：：：：：：：：：：：：：：：：：："+ilist);
			item = new JSONObject(ilist);//通过获得的数据取出键为ilist的JSONObject数据
				
			
				//查找界面组件ID
			textView_schoolname = (TextView) findViewById(R.id.Schoolinfo_schoolname); //查找学校名称
			textView_schooladdress = (TextView) findViewById(R.id.Schoolinfo_schooladdress);
			textView_schoolphonenumber = (TextView) findViewById(R.id.Schoolinfo_schoolphonenumber);
			textView_schoolintroduction = (TextView) findViewById(R.id.Schoolinfo_introduction);
			
			//开始赋值
			textView_schoolname.setText(item.getString("iName"));//提取键为iName的JSON数据
			System.out.println(item.getString("iName"));
			textView_schooladdress.setText(item.getString("iLocation"));//提取键为iLocation的JSON数据
			textView_schoolphonenumber.setText(item.getString("itel"));
			textView_schoolintroduction.setText(item.getString("introduction"));//提取键为introduction的JSON数据
			System.out.println(item.getString("introduction"));
			
			// 如果有图片的话
			String iPiclist=item.getString("iPiclist");
			if (iPiclist.equals("false")) {
				// 初始化图片
				currentPosition = 0;
				// With one dot and currentPosition 0, a swipe either way fails its bound check and
				// only toasts, so imgurl is never read in this case; this dot is never added to
				// linearLayout.
				tips = new ImageView[1];
				// 初始化大图片下方的分页显示
				ImageView mImageView = new ImageView(this);
				tips[0] = mImageView;
				
				mImageSwitcher.setClickable(false);
				mImageSwitcher.setImageResource(R.drawable.info);
				
			} else {
				System.out.println("iPiclist::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::"+iPiclist);
				pictureurllist = new JSONArray(iPiclist); 
				System.out.println(pictureurllist.length());

				// Starts at the middle picture: 1 picture gives 0, 4 give 2, 5 give 2.
				if (pictureurllist.length() == 1) {
					currentPosition = 0;
				} else {
					currentPosition = pictureurllist.length() / 2;
				}
				// 赋值图片数据
				imgurl = new String[pictureurllist.length()];

				for (int i = 0; i < pictureurllist.length(); i++) {
					String[] urlParts = pictureurllist.getString(i).split(",");

					imgurl[i] = "http://traffic.example/" + urlParts[0];

					System.out
							.println(":::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::"
									+ imgurl[i]);

				}
				//加载当前图片
				switcherImageloaderTools.loadBitmap(imgurl[currentPosition],
						mImageSwitcher);
				// 初始化大图片下方的分页显示
				tips = new ImageView[pictureurllist.length()];
				// Appends one dot per picture to linearLayout, with 3-pixel margins on each side;
				// this runs once per activity, since data is loaded only from onCreate.
				for (int i = 0; i < pictureurllist.length(); i++) {
					ImageView mImageView = new ImageView(this);
					tips[i] = mImageView;
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					layoutParams.rightMargin = 3;
					layoutParams.leftMargin = 3;
					// 默认初始背景
					mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
					linearLayout.addView(mImageView, layoutParams);
				}
			}
			// Highlights the dot for the starting picture.
			setImageBackground(currentPosition);

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(DriveSchoolInfoActivity.this, "获取驾校详情失败!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Marks tips[selectItems] focused and every other dot unfocused; an index outside
	 * 0..tips.length-1 leaves all dots unfocused.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}
	
	/**
	 * Built on the main thread along with the activity, so its callback runs there. It turns a
	 * null obj into null, parses the reply, then closes the dialog once parsing returns. Returning
	 * false lets Handler go on to its own empty handleMessage.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			String obj = null;
			if (msg.obj == null) {
				obj = null;
			} else {
				obj = msg.obj.toString();
			}
			CheckDriveSchoolInfoDetail(obj);
			loadingDialog.dismiss();
			return false;
		}
	});

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed without any action; other items get the default handling.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * 滑动切换图片
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Compares the x of the down and up events. A rightward move steps back one picture and a
		// leftward move steps forward, each with its own slide animations; equal x does nothing.
		// E.g. with 5 pictures at index 4, a left swipe fails 4 < 4 and shows a toast. Returning
		// true for ACTION_DOWN is what makes ACTION_UP reach this listener.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();// 相对坐标变换
			break;

		case MotionEvent.ACTION_UP:
			float lastX = event.getX();
			if (lastX > downX) {// 判断向左动还是向右动,向右动的时候
				if (currentPosition > 0) {
					// 通过在XML 中使用动画来进行处理
					mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplication(),
							R.anim.left_in));
					mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplication(),
							R.anim.right_out));
					currentPosition--;
					// Loads the picture at the new index into the switcher, then moves the focused
					// dot to match.
					switcherImageloaderTools.loadBitmap(imgurl[currentPosition],
							mImageSwitcher);
					setImageBackground(currentPosition);
				} else {
					Toast.makeText(getApplication(), "已经是第一张", Toast.LENGTH_SHORT).show();
				}
			}
			if (lastX < downX) {
				if (currentPosition < tips.length - 1) {
					mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplication(),
							R.anim.right_in));
					mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplication(),
							R.anim.lift_out));
					currentPosition++;
					switcherImageloaderTools.loadBitmap(imgurl[currentPosition], mImageSwitcher);
					setImageBackground(currentPosition);
				}else {
					Toast.makeText(getApplication(), "到了最后一张", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
		return true;
	}

	// 创建ImageSwitcher中显示的ImageView
	@Override
	public View makeView() {
		
		// Each child fills the switcher, stretching its image to fit over a black background.
		ImageView imageView= new ImageView(this);
		// 背景颜色为黑色
		imageView.setBackgroundColor(0xFF000000);
		// 填充ImageSwitcher的FrameLayout.LayoutParams
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return imageView;
	}
    //监听机制
	@Override
	public void onClick(View v) {
		// Only the back button is routed here; the register button has its own listener.
		switch (v.getId()) {
		case R.id.schoollistinfo_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens RegistrationDetailsActivity from the given activity, without passing any school id.
	 */
	static class RegistrationClickListener implements View.OnClickListener {
		final DriveSchoolInfoActivity activity;

		RegistrationClickListener(DriveSchoolInfoActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(activity, RegistrationDetailsActivity.class);
			activity.startActivity(intent);
		}
	}

}
