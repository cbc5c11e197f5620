/*
 * Shows the case list held by MyCollectionActivity in a pull-to-refresh list, with an image and
 * title on each row. Pull-up is enabled, but loading more only reports that there is nothing more
 * after a one-second delay. getCasesData fetches cases with the user's token, appends them to the
 * shared list and reports the new count to the activity. As in the edit view, the list object is
 * the activity's own and is handed back in onPause.
 */
package com.example.sglm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.mine.MyCollectionActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import org.tormerix.CaseItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullAbleListView;
import org.ixsario.PullToRefreshLayout;
import org.util.DensityUtil;
import org.util.ImageViewUtil;
import org.selrivo.BaseFragment;

public class CaseFragment extends BaseFragment {

	private PullToRefreshLayout refresh;
	private PullAbleListView listView;
	private CaseAdapter adapter;

	private Intent intent;

	private List<CaseItem> cases;

	private int page = 1;

	/**
	 * Message 0 ends load-more with code 0 and a success toast. Message 1 ends it with code 1 and
	 * a "no more" toast, and is the only message sent in this class.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refresh.loadmoreFinish(0);
				toast("加载成功");
				break;
			case 1:
				refresh.loadmoreFinish(1);
				toast("只有这么多了");
				break;
			default:
				break;
			}
		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.refresh_list, container, false);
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
		refresh = (PullToRefreshLayout) view.findViewById(R.id.ptl_refresh_list);
		refresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more fetches nothing; a second later message 1 ends it.
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		});
		listView = (PullAbleListView) view.findViewById(R.id.plv_refresh_list);
		// Lets the list be pulled up to trigger onLoadMore.
		listView.setCanPullUp(true);
	}

	private void initParams() {
		// Takes the activity's list reference. getCasesData appends to it, so this must run first.
		cases = ((MyCollectionActivity) getActivity()).cases;
		adapter = new CaseAdapter();
		listView.setAdapter(adapter);
	}

	private void getCasesData() {
		// The dialog is dismissed on a network error, and on a response after parsing.
		dialog.show();
		String url = "";
		OkHttpUtils.get().url(url).addParams("token", global.user.getToken()).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				dialog.dismiss();
				toast("连接服务器失败");
			}

			@Override
			public void onResponse(String response) {
				Log.e("我的收藏（商品）-->", response);
				try {
					JSONObject object = new JSONObject(response);
					// 获取案例商品信息列表
					List<CaseItem> list = new Gson().fromJson(object.getString("data"), new TypeToken<List<CaseItem>>() {}.getType());
					// A null or empty result leaves the list and adapter unchanged, but the count
					// is still reported.
					if (list != null && list.size() > 0) {
						// Appends rather than replacing, so repeated calls accumulate items.
						cases.addAll(list);
						adapter.notifyDataSetChanged();
					}
					((MyCollectionActivity) getActivity()).changeTextCount(1, cases.size());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sits after the try, so it runs whether or not a JSONException was caught.
				dialog.dismiss();
			}
		});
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
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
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
			return view;
		}

		private class Holder {
			private ImageView icon;
			private TextView name;
			private ViewGroup.LayoutParams params;

			@SuppressWarnings("deprecation")
			public Holder(View view) {
				icon = (ImageView) view.findViewById(R.id.iv_collect_case_icon);
				name = (TextView) view.findViewById(R.id.tv_collect_case_name);
				params = icon.getLayoutParams();
				// Width is screenWidth / 3 less dip2px(25). Height is (screenHeight / 11) * 2 in
				// integer arithmetic, less dip2px(40).
				params.width = screenWidth / 3 - DensityUtil.dip2px(context, 25);
				params.height = (screenHeight / 11) * 2 - DensityUtil.dip2px(context, 40);
				icon.setLayoutParams(params);
			}
		}

	}
}
