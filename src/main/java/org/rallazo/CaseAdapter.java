/*
 * Binds case items to rows that show a banner image, title, formatted time and view count. Each
 * row keeps its child views in a holder set as the row's tag, so recycled rows skip the lookups.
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

import org.tormerix.CaseItem;
import org.util.ImageViewUtil;
import org.util.Utils;

public class CaseAdapter extends BaseAdapter {

	private Context context;
	private List<CaseItem> caseItems;
	
	public CaseAdapter(Context context, List<CaseItem> caseItems) {
		this.context = context;
		this.caseItems = caseItems;
	}
	
	@Override
	public int getCount() {
		return caseItems.size();
	}

	@Override
	public CaseItem getItem(int position) {
		return caseItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.case_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		ImageViewUtil.getInstance().displayImage("http://app.example"+getItem(position).getBanner(), holder.icon);
		holder.title.setText(getItem(position).getTitle());
		holder.time.setText(Utils.getDate(getItem(position).getTime()));
		holder.views.setText(getItem(position).getTimes());
		
		return convertView;
	}
	
	/**
	 * Looks up the four child views once, when the row is inflated.
	 */
	private class Holder{
		
		ImageView icon;
		TextView title;
		TextView time;
		TextView views;
		
		public Holder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.iv_case_item_icon);
			title = (TextView) convertView.findViewById(R.id.tv_case_item_title);
			time = (TextView) convertView.findViewById(R.id.tv_case_item_time);
			views = (TextView) convertView.findViewById(R.id.tv_case_item_views);
		}
		
	}

}
