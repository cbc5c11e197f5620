/*
 * Fills a grid of goods categories, each cell showing a name and an image. Every cell is sized
 * from the screen dimensions passed to the constructor, so those must be the current pixel sizes.
 */
package org.rallazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sglm.R;

import java.util.List;

import org.tormerix.GoodsClassifyItem;
import org.util.ImageViewUtil;

public class ClassifyAdapter extends BaseAdapter {

	private Context context;
	private List<GoodsClassifyItem> items;
	private int screenWidth, screenHeight;
	/**
	 * Scratch field reused by every getView call; it only ever holds the params of the cell being
	 * bound.
	 */
	private ViewGroup.LayoutParams params;
	
	public ClassifyAdapter(Context context, List<GoodsClassifyItem> items,int screenWidth, int screenHeight) {
		this.context = context;
		this.items = items;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public GoodsClassifyItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_grid_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		params = holder.layout.getLayoutParams();
		// Width is a third of the screen and height a sixth, using integer division. On a 1080 x
		// 1920 screen, each picture area is 360 x 320 pixels.
		params.width = screenWidth/3;//这里控制每一行有几张图片
		params.height = screenHeight/6;
		holder.layout.setLayoutParams(params);
		
		holder.name.setText(getItem(position).getName());
		// img is a path joined to the fixed host.
		ImageViewUtil.getInstance().displayImage("http://app.example"+getItem(position).getImg(), holder.icon);
		return convertView;
	}
	
	
	
	private class Holder{
		
		ImageView icon;
		TextView name;
		LinearLayout layout;
		public Holder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.iv_goods_gird_item_icon);
			name = (TextView) convertView.findViewById(R.id.tv_goods_gird_item_name);
			layout = (LinearLayout) convertView.findViewById(R.id.ll_goods_gird_item_picture);
		}
		
	}
	
	

}
