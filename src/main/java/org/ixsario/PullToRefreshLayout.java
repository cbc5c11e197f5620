/*
 * Wraps one scrollable child with a header above and a footer below, and moves all three by the
 * pull distance. dispatchTouchEvent adds half the finger movement to pullDownY or pullUpY while
 * the child reports it is at an edge. On release past a bar's height, it enters refreshing or
 * loading, calls the listener and holds that bar open. The owner must then call refreshFinish or
 * loadmoreFinish, which show the result and reset everything 800 ms later. The child must
 * implement Pullable, and onFinishInflate must have run before any touch or layout.
 */
package org.ixsario;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.util.DensityUtil;

/**
 * Holds one Pullable child; pulling it down past the header height refreshes, pulling it up past
 * the footer height loads more. 0 = succeed, 1 = fail.
 */
public class PullToRefreshLayout extends FrameLayout {
    /**
     * The finish methods compare against this; any other result value counts as failure.
     */
    private static final int SUCCEED = 0;
    /**
     * Only IDLE accepts new pulls; DONE blocks input until the delayed reset returns to IDLE.
     */
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2, DONE = 3;

    private OnRefreshListener listener;
    private View content;
    private TextView header, footer;
    private int state = IDLE;
    /**
     * The pull offsets are in pixels, and onLayout shifts everything by their difference; lastY is
     * the previous touch y.
     */
    private float lastY, pullDownY, pullUpY;
    /**
     * Set once a pull begins, so the child gets one cancel and the gesture's final up event is
     * kept from it.
     */
    private boolean pulling;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first inflated child becomes the pulled content; the bars are added after it, so
        // index 0 stays the content.
        content = getChildAt(0);
        header = stateText("下拉刷新");
        footer = stateText("上拉加载更多");
    }

    private TextView stateText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#666666"));
        view.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // Each bar is 50 dp tall, and that laid-out height is the pull distance needed to trigger
        // refresh or load.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 50)));
        return view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving gives resistance: a 100 px finger move adds 50 px of pull. lastY updates
                // even while busy, so a later pull starts from the current point.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                if (state != IDLE) break;
                Pullable pullable = (Pullable) content;
                // An ongoing down-pull keeps priority. A new one starts only on downward motion
                // while no up-pull exists and the child is at its top; moving back shrinks it,
                // clamped at 0.
                if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && pullable.canPullDown())) {
                    pullDownY = Math.max(0, pullDownY + dy);
                    header.setText(pullDownY >= header.getHeight() ? "释放立即刷新" : "下拉刷新");
                } else if (pullUpY > 0 || (dy < 0 && pullable.canPullUp())) {
                    pullUpY = Math.max(0, pullUpY - dy);
                    footer.setText(pullUpY >= footer.getHeight() ? "释放立即加载" : "上拉加载更多");
                }
                if (pullDownY > 0 || pullUpY > 0) {
                    if (!pulling) {
                        pulling = true;
                        // The first pulling move reaches the child as a cancel, so it drops its
                        // own scroll or press; later moves are consumed here.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(ev);
                    }
                    requestLayout();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release past the header height snaps the pull to exactly that height and
                // starts refreshing; for example, pullDownY 160 with a 150 px bar becomes 150. A
                // shorter pull springs back to zero.
                if (state == IDLE && pullDownY > 0 && pullDownY >= header.getHeight()) {
                    state = REFRESHING;
                    pullDownY = header.getHeight();
                    header.setText("正在刷新...");
                    if (listener != null) listener.onRefresh(this);
                } else if (state == IDLE && pullUpY > 0 && pullUpY >= footer.getHeight()) {
                    state = LOADING;
                    pullUpY = footer.getHeight();
                    footer.setText("正在加载...");
                    if (listener != null) listener.onLoadMore(this);
                } else if (state == IDLE) {
                    pullDownY = 0;
                    pullUpY = 0;
                }
                requestLayout();
                // A pull gesture's up or cancel is consumed, so the child does not treat it as a
                // click.
                if (pulling) {
                    pulling = false;
                    return true;
                }
                break;
        }
        // Events not taken by a pull go to the children, and returning true keeps the rest of the
        // gesture coming here.
        super.dispatchTouchEvent(ev);
        return true;
    }

    public void refreshFinish(int refreshResult) {
        header.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        hideLater();
    }

    public void loadmoreFinish(int refreshResult) {
        footer.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        hideLater();
    }

    /**
     * DONE blocks new pulls for 800 ms while the result text shows; then offsets and labels reset,
     * and the relayout closes the bars.
     */
    private void hideLater() {
        state = DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = IDLE;
                pullDownY = 0;
                pullUpY = 0;
                header.setText("下拉刷新");
                footer.setText("上拉加载更多");
                requestLayout();
            }
        }, 800);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A positive offset reveals the header and a negative one the footer. With pullDownY 150
        // and a 150 px header, the header spans 0 to 150 and the content starts at 150; pullUpY
        // 150 shifts the content up by 150.
        int offset = (int) (pullDownY - pullUpY);
        int width = r - l;
        int contentHeight = content.getMeasuredHeight();
        header.layout(0, offset - header.getMeasuredHeight(), width, offset);
        content.layout(0, offset, width, offset + contentHeight);
        footer.layout(0, offset + contentHeight, width, offset + contentHeight + footer.getMeasuredHeight());
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
