/*
 * Settings screen whose rows and back icon all share one click handler. A version check runs off
 * the UI thread: getversion posts the version name read in init and receives the server reply. The
 * handler passes that reply to CheckVersion, which may open showVersionDialog, whose download
 * button hands the link to another app through a VIEW intent. Clearing data asks for confirmation
 * first, then wipes preferences, databases, the internal cache and the image folder on external
 * storage. init must run before any click so that currentVersion, the click wiring and the
 * notification objects exist.
 */
package com.example.sx_traffic_police;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import control.ParameterConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import util.DataCleanManager;

public class SettingActivity extends FinalActivity implements View.OnClickListener {

	Intent intent;
	private ImageView back;
	private RelativeLayout change_password, version_update, clear_cache,
			feedback;
	/**
	 * Together with IMAGE_FILE_DIR and path this gives the image folder "<external
	 * storage>/sxtrafficpolice/image" that clearing data wipes.
	 */
	String FILENAMEDIR = "sxtrafficpolice";
	String IMAGE_FILE_DIR = "image";
	/**
	 * updatecon and APKurl are filled by CheckVersion from the keys "updateCon" and "updateUrl"
	 * and read by showVersionDialog, so they only hold data after a reply with error "1".
	 */
	String updatecon = "";
	String APKurl = "";
	/**
	 * Set by getVersionName and sent as "versionnum"; it stays null if the package lookup fails.
	 */
	private String currentVersion;// 用来存储当前软件的版本号
	private static final String saveFileName = "/sdcard/updateApkDemo/龙城快处.apk"; // 下载到SD卡上的路径
	private int progress = 0;// 记录下载进度
	private PendingIntent pendingIntent = null;// 选中通过通知栏时需要启动的Activiy（这里选择不启动）
	private NotificationManager manager;
	private RemoteViews contentView;// 自定义Notification下的布局（自定义下载的进度条）
	private Notification notification;
	private int lastRate = 0;
	private Message msg;// 给主进程传递消息
	private static final String savePath = "/sdcard/updateApkDemo/";
	private File mImageDir;
	private AjaxCallBack<File> callBack;
	/**
	 * Ends with a separator, so appending IMAGE_FILE_DIR needs no extra one.
	 */
	private String path = Environment.getExternalStorageDirectory()
			+ File.separator + FILENAMEDIR + File.separator;
	private boolean canceled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_setting:
			finish();
			break;
		case R.id.change_password:
			intent = new Intent(SettingActivity.this,
					ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.version_update:
			// The request blocks, so it runs on a new thread; its result comes back through
			// handler rather than touching views from this thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					getversion();
				}
			}).start();
			break;
		case R.id.clear_cache:
			// The negative button has a null listener, so it only dismisses the dialog.
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定要清空所有数据吗？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",

					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DataCleanManager.cleanSharedPreference(SettingActivity.this);
							DataCleanManager.cleanDatabases(SettingActivity.this);
							DataCleanManager.cleanInternalCache(SettingActivity.this);
							String imagePath = path+IMAGE_FILE_DIR;
							DataCleanManager.cleanCustomCache(imagePath);
							Toast.makeText(SettingActivity.this, "所有数据全部清空", Toast.LENGTH_SHORT).show();
						}
					}).show();

			break;
		case R.id.feedback:
			intent = new Intent(SettingActivity.this, FeedBackActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 获取当前版本名
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			currentVersion = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns the field, so after a NameNotFoundException it gives whatever value was there
		// before, null on the first call.
		return currentVersion;
	}

	public void init() {
		// Called for its side effect of filling currentVersion; the return value is not used.
		getVersionName();
		change_password = (RelativeLayout) findViewById(R.id.change_password);
		version_update = (RelativeLayout) findViewById(R.id.version_update);
		clear_cache = (RelativeLayout) findViewById(R.id.clear_cache);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		back = (ImageView) findViewById(R.id.exit_setting);
		change_password.setOnClickListener(this);
		version_update.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		feedback.setOnClickListener(this);
		back.setOnClickListener(this);
		// manager and notification are built here once and reused by sendNotification, which needs
		// init to have run first.
		manager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.jiuzi, "龙城快处正在下载....",
				System.currentTimeMillis());
	}

	/**
	 * Runs on the worker thread from onClick. It sends versionnum and action=renew as form
	 * parameters and posts the reply, which may be null, as message what 100.
	 */
	public void getversion() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("versionnum", currentVersion));
		params.add(new BasicNameValuePair("action", "renew"));
		final String con = ParameterConnect.parameterConnect(params,
				"http://update.example/api.php");
		handler.sendMessage(handler.obtainMessage(100, con));

	}

	/**
	 * Created while the activity is constructed on the main thread, so the handler belongs to the
	 * main looper and CheckVersion can show toasts and dialogs. The callback ignores msg.what and
	 * returns false, so Handler's own handleMessage still runs afterwards.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A null reply becomes a null string, which CheckVersion reports as a network failure.
			String str = msg.obj != null ? msg.obj.toString() : null;
			CheckVersion(str);

			return false;
		}
	});

	/**
	 * Handles four cases. Null shows a network-failure toast. Error "1" stores the text and link
	 * and opens the dialog. Any other error value shows a no-new-version toast. Bad JSON or a
	 * missing key throws JSONException, which is only logged, so the user sees nothing.
	 */
	private void CheckVersion(String response) {
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				if (json.getString("error").equals("1")) {
					updatecon = json.getString("updateCon");
					APKurl = json.getString("updateUrl");
					showVersionDialog();
				} else {
					Toast.makeText(SettingActivity.this, "暂时未发现新的版本",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(SettingActivity.this, "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void showVersionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("检测到新版本");
		builder.setMessage(updatecon);

		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isExternalStorageAvaliable()) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					// The link is the fixed base address plus the relative updateUrl from the
					// server, so the APK is fetched by whatever app handles VIEW, not by this
					// activity.
					Uri content_url = Uri.parse("http://update.example/"
							+ APKurl);
					intent.setData(content_url);
					startActivity(intent);
				} else {
					Toast.makeText(SettingActivity.this, "未检测到SD卡...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * 该方法用于处理检查是否存在SD卡
	 * 
	 * @return
	 */
	public boolean isExternalStorageAvaliable() {
		// Only MEDIA_MOUNTED counts as available. A read-only mount or a missing card returns
		// false and shows a toast here.
		boolean avaliable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			avaliable = true;
		} else {
			Toast.makeText(SettingActivity.this, "未检测到SD卡...",
					Toast.LENGTH_SHORT).show();
		}
		return avaliable;
	}

	/**
	 * Shows a progress bar at 0 of 100 in determinate mode under notification id 0, so each later
	 * notify with id 0 replaces this one.
	 */
	public void sendNotification() {
		contentView = new RemoteViews(getPackageName(),
				R.layout.downloadapk);

		// 设置下载进度条的最大值和当前值
		contentView.setProgressBar(R.id.pb, 100, 0, false);
		notification.contentView = contentView;// 给Notification设置显示View
		manager.notify(0, notification);
	}

}
