/*
 * Lists the items of one therapy category in a pull-to-refresh grid, paging through the
 * therapy_list endpoint. The type (1–4 from the intent, default 1) picks the header title and is
 * sent as a request parameter; page holds the next page to request, or -1 once no pages remain. A
 * refresh resets the list, adapter and page and then refetches; load-more fetches the next page
 * while page is positive, or else reports that there is no more. Handler messages posted with a
 * one-second delay end the refresh or load animation, and tapping an item opens
 * NewsDetailsActivity with that item's id.
 */
package com.example.sglm.naturalrecuperate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.common.NewsDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.NewsItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullAbleGridView;
import org.ixsario.PullToRefreshLayout;
import org.util.DensityUtil;
import org.util.ImageViewUtil;
import org.selrivo.BaseActivity;

public class NaturalClassifyGoodsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Indexed by type - 1, so type 1 shows "食  疗" and type 4 shows "氧  吧".
	 */
	private String[] titles = { "食  疗", "芳  疗", "药  浴", "氧  吧" };
	/**
	 * page starts at 1 and is set to -1 when the last page has been loaded or a response cannot be
	 * parsed.
	 */
	private int type = 1, page = 1;
	private GoodsAdapter adapter;
	private List<NewsItem> goods;

	// 下拉刷新上来加载更多
	private PullToRefreshLayout refreshLayout;
	private PullAbleGridView gridView;
	/**
	 * Each refresh or load state is ended through delayed messages posted here rather than
	 * directly from the request code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下拉刷新
			case 0:
				refreshLayout.refreshFinish(0);
				break;
			// 上拉加载更多
			case 1:
				refreshLayout.loadmoreFinish(0);
				break;
			// 没有更多了
			case 2:
				refreshLayout.loadmoreFinish(1);
				toast("只有这么多了");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods);
		type = getIntent().getIntExtra("natural_therapy_type", 1);

		initView();
		initParams();
	}

	/** 控件初始化 */
	private void initView() {
		((TextView) findViewById(R.id.tv_header_title)).setText(titles[type - 1]);
		findViewById(R.id.iv_header_back).setOnClickListener(this);

		refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptl_refresh_gird_view);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				initParams();
				// The refresh end is scheduled one second after the request starts, not tied to
				// when its response arrives.
				handler.sendEmptyMessageDelayed(0, 1000);
			}

			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// A positive page means more pages may exist; -1 leads to message 2 and the "no
				// more" toast.
				if (page > 0) {
					getNaturalGoods();
				} else {
					handler.sendEmptyMessageDelayed(2, 1000);
				}
			}
		});
		gridView = (PullAbleGridView) findViewById(R.id.plg_refresh_gird_view);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, NewsDetailsActivity.class);
				intent.putExtra("idx", goods.get(position).getId());
				intent.putExtra("type", "recuperate");
				intent.putExtra("title", titles[type - 1] + "详情");
				startActivity(intent);
			}
		});
	}

	/** 网络请求数据 */
	private void initParams() {
		// A fresh list and a fresh adapter discard all previously loaded items before page 1 is
		// fetched again.
		page = 1;
		goods = new ArrayList<NewsItem>();
		adapter = new GoodsAdapter();
		gridView.setAdapter(adapter);
		getNaturalGoods();
	}

	/** 获取自然疗法商品目录 */
	private void getNaturalGoods() {
		OkHttpUtils.get().url("https://api.example/News/therapy_list").addParams("type", "" + type).addParams("p", "" + page).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				// Status 1 ends the load-more state as a failure.
				refreshLayout.loadmoreFinish(1);
				toastNetworkError();
			}

			@Override
			public void onResponse(String response) {
				Log.e("自然疗法商品目录", response);
				try {
					// The "data" value is itself parsed as a JSON object holding news, totalpage
					// and pagenow.
					JSONObject object = new JSONObject(new JSONObject(response).getString("data"));
					List<NewsItem> list = new Gson().fromJson(object.getString("news"), new TypeToken<List<NewsItem>>() {
					}.getType());
					goods.addAll(list);
					adapter.notifyDataSetChanged();
					// Example: totalpage 3 and pagenow 1 raise page to 2; pagenow 3 reaches the
					// else branch and sets page to -1; totalpage 0 also reaches the else branch.
					if (object.getInt("totalpage") != object.getInt("pagenow") && object.getInt("totalpage") > 0) {
						// 总页面数量和当前页相同或无数据则表示数据已经加载完毕了
						page++;
						// Requests are only made with page at least 1, so page is at least 2 here
						// and message 1 is posted.
						if (page > 1)
							handler.sendEmptyMessageDelayed(1, 1000);
					} else {
						// The last page still ends load-more normally; later pulls see page -1 and
						// get message 2.
						handler.sendEmptyMessageDelayed(1, 1000);
						page = -1;
					}
				} catch (JSONException e) {
					// A parse failure stops further paging and ends load-more with status 1.
					page = -1;
					refreshLayout.loadmoreFinish(1);
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			finish();
			break;
		default:
			break;
		}
	}

	private class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public NewsItem getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				// New rows are inflated only when there is no view to recycle, and the Holder is
				// kept in the tag for reuse.
				convertView = View.inflate(context, R.layout.goods_grid_item, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();

			// Banner paths are relative, so the host is prefixed before display.
			ImageViewUtil.getInstance().displayImage("http://api.example" + getItem(position).getBanner(), holder.icon);
			holder.name.setText(getItem(position).getTitle());
			return convertView;
		}

		private class Holder {
			private ImageView icon;
			private TextView name;

			public Holder(View itemView) {
				icon = (ImageView) itemView.findViewById(R.id.iv_goods_gird_item_icon);
				name = (TextView) itemView.findViewById(R.id.tv_goods_gird_item_name);
				// 重置item的宽度和高度
				ViewGroup.LayoutParams params = icon.getLayoutParams();
				// The icon is made square at half of the screen width minus 10 dp; for example, a
				// 1080 px screen and 30 px for 10 dp give (1080 - 30) / 2 = 525 px on each side.
				params.width = (screenWidth - DensityUtil.dip2px(context, 10)) / 2;
				params.height = params.width;
				icon.setLayoutParams(params);
			}
		}
	}
}
