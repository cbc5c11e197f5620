/*
 * Shows the user's orders under five tabs, each backed by its own OrdersFragment whose
 * "order_type" argument is the tab index. onCreate must find the views before it builds the
 * fragments, because that step colours the first title. A tab tap swaps that tab's fragment into a
 * single container and calls changePointer, which recolours the titles and slides the pointer
 * image from the old tab to the new one. currIndex holds the shown tab between taps, and offset
 * holds one tab's width in pixels.
 */
package com.example.sglm.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.fragment.OrdersFragment;

import java.util.ArrayList;
import java.util.List;

import org.selrivo.BaseFragmentActivity;

public class OrdersActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView all;
	private TextView payment;
	private TextView receive;
	private TextView send;
	private TextView refund;

	private ImageView pointer;
	/**
	 * Width of one tab in pixels, set by initPointer to a fifth of the screen width; tab i sits at
	 * x = i * offset.
	 */
	private int offset = 0;
	/**
	 * Index of the tab now shown, 0 to 4; the early return in onClick and the start point of every
	 * pointer animation both read it.
	 */
	private int currIndex = 0;

	/**
	 * One fragment per tab, indexed by tab number; keeping the instances means switching back to a
	 * tab puts the same fragment object into the container.
	 */
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
		// Views must be found first: initViewPager calls setTitlesColor, which dereferences all
		// five title views.
		initView();
		initViewPager();
		initPointer();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_header_title)).setText("我的订单");
		findViewById(R.id.fl_header_back).setOnClickListener(this);

		all = (TextView) findViewById(R.id.tv_mine_orders_all);
		all.setOnClickListener(this);
		payment = (TextView) findViewById(R.id.tv_mine_orders_payment);
		payment.setOnClickListener(this);
		receive = (TextView) findViewById(R.id.tv_mine_orders_receive);
		receive.setOnClickListener(this);
		send = (TextView) findViewById(R.id.tv_mine_orders_send);
		send.setOnClickListener(this);
		refund = (TextView) findViewById(R.id.tv_mine_orders_refund);
		refund.setOnClickListener(this);

		pointer = (ImageView) findViewById(R.id.iv_mine_orders_pointer);
	}

	private void initViewPager() {
		fragments = new ArrayList<Fragment>();
		// Index i becomes the "order_type" argument: 0 all, 1 payment, 2 send, 3 receive, 4
		// refund, the same order setTitlesColor and onClick use.
		for (int i = 0; i < 5; i++) {
			Fragment fragment = new OrdersFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("order_type", i);
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}

		// Tab 0 starts selected, matching currIndex's initial value, so the pointer needs no first
		// animation.
		setTitlesColor(0);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_mine_orders_fragments, fragments.get(0))
				.commit();
	}

	private void initPointer() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Integer division; for example a 1080-pixel-wide screen gives 216, so the pointer's x
		// positions are 0, 216, 432, 648 and 864.
		offset = width / 5;
	}

	/**
	 * Sets all five titles to black, then highlights only the one at position; a position outside
	 * 0 to 4 leaves every title black. Send is index 2 and receive index 3, the reverse of the
	 * field order.
	 */
	private void setTitlesColor(int position) {
		all.setTextColor(Color.parseColor("#000000"));
		payment.setTextColor(Color.parseColor("#000000"));
		receive.setTextColor(Color.parseColor("#000000"));
		send.setTextColor(Color.parseColor("#000000"));
		refund.setTextColor(Color.parseColor("#000000"));

		switch (position) {
		case 0:
			all.setTextColor(Color.parseColor("#2d8ef3"));
			break;
		case 1:
			payment.setTextColor(Color.parseColor("#2d8ef3"));
			break;
		case 2:
			send.setTextColor(Color.parseColor("#2d8ef3"));
			break;
		case 3:
			receive.setTextColor(Color.parseColor("#2d8ef3"));
			break;
		case 4:
			refund.setTextColor(Color.parseColor("#2d8ef3"));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The tab already shown keeps its fragment: replacing it with itself would blank it
		if (v == new TextView[] { all, payment, send, receive, refund }[currIndex]) return;
		// The back button is not in the tab array, so it always passes the check above and reaches
		// finish().
		switch (v.getId()) {
		// Each tab case first updates titles, pointer and currIndex, then replaces whatever
		// fragment is in the container with that tab's stored instance.
		case R.id.tv_mine_orders_all:
			changePointer(0);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_mine_orders_fragments, fragments.get(0))
					.commit();
			break;
		case R.id.tv_mine_orders_payment:
			changePointer(1);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_mine_orders_fragments, fragments.get(1))
					.commit();
			break;
		case R.id.tv_mine_orders_send:
			changePointer(2);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_mine_orders_fragments, fragments.get(2))
					.commit();
			break;
		case R.id.tv_mine_orders_receive:
			changePointer(3);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_mine_orders_fragments, fragments.get(3))
					.commit();
			break;
		case R.id.tv_mine_orders_refund:
			changePointer(4);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_mine_orders_fragments, fragments.get(4))
					.commit();
			break;
		case R.id.fl_header_back:
			finish();
			break;
		}
	}

	/**
	 * Builds a horizontal TranslateAnimation from currIndex * offset to position * offset and
	 * recolours the titles. For example, with offset 216, going from tab 1 to tab 3 moves x from
	 * 216 to 648. When position equals currIndex, no branch matches and animation stays null.
	 */
	private void changePointer(int position) {
		Animation animation = null;
		switch (position) {
		case 0:
			setTitlesColor(0);

			if (currIndex == 1) {
				animation = new TranslateAnimation(offset, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(offset * 2, 0, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(offset * 3, 0, 0, 0);
			} else if (currIndex == 4) {
				animation = new TranslateAnimation(offset * 4, 0, 0, 0);
			}
			break;
		case 1:
			setTitlesColor(1);

			if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(offset * 2, offset, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(offset * 3, offset, 0, 0);
			} else if (currIndex == 4) {
				animation = new TranslateAnimation(offset * 4, offset, 0, 0);
			}
			break;
		case 2:
			setTitlesColor(2);

			if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset * 2, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(offset, offset * 2, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(offset * 3, offset * 2, 0, 0);
			} else if (currIndex == 4) {
				animation = new TranslateAnimation(offset * 4, offset * 2, 0, 0);
			}
			break;
		case 3:
			setTitlesColor(3);

			if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset * 3, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(offset, offset * 3, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(offset * 2, offset * 3, 0, 0);
			} else if (currIndex == 4) {
				animation = new TranslateAnimation(offset * 4, offset * 3, 0, 0);
			}
			break;
		case 4:
			setTitlesColor(4);

			if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset * 4, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(offset, offset * 4, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(offset * 2, offset * 4, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(offset * 3, offset * 4, 0, 0);
			}
			break;
		}

		// Recorded before the null check, so currIndex follows the chosen tab even when nothing is
		// animated.
		currIndex = position;
		// No animation when the already selected tab is tapped again
		if (animation == null) {
			return;
		}
		// Fill-after keeps the pointer at its end position once the 300 ms run ends; every
		// animation starts from the old tab's offset because the image itself never leaves its
		// layout position.
		animation.setFillAfter(true);
		animation.setDuration(300);
		pointer.startAnimation(animation);
	}
}
