/*
 * Drives the shopping screens through their views, then follows each started activity and waits
 * for server answers before asserting on list counts, labels and the latest toast text. Most tests
 * reach a goods details screen through the search and details helpers, which chain the home tab,
 * the search screen, a result click and the details activity. pullUp and failThenLoadMore build
 * paging on the inherited pull helper. ShadowToast's latest toast is shared across steps, so flows
 * that wait for a repeated message reset it first.
 */
package com.example.sglm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.sglm.common.SearchActivity;
import com.example.sglm.mall.GoodsActivity;
import com.example.sglm.mall.GoodsClassifyActivity;
import com.example.sglm.mall.GoodsDetailsActivity;
import com.example.sglm.mall.GoodsPictureBrowsingActivity;
import com.example.sglm.mine.MyCollectionActivity;

import org.ixsario.PullToRefreshLayout;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shopping jobs: home, search, mall and categories, goods details, collect, add to cart, share (J7-J12, J16). */
public class ShoppingTest extends AppTest {

    @Test
    public void homeShowsGoodsBannersNoticesAndPagesUntilNoMore() {
        Activity home = tab(0);
        AdapterView<?> grid = home.findViewById(R.id.gv_goods_recommend);
        waitFor(() -> grid.getCount() == 4 && ((ViewGroup) home.findViewById(R.id.mv_home_notice)).getChildCount() > 0
                && ((FrameLayout) home.findViewById(R.id.fl_home_viewpager_content)).getChildCount() == 1);
        PullToRefreshLayout ptl = home.findViewById(R.id.ptl_home);
        // Pages grow the grid 4, 8, 9: the second page is full and the third holds one item.
        pullUp(ptl);
        waitFor(() -> grid.getCount() == 8);
        // Idles between pull-ups so the earlier load has finished before the next pull starts.
        idle(3000);
        pullUp(ptl);
        waitFor(() -> grid.getCount() == 9);
        idle(3000);
        // The grid already holds all 9 goods, so this pull-up only yields the no-more toast.
        pullUp(ptl);
        idle(3000);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        // Scrolls the content back to the top before pulling down, so the pull refreshes rather
        // than pages and the grid drops back to its first 4 goods.
        ptl.getChildAt(0).scrollTo(0, 0);
        pull(ptl, 400);
        waitFor(() -> grid.getCount() == 4);

        // Position 0 is the first recommended goods, whose details name reads 辣木叶茶.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity details = follow(home);
        assertEquals(GoodsDetailsActivity.class, details.getClass());
        waitFor(() -> "辣木叶茶".equals(text(details, R.id.tv_goods_details_name)));
    }

    @Test
    public void aFailedPullUpClosesAndTheNextOneLoadsThePageItMissed() throws Exception {
        TabActivity main = open(MainActivity.class);
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        AdapterView<?> grid = home.findViewById(R.id.gv_goods_recommend);
        waitFor(() -> grid.getCount() == 4);
        // A home page holds 4, so the retried page brings the grid to 8. The natural-food and
        // pavilion lists below gain one item, reaching 5.
        failThenLoadMore(home.findViewById(R.id.ptl_home), grid, 8);

        // Tab index 2 is the natural tab (StartTest names 1 mall, 2 natural, 3 car, 4 mine).
        main.getTabHost().setCurrentTab(2);
        Activity natural = click(main.getLocalActivityManager().getCurrentActivity(), R.id.iv_natural_food);
        AdapterView<?> items = natural.findViewById(R.id.plg_refresh_gird_view);
        waitFor(() -> items.getCount() == 4);
        failThenLoadMore(natural.findViewById(R.id.ptl_refresh_gird_view), items, 5);
        // failThenLoadMore resets toasts first, so this toast comes from its own failed pull-up
        // and not from the earlier list.
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());

        Activity pavilions = click(home, R.id.ll_three_tenor_moringa_home_experience);
        AdapterView<?> rows = pavilions.findViewById(R.id.plv_refresh_list);
        waitFor(() -> rows.getCount() == 4);
        failThenLoadMore(pavilions.findViewById(R.id.ptl_refresh_list), rows, 5);
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onePageListsThatFailedToOpenLoadOnAPullUp() throws Exception {
        TabActivity main = open(MainActivity.class);
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        main.getTabHost().setCurrentTab(2);
        Activity therapies = main.getLocalActivityManager().getCurrentActivity();
        Activity[] lists = new Activity[2];
        // Both lists open while the server can't be reached, so their first load fails. The array
        // carries the activities out of the lambda.
        unreachable(() -> {
            lists[0] = click(therapies, R.id.iv_natural_fragrance);
            lists[1] = click(home, R.id.ll_three_tenor_moringa_home_holiday);
            waitFor(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Grid and list screens use different pull layout ids. Index i pairs each layout with the
        // activity in lists[i].
        int[] layouts = {R.id.ptl_refresh_gird_view, R.id.ptl_refresh_list};
        for (int i = 0; i < 2; i++) {
            PullToRefreshLayout layout = lists[i].findViewById(layouts[i]);
            idle(2000);
            pullUp(layout);
            // Nothing was loaded, so this pull-up fetches the first page, which holds 2 items in
            // both lists.
            assertEquals("加载成功", loadMoreResult(layout));
            assertEquals(2, ((AdapterView<?>) layout.getChildAt(0)).getCount());
        }
    }

    @Test
    public void theBannerAdvancesAfterACancelledTouchAndOneRefreshedAwayStops() {
        Activity home = tab(0);
        FrameLayout banner = home.findViewById(R.id.fl_home_viewpager_content);
        waitFor(() -> banner.getChildCount() == 1);
        ViewPager old = banner.getChildAt(0).findViewById(R.id.viewpager_pager);
        int first = old.getCurrentItem();
        long t = SystemClock.uptimeMillis();
        // A down followed by a cancel rather than an up checks that a cancelled touch leaves
        // auto-advance running. After 5.5 s the page has moved exactly one step.
        old.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        old.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        idle(5500);
        assertEquals(first + 1, old.getCurrentItem());

        // The refresh replaces the banner's ViewPager. In the next 5.5 s the old pager must stay
        // where it was while the new one advances once.
        pull(home.findViewById(R.id.ptl_home), 400);
        waitFor(() -> banner.getChildAt(0).findViewById(R.id.viewpager_pager) != old);
        ViewPager now = banner.getChildAt(0).findViewById(R.id.viewpager_pager);
        int was = old.getCurrentItem(), start = now.getCurrentItem();
        idle(5500);
        assertEquals(was, old.getCurrentItem());
        assertEquals(start + 1, now.getCurrentItem());
    }

    @Test
    public void searchListsTheMatchingGoodsAndNothingForNoMatch() {
        Activity search = search("籽");
        AdapterView<?> grid = search.findViewById(R.id.pgv_search);
        assertEquals(2, grid.getCount());
        // Position 1 with a null view is the second of the 2 matches for 籽, named 辣木籽.
        grid.performItemClick(null, 1, 1);
        Activity details = follow(search);
        waitFor(() -> "辣木籽".equals(text(details, R.id.tv_goods_details_name)));

        ((EditText) search.findViewById(R.id.et_search_keyword)).setText("咖啡");
        // A keyword with no match shows the not-found toast and leaves the grid at 0 items.
        search.findViewById(R.id.bt_search).performClick();
        waitFor(() -> "没有找到相关商品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grid.getCount());
    }

    @Test
    public void mallShowsCategoriesAndACategoryItsGoods() {
        Activity mall = tab(1);
        AdapterView<?> grid = mall.findViewById(R.id.gv_goods_classify);
        waitFor(() -> grid.getCount() == 3
                && ((FrameLayout) mall.findViewById(R.id.fl_healthy_mall_viewpager)).getChildCount() > 0);
        mall.findViewById(R.id.ll_goods_classify_more).performClick();
        Activity classify = follow(mall);
        assertEquals(GoodsClassifyActivity.class, classify.getClass());
        assertEquals("全部分类", text(classify, R.id.tv_header_title));
        AdapterView<?> all = classify.findViewById(R.id.gv_goods_classify);
        waitFor(() -> all.getCount() == 3);
        // The full list also has 3 categories. Position 2 opens 养生用品, whose goods grid holds 3.
        all.performItemClick(null, 2, 2);
        Activity goods = follow(classify);
        assertEquals(GoodsActivity.class, goods.getClass());
        assertEquals("养生用品", text(goods, R.id.tv_header_title));
        AdapterView<?> list = goods.findViewById(R.id.plg_refresh_gird_view);
        waitFor(() -> list.getCount() == 3);
    }

    @Test
    public void goodsDetailsShowTheGoodsAndTheStepperStopsAtOneAndAtTheStock() {
        Activity details = details("籽茶");
        assertEquals("¥88.0", text(details, R.id.tv_goods_details_price));
        assertEquals("数量70", text(details, R.id.tv_goods_details_amount));
        assertEquals("三师辣木种植基地", text(details, R.id.tv_goods_details_company));
        assertEquals("1/3", text(details, R.id.tv_goods_details_subscript));

        // The sum starts at 1, so subtracting is refused with a toast and the sum stays 1.
        details.findViewById(R.id.tv_goods_details_subtract).performClick();
        assertEquals("至少选一件嘛", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(details, R.id.tv_goods_details_sum));
        details.findViewById(R.id.tv_goods_details_increase).performClick();
        // One increase makes the sum 2, and 2 × ¥88.0 gives ¥176.0.
        assertEquals("¥176.0", text(details, R.id.tv_goods_details_total));
        // 70 more increases overshoot the stock of 70, so the sum stops at 70 and the stock toast
        // appears.
        for (int i = 0; i < 70; i++) details.findViewById(R.id.tv_goods_details_increase).performClick();
        assertEquals("商品库存不够了", ShadowToast.getTextOfLatestToast());
        assertEquals("70", text(details, R.id.tv_goods_details_sum));

        ViewGroup pager = details.findViewById(R.id.vp_goods_details);
        waitFor(() -> pager.getChildCount() > 0);
        // The pager lays its pages side by side. The child whose left edge equals the scroll
        // offset is the page on screen, and clicking it opens the picture browser at 1/3.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        Activity pictures = follow(details);
        assertEquals(GoodsPictureBrowsingActivity.class, pictures.getClass());
        assertEquals("1/3", text(pictures, R.id.tv_goods_picture_browsing));
    }

    @Test
    public void notLoggedInTheDetailsAskToLogIn() {
        Activity details = details("籽茶");
        details.findViewById(R.id.tv_goods_details_add).performClick();
        assertEquals("您还未登录或者注册", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.niv_goods_details_collection).performClick();
        assertEquals("您还未登录或者注册", ShadowToast.getTextOfLatestToast());
        // Without a login, neither collect nor add-to-cart starts an activity, and the collect
        // icon stays unselected.
        assertFalse(details.findViewById(R.id.niv_goods_details_collection).isSelected());
        assertTrue(shadowOf(details).getNextStartedActivity() == null);
    }

    @Test
    public void collectedGoodsAppearInMyCollection() {
        login();
        Activity details = details("挂面");
        View collect = details.findViewById(R.id.niv_goods_details_collection);
        assertFalse(collect.isSelected());
        collect.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(collect.isSelected());

        Activity mine = tab(4);
        mine.findViewById(R.id.ll_my_collection).performClick();
        Activity collection = follow(mine);
        assertEquals(MyCollectionActivity.class, collection.getClass());
        AdapterView<?> list = collection.findViewById(R.id.plv_refresh_list);
        waitFor(() -> list.getCount() > 0);
        // Builds row 0 straight from the adapter instead of reading a laid-out child of the list.
        View row = list.getAdapter().getView(0, null, (ViewGroup) list);
        assertEquals("辣木挂面", ((TextView) row.findViewById(R.id.tv_collect_goods_name)).getText().toString());
    }

    @Test
    public void addingToTheCartGrowsTheBadgeByTheQuantity() {
        login();
        Activity details = details("籽茶");
        TextView badge = details.findViewById(R.id.niv_goods_details_car).findViewById(R.id.navi_tv_tips);
        // The quantity is raised to 2 before adding, so each add grows the badge by 2: 2, then 4.
        details.findViewById(R.id.tv_goods_details_increase).performClick();
        details.findViewById(R.id.tv_goods_details_add).performClick();
        waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", badge.getText().toString());
        // Resets toasts so the next wait needs a new success toast rather than the first one still
        // being latest.
        ShadowToast.reset();
        details.findViewById(R.id.tv_goods_details_add).performClick();
        waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", badge.getText().toString());

        // A second details screen for the same goods also shows 4, so the count is not held only
        // in the first screen's views.
        Activity again = details("籽茶");
        TextView served = again.findViewById(R.id.niv_goods_details_car).findViewById(R.id.navi_tv_tips);
        assertEquals("4", served.getText().toString());
    }

    @Test
    public void theShareIconOpensThePopupThatShares() {
        login();
        Activity details = details("籽茶");
        View share = details.findViewById(R.id.iv_header_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // The popup is read from the application shadow's latest popup window. Choosing WeChat
        // closes it, and the share's onComplete arrives on the main looper as 分享成功.
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv_share_dialog_wechat).performClick();
        assertFalse(pop.isShowing());
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens search from the home header, submits the keyword and returns once at least one result
     * is listed.
     */
    private static Activity search(String keyword) {
        Activity home = tab(0);
        home.findViewById(R.id.ll_three_tenor_moringa_head_search).performClick();
        Activity search = follow(home);
        assertEquals(SearchActivity.class, search.getClass());
        ((EditText) search.findViewById(R.id.et_search_keyword)).setText(keyword);
        search.findViewById(R.id.bt_search).performClick();
        AdapterView<?> grid = search.findViewById(R.id.pgv_search);
        waitFor(() -> grid.getCount() > 0);
        return search;
    }

    /**
     * Opens the first search result and returns only after the details name is filled in, so
     * callers assert on loaded details.
     */
    static Activity details(String keyword) {
        Activity search = search(keyword);
        ((AdapterView<?>) search.findViewById(R.id.pgv_search)).performItemClick(null, 0, 0);
        Activity details = follow(search);
        waitFor(() -> !text(details, R.id.tv_goods_details_name).isEmpty());
        return details;
    }

    /** A pull-up against a closed port reads 加载失败; the next one loads the page it missed. */
    private void failThenLoadMore(PullToRefreshLayout ptl, AdapterView<?> list, int all) throws Exception {
        // Resets toasts so later checks read the toast left by this failure.
        ShadowToast.reset();
        unreachable(() -> {
            pullUp(ptl);
            assertEquals("加载失败", loadMoreResult(ptl));
        });
        idle(3000);
        // Once the failed pull has closed, the footer shows its idle prompt again, so the layout
        // can be pulled once more.
        assertEquals("上拉加载更多", footer(ptl));
        pullUp(ptl);
        // all is the full count with the missed page added.
        until(() -> list.getCount() == all);
    }

    private static void pullUp(PullToRefreshLayout ptl) {
        View content = ptl.getChildAt(0);
        // A pull-up pages only from the end of the content, so a ScrollView is scrolled by a large
        // offset and a list selects its last item.
        if (content instanceof ScrollView) ((ScrollView) content).scrollTo(0, 100000);
        if (content instanceof AbsListView) ((AbsListView) content).setSelection(((AbsListView) content).getCount() - 1);
        // Lets the scroll or selection apply before the 400 px upward pull.
        idle(100);
        pull(ptl, -400);
    }
}
