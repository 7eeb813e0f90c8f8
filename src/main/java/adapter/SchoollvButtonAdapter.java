/*
 * Binds driving-school records to rows built from a caller-given layout and five view ids. Each
 * row shows the school's name, phone number, address and a picture fetched through
 * ImageLoaderTools, plus a button that places a call. The view ids are read by fixed index: icon,
 * name, address, phone, then button.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import Configs.UrlConfigs;

import asynctask.ImageLoaderTools;

import entity.DriveSchoolInfo;

import java.util.ArrayList;
import java.util.List;

public class SchoollvButtonAdapter extends BaseAdapter {
	private List<DriveSchoolInfo> mAppList = new ArrayList<DriveSchoolInfo>();
	private LayoutInflater mInflater;
	private Context mContext;
	private int res;
	private ImageLoaderTools mimageLoaderTools; 
	/**
	 * The constructor copies the ids, so later changes to the caller's array do not affect
	 * binding; the array must hold at least five ids.
	 */
	private int[] valueViewID = null;
	/**
	 * i and j count getView calls for the log lines only; nothing else reads them.
	 */
	public int j=0;
	public int i=0;
	/**
	 * The holder lives in a field, so it always refers to the holder of the row bound most
	 * recently.
	 */
	private buttonViewHolder holder;
	public SchoollvButtonAdapter(Context c,ImageLoaderTools imageLoaderTools,List<DriveSchoolInfo> list, int resource, int[] to) {
		this.mAppList = list;
		mContext = c;
		res = resource;
		this.mimageLoaderTools = imageLoaderTools;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		valueViewID = new int[to.length];
		System.arraycopy(to, 0, valueViewID, 0, to.length);
	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// parseLong throws NumberFormatException if a school's jxid is not a decimal number.
		return Long.parseLong(mAppList.get(position).getJxid());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//记录加载次数
		i++;
		System.out.println("第"+i+"次适配器加载数据"+"\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a");
		if (convertView != null) {
			holder=(buttonViewHolder) convertView.getTag();
		}else{
			convertView = mInflater.inflate(res, null);
			holder = new buttonViewHolder();
			holder.Icon = (ImageView) convertView.findViewById(valueViewID[0]);
			holder.Name = (TextView) convertView.findViewById(valueViewID[1]);
			holder.Adress = (TextView) convertView.findViewById(valueViewID[2]);
			holder.Numb = (TextView) convertView.findViewById(valueViewID[3]);
			holder.button = (ImageButton) convertView.findViewById(valueViewID[4]);
			convertView.setTag(holder);
		}
		DriveSchoolInfo driveSchoolInfo=mAppList.get(position);
		// For a null entry nothing is rebound, so a recycled row keeps the texts of its previous
		// school.
		if (driveSchoolInfo!=null) {
			final String name =driveSchoolInfo.getJxName();
			final String numb = driveSchoolInfo.getJxTel();
			final String address = driveSchoolInfo.getJxLocation();
			final String url=UrlConfigs.weburl + driveSchoolInfo.getJxPicture();
			System.out.println(url);
			holder.Name.setText(name);
			holder.Numb.setText(numb);
			holder.Adress.setText(address);
			holder.Icon.setTag(url);
			this.mimageLoaderTools.loadBitmap(url, holder.Icon);
			holder.button.setOnClickListener(new lvButtonListener(position));
		}
		
		
		j++;
		System.out.println("第"+j+"if外次适配器加载数据");
		return convertView;
	}

	private class buttonViewHolder {
		ImageView Icon;
		TextView Name;
		TextView Adress;
		TextView Numb;
		ImageButton button;
	}
	
	class lvButtonListener implements View.OnClickListener {
		private int position;
		lvButtonListener(int pos) {
			position = pos;
		}

		//拨打电话的按钮监听函数
		@Override
		public void onClick(View v) {
			String phonenumb = mAppList.get(position).getJxTel();
			Intent intent = new Intent();
			// ACTION_CALL dials right away instead of opening the dialer, and Android requires the
			// CALL_PHONE permission for it.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phonenumb));
			// Android requires NEW_TASK when the context used to start the activity is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);

		}
	}

}
