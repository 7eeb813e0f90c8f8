/*
 * Fetches the news list and shows it with titles, dates, briefs and images. onCreate shows a
 * progress dialog and starts a worker thread that posts action=newslistg through ParameterConnect.
 * The raw reply goes as message 100 to the main-thread handler, which parses it into NewsInfo
 * items in data, closes the dialog and refreshes the adapter. The adapter loads images through the
 * shared ImageLoaderTools. Tapping a row opens NewsDetailActivity with that item's id as the
 * newsID extra.
 */
package com.example.sx_traffic_police;

import adapter.NewsAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import asynctask.ImageLoaderTools;

import control.ParameterConnect;

import entity.NewsInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity {

	private ImageView back;
	private ListView mListView;
	private NewsAdapter mAdapter;
	private ImageLoaderTools mimageLoaderTools;
	private ProgressDialog loadingDialog;
	private List<NewsInfo> data = new ArrayList<NewsInfo>();
	/**
	 * Static parsing scratch shared by all instances of this activity.
	 */
	private static JSONObject item = null;
	private static JSONArray array = null;

	/**
	 * Created on the main thread, so parsing and list updates in handleMessage run there.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			String News_json = msg.obj == null ? null : msg.obj.toString();
			CheckNewInfo(News_json);
			System.out.println(News_json+"新闻json数据！！！！！！！！！！");
			loadingDialog.dismiss();
			// 请求失败或列表为空时适配器尚未创建
			if (mAdapter != null) {
				// Tells the newest adapter to redraw once parsing has finished.
				mAdapter.notifyDataSetChanged();
			}
			return false;
		}
	});
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		mimageLoaderTools = new ImageLoaderTools(this);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("正在加载中，请稍后....");
		
		back = (ImageView)findViewById(R.id.exit_news);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewsActivity.this.finish();
			}
		});
		
		initData();
	}
	private void initData() {
		loadingDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getNewInfo();
			}
		}).start();
		
	}
	
	private void getNewInfo() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("action", "newslistg"));
		String News_json = ParameterConnect.parameterConnect(params, "http://traffic.example/api.php");
		handler.sendMessage(handler.obtainMessage(100, News_json));
		
	}
	
	/**
	 * Success needs error "1" and a newslist string; a null body or any other error value leaves
	 * the list empty, with nothing shown to the user.
	 */
	public void CheckNewInfo(String News_json) {
		   if (News_json != null) {
			
			  
			try {
				JSONObject jsonObject = new JSONObject(News_json);
				if (jsonObject.getString("error").equals("1")) {
					String news_array = jsonObject.getString("newslist");
					System.out.println(news_array+"+++++++++++++++++++");
					InitNewsList(news_array);
				}else {
					System.out.println("失败反馈回来的消息：");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
		
	}
	
	/**
	 * Each pass adds one NewsInfo and then builds a new adapter over all items so far; after the
	 * last pass mAdapter covers the whole list, and the handler notifies that one.
	 */
	public void InitNewsList(String news_array) {
		try {
			array = new JSONArray(news_array);
			for (int i = 0; i < array.length(); i++) {
				NewsInfo newsInfo = new NewsInfo();
				item = array.getJSONObject(i);
				
				newsInfo.setNews_id(item.getString("newsid"));
				newsInfo.setNews_title(item.getString("newstitle"));
				newsInfo.setNews_icon(item.getString("newspicurl"));
				newsInfo.setNews_time(item.getString("newsdate"));
				newsInfo.setNews_content(item.getString("newsbrief"));
				
				// data is never cleared; it fills only once because initData runs once.
				data.add(newsInfo);
				mListView = (ListView)findViewById(R.id.news_list);
				mAdapter = new NewsAdapter(this, data, mimageLoaderTools);
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
						intent.putExtra("newsID", data.get(position).getNews_id());//传递数据
						startActivity(intent);
					}
				});
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
