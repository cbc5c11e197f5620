/*
 * Shows goods in a two-column grid with square pictures, a name and a price. notifyDataChanged
 * replaces the whole backing list and redraws; the other methods only read that list.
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

import org.tormerix.GoodsItem;
import org.util.DensityUtil;
import org.util.ImageViewUtil;

public class GoodsAdapter extends BaseAdapter {

	private Context context;
	private List<GoodsItem> items;
	private int screenWidth;

	public GoodsAdapter(Context context, List<GoodsItem> items, int screenWidth) {
		this.context = context;
		this.items = items;
		this.screenWidth = screenWidth;
	}

	public void notifyDataChanged(List<GoodsItem> items){
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public GoodsItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_grid_item_one, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ViewGroup.LayoutParams params = holder.layout.getLayoutParams();
		// Two columns share the screen width minus a 5 dp gap. If 5 dp converts to 15 px, a 1080
		// px screen gives (1080 - 15) / 2 = 532 px with the fraction dropped. The height then
		// equals the width, which keeps the picture square.
		params.width = (screenWidth - DensityUtil.dip2px(context, 5.0F)) / 2;
		params.height = params.width;
		holder.layout.setLayoutParams(params);

		holder.name.setText(getItem(position).getGoods_name());

		// The price goes through Float.valueOf, so a price of 12 shows as ¥12.0.
		holder.price.setText("¥" + Float.valueOf(getItem(position).getGoods_price()));
		// img_thumb is a path joined to the fixed host.
		ImageViewUtil.getInstance().displayImage("http://app.example"+getItem(position).getImg_thumb(), holder.icon);

		return convertView;
	}

	/**
	 * Caches the four child views of goods_grid_item_one.
	 */
	private class Holder {
		ImageView icon;
		TextView name;
		TextView price;
		LinearLayout layout;

		public Holder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.iv_goods_gird_item_one_icon);
			name = (TextView) convertView.findViewById(R.id.tv_goods_gird_item_one_name);
			price = (TextView) convertView.findViewById(R.id.tv_goods_gird_item_one_price);
			layout = (LinearLayout) convertView.findViewById(R.id.ll_goods_gird_item_one_picture);
		}

	}

}
