/*
 * Tells a pull-to-refresh container when this grid sits at an edge. Pulling down is allowed when
 * the first item is fully shown at the top, and pulling up when the last item's bottom lies within
 * the view.
 */
package org.ixsario;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that may be pulled down at its top and up at its bottom.
 */
public class PullAbleGridView extends GridView implements Pullable {

    public PullAbleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // An empty grid allows both pulls, so the user can still refresh when nothing is shown.
        if (getCount() == 0) return true;
        return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0) return true;
        // Child indices count only visible views, so the last visible item is child last minus
        // first; positions 8 to 14 give child 6.
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        return getLastVisiblePosition() == getCount() - 1 && last != null && last.getBottom() <= getMeasuredHeight();
    }
}
