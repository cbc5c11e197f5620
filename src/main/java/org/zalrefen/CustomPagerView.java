/*
 * Shows a looping banner of remote images that pages by itself every 5 seconds, with a row of dots
 * marking the current image. The adapter reports Integer.MAX_VALUE pages and maps each page to an
 * image by modulo, and the pager starts near the middle so it can be swiped either way almost
 * without end. A Handler message with what 0 drives auto-advance, and touch, detach and attach
 * events remove it or queue it again. Each page change moves the enabled state to the matching
 * dot.
 */
package org.zalrefen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.sglm.R;

import java.util.List;

import org.tormerix.BannerItem;
import org.util.DensityUtil;
import org.util.ImageViewUtil;

public class CustomPagerView extends LinearLayout{
	private ViewPager viewPager;
	private ViewPagerScroller scroller;
	private LinearLayout pointerContent;
	private Context context;
	private ViewPagerAdapter adapter;
	private List<BannerItem> images;
	/**
	 * Index of the dot that is currently enabled, always reduced to 0..size-1; it starts at 0 to
	 * match the first dot that addPointers enables.
	 */
	private int lastPosition;
	/**
	 * Each message 0 moves one page forward with animation and queues the next one, so a single
	 * pending message keeps the loop going and removing it stops the loop.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
				handler.sendEmptyMessageDelayed(0, 5000);
			}
		}
	};
	public CustomPagerView(Context context,List<BannerItem> images){
		super(context);
		this.context=context;
		this.images=images;
		initView();
	}

	private void initView(){
		View rootView=LayoutInflater.from(context).inflate(R.layout.view_pager, this);
		viewPager=(ViewPager) rootView.findViewById(R.id.viewpager_pager);
		pointerContent=(LinearLayout) rootView.findViewById(R.id.viewpager_points);
		// The images list must not be null. With an empty list nothing is set up: adapter stays
		// null, which onAttachedToWindow checks, and no dots or timer are created.
		if(images.size()>=1){
			adapter=new ViewPagerAdapter();
			scroller=new ViewPagerScroller(context);
			scroller.initViewPagerScroll(viewPager);
			//添加几个点
			addPointers(images.size());
			viewPager.setAdapter(adapter);
			// The start page is a multiple of the image count, so it shows image 0 and matches dot
			// 0. With 3 images, MAX_VALUE/2 = 1073741823 and 1073741823 % 3 = 0, so it starts at
			// 1073741823. With 4 images the remainder is 3, so it starts at 1073741820.
			viewPager.setCurrentItem(Integer.MAX_VALUE/2-Integer.MAX_VALUE/2%images.size(), true);
			viewPager.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A finger down pauses auto-advance and lifting it, or a parent taking
						// the gesture over (cancel), resumes it after 5 seconds. Returning false
						// lets the pager still handle the swipe.
						handler.removeMessages(0);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						handler.sendEmptyMessageDelayed(0, 5000);
						break;
					}
					return false;
				}
			});
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// Reduces the virtual page to an image index. For example, page 1073741824
					// with 3 images gives dot 1.
					position=position%images.size();
					pointerContent.getChildAt(position).setEnabled(true);
					pointerContent.getChildAt(lastPosition).setEnabled(false);
					lastPosition=position;
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			// Queues the first auto-advance 5 seconds after construction.
			handler.sendEmptyMessageDelayed(0, 5000);
		}
	}
	// Auto-advance stops while the view is off the window and starts again when it is back on it;
	// on the first attach the timer that initView queued is still pending.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(adapter!=null && !handler.hasMessages(0)) handler.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeMessages(0);
	}

	/**
	 * Clears existing dots first so repeated calls never stack up extra dots. Only the first dot
	 * starts enabled, and margins are given in dp and converted to pixels.
	 */
	private void addPointers(int num){
		pointerContent.removeAllViews();
		for (int i = 0; i < num; i++) {
			ImageView pointer = new ImageView(context);
			pointer.setBackgroundResource(R.drawable.selector_view_pager_pointer);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.rightMargin = DensityUtil.dip2px(context, 10f);
			params.bottomMargin = DensityUtil.dip2px(context,3f);
			pointer.setLayoutParams(params);
			if (i == 0) {
				pointer.setEnabled(true);
			} else {
				pointer.setEnabled(false);
			}
			pointerContent.addView(pointer);
		}
	}
	
	private class ViewPagerAdapter extends PagerAdapter{
		private ViewGroup.LayoutParams params;
		public ViewPagerAdapter() {
			params=new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.height=LayoutParams.WRAP_CONTENT;
			params.width=LayoutParams.WRAP_CONTENT;
		}

		@Override
		public int getCount() {
			// The very large count lets paging go on with no visible end, and the modulo in
			// instantiateItem wraps it back onto the real images.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own ImageView, the object that instantiateItem returns.
			return view==object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView=new ImageView(context);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(params);
			// The image URL is the fixed host prefix plus the item's banner_img path. position %
			// size picks the image for any virtual page.
			ImageViewUtil.getInstance().displayImage("http://banner.example"+images.get(position%images.size()).getBanner_img(), imageView);
			container.addView(imageView,0);
			return imageView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the ImageView that instantiateItem added, so only the pages the pager keeps
			// alive stay in the container.
			container.removeView((View) object);
		}
	}
}
