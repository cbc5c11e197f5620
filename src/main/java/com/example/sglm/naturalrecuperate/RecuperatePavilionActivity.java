/*
 * Shows a paged, pull-to-refresh list of pavilions of one of two kinds. The
 * "recuperate_pavilion_type" extra picks both the endpoint URL and the JSON key read from each
 * response. initData resets paging and binds a fresh list and adapter, then getRecuperatePavilions
 * requests the current page and appends the parsed items to that same list. The refresh layout's
 * callbacks call these methods, and the handler closes the refresh or load-more spinner after a
 * one-second delay. Tapping a row opens a details screen with that item's id and the same type.
 */
package com.example.sglm.naturalrecuperate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.sglm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.rallazo.RecuperatePavilionAdapter;
import org.tormerix.RecuperatePavilionItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullAbleListView;
import org.ixsario.PullToRefreshLayout;
import org.selrivo.BaseActivity;

public class RecuperatePavilionActivity extends BaseActivity implements View.OnClickListener{

	private static final int REFRESH = 0;
	private static final int DISMISS = 1;
	private static final int DENY = 2;

	private PullToRefreshLayout refreshLayout;
	private PullAbleListView listView;
	private List<RecuperatePavilionItem> pavilionItems;
	private RecuperatePavilionAdapter adapter;
	
	private String type;
	
	/**
	 * Holds the next page to request. -1 means stop paging, which is set after the last page or a
	 * parse failure; load-more then only shows the "nothing more" toast. A request error keeps the
	 * page, so the next pull-up asks for it again.
	 */
	private int page = 1;
	/**
	 * Set only in initView for the "experience" and "holiday" types; any other type leaves it
	 * empty and the header title unchanged.
	 */
	private String url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footprint);
		
		type = getIntent().getStringExtra("recuperate_pavilion_type");
		
		initView();
		initData();
	}

	private void initView() {
		
		if(type.equals("experience")){
			url = "https://app.example/News/museum_list";
			((TextView)findViewById(R.id.tv_header_title)).setText("体验空间");
		}else if(type.equals("holiday")){
			((TextView)findViewById(R.id.tv_header_title)).setText("森林空间");
			url = "https://app.example/News/vacationing_list";
		}
		
		findViewById(R.id.iv_header_back).setOnClickListener(this);
		refreshLayout = (PullToRefreshLayout)findViewById(R.id.ptl_refresh_list);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A pull-down reloads from page 1 and replaces the list. The spinner is closed by
				// a fixed one-second timer, not by the response.
				initData();
				handler.sendEmptyMessageDelayed(REFRESH, 1000);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if(page > 0){
					getRecuperatePavilions();
				}else{
					handler.sendEmptyMessageDelayed(DENY, 1000);
				}
			}
		});
		listView = (PullAbleListView)findViewById(R.id.plv_refresh_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes pavilionItems directly, which lines up with the adapter because
				// both share one list.
				Intent intent = new Intent(context, HealthyPavilionDetailsActivity.class);
				intent.putExtra("recuperate_pavilion_idx", pavilionItems.get(position).getId());
				intent.putExtra("recuperate_pavilion_type", type);
				startActivity(intent);
			}
		});
		listView.setCanPullDown(true);
		listView.setCanPullUp(true);
	}

	private void initData() {
		page = 1;
		// Each refresh replaces the list and adapter, so rows from earlier pages are dropped. The
		// adapter keeps this list by reference, which is why onResponse can append to it and just
		// notify.
		pavilionItems = new ArrayList<RecuperatePavilionItem>();
		adapter = new RecuperatePavilionAdapter(context, pavilionItems);
		listView.setAdapter(adapter);
		
		getRecuperatePavilions();
	}

	private void getRecuperatePavilions() {
		// The page goes out as query parameter p. The callback appends, so requesting the same
		// page twice adds its rows twice.
		OkHttpUtils.get().url(url)
		.addParams("p", page + "")
		.build().execute(new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				Log.e("疗养馆", response);
				try {
					// The data value is parsed again as its own object, which holds the item array
					// plus totalpage and pagenow.
					JSONObject obj = new JSONObject(new JSONObject(response).getString("data"));
					List<RecuperatePavilionItem> items = new ArrayList<RecuperatePavilionItem>();
					
					// The array key follows the type: museum for experience, vacationing for
					// holiday. For any other type, items stays an empty list.
					if(type.equals("experience")){
						items = new Gson().fromJson(obj.getString("museum"), new TypeToken<List<RecuperatePavilionItem>>(){}.getType());
					}else if(type.equals("holiday")){
						items = new Gson().fromJson(obj.getString("vacationing"), new TypeToken<List<RecuperatePavilionItem>>(){}.getType());
					}
					
					pavilionItems.addAll(items);
					adapter.notifyDataSetChanged();
					
					// More pages remain when pagenow differs from totalpage and totalpage is
					// positive. With totalpage 3 and pagenow 1, page becomes 2 for the next
					// pull-up; pagenow 3 or totalpage 0 sets page to -1.
					if(obj.getInt("totalpage") != obj.getInt("pagenow") && obj.getInt("totalpage") > 0){
						page++;
						if(page > 1){
							handler.sendEmptyMessageDelayed(DISMISS, 1000);
						}
					}else{
						handler.sendEmptyMessageDelayed(DISMISS, 1000);
						page = -1;
					}
				} catch (JSONException e) {
					// A malformed body stops paging and closes load-more with status 1, the same
					// status used for network errors.
					page = -1;
					refreshLayout.loadmoreFinish(1);
				}
			}
			
			@Override
			public void onError(Request request, Exception e) {
				refreshLayout.loadmoreFinish(1);
				toastNetworkError();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The no-argument constructor binds it to the looper of the thread that creates the activity.
	 * Its messages only finish spinners or show the end-of-list toast.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				refreshLayout.refreshFinish(0);
				break;
			case DISMISS:
				refreshLayout.loadmoreFinish(0);
				break;
			case DENY:
				refreshLayout.loadmoreFinish(1);
				toast("只有这么多了");
				break;
			default:
				break;
			}
		}
	};
}
