/*
 * Shows insurer rows from a list of InsuranceCompanyInfo in a layout chosen by the caller. The
 * five child views are found by the ids in the to array and kept in a holder in the row tag. Icons
 * load through an ImageLoaderTools that the adapter creates itself. Each row's button gets a new
 * listener holding the row position, and a click starts a phone call to that insurer's itel value.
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

import entity.InsuranceCompanyInfo;

import java.util.List;

/**
 * Lists insurers. Each row shows an icon, name, address and phone, plus a button that calls the
 * insurer. "to" holds the view ids in the order icon, name, address, number, button.
 */
public class lvButtonAdapter extends BaseAdapter {
	private List<InsuranceCompanyInfo> mAppList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Layout inflated for each new row; it must contain all five ids held in valueViewID.
	 */
	private int res;
	private ImageLoaderTools mimageLoaderTools;
	private int[] valueViewID;

	public lvButtonAdapter(Context c, List<InsuranceCompanyInfo> list, int resource, int[] to) {
		this.mAppList = list;
		mContext = c;
		res = resource;
		mimageLoaderTools = new ImageLoaderTools(c);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Copying means later edits to the caller's array don't change which views are looked up;
		// to needs at least five entries, because getView reads indexes 0 to 4.
		valueViewID = to.clone();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		buttonViewHolder holder;
		// A recycled view already carries the holder that the else branch set in its tag.
		if (convertView != null) {
			holder = (buttonViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(res, null);
			holder = new buttonViewHolder();
			holder.Icon = (ImageView) convertView.findViewById(valueViewID[0]);
			holder.Name = (TextView) convertView.findViewById(valueViewID[1]);
			holder.Adress = (TextView) convertView.findViewById(valueViewID[2]);
			holder.Numb = (TextView) convertView.findViewById(valueViewID[3]);
			holder.button = (ImageButton) convertView.findViewById(valueViewID[4]);
			convertView.setTag(holder);
		}
		InsuranceCompanyInfo info = mAppList.get(position);
		holder.Name.setText(info.getiName());
		holder.Numb.setText(info.getItel());
		holder.Adress.setText(info.getiLocation());
		// The icon path is appended to UrlConfigs.weburl, a different base from the one
		// NewsAdapter uses.
		String url = UrlConfigs.weburl + info.getiPicurl();
		holder.Icon.setTag(url);
		mimageLoaderTools.loadBitmap(url, holder.Icon);
		// A new listener replaces the one from the row's previous position on every bind, so a
		// recycled button calls the row it now shows.
		holder.button.setOnClickListener(new lvButtonListener(position));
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
		/**
		 * Fixed when the listener is made; the list entry itself is read only at click time.
		 */
		private int position;
		lvButtonListener(int pos) {
			position = pos;
		}

		//拨打电话的按钮监听函数
		@Override
		public void onClick(View v) {
			// ACTION_CALL places the call directly instead of opening the dialer, which Android
			// allows only with the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mAppList.get(position).getItel()));
			// NEW_TASK lets startActivity work even when mContext is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
