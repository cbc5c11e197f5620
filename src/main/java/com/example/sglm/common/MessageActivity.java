/*
 * Shows the user's notices as a paged list with pull-to-refresh and load-more. initParams resets
 * page to 1, installs a fresh list and adapter, and fetches the first page. getNoticeData appends
 * each page it receives, then either advances page or sets it to -1 once the last page has
 * arrived; load-more fetches only while page is positive. A Handler ends the refresh and load-more
 * animations one second after a message is posted, using the codes 0, 1 and 2. onStart broadcasts
 * that messages are read and clears the stored "new_message" flag, and both back paths reopen
 * MainActivity first when the screen was launched from a notification.
 */
package com.example.sglm.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglm.MainActivity;
import com.example.sglm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.MessageItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullAbleListView;
import org.ixsario.PullToRefreshLayout;
import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 消息中心
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshLayout refreshLayout;
	private PullAbleListView listView;
	private MessageAdapter adapter;
	private List<MessageItem> messages;
	private boolean come_from_notification = false;
	/**
	 * The page to request next; -1 means the last page has already arrived or a parse failed.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footprint);
		come_from_notification = getIntent().getBooleanExtra("come_from_notification", false);
		initView();
		initParams();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 广播消息已读
		sendBroadcast(new Intent("com.example.sglm.HaveReadMessage"));
        Utils.saveBooleanData(context, "new_message", false);
	}

	private void initView(){
		((TextView)findViewById(R.id.tv_header_title)).setText("消息中心");
		findViewById(R.id.iv_header_back).setOnClickListener(this);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptl_refresh_list);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh swaps in an empty list and adapter at once. The refresh animation is
				// ended one second later whether or not the fetch has returned.
				initParams();
				handler.sendEmptyMessageDelayed(0, 1000);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// With page at -1 there is nothing to fetch, so the load-more footer ends with
				// failure code 1 and a toast instead.
				if (page > 0) {
					getNoticeData();
				} else {
					handler.sendEmptyMessageDelayed(2, 1000);
				}
			}
		});
		listView = (PullAbleListView) findViewById(R.id.plv_refresh_list);
		listView.setCanPullDown(true);
		listView.setCanPullUp(true);
	}

	private void initParams(){
		page = 1;
		messages = new ArrayList<>();
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		getNoticeData();
	}

	private void getNoticeData(){
		OkHttpUtils.get()
				.url("https://api.example/Notice/notice_list")
				.addParams("token", global.user.getToken())
				.addParams("p", page+"")
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						// A network error ends the load-more footer with failure code 1; page
						// keeps its value, so a later pull can retry the same page.
						refreshLayout.loadmoreFinish(1);
						toastNetworkError();
					}

					@Override
					public void onResponse(String response) {
						Log.e("消息列表",response);
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("status")==200) {
								JSONObject obj = new JSONObject(object.getString("data"));
								// The payload is nested twice: the outer "data" string holds an
								// object whose own "data" string is the JSON array parsed by Gson.
								List<MessageItem> list = new Gson().fromJson(obj.getString("data"), new TypeToken<List<MessageItem>>() {}.getType());
								messages.addAll(list);
								adapter.notifyDataSetChanged();
								// The last page is reached when totalpage equals pagenow, or when
								// there are no pages at all. Example: totalpage 3 with pagenow 3
								// sets page to -1 and stops further fetches.
								if (obj.getInt("totalpage") == obj.getInt("pagenow") || obj.getInt("totalpage") <= 0) {
									handler.sendEmptyMessageDelayed(1, 1000);
									page = -1;
								}else{
									// Page was at least 1 before the increment, so after it the
									// value is 2 or more and the load-more finish is posted.
									// Example: page 1 of 3 returns and page becomes 2.
									page++;
									if (page>1) {
										handler.sendEmptyMessageDelayed(1, 1000);
									}
								}
							}
						} catch (JSONException j) {
							// A malformed response stops any further paging until the next refresh
							// resets page.
							page = -1;
						}
					}
				});
	}

	/**
	 * Code 0 ends a refresh, code 1 ends a load-more successfully, and code 2 ends a load-more
	 * with the "no more data" toast.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					refreshLayout.refreshFinish(0);
					break;
				case 1:
					refreshLayout.loadmoreFinish(0);
					break;
				case 2:
					refreshLayout.loadmoreFinish(1);
					toast("只有这么多了");
					break;
				default:
					break;
			}
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			if(come_from_notification){
		    	startActivity(new Intent(context,MainActivity.class));
		    }
	    	finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key repeats the header back button's logic, and the event is still passed to
		// the superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(come_from_notification){
		    	startActivity(new Intent(context,MainActivity.class));
		    }
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public MessageItem getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			Holder holder = null;
			if (view==null){
				view = LayoutInflater.from(context).inflate(R.layout.message_item,null);
				holder = new Holder(view);
				view.setTag(holder);
			}
			else holder = (Holder) view.getTag();
			// Type is compared as a string; only types "2" (orders) and "6" (equity trades) set an
			// icon and a title.
			if (getItem(i).getType().equals(2+"")){
				holder.icon.setImageResource(R.drawable.logistics_icon);
				holder.title.setText("订单通知");
			}else if (getItem(i).getType().equals(6+"")){
				holder.icon.setImageResource(R.drawable.transaction_icon);
				holder.title.setText("股权交易通知");
			}
			holder.time.setText(Utils.getDate4(getItem(i).getTime()));
			holder.content.setText(getItem(i).getContent());
			return view;
		}

		/**
		 * Caches the four child views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		private class Holder{
			ImageView icon;
			TextView title;
			TextView time;
			TextView content;

			public Holder(View view) {
				icon = (ImageView) view.findViewById(R.id.iv_message_item_icon);
				title = (TextView) view.findViewById(R.id.tv_message_item_title);
				time = (TextView) view.findViewById(R.id.tv_message_item_time);
				content = (TextView) view.findViewById(R.id.tv_message_item_content);
			}
		}
	}
}
