/*
 * Fills a list with review records, one row per ReviewInfo, showing its number, state and submit
 * date, with the state text coloured by its value. Rows are recycled through a ViewHolder kept in
 * each view's tag. Tapping a row's QR icon writes that record's driver details into the
 * "driverinfoforQr" preferences and then opens MyQrActivity. When the context is a
 * HistoryRecordActivity, the QR icon is hidden.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.sx_traffic_police.HistoryRecordActivity;
import com.example.sx_traffic_police.MyQrActivity;
import com.example.sx_traffic_police.R;

import entity.ReviewInfo;

import java.util.ArrayList;
import java.util.List;

public class ChangeColorAdapter extends BaseAdapter {

	private Context mContext = null;
    /**
     * The constructor replaces this empty list with the caller's list reference, so later changes
     * the caller makes to that list show up here.
     */
    private List<ReviewInfo> data = new ArrayList<ReviewInfo>();
	public ChangeColorAdapter(Context ctx,List<ReviewInfo> data) {
		mContext = ctx;
		this.data=data;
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
		// The row position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with the parent but without attaching lets the XML layout parameters
			// resolve against the list.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.review_list_item, parent, false);

			holder = new ViewHolder();

			holder.review_item_linearlayout = (RelativeLayout) convertView.findViewById(R.id.review_item_linearlayout);
			holder.review_number = (TextView) convertView
					.findViewById(R.id.review_number);
			holder.review_state = (TextView) convertView
					.findViewById(R.id.review_state);
			holder.review_submit_date = (TextView) convertView
					.findViewById(R.id.review_submit_date);
			holder.review_qr = (ImageView) convertView.findViewById(R.id.qr);


            try {
                // If the context is not an Activity, the cast throws; the exception is caught and
                // the QR icon stays visible.
                Activity activity = (Activity)mContext;
                if(activity instanceof HistoryRecordActivity){
                    //如果是历史审核列表，二维码隐藏
                    holder.review_qr.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

			// The holder is stored in the tag so a recycled row skips the findViewById lookups
			// above.
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// This runs on every bind, new or recycled, so every row gets the same match-parent
		// parameters.
		holder.review_item_linearlayout.setLayoutParams(lp1);

		ReviewInfo info = data.get(position);
		holder.review_number.setText(info.getReview_number());
        holder.review_state.setText(info.getReview_state());
        // These two states have their own colour; any other state shows the row's usual colour.
        if(holder.review_state.getText().toString().equals("审核通过")){
            holder.review_state.setTextColor(Color.parseColor("#2F7BCF"));
        }else
        if(holder.review_state.getText().toString().equals("责任已认定")){
            holder.review_state.setTextColor(Color.parseColor("#FF0000"));
        }else{
            // The colour is set explicitly because a recycled row could still carry blue or red
            // from the record it showed before.
            holder.review_state.setTextColor(Color.parseColor("#333333"));
        }
		holder.review_submit_date.setText(info.getReview_submit_date());
        // A new listener is attached on each bind so a recycled view's icon refers to its current
        // position, not its old one.
        holder.review_qr.setOnClickListener(new qrButtonListener(position));
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout review_item_linearlayout;

		TextView review_number;
		TextView review_state;
		TextView review_submit_date;
        ImageView review_qr;
	}

    /*
    管理二维码按钮监听事件
     */
    class qrButtonListener implements View.OnClickListener {
        private int position;
        qrButtonListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Every tap overwrites the same four keys, so only the last tapped record's details
            // remain in the file.
            SharedPreferences sharedPref = mContext.getSharedPreferences("driverinfoforQr", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("driverName",data.get(position).getName());
            editor.putString("driverMobile",data.get(position).getPhonenumber());
            editor.putString("Plate",data.get(position).getCarnumber());
            editor.putString("cType",data.get(position).getCartype());
            editor.putString("other2", "defalt");
            // commit writes synchronously, so the values are stored before the next activity
            // starts.
            editor.commit();
            System.out.println("before"+data.get(position).getName()+data.get(position).getPhonenumber()+data.get(position).getCarnumber()+data.get(position).getCartype());
            Intent intent = new Intent();
            // The extra is a fixed value, the same for every row.
            intent.putExtra("flag", "PhotoUploadActivity");
            intent.setClass(mContext, MyQrActivity.class);
            mContext.startActivity(intent);
        }
    }
}
