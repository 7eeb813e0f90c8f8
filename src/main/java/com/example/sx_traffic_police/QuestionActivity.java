/*
 * Fetches a question-and-answer list from a server and shows each question as a group of an
 * expandable list, with its answer as the single child. onCreate starts a background thread that
 * posts action "newslistc". The raw reply goes through handler to the main thread, where
 * CheckQuestInfo parses it and InitquestList fills groups and childs and sets the adapter.
 */
package com.example.sx_traffic_police;

import adapter.ExpandableAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import control.ParameterConnect;

import entity.QuestChilds;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends Activity {
	/**
	 * Static scratch values that each parse overwrites.
	 */
	private static JSONObject item = null;
	private ExpandableListView expandlistView;
	private static JSONArray array = null;
	private ExpandableAdapter expandableAdapter;
	
	private List<String> groups = new ArrayList<String>();
	private List<List<QuestChilds>> childs = new ArrayList<List<QuestChilds>>();
	private ImageView back;
	
	/**
	 * The handler is built with the activity on the main thread, so CheckQuestInfo and the list
	 * updates run on the UI thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// A null reply stays null, so CheckQuestInfo skips it without parsing.
			String str = msg.obj == null ? null : msg.obj.toString();
			CheckQuestInfo(str);
			return false;
		}
	});
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		expandlistView = (ExpandableListView) findViewById(R.id.myexpandableListview);
		expandlistView.setGroupIndicator(null);
		initData();
		back=(ImageView)findViewById(R.id.exit_question);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getQuestInfo();
			}
		}).start();
	}

	/**
	 * Runs on the worker thread. The reply, possibly null, is sent as message 100, whose code
	 * handleMessage does not inspect.
	 */
	private void getQuestInfo(){
		List<BasicNameValuePair> basicList = new ArrayList<BasicNameValuePair>();
		basicList.add(new BasicNameValuePair("action", "newslistc"));
		String actionURL = "http://api.example/api.php";
		String str = ParameterConnect.parameterConnect(basicList, actionURL);
		handler.sendMessage(handler.obtainMessage(100, str));
	}
	
	private void CheckQuestInfo(String str){
		if(str != null){
			try {
				JSONObject jsb = new JSONObject(str);					
				// Only a reply whose "error" field is "1" is shown. A missing field throws, and
				// the exception is only logged.
				if(jsb.getString("error").equals("1")){
					String queslist = jsb.getString("queslist");
					System.out.println(queslist+"******************************");
					InitquestList(queslist);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each entry adds one title to groups and a one-element child list to childs at the same
	 * index. The adapter is rebuilt after every entry, so three entries give three groups. A bad
	 * entry stops the loop and keeps the entries before it.
	 */
	private void InitquestList(String queslist){
		try {
			array = new JSONArray(queslist);
			for (int i = 0; i < array.length(); i++) {
				QuestChilds child = new QuestChilds();
				item = array.getJSONObject(i);
				child.setQuestID(item.getString("quesid"));
				child.setAnswer(item.getString("answer"));
				String title = item.getString("questitle");
				List<QuestChilds> temp_questCh = new ArrayList<QuestChilds>();
				temp_questCh.add(child);
				groups.add(title);
				childs.add(temp_questCh);
				expandableAdapter = new ExpandableAdapter(QuestionActivity.this,groups, childs);
				expandlistView.setAdapter(expandableAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
