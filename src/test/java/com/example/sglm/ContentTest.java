/*
 * Exercises the content screens reached from the home page and the natural-therapy tab: paged
 * lists and their detail pages, the video player, and the message list with its new-message mark.
 * A typical list test waits for the first page's count, uses pageToTheEnd to pull up until every
 * row and the no-more toast have appeared, then opens a row through clickItem and checks the
 * detail screen. The helpers take the list as the first child of the PullToRefreshLayout, so
 * layouts must keep that nesting. failPullUp and the last test run steps inside unreachable and
 * expect the connection-failure toast or the failed footer.
 */
package com.example.sglm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.sglm.common.VideoPlayActivity;

import org.ixsario.PullToRefreshLayout;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.util.Utils;

/** Content jobs: headlines, cases, videos, natural therapy, pavilions, quality notices, messages (J52-J58). */
public class ContentTest extends AppTest {

    @Test
    public void dailyHeadlinesPageToTheEndAndOpenANews() {
        Activity list = click(home(), R.id.ll_three_tenor_moringa_home_headlines);
        AbsListView lv = list.findViewById(R.id.plv_refresh_list);
        waitFor(() -> lv.getCount() == 5);
        assertTrue(texts(lv).contains("辣木产业大会在云南召开"));
        // The first page holds 5 headlines and all pages 6, so one pull-up adds a single row.
        pageToTheEnd(list, R.id.ptl_refresh_list, 6);

        // Position 1 is the second headline, whose title the details page must show.
        Activity news = clickItem(lv, 1);
        waitFor(() -> text(news, R.id.tv_news_details_title).length() > 0);
        assertEquals("新闻内容", text(news, R.id.tv_header_title));
        assertEquals("辣木叶的十种吃法", text(news, R.id.tv_news_details_title));
        assertTrue(text(news, R.id.tv_news_details_date).matches("\\d{4}-\\d{2}-\\d{2}"));
        // The article body goes into the WebView through loadDataWithBaseURL, and its data carries
        // the title.
        assertTrue(shadowOf((android.webkit.WebView) news.findViewById(R.id.wv_news_details))
                .getLastLoadDataWithBaseURL().data.contains("辣木叶的十种吃法"));
    }

    @Test
    public void caseLibraryPagesAndOpensACase() {
        Activity list = click(home(), R.id.ll_three_tenor_moringa_home_case);
        AbsListView lv = list.findViewById(R.id.plv_refresh_list);
        waitFor(() -> lv.getCount() == 4);
        pageToTheEnd(list, R.id.ptl_refresh_list, 5);

        // Position 4 is the row that the pull-up added, after the first page of 4.
        Activity details = clickItem(lv, 4);
        waitFor(() -> text(details, R.id.tv_news_details_title).length() > 0);
        assertEquals("案例详情", text(details, R.id.tv_header_title));
        // The detail title must appear among the texts of a freshly built view of row 4.
        assertTrue(texts(lv.getAdapter().getView(4, null, lv)).contains(text(details, R.id.tv_news_details_title)));
    }

    @Test
    public void baseVideosGridOpensThePlayer() {
        Activity grid = click(home(), R.id.ll_three_tenor_moringa_home_base);
        AbsListView gv = grid.findViewById(R.id.cgv_base_video);
        waitFor(() -> gv.getCount() == 3);
        assertEquals("可视生态", text(grid, R.id.tv_header_title));
        assertTrue(texts(gv).contains("辣木种植基地"));

        Activity play = clickItem(gv, 0);
        // The player receives the title as an extra and the URL, which is set on its VideoView.
        assertEquals("辣木种植基地", play.getIntent().getStringExtra("video_title"));
        assertEquals("http://api.example/Uploads/video/1.mp4",
                shadowOf((VideoView) play.findViewById(R.id.cvv_video_player)).getVideoURIString());
    }

    @Test
    public void videoComesBackAsItWasLeftAndLetsTheScreenSleepWhenClosed() {
        Intent video1 = new Intent(global(), VideoPlayActivity.class).putExtra("video_title", "辣木种植基地")
                .putExtra("video_url", "http://api.example/Uploads/video/1.mp4");
        ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class, video1).setup();
        VideoView video = c.get().findViewById(R.id.cvv_video_player);
        // Calls the prepared callback directly, so the player treats the video as ready.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Seeks to 4000 ms, then leaves the player stopped for a long idle before bringing it
        // back.
        video.seekTo(4000);
        idle(3000);
        c.pause().stop();
        idle(20000);
        c.start().resume();
        // The position survives the stop and start, so coming back resumes at the same place.
        assertEquals(4000, video.getCurrentPosition());

        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Pausing before going to the background must keep the video paused when it is prepared
        // again.
        c.get().findViewById(R.id.ibt_video_play_pause).performClick();
        c.pause().stop().start().resume();
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(video.isPlaying());

        c.pause().stop().destroy();
        // Destroying the player must release the latest wake lock so the screen can sleep.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void naturalTherapyKindsListTheirItemsAndOpenDetails() {
        TabActivity main = open(MainActivity.class);
        // Tab 2 of the main TabActivity hosts the natural-therapy screen, read through its local
        // activity manager.
        main.getTabHost().setCurrentTab(2);
        Activity natural = main.getLocalActivityManager().getCurrentActivity();
        int[] kinds = {R.id.iv_natural_food, R.id.iv_natural_fragrance, R.id.iv_natural_herbs, R.id.iv_natural_oxygen};
        String[] titles = {"食  疗", "芳  疗", "药  浴", "氧  吧"};
        // The first-page count for each of the four kinds, in the same order as kinds and titles.
        int[] counts = {4, 2, 2, 1};
        for (int i = 0; i < 4; i++) {
            Activity list = click(natural, kinds[i]);
            AbsListView gv = list.findViewById(R.id.plg_refresh_gird_view);
            // The lambda below needs an effectively final value, hence the copy of counts[i].
            int n = counts[i];
            waitFor(() -> gv.getCount() == n);
            assertEquals(titles[i], text(list, R.id.tv_header_title));
            // Only the food kind is paged, from 4 rows to 5.
            if (i == 0) pageToTheEnd(list, R.id.ptl_refresh_gird_view, 5);
            if (i == 3) assertTrue(texts(gv).contains("森林氧吧"));
        }
        // Food is opened again after the loop, so the details test starts from a fresh first page.
        Activity list = click(natural, R.id.iv_natural_food);
        AbsListView gv = list.findViewById(R.id.plg_refresh_gird_view);
        waitFor(() -> gv.getCount() == 4);
        Activity details = clickItem(gv, 0);
        waitFor(() -> text(details, R.id.tv_news_details_title).length() > 0);
        assertEquals("食疗详情", text(details, R.id.tv_header_title));
    }

    @Test
    public void pavilionsListAndOpenTheirDetails() {
        Activity home = home();
        Activity list = click(home, R.id.ll_three_tenor_moringa_home_experience);
        AbsListView lv = list.findViewById(R.id.plv_refresh_list);
        waitFor(() -> lv.getCount() == 4);
        assertEquals("体验空间", text(list, R.id.tv_header_title));
        pageToTheEnd(list, R.id.ptl_refresh_list, 5);

        Activity details = clickItem(lv, 0);
        waitFor(() -> text(details, R.id.tv_healthy_pavilion_details_name).length() > 0);
        assertEquals("昆明体验空间", text(details, R.id.tv_healthy_pavilion_details_name));
        assertEquals("昆明健康路1号", text(details, R.id.tv_healthy_pavilion_details_address));
        assertEquals("0871-65000001", text(details, R.id.tv_healthy_pavilion_details_phone));
        // Two pager pages and two indicator dots: one dot per picture.
        assertEquals(2, ((ViewPager) details.findViewById(R.id.viewpager_pager)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) details.findViewById(R.id.viewpager_points)).getChildCount());
        assertTrue(shadowOf((android.webkit.WebView) details.findViewById(R.id.wv_healthy_pavilion_details))
                .getLastLoadDataWithBaseURL().data.startsWith("<p>昆明体验空间</p>"));
        details.findViewById(R.id.iv_healthy_pavilion_details_call).performClick();
        // The call button starts an intent whose data is a tel: URI of the shown phone number.
        assertEquals("tel:0871-65000001", shadowOf(details).getNextStartedActivity().getDataString());

        // The holiday entry reuses the same list and details screens with a different title and
        // data.
        Activity holiday = click(home, R.id.ll_three_tenor_moringa_home_holiday);
        AbsListView hv = holiday.findViewById(R.id.plv_refresh_list);
        waitFor(() -> hv.getCount() == 2);
        assertEquals("森林空间", text(holiday, R.id.tv_header_title));
        Activity resort = clickItem(hv, 0);
        waitFor(() -> text(resort, R.id.tv_healthy_pavilion_details_name).length() > 0);
        assertEquals("西双版纳森林公园1号", text(resort, R.id.tv_healthy_pavilion_details_address));
    }

    @Test
    public void qualityNoticesPageAndOpenTheirDetails() {
        Activity list = click(home(), R.id.ll_three_tenor_moringa_home_quality);
        AbsListView lv = list.findViewById(R.id.plv_refresh_list);
        waitFor(() -> lv.getCount() == 4);
        assertEquals("产品质量公示栏", text(list, R.id.tv_header_title));
        pageToTheEnd(list, R.id.ptl_refresh_list, 5);

        Activity details = clickItem(lv, 0);
        waitFor(() -> text(details, R.id.tv_news_details_title).length() > 0);
        assertEquals("产品质量公示详情", text(details, R.id.tv_header_title));
        assertTrue(texts(lv).contains(text(details, R.id.tv_news_details_title)));
    }

    @Test
    public void messagesShowTheUsersNoticesAndClearTheNewMark() {
        login();
        // Setting the new_message flag before home opens makes the mark visible.
        Utils.saveBooleanData(global(), "new_message", true);
        Activity home = home();
        View mark = home.findViewById(R.id.iv_message_pointer);
        assertEquals(View.VISIBLE, mark.getVisibility());

        Activity messages = click(home, R.id.ll_three_tenor_moringa_head_message);
        AbsListView lv = messages.findViewById(R.id.plv_refresh_list);
        waitFor(() -> lv.getCount() == 10);
        // Loading the message list hides the mark on the already open home screen and clears the
        // flag.
        assertEquals(View.GONE, mark.getVisibility());
        assertFalse(Utils.readBooleanData(global(), "new_message"));
        View first = lv.getAdapter().getView(0, null, lv), third = lv.getAdapter().getView(2, null, lv);
        assertEquals("订单通知", ((TextView) first.findViewById(R.id.tv_message_item_title)).getText().toString());
        assertEquals("您的订单2024000000101已提交，等待支付", ((TextView) first.findViewById(R.id.tv_message_item_content)).getText().toString());
        // The time is shown as month-day hours:minutes.
        assertTrue(((TextView) first.findViewById(R.id.tv_message_item_time)).getText().toString().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("股权交易通知", ((TextView) third.findViewById(R.id.tv_message_item_title)).getText().toString());
        pageToTheEnd(messages, R.id.ptl_refresh_list, 11);
    }

    @Test
    public void aFailedPullUpClosesTheFooterAndCanBeRetried() throws Exception {
        login();
        Activity home = home();
        // Each pair holds a home entry's id and its first-page row count.
        int[][] retried = {{R.id.ll_three_tenor_moringa_home_headlines, 5}, {R.id.ll_three_tenor_moringa_home_case, 4},
                {R.id.ll_three_tenor_moringa_home_quality, 4}, {R.id.ll_three_tenor_moringa_head_message, 10}};
        for (int[] s : retried) {
            Activity list = click(home, s[0]);
            AbsListView v = list.findViewById(R.id.plv_refresh_list);
            waitFor(() -> v.getCount() == s[1]);
            // Resetting the toasts makes the latest toast come from this failed pull only.
            ShadowToast.reset();
            failPullUp(list, R.id.ptl_refresh_list);
            assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
            pullUp(list, R.id.ptl_refresh_list);
            // A retry after the failure adds exactly the one row that the failed pull missed.
            until(() -> v.getCount() == s[1] + 1);
        }
    }

    @Test
    public void messagesThatFailedToOpenLoadOnAPullUp() throws Exception {
        login("13900000000", "123456");
        Activity home = home();
        // A one-element array, because the lambda cannot assign a local variable.
        Activity[] messages = new Activity[1];
        unreachable(() -> {
            messages[0] = click(home, R.id.ll_three_tenor_moringa_head_message);
            waitFor(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        // A pull-up after a failed first load loads rows and reports success, though no page was
        // shown before.
        pullUp(messages[0], R.id.ptl_refresh_list);
        assertEquals("加载成功", loadMoreResult(messages[0].findViewById(R.id.ptl_refresh_list)));
        assertEquals(3, ((AbsListView) messages[0].findViewById(R.id.plv_refresh_list)).getCount());
    }

    // ---- helpers

    /** Taps the row and opens the activity that the tap started. */
    private static Activity clickItem(AbsListView lv, int position) {
        // Uses a freshly built row view, with the position doubling as the row id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        // The list's context is taken as the activity that started the details screen, so the list
        // must be inflated by that activity.
        return follow((Activity) lv.getContext());
    }

    private static String texts(View v) {
        // A TextView, including subclasses such as Button, yields its text and a newline; any
        // other leaf yields an empty string.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Pulls up until the list holds all its rows, then once more: the list says there is no more. */
    private static void pageToTheEnd(Activity a, int layoutId, int all) {
        // The scrolling list is the layout's first child.
        AbsListView lv = (AbsListView) ((ViewGroup) a.findViewById(layoutId)).getChildAt(0);
        pullUp(a, layoutId);
        // Waits for both the full count and the success footer, so the last page has fully
        // arrived.
        until(() -> lv.getCount() == all && footer(a.findViewById(layoutId)).equals("加载成功"));
        // One more pull past the end must answer with the no-more toast.
        pullUp(a, layoutId);
        until(() -> "只有这么多了".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A pull-up while the server is unreachable: the footer says it failed. */
    private void failPullUp(Activity a, int layoutId) throws Exception {
        unreachable(() -> {
            pullUp(a, layoutId);
            assertEquals("加载失败", loadMoreResult(a.findViewById(layoutId)));
        });
    }

    /** Scrolls the list to its end and drags it up, as a user loads more. */
    private static void pullUp(Activity a, int layoutId) {
        PullToRefreshLayout layout = a.findViewById(layoutId);
        AbsListView lv = (AbsListView) layout.getChildAt(0);
        // Lets pending work settle first so the selection sees the current row count.
        idle(2000);
        // Selecting the last row moves the list to its end, which a pull-up needs.
        lv.setSelection(lv.getCount() - 1);
        idle(100);
        // A negative distance drags the list upward.
        pull(layout, -400);
    }
}
