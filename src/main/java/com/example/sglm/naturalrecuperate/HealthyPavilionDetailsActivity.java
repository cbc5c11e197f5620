/*
 * Shows the details of one pavilion entry. It reads a type and an id from the launching intent,
 * picks one of two endpoints by type, fetches JSON, and fills the title, address, phone, an HTML
 * description in a WebView, and an image pager with dot indicators. The shared details field is
 * read by the pager adapter from the start; each successful response replaces it, and then the
 * adapter is notified and the dots are rebuilt to match the image count. Tapping the call icon
 * dials the shown number, and back finishes the screen.
 */
package com.example.sglm.naturalrecuperate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sglm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.tormerix.PavilionDetails;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.DensityUtil;
import org.util.ImageViewUtil;
import org.selrivo.BaseActivity;

public class HealthyPavilionDetailsActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout pointerContent;
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	/**
	 * Index of the page whose dot is currently enabled; it starts at 0, which matches addPointers
	 * enabling dot 0.
	 */
	private int lastPosition;
	private TextView tvTitle, tvAddress, tvTel;
	private WebView webView;

	private String type, idx, url;

	/**
	 * Appended after each description so that images are capped at 80% of the width and paragraphs
	 * get a fixed font.
	 */
	private final String linkCss = "<html><head><style \"text/css\">img{max-width:80%;height:auto;}" + "p{font:normal 14px/16px arial,sans-serif;}</style></head></html>";
	/**
	 * Replaced as a whole on each successful response; the adapter's count and image paths are
	 * read from whatever object this holds at the time.
	 */
	private PavilionDetails details = new PavilionDetails();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_pavilion_details);
		type = getIntent().getStringExtra("recuperate_pavilion_type");
		idx = getIntent().getStringExtra("recuperate_pavilion_idx");
		// "experience" selects museum_info and "holiday" selects vacationing_info; the same string
		// later picks the museum or vacationing section of the parsed response.
		if (type.equals("experience")) {
			((TextView) findViewById(R.id.tv_header_title)).setText("体验空间");
			url = "https://api.example/News/museum_info";
		} else if (type.equals("holiday")) {
			((TextView) findViewById(R.id.tv_header_title)).setText("森林空间");
			url = "https://api.example/News/vacationing_info";
		}

		// Views are bound before the request starts, so the callback can find every field already
		// assigned.
		initView();
		getPavilionDetails();
	}

	private void initView() {
		findViewById(R.id.iv_header_back).setOnClickListener(this);
		findViewById(R.id.iv_healthy_pavilion_details_call).setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewpager_pager);
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Moves the enabled dot from the previous page to the selected one, then records
				// the new page for the next change.
				pointerContent.getChildAt(position).setEnabled(true);
				pointerContent.getChildAt(lastPosition).setEnabled(false);
				lastPosition = position;
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		// Assigned after the listener is registered, which is fine because the listener reads it
		// only when a page changes.
		pointerContent = (LinearLayout) findViewById(R.id.viewpager_points);
		tvTitle = (TextView) findViewById(R.id.tv_healthy_pavilion_details_name);
		webView = (WebView) findViewById(R.id.wv_healthy_pavilion_details);
		// JavaScript is enabled and network images are allowed so that images inside the
		// description HTML can load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		tvAddress = (TextView) findViewById(R.id.tv_healthy_pavilion_details_address);
		tvTel = (TextView) findViewById(R.id.tv_healthy_pavilion_details_phone);
	}

	private void getPavilionDetails() {
		// The progress dialog comes from BaseActivity and is dismissed on both the error path and
		// the response path.
		dialog.show();
		OkHttpUtils.get().url(url).addParams("id", idx).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				dialog.dismiss();
				toastNetworkError();
			}

			@Override
			public void onResponse(String response) {
				Log.e("养生馆详情", response);
				try {
					JSONObject object = new JSONObject(response);
					// The "data" member is taken as a string and mapped by Gson into a new
					// PavilionDetails.
					details = new Gson().fromJson(object.getString("data"), new TypeToken<PavilionDetails>() {
					}.getType());
					if (type.equals("experience")) {
						tvTitle.setText(details.getMuseum().getTitle());
						tvAddress.setText(details.getMuseum().getAddress());
						tvTel.setText(details.getMuseum().getTel());
						// Loaded with a null base URL, so the description HTML and the CSS are
						// rendered together as UTF-8 text.
						webView.loadDataWithBaseURL(null, details.getMuseum().getDesc() + linkCss, "text/html", "utf-8", null);
					} else if (type.equals("holiday")) {
						tvTitle.setText(details.getVacationing().getTitle());
						tvAddress.setText(details.getVacationing().getAddress());
						tvTel.setText(details.getVacationing().getTel());
						webView.loadDataWithBaseURL(null, details.getVacationing().getDesc() + linkCss, "text/html", "utf-8", null);
					}
					// The page count comes from the new details; the dots are built from the same
					// list size, so there is one dot per page.
					adapter.notifyDataSetChanged();
					addPointers(details.getImg_group().size());
				} catch (JSONException j) {
					j.printStackTrace();
				}
				// Placed after the try block so that a JSON parse failure still closes the dialog.
				dialog.dismiss();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			finish();
			break;
		case R.id.iv_healthy_pavilion_details_call:
			// An empty phone text is skipped; otherwise ACTION_CALL places the call directly
			// instead of opening the dialer.
			if (!tvTel.getText().toString().equals(""))
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tvTel.getText().toString())));
			break;
		default:
			break;
		}
	}

	/** 添加view pager小黑点 */
	private void addPointers(int len) {
		// Old dots are removed first so repeated loads do not stack extra dots; for example, 3
		// images give 3 dots with only the first enabled.
		pointerContent.removeAllViews();
		for (int i = 0; i < len; i++) {
			ImageView point = new ImageView(context);
			point.setBackgroundResource(R.drawable.selector_view_pager_pointer);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are given in dp and converted to pixels: 10 dp between dots and 3 dp below
			// them.
			params.rightMargin = DensityUtil.dip2px(context, 10);
			params.bottomMargin = DensityUtil.dip2px(context, 3);
			point.setLayoutParams(params);
			if (i == 0) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
			pointerContent.addView(point);
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * A single MATCH_PARENT params instance is shared by every page view.
		 */
		private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		@Override
		public int getCount() {
			return details.getImg_group().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(context);
			view.setAdjustViewBounds(true);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(params);
			// Image paths in the response are relative, so the host is prefixed before loading.
			ImageViewUtil.getInstance().displayImage("http://api.example" + details.getImg_group().get(position).getImg(), view);
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned, because isViewFromObject
			// compares the view and the key by identity.
			container.removeView((View) object);
		}
	}
}
