/*
 * Shows the user's list of previously viewed goods in a list that loads more when pulled up, and
 * lets the user open or delete entries. onCreate builds the views and then initParams creates the
 * shared footprints list and adapter before the first request fills them. Each pull-up calls
 * getMoreFootprintData, which either advances pager or sets it to -1 to stop further requests.
 * That method reports its outcome through handler messages 0 and 1. A long press asks for
 * confirmation, deletes the entry on the server, and removes it locally only after success. Every
 * network callback and the adapter read and change the one footprints list.
 */
package com.example.sglm.mine;

import android.content.DialogInterface;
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
import com.example.sglm.mall.GoodsDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.GoodsItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullAbleListView;
import org.ixsario.PullToRefreshLayout;
import org.util.ImageViewUtil;
import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 我的足迹
 * @include
 * {@link R.layout.activity_footprint}
 *
 */
public class FootprintActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshLayout refreshLayout;
	private PullAbleListView listView;
	
	/*** 适配器*/
	private FootprintAdapter adapter;
	
	/*** 根据页数，区分第一页，和其他页以及没有下一页了*/
	private int pager = 1;
	
	/**
	 * Backing list for the adapter. It is null until initParams runs. Loads append to it, and a
	 * confirmed delete removes one element by its list position.
	 */
	private List<GoodsItem> footprints;
	
	/**
	 * Ends a pull-up load: what 0 finishes it with code 0 and a success toast, what 1 finishes it
	 * with code 1 and an "only this much" toast. Any other what is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshLayout.loadmoreFinish(0);
				toast("加载成功");
				break;
			case 1:
				refreshLayout.loadmoreFinish(1);
				toast("只有这么多了");
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footprint);
		
		initView();
		// Must follow initView, because it sets the adapter on the listView found there.
		initParams();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops every pending message, including the 2-second delayed what 1, so handleMessage
			// does not run after the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	private void initView() {
		((TextView)findViewById(R.id.tv_header_title)).setText("我的足迹");
		findViewById(R.id.iv_header_back).setOnClickListener(this);
		
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptl_refresh_list);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// pager stays positive while more pages may exist. Once a page comes back empty or
				// unparsable, pager is -1 and each pull-up only ends after 2 seconds with the "no
				// more" message.
				if (pager > 0) {
					getMoreFootprintData();
				} else {
					handler.sendEmptyMessageDelayed(1, 2000);
				}
			}
		});
		
		listView = (PullAbleListView) findViewById(R.id.plv_refresh_list);
		listView.setCanPullUp(true);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// position is captured at the time of the long press and used both to look up the
				// goods id and, after the server confirms, to remove that row.
				Utils.alertDialog(context, "温馨提示", "你确定要删除这条足迹?", "取消", "确认", null, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteFootprintData(footprints.get(position).getGoods_id(), position);
							}
						});
				// Returning true consumes the long press, so the item click that would open the
				// goods details does not also fire.
				return true;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				// The detail screen gets the raw thumbnail path, not the host-prefixed URL that
				// getView builds.
				intent.putExtra("productIdx", footprints.get(position).getGoods_id()); //商品ID
				intent.putExtra("iconUrl", footprints.get(position).getImg_thumb());   //商品图标
				startActivity(intent);
			}
		});
	}
	
	private void initParams() {
		footprints = new ArrayList<GoodsItem>();
		adapter = new FootprintAdapter();
		listView.setAdapter(adapter);
		
		getFootprintData();
	}
	
	/**
	 * 获取足迹信息
	 */
	private void getFootprintData() {
		// The dialog is dismissed on both the error path and the response path.
		dialog.show();
		OkHttpUtils.get().url("https://shop.example/Person/my_tracks").addParams("token", global.user.getToken()).build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						dialog.dismiss();
						toast("连接服务器失败");
					}
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							// "data" is read as a JSON array of GoodsItem. A null or empty array
							// leaves the list and adapter untouched.
							List<GoodsItem> list = new Gson().fromJson(object.getString("data"), new TypeToken<List<GoodsItem>>() { }.getType());
							if (list != null && list.size() > 0) {
								footprints.addAll(list);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException j) {
							j.printStackTrace();
						}
						// Runs even after a JSONException, because the catch only logs and does
						// not return.
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * 获取更多足迹
	 */
	private void getMoreFootprintData() {
		// Sends the current pager as the page, and unlike the first load it shows no dialog. For
		// example, the first pull-up sends page=1, and a non-empty result makes pager 2 for the
		// next one.
		OkHttpUtils.get().url("https://shop.example/Person/my_tracks_more").addParams("token", global.user.getToken()).addParams("page", "" + pager).build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						refreshLayout.loadmoreFinish(1);
						toast("连接服务器失败");
					}
					@Override
					public void onResponse(String response) {
						Log.e("更多足迹" + pager, response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject object = new JSONObject(jsonObject.getString("data"));
							// Here the goods array is nested one level deeper, under data.goods,
							// unlike the first load's data.
							List<GoodsItem> list = new Gson().fromJson(object.getString("goods"), new TypeToken<List<GoodsItem>>() { }.getType());
							if (list != null && list.size() > 0) {
								footprints.addAll(list);
								adapter.notifyDataSetChanged();
								pager++;
								handler.sendEmptyMessage(0);
							} else {
								// An empty page marks the end. From now on, onLoadMore no longer
								// calls the server.
								pager = -1;
								handler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							// A parse failure is treated the same as reaching the end: message 1
							// and pager -1.
							handler.sendEmptyMessage(1);
							pager = -1;
						}
					}
				});
	}
	
	/**
	 * Asks the server to delete by goods id. The server's message is toasted whatever the status,
	 * but the row is removed only on status 200.
	 */
	private void deleteFootprintData(String goodsIdx, final int position) {
		dialog.show();
		OkHttpUtils.get().url("https://shop.example/Person/my_tracks_del").addParams("token", global.user.getToken()).addParams("goods_id", goodsIdx).build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						dialog.dismiss();
						toast("连接服务器失败");
					}
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							toast(object.getString("message"));
							if (object.getInt("status") == 200) {
								footprints.remove(position);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException j) {
							j.printStackTrace();
						}
						dialog.dismiss();
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			finish();
			break;
		}
	}
	
	/**
	 * Reads footprints directly, so each change to that list must be followed by
	 * notifyDataSetChanged. The item id is simply the position.
	 */
	private class FootprintAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return footprints.size();
		}
		@Override
		public GoodsItem getItem(int position) {
			return footprints.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycles row views: the Holder is built once per inflated row and reused through the
			// view's tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.product_listing_item, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			holder.name.setText(this.getItem(position).getGoods_name());
			// The price string is parsed to a double before display, so "12.50" is shown as
			// "¥12.5".
			holder.price.setText("¥" + Double.parseDouble(this.getItem(position).getGoods_price()));
			ImageViewUtil.getInstance().displayImage("http://shop.example" + this.getItem(position).getImg_thumb(), holder.icon);
			
			return convertView;
		}
		
		private class Holder {
			private ImageView icon;
			private TextView name,price,amount;
			
			public Holder(View view) {
				icon = (ImageView) view.findViewById(R.id.iv_product_listing_item_icon);
				name = (TextView) view.findViewById(R.id.tv_product_listing_item_title);
				price = (TextView) view.findViewById(R.id.tv_product_listing_item_price);
				amount = (TextView) view.findViewById(R.id.tv_product_listing_item_amount);
				// This list reuses a product row layout but hides its amount field.
				amount.setVisibility(View.GONE);
			}
		}
	}
}
