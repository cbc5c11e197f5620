/*
 * Shows the case list held by MyCollectionActivity with a checkbox on each row, for choosing items
 * to drop from the collection. Ticks are kept in removes, not in the row views, so the adapter
 * restores each row's tick from that list as rows are reused. The cancel button refuses an empty
 * selection and otherwise asks for confirmation, quoting how many items are ticked. The fragment
 * works on the activity's own list object and hands it back in onPause.
 */
package com.example.sglm.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.mine.MyCollectionActivity;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.CaseItem;
import org.util.DensityUtil;
import org.util.ImageViewUtil;
import org.util.Utils;
import org.selrivo.BaseFragment;

public class CaseEditFragment extends BaseFragment implements View.OnClickListener {
	
	private ListView listView;
	private Button btCancelCollect;
	private CaseAdapter adapter;
	
	/**
	 * initParams replaces this with the activity's list reference, so both refer to one list.
	 */
	private List<CaseItem> cases = new ArrayList<CaseItem>();
	
	/**
	 * Ticked items. contains and remove compare with CaseItem.equals.
	 */
	private List<CaseItem> removes = new ArrayList<CaseItem>();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		initView(view);
		initParams();
		return view;
	};
	
	@Override
	public void onPause() {
		// After the base pause, the list is handed back to MyCollectionActivity.cases.
		super.onPause();
		((MyCollectionActivity) getActivity()).cases = cases;
	}
	
	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.lv_fragment);
		// Shows the cancel-button container for this edit view.
		view.findViewById(R.id.ll_fragment_cancel_content).setVisibility(View.VISIBLE);
		btCancelCollect = (Button) view.findViewById(R.id.bt_fragment_cancel);
		btCancelCollect.setText("取消收藏");
		btCancelCollect.setOnClickListener(this);
	}
	
	private void initParams() {
		// The host must be a MyCollectionActivity, or the cast throws ClassCastException.
		cases = ((MyCollectionActivity) getActivity()).cases;
		adapter = new CaseAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_fragment_cancel:
			// 取消收藏
			if (removes.size() < 1) {
				toast("您还没有选择商品");
			} else {
				// The message carries removes.size(), for example 3 when three rows are ticked.
				Utils.alertDialog(context, "温馨提示", "你确定要取消收藏这"+removes.size()+"种商品吗？", "取消", "确认", null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	private class CaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cases.size();
		}
		@Override
		public CaseItem getItem(int position) {
			return cases.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The id is the row position.
			return position;
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			Holder holder = null;
			if (view == null) {
				view = View.inflate(context, R.layout.collect_case_item, null);
				holder = new Holder(view);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.name.setText(getItem(position).getTitle());
			// The image URL is the fixed host string followed by the item's banner path.
			ImageViewUtil.getInstance().displayImage("http://app.example" + getItem(position).getBanner(), holder.icon);
			// The old listener is dropped before the tick is set, so a recycled row keeps the
			// ticks in removes.
			holder.isSelect.setOnCheckedChangeListener(null);
			// With the listener cleared, this setChecked cannot add to or remove from removes.
			holder.isSelect.setChecked(removes.contains(getItem(position)));
			holder.isSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// position is the final parameter, so each listener acts on the row it was
						// bound for.
						removes.add(getItem(position));
					} else {
						removes.remove(getItem(position));
					}
				}
			});
			return view;
		}
		
		private class Holder {
			private ImageView icon;
			private TextView name;
			private CheckBox isSelect;
			private ViewGroup.LayoutParams params;
			
			@SuppressWarnings("deprecation")
			public Holder(View view) {
				icon = (ImageView) view.findViewById(R.id.iv_collect_case_icon);
				name = (TextView) view.findViewById(R.id.tv_collect_case_name);
				isSelect = (CheckBox) view.findViewById(R.id.cb_collect_case_check);
				isSelect.setVisibility(View.VISIBLE);
				
				params = icon.getLayoutParams();
				// Width is screenWidth / 3 less dip2px(25). Height uses integer division first:
				// with screenHeight 1920, 1920 / 11 is 174, doubled to 348, less dip2px(40).
				params.width = screenWidth / 3 - DensityUtil.dip2px(context, 25);
				params.height = (screenHeight / 11) * 2 - DensityUtil.dip2px(context, 40);
				icon.setLayoutParams(params);
			}
		}
	}
}
