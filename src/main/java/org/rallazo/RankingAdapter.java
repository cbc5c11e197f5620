/*
 * Shows a ranking list in which the top entry uses its own layout and later entries share another.
 * Each row has a rank label, avatar, name and count.
 */
package org.rallazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sglm.R;

import java.util.List;

import org.tormerix.RankingItem;
import org.util.ImageViewUtil;
import org.zalrefen.RoundedImageView;

public class RankingAdapter extends BaseAdapter {

	private Context context;
	private List<RankingItem> rankings;
	
	public RankingAdapter(Context context, List<RankingItem> rankings) {
		this.context = context;
		this.rankings = rankings;
	}
	
	@Override
	public int getCount() {
		return rankings.size();
	}

	@Override
	public RankingItem getItem(int position) {
		return rankings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		// Position 0 ignores convertView and always inflates ranking_item_first. Its null tag is
		// what the else branch checks for.
		if (position == 0) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ranking_item_first, null);
			holder = new Holder(convertView);
			convertView.setTag(null);
		} else {
			// the first-row view carries no holder and must not be reused
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ranking_item, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
		}

		// Ranks are one-based: position 0 shows NO.1 and position 4 shows NO.5.
		holder.ranking.setText("NO." + (position + 1));
		// img is passed as is, without the host prefix the other adapters add, and sum gets the 人
		// suffix.
		ImageViewUtil.getInstance().displayHeaderImage(getItem(position).getImg(), holder.header);
		holder.name.setText(getItem(position).getName());
		holder.amount.setText(getItem(position).getSum()+"人");

		return convertView;
	}

	/**
	 * One holder type serves both layouts, so both must define these four ids.
	 */
	private class Holder {

		TextView ranking;
		RoundedImageView header;
		TextView name;
		TextView amount;

		public Holder(View convertView) {
			ranking = (TextView) convertView.findViewById(R.id.tv_ranking_item_ranking);
			header = (RoundedImageView) convertView.findViewById(R.id.riv_ranking_item_header);
			name = (TextView) convertView.findViewById(R.id.tv_ranking_item_name);
			amount = (TextView) convertView.findViewById(R.id.tv_ranking_item_amount);
		}
	}
}
