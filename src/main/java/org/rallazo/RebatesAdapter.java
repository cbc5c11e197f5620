/*
 * Lists rebate records with a date and an amount. When type is 1, it also builds a title naming
 * the downline member, and the grandson member if there is one, with masked mobile numbers and
 * coloured names.
 */
package org.rallazo;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sglm.R;

import java.util.List;

import org.tormerix.OfflineDetails;
import org.util.Utils;

public class RebatesAdapter extends BaseAdapter {

	private Context context;
	private List<OfflineDetails.Rebates> rebates;
	/**
	 * Only the value 1 turns on the title. Other values leave the title text as the layout or a
	 * recycled row had it.
	 */
	private int type = 0;

	public RebatesAdapter(Context context, List<OfflineDetails.Rebates> rebates, int type) {
		this.context = context;
		this.rebates = rebates;
		this.type = type;
	}

	@Override
	public int getCount() {
		return rebates.size();
	}

	@Override
	public OfflineDetails.Rebates getItem(int position) {
		return rebates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.offline_details_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		OfflineDetails.Rebates rebate = getItem(position);

		if (type == 1) {
			// A null or empty grandson name selects the one-level message.
			if (rebate.getGrandson_name() != null && !rebate.getGrandson_name().equals("")) {
				// Masking keeps characters 0-2 and 7-10, so mobiles need at least 11 characters;
				// 13812345678 becomes 138****5678.
				String sonMobile = rebate.getSon_mobile().substring(0, 3) + "****"
						+ rebate.getSon_mobile().substring(7, 11);
				String grandsonMobile = rebate.getGrandson_mobile().substring(0, 3) + "****"
						+ rebate.getGrandson_mobile().substring(7, 11);
				String text = "通过" + rebate.getSon_name() + "(" + sonMobile + ")" + "的下线" + rebate.getGrandson_name()
						+ "(" + grandsonMobile + ")" + "返利成功";
				SpannableStringBuilder builder = new SpannableStringBuilder(text);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(0xcccc0000);
				// Names start at index 2, after the two-character 通过 prefix.
				builder.setSpan(redSpan, 2, 2 + rebate.getSon_name().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				// After the son name come "(", the masked mobile, ")" and 的下线: 5 characters plus
				// the mobile length. That matches the masked length when the mobile has 11
				// characters. A two-character son name puts the grandson name at 2 + 2 + 11 + 5 =
				// 20.
				int grandsonNameStart = 2 + rebate.getSon_name().length() + rebate.getSon_mobile().length() + 5;
				builder.setSpan(new ForegroundColorSpan(0xcccc0000), grandsonNameStart, grandsonNameStart + rebate.getGrandson_name().length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.title.setText(builder);
			} else {
				String sonMobile = rebate.getSon_mobile().substring(0, 3) + "****"
						+ rebate.getSon_mobile().substring(7, 11);
				String str = "通过" + rebate.getSon_name() + "(" + sonMobile + ")返利成功";
				SpannableStringBuilder builder = new SpannableStringBuilder(str);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(0xcccc0000);
				builder.setSpan(redSpan, 2, 2 + rebate.getSon_name().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.title.setText(builder);
			}
		}
		// Date and amount are set for every type. The date goes through Utils.getDate1, and the
		// amount gets a + prefix and a 元 suffix.
		holder.date.setText(Utils.getDate1(rebate.getSure_time()));
		holder.rebate.setText("+" + rebate.getRebates() + "元");
		return convertView;
	}

	private class Holder {

		TextView title;
		TextView date;
		TextView rebate;

		public Holder(View convertView) {
			title = (TextView) convertView.findViewById(R.id.tv_offline_details_item_title);
			date = (TextView) convertView.findViewById(R.id.tv_offline_details_item_time);
			rebate = (TextView) convertView.findViewById(R.id.tv_offline_details_item_money);
		}
	}
}
