package org.ixsario;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that may be pulled down at its top and up at its bottom.
 */
public class PullAbleScrollView extends ScrollView implements Pullable {

    public PullAbleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Gives the content an open height, so that a grid inside shows all its rows. */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int width = getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight()
                + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        child.measure(width, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean canPullDown() {
        return getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        return getChildCount() == 0 || getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
    }
}
