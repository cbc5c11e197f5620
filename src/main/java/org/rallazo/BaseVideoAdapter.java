/*
 * Fills one grid cell for each video item, loading its cover from a fixed host plus the item's
 * image path and setting its title. Cells are reused through a Holder stored as the view's tag, so
 * each inflated cell looks up its two child views once.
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

import org.tormerix.BaseVideoItem;
import org.util.ImageViewUtil;

/**
 * Video grid cells with a cover and a title. It keeps the caller's list instance, so items
 * appended there appear after notifyDataSetChanged.
 */
public class BaseVideoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stored as given, so getCount and getItem always read the list's current contents.
	 */
	private List<BaseVideoItem> videoItems;

	public BaseVideoAdapter(Context context, List<BaseVideoItem> videoItems) {
		this.context = context;
		this.videoItems = videoItems;
	}

	@Override
	public int getCount() {
		return videoItems.size();
	}

	@Override
	public BaseVideoItem getItem(int position) {
		return videoItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an item's id changes when items are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Inflated with no parent, so the root layout params from the XML are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.base_video_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			// A reused cell already carries its Holder, so it skips the view lookups.
			holder = (Holder) convertView.getTag();
		}

		// The image path is appended directly, so a path of /v/1.jpg yields the host string
		// followed by /v/1.jpg, with nothing inserted between.
		ImageViewUtil.getInstance().displayImage("http://api.example" + getItem(position).getImg(), holder.cover);
		holder.title.setText(getItem(position).getTitle());

		return convertView;
	}

	private class Holder {
		ImageView cover;
		TextView title;

		public Holder(View convertView) {
			cover = (ImageView) convertView.findViewById(R.id.iv_base_video_item_cover);
			title = (TextView) convertView.findViewById(R.id.tv_base_video_item_title);
		}
	}
}
