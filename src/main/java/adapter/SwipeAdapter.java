/*
 * Binds CarInfo records to rows with a left part that fills the row and a right part whose width
 * the caller passes in. The left part shows the plate built from three fields, the car type, a
 * date and a picture fetched through ImageLoaderTools. Tapping the right part reports the view and
 * row position to the listener registered through setOnRightItemClickListener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import Configs.UrlConfigs;

import asynctask.ImageLoaderTools;

import com.example.sx_traffic_police.R;

import entity.CarInfo;

import java.util.ArrayList;
import java.util.List;

public class SwipeAdapter extends BaseAdapter {
	
	private Context mContext = null;
    private List<CarInfo> data = new ArrayList<CarInfo>();
	/**
	 * The width in pixels given to every row's right part through its layout parameters.
	 */
	private int mRightWidth = 0;
	private onRightItemClickListener mListener = null;
	private ImageLoaderTools imageLoaderTools;

	public SwipeAdapter(Context ctx,List<CarInfo> data,ImageLoaderTools imageLoaderTools,int rightWidth) {
		mContext = ctx;
		this.data=data;
		this.mRightWidth = rightWidth;
		this.imageLoaderTools=imageLoaderTools;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item, parent, false);

			holder = new ViewHolder();
			holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
			holder.car_icon = (ImageView) convertView
					.findViewById(R.id.car_icon);
			holder.car_number = (TextView) convertView
					.findViewById(R.id.car_number);
			holder.car_type = (TextView) convertView
					.findViewById(R.id.car_type);
			holder.last_time = (TextView) convertView
					.findViewById(R.id.last_time);
			holder.item_right_txt = (TextView) convertView
					.findViewById(R.id.item_right_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// These parameters are reapplied on every bind, so a recycled row is reset to the same
		// widths.
		holder.item_left.setLayoutParams(lp1);
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		CarInfo carInfo = data.get(position);
		// For example, Pname "P", letter "A" and LicPlate "12345" display as "PA12345".
		holder.car_number.setText(carInfo.getPname()+carInfo.getLetter()+carInfo.getLicPlate());
		holder.car_type.setText(carInfo.getCtype());
		holder.last_time.setText(carInfo.getBydate());
		String url = UrlConfigs.carpictureurl + carInfo.getCarpic().replaceFirst(".", "");		
		holder.car_icon.setTag(url);
		imageLoaderTools.loadBitmap(url, holder.car_icon);
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While no listener is set, taps on the right part are ignored.
				if(mListener!=null)
				mListener.onRightItemClick(v, position);
			}
		});
		return convertView;
	}
	
	/**
	 * 设置右侧按钮的点击监听
	 * @param listener
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
	   // Replaces any earlier listener; passing null turns off right-part taps.
	   mListener = listener;
	}

	static class ViewHolder {
		RelativeLayout item_left;
		RelativeLayout item_right;
		
		ImageView car_icon;
		TextView car_number;
		TextView car_type;
		TextView last_time;
		TextView item_right_txt;
	}
	
	/**
	 * Receives the tapped right-part view and the position of its row.
	 */
	public static interface onRightItemClickListener {
		 void onRightItemClick(View v, int position);
	}
}
