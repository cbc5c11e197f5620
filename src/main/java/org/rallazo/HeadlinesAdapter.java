/*
 * Binds news items to the same row layout the case list uses, showing a banner image, title, view
 * count and date. setNews swaps the backing list and redraws.
 */
package org.rallazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglm.R;

import java.util.List;

import org.tormerix.NewsItem;
import org.util.ImageViewUtil;
import org.util.Utils;

public class HeadlinesAdapter extends BaseAdapter {

	private Context context;
	private List<NewsItem> news;
	private int screenWidth, screenHeight;

	public HeadlinesAdapter(Context context, List<NewsItem> news) {
		this.context = context;
		this.news = news;
	}

	public void setNews(List<NewsItem> news) {
		this.news = news;
		notifyDataSetChanged();
	}

	public void setScreenWidth(int width) {
		this.screenWidth = width;
	}

	public void setScreenHeight(int height) {
		this.screenHeight = height;
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public NewsItem getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// Rows are inflated only when there is nothing to recycle; a recycled row's tag is its
		// holder. Every field is rewritten, so no text from the previous item remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.case_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// banner is a path joined to the fixed host, and the time value goes through Utils.getDate
		// before display.
		ImageViewUtil.getInstance().displayImage("http://app.example" + getItem(position).getBanner(), holder.icon);
		holder.title.setText(getItem(position).getTitle());
		holder.views.setText(getItem(position).getTimes());
		holder.time.setText(Utils.getDate(getItem(position).getTime()));

		return convertView;
	}

	/**
	 * Uses the case_list_item view ids, so that layout must keep them.
	 */
	private class Holder {

		ImageView icon;
		TextView title;
		TextView views;
		TextView time;

		public Holder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.iv_case_item_icon);
			title = (TextView) convertView.findViewById(R.id.tv_case_item_title);
			time = (TextView) convertView.findViewById(R.id.tv_case_item_time);
			views = (TextView) convertView.findViewById(R.id.tv_case_item_views);
		}
	}
}
