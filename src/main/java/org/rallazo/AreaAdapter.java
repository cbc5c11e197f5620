/*
 * Adapts an array of area strings to list rows with one text view each, reusing inflated rows
 * through a holder stored as the row's tag.
 */
package org.rallazo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sglm.R;

public class AreaAdapter extends BaseAdapter {

	private Context context;
	private String[] areas;
	
	public AreaAdapter(Context context, String[] areas) {
		this.context = context;
		this.areas = areas;
	}
	
	/**
	 * Swaps in a new array and redraws. The array is kept by reference, so later writes to it show
	 * on the next redraw.
	 */
	public void setAreas(String[] areas){
		this.areas = areas;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return areas.length;
	}

	@Override
	public String getItem(int position) {
		return areas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled row already carries its holder, so findViewById runs once per inflated row.
		if(convertView==null){
			holder = new Holder();
			convertView = View.inflate(context, R.layout.area_list_item, null);
			holder.area = (TextView) convertView.findViewById(R.id.tv_area_item_address);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.area.setText(areas[position]);
		return convertView;
	}
	
	private class Holder{
		TextView area;
	}

}
