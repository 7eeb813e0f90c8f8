/*
 * Fills news rows from a list of NewsInfo. A ViewHolder kept in the row tag means findViewById
 * runs only when a row is first inflated. Each icon is loaded through a shared ImageLoaderTools
 * from a URL built on the picture base path.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import Configs.UrlConfigs;

import asynctask.ImageLoaderTools;

import com.example.sx_traffic_police.R;

import entity.NewsInfo;

import java.util.List;

/**
 * 新闻列表，每行显示图片、标题、日期和简介
 */
public class NewsAdapter extends BaseAdapter {

	private Context mContext;
	private List<NewsInfo> data;
	/**
	 * Supplied by the caller, so one loader can serve several screens.
	 */
	private ImageLoaderTools imageLoaderTools;

	public NewsAdapter(Context ctx, List<NewsInfo> data, ImageLoaderTools imageLoaderTools) {
		mContext = ctx;
		this.data = data;
		this.imageLoaderTools = imageLoaderTools;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.news_icon);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.time = (TextView) convertView.findViewById(R.id.news_time);
			holder.brief = (TextView) convertView.findViewById(R.id.news_brief);
			// Storing the holder in the tag is what lets the else branch recover it for a recycled
			// row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsInfo newsInfo = data.get(position);
		holder.title.setText(newsInfo.getNews_title());
		holder.time.setText(newsInfo.getNews_time());
		holder.brief.setText(newsInfo.getNews_content());
		// The icon value is appended straight after UrlConfigs.pictureurl, with no separator added
		// here.
		String url = UrlConfigs.pictureurl + newsInfo.getNews_icon();
		// The view is tagged with its current URL before loadBitmap gets that same view, so the
		// tag always names the row the view now shows.
		holder.icon.setTag(url);
		imageLoaderTools.loadBitmap(url, holder.icon);
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView time;
		TextView brief;
	}
}
