/*
 * Binds pavilion items to rows showing an image, title and city. The list is the one the pavilion
 * activity appends to, so the activity only needs notifyDataSetChanged after adding a page.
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

import org.tormerix.RecuperatePavilionItem;
import org.util.ImageViewUtil;

public class RecuperatePavilionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and never copied, so the caller's changes appear on the next redraw.
	 */
	private List<RecuperatePavilionItem> pavilionItems;
	
	public RecuperatePavilionAdapter(Context context, List<RecuperatePavilionItem> pavilionItems) {
		this.context = context;
		this.pavilionItems = pavilionItems;
	}
	
	@Override
	public int getCount() {
		return pavilionItems.size();
	}

	@Override
	public RecuperatePavilionItem getItem(int position) {
		return pavilionItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a null convertView triggers inflation; otherwise the row's tag is its holder.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.recuperate_pavilion_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// img is a path joined to the fixed host.
		ImageViewUtil.getInstance().displayImage("http://app.example"+getItem(position).getImg(), holder.icon);
		holder.name.setText(getItem(position).getTitle());
		holder.location.setText(getItem(position).getCity());
		
		return convertView;
	}

	/**
	 * Looks up the three child views once per inflated row.
	 */
	private class Holder{
		ImageView icon;
		TextView name;
		TextView location;

		public Holder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.iv_recuperate_pavilion_item_icon);
			name = (TextView) convertView.findViewById(R.id.tv_recuperate_pavilion_item_name);
			location = (TextView) convertView.findViewById(R.id.tv_recuperate_pavilion_item_city);
		}
	}
}
