/*
 * Uses the same edge checks as the grid, but each direction stays off until its setter enables it,
 * so a screen can turn refresh or load-more on for each list separately.
 */
package org.ixsario;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that may be pulled down at its top and up at its bottom, each only once enabled.
 */
public class PullAbleListView extends ListView implements Pullable {
    /**
     * Both start false, so a new list reports no pull is possible until its owner calls the
     * setters.
     */
    private boolean canPullDown = false;
    private boolean canPullUp = false;

    public PullAbleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        // The flag is checked first, so a disabled direction stays blocked even for an empty list.
        if (!canPullDown) return false;
        if (getCount() == 0) return true;
        return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (!canPullUp) return false;
        if (getCount() == 0) return true;
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        // True only when the adapter's final item is on screen and its bottom is not below the
        // list's measured height.
        return getLastVisiblePosition() == getCount() - 1 && last != null && last.getBottom() <= getMeasuredHeight();
    }
}
