/*
 * Creates one full-size image view per goods picture, loading each from a fixed host plus the
 * picture's path. When a target activity class is given, tapping a page starts that activity with
 * a copy of the picture list and the tapped index. Pages are added to the container when created
 * and removed when the pager destroys them.
 */
package org.rallazo;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.GoodsDetails;
import org.util.ImageViewUtil;

/**
 * Goods picture pager. A click opens target (when not null) with the list and the clicked position.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<GoodsDetails.ImageGroup> images;
	/**
	 * The activity to open on tap; null leaves the pages without a click listener.
	 */
	private Class<?> target;

	public ViewPagerAdapter(Context context, List<GoodsDetails.ImageGroup> images, Class<?> target) {
		this.context = context;
		this.images = images;
		this.target = target;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ImageViewUtil.getInstance().displayImage("http://mall.example" + images.get(position).getImg(), view);
		if (target != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, target);
					// Copied into an ArrayList because the List interface is not Serializable;
					// ImageGroup is, so the whole list can travel as one extra.
					intent.putExtra("view_page_list", new ArrayList<GoodsDetails.ImageGroup>(images));
					// The final parameter is captured by the listener, so each page sends its own
					// index.
					intent.putExtra("view_page_position", position);
					context.startActivity(intent);
				}
			});
		}
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
