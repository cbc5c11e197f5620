/*
 * Shows three swipeable pages (consumption, results and members) in a ViewPager, with a title row
 * above and a pointer image under the selected title. Tapping a title only sets the pager's
 * current item; the pager then calls onPageSelected, which recolours the titles and slides the
 * pointer, so swipes and taps share one path. currIndex keeps the last selected page, and offset
 * keeps one title's width, a third of the screen.
 */
package com.example.sglm.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.fragment.MyConsumeFragment;
import com.example.sglm.fragment.MyMembersFragment;
import com.example.sglm.fragment.MyResultsFragment;

import java.util.ArrayList;
import java.util.List;

public class PromoteDetailsActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private TextView tvConsume;
	private TextView tvResults;
	private TextView tvMembers;
	private ImageView ivPointer;

	private List<Fragment> fragments;

	/**
	 * Pixels per title, screen width / 3; for example 1080 gives 360, so page i sits at x = i *
	 * 360.
	 */
	private int offset = 0;
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promote_details);
		initView();
		initViewPager();
		initPointer();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_header_title)).setText("推广详情");
		findViewById(R.id.iv_header_back).setOnClickListener(this);
		findViewById(R.id.iv_promote_details_invitation_list)
				.setOnClickListener(this);
		tvConsume = (TextView) findViewById(R.id.tv_promote_details_my_consume);
		tvConsume.setOnClickListener(this);
		tvResults = (TextView) findViewById(R.id.tv_promote_details_my_results);
		tvResults.setOnClickListener(this);
		tvMembers = (TextView) findViewById(R.id.tv_promote_details_my_members);
		tvMembers.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.vp_promote_details);
		ivPointer = (ImageView) findViewById(R.id.iv_promote_details_pointer);
	}

	private void initViewPager() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new MyConsumeFragment());
		fragments.add(new MyResultsFragment());
		fragments.add(new MyMembersFragment());
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		setTitlesColor(0);
		// Attached after setCurrentItem(0), so the initial selection does not reach
		// onPageSelected; setTitlesColor(0) above colours the first title directly.
		viewPager.setOnPageChangeListener(this);
	}

	private void initPointer() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		offset = width / 3;
	}

	private void setTitlesColor(int position) {
		// All three titles get the normal colour first, then the title at position gets the
		// highlight, so at most one stands out.
		tvConsume.setTextColor(Color.parseColor("#6b4444"));
		tvResults.setTextColor(Color.parseColor("#6b4444"));
		tvMembers.setTextColor(Color.parseColor("#6b4444"));

		switch (position) {
		case 0:
			tvConsume.setTextColor(Color.parseColor("#fc3b3e"));
			break;
		case 1:
			tvResults.setTextColor(Color.parseColor("#fc3b3e"));
			break;
		case 2:
			tvMembers.setTextColor(Color.parseColor("#fc3b3e"));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_promote_details_invitation_list:
			startActivity(new Intent(this, RankingActivity.class));
			break;
		case R.id.tv_promote_details_my_consume:
			// Only moves the pager; colouring and pointer movement happen in onPageSelected.
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_promote_details_my_results:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_promote_details_my_members:
			viewPager.setCurrentItem(2);
			break;
		case R.id.iv_header_back:
			finish();
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Animates x from currIndex * offset to position * offset; for example, from page 0 to
		// page 2 with offset 360, x runs from 0 to 720.
		Animation animation = null;
		switch (position) {
		case 0:
			setTitlesColor(0);

			if (currIndex == 1) {
				animation = new TranslateAnimation(offset, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(offset * 2, 0, 0, 0);
			}
			break;
		case 1:
			setTitlesColor(1);

			if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(offset * 2, offset, 0, 0);
			}
			break;
		case 2:
			setTitlesColor(2);

			if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset * 2, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(offset, offset * 2, 0, 0);
			}
			break;
		}

		// Stored before the animation starts, so the next selection begins from this page.
		currIndex = position;
		// Fill-after holds the pointer at its end position; each animation starts from the old
		// page's offset because the image itself never leaves its layout position.
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivPointer.startAnimation(animation);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Serves the fragments list by index, so page order is list order: consume, results, members.
	 */
	private class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
