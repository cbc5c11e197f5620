/*
 * Scroller that gives every page scroll a fixed 800 ms duration, installed into a ViewPager by
 * reflection.
 */
package org.zalrefen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Scroller with a fixed duration, put into a ViewPager in place of its own.
 */
public class ViewPagerScroller extends Scroller {
	private int duration = 800;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Whatever duration the caller passes is replaced by the field, so every scroll takes the
		// same time.
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}

	public void initViewPagerScroll(ViewPager viewPager) {
		try {
			// Replaces the pager's private mScroller field; if that field is missing or
			// inaccessible, the stack trace is printed and the pager keeps its own scroller.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
