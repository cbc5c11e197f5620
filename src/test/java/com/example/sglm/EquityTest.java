/*
 * Drives the equity (shareholder) screens under Robolectric against a seeded backend. It covers
 * the home screen's entry gates, selling, buy-back, bidding, accepting offers, paying for a deal,
 * credentials, rebates and meeting votes. Most tests log in as the seeded holder with holder(),
 * open the zone with zone(), click through to a child screen and wait for its list or text to
 * arrive before asserting. Every list screen shares the plv_refresh_list view and the
 * ptl_refresh_list pull layout, so row(), rows() and pullUp() work on any of them. Some tests
 * first change the backend's data through backendWith; for example, close_hour 24 keeps trading
 * open and 0 closes it.
 */
package com.example.sglm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.example.sglm.car.CheckStandActivity;
import com.example.sglm.common.BuyEquityActivity;
import com.example.sglm.common.CurrentSharePriceActivity;
import com.example.sglm.common.EquityBuyActivity;
import com.example.sglm.common.EquityOrderDetailsActivity;
import com.example.sglm.common.EquityOrderNoticeActivity;
import com.example.sglm.common.EquityTransactionActivity;
import com.example.sglm.common.ShareholdersMeetingDetailsActivity;
import com.example.sglm.common.ShareholdersZoneActivity;
import com.example.sglm.common.StockOptionsRebateActivity;
import com.example.sglm.common.TransactionRecordActivity;
import com.example.sglm.mine.BindAliPayActivity;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.tormerix.User;

/**
 * Login, clicking, typing, waiting and backend control all come from AppTest; the helpers at the
 * end add list access and pull-up sequences shared by the equity screens.
 */
public class EquityTest extends AppTest {

    @Test
    public void shareholdersZoneGatesGuestsLevelFourAndUnboundHolders() {
        Activity home = home();
        home.findViewById(R.id.ll_three_tenor_moringa_home_shareholders).performClick();
        assertEquals("您还没有登录或者注册", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.ll_three_tenor_moringa_home_gujia).performClick();
        assertEquals("您还没有登录或者注册", ShadowToast.getTextOfLatestToast());
        // Neither guest click started an activity, so the login gate stops before any navigation.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        login("13700000003", "123456"); // level 4
        settle();
        home.findViewById(R.id.ll_three_tenor_moringa_home_shareholders).performClick();
        // The level check is asserted straight after the click with no wait, so the refusal toast
        // is shown synchronously.
        assertEquals("您的等级不够", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // Clears the logged-in flag so the next login() signs in as another account.
        global().isLogin = false;
        login(); // level 1, Alipay not bound: binds it first
        settle();
        // An account with no Alipay binding is sent to BindAliPayActivity by the shareholders
        // entry. Once binding succeeds, the same entry opens the zone itself.
        BindAliPayActivity bind = click(home, R.id.ll_three_tenor_moringa_home_shareholders);
        type(bind, R.id.et_bind_ali_pay_name, "张三");
        type(bind, R.id.et_bind_ali_pay_id_card, "110101198001010011");
        type(bind, R.id.et_bind_ali_pay_account, "zhangsan@example.com");
        bind.findViewById(R.id.btn_bind_ali_pay).performClick();
        toastSays("支付宝绑定成功");
        ShareholdersZoneActivity zone = click(home, R.id.ll_three_tenor_moringa_home_shareholders);
        zone.findViewById(R.id.tv_shareholders_zone_interactive).performClick();
        // A level-1 account can enter the zone, but its interactive tab refuses it with a
        // consumption-level toast.
        assertEquals("您的消费等级不够", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tradingCentreShowsTheHoldersFiguresAndTodaysPrice() {
        holder();
        ShareholdersZoneActivity zone = zone();
        // Waits on the stock balance alone because the figures arrive asynchronously. The other
        // four are then asserted at once, so they must be filled from the same answer.
        waitFor(() -> text(zone, R.id.tv_shareholders_status_stock_amount).equals("股金余额：800股"));
        assertEquals("返股权金额：600.00", text(zone, R.id.tv_trading_center_day));
        assertEquals("当日股价：3.50", text(zone, R.id.tv_trading_center_current_share_price));
        assertEquals("出售股权金额：130.00", text(zone, R.id.tv_trading_center_total_sell));
        assertEquals("购买股权金额：160.00", text(zone, R.id.tv_trading_center_total_buy));

        zone.findViewById(R.id.tv_shareholders_zone_trading).performClick(); // the tab already shown keeps its figures
        // Runs the pending main-looper tasks so that any reload caused by the click would already
        // show.
        idle(0);
        assertEquals("股金余额：800股", text(zone, R.id.tv_shareholders_status_stock_amount));
        zone.findViewById(R.id.tv_shareholders_zone_credentials).performClick();
        // The credentials tab replaces the zone's content, so its views appear only after that tab
        // has loaded.
        waitFor(() -> zone.findViewById(R.id.tv_equity_credentials_name) != null);
        zone.findViewById(R.id.tv_shareholders_zone_trading).performClick();
        // The price view is null until the trading tab is rebuilt, so the null check comes first
        // and keeps text() from failing.
        waitFor(() -> zone.findViewById(R.id.tv_trading_center_current_share_price) != null
                && text(zone, R.id.tv_trading_center_current_share_price).equals("当日股价：3.50"));
    }

    @Test
    public void sellPutsTheSharesOnTheBoardAndNoMoreThanHeld() throws Exception {
        backendWith(data -> data.addProperty("close_hour", 24));
        holder();
        ShareholdersZoneActivity zone = zone();
        EquityTransactionActivity sell = click(zone, R.id.ll_trading_center_sell_equity);
        assertEquals("出售", text(sell, R.id.tv_header_title));
        waitFor(() -> text(sell, R.id.tv_equity_transaction_price).equals("3.50"));
        // Lists 300 of the holder's 800 shares.
        type(sell, R.id.et_equity_transaction_amount, "300");
        sell.findViewById(R.id.btn_equity_transaction).performClick();
        toastSays("提交成功");
        assertTrue(sell.isFinishing());

        EquityBuyActivity board = click(zone, R.id.ll_trading_center_buy_equity);
        waitFor(() -> rows(board) > 0);
        // The new listing is expected as the first row of the buy board.
        View first = row(board, 0);
        assertEquals("300股", text(first, R.id.tv_equity_item_amount));
        assertEquals("陈晓", text(first, R.id.tv_equity_item_name));

        EquityTransactionActivity again = click(zone, R.id.ll_trading_center_sell_equity);
        // With 300 of 800 already listed, 500 remain, so 501 is refused and the screen stays open.
        type(again, R.id.et_equity_transaction_amount, "501");
        again.findViewById(R.id.btn_equity_transaction).performClick();
        toastSays("超出了拥有的数量");
        assertFalse(again.isFinishing());
    }

    @Test
    public void sellRefusesAnEmptyQuantityAndTradingAfterClosing() throws Exception {
        backendWith(data -> data.addProperty("close_hour", 0)); // trading always closed
        holder();
        EquityTransactionActivity back = click(zone(), R.id.ll_trading_center_recovery);
        assertEquals("回购", text(back, R.id.tv_header_title));
        // The empty-quantity check runs before any request; its toast is asserted with no wait.
        back.findViewById(R.id.btn_equity_transaction).performClick();
        assertEquals("请填写数量", ShadowToast.getTextOfLatestToast());
        // Once a quantity is given, the closing-time refusal is what comes back. The screen is not
        // finished.
        type(back, R.id.et_equity_transaction_amount, "10");
        back.findViewById(R.id.btn_equity_transaction).performClick();
        toastSays("已经过了交易时间了");
        assertFalse(back.isFinishing());
    }

    @Test
    public void buyBackShowsInTheRecordsAsPlatformBuyBack() throws Exception {
        backendWith(data -> data.addProperty("close_hour", 24));
        holder();
        ShareholdersZoneActivity zone = zone();
        EquityTransactionActivity back = click(zone, R.id.ll_trading_center_recovery);
        type(back, R.id.et_equity_transaction_amount, "10");
        back.findViewById(R.id.btn_equity_transaction).performClick();
        toastSays("提交成功");

        TransactionRecordActivity records = click(zone, R.id.ll_trading_center_record);
        // The new buy-back is the fourth record.
        waitFor(() -> rows(records) == 4);
        View top = row(records, 0), seeded = row(records, 1);
        assertEquals("陈晓\n10股", text(top, R.id.tv_equity_item_amount));
        // The price is the quantity times today's price: 10 shares at 3.50 gives ￥35.00.
        assertEquals("平台\n￥35.00", text(top, R.id.tv_equity_item_name));
        assertEquals("平台回购", text(top, R.id.tv_equity_item_status));
        assertEquals("李四\n50股", text(seeded, R.id.tv_equity_item_amount));
        assertEquals("交易成功", text(seeded, R.id.tv_equity_item_status));
        idle(2000);
        failPullUps(records);
        // One more record on the next page brings the list to 5.
        pullUpToEnd(records, 5);
    }

    @Test
    public void recordsThatFailedToOpenLoadOnAPullUp() throws Exception {
        holder();
        ShareholdersZoneActivity zone = zone();
        // A one-element array lets the lambda hand back the opened screen, since a lambda cannot
        // assign a local variable.
        Activity[] records = new Activity[1];
        // With the server unreachable, the records screen still opens and reports the failed
        // connection.
        unreachable(() -> {
            records[0] = click(zone, R.id.ll_trading_center_record);
            toastSays("连接服务器失败");
        });
        idle(2000);
        // Outside the unreachable block the server answers again, so a pull-up loads the first
        // page that failed to open.
        pullUp(records[0]);
        assertEquals("加载成功", loadMoreResult(records[0].findViewById(R.id.ptl_refresh_list)));
        assertEquals(4, rows(records[0])); // the seeded records, one page
    }

    @Test
    public void bidOnAnothersListingIsRecordedButNotOnOnesOwn() {
        holder();
        ShareholdersZoneActivity zone = zone();
        EquityBuyActivity board = click(zone, R.id.ll_trading_center_buy_equity);
        waitFor(() -> rows(board) == 4);
        // Row 2 is the holder's own listing; bidding on it is refused at once, and no screen is
        // started.
        View own = row(board, 2);
        assertEquals("陈晓", text(own, R.id.tv_equity_item_name));
        own.findViewById(R.id.tv_equity_item_status).performClick();
        assertEquals("不能购买自己出售的期权股", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(board).getNextStartedActivity());

        View other = row(board, 3);
        assertEquals("张三", text(other, R.id.tv_equity_item_name));
        assertEquals("立即购买", text(other, R.id.tv_equity_item_status));
        other.findViewById(R.id.tv_equity_item_status).performClick();
        // follow() takes the BuyEquityActivity that the row's button started.
        BuyEquityActivity bid = (BuyEquityActivity) follow(board);
        type(bid, R.id.et_buy_equity_price, "140");
        bid.findViewById(R.id.btn_buy_equity).performClick();
        toastSays("成功出价");
        assertTrue(bid.isFinishing());

        EquityBuyActivity again = click(zone, R.id.ll_trading_center_buy_equity);
        waitFor(() -> rows(again) == 4);
        // After a bid, the same listing's action reads as a re-bid.
        assertEquals("重新竞价", text(row(again, 3), R.id.tv_equity_item_status));
    }

    @Test
    public void reBidOnARefusedOfferGoesBackToTheSeller() {
        holder();
        ShareholdersZoneActivity zone = zone();
        EquityOrderDetailsActivity deals = click(zone, R.id.ll_trading_center_order_details);
        waitFor(() -> rows(deals) == 4);
        // Row 2 holds an earlier offer of ￥150.00 that the seller refused.
        View refused = row(deals, 2);
        assertEquals("￥150.00", text(refused, R.id.tv_equity_item_amount));
        assertEquals("重新竞价", text(refused, R.id.tv_equity_item_status));
        refused.findViewById(R.id.tv_equity_item_status).performClick();
        BuyEquityActivity bid = (BuyEquityActivity) follow(deals);
        type(bid, R.id.et_buy_equity_price, "160");
        bid.findViewById(R.id.btn_buy_equity).performClick();
        toastSays("成功出价");

        EquityOrderDetailsActivity again = click(zone, R.id.ll_trading_center_order_details);
        waitFor(() -> rows(again) == 4);
        // The new 160 offer moves to the top of the deals and waits for the seller.
        assertEquals("￥160.00", text(row(again, 0), R.id.tv_equity_item_amount));
        assertEquals("卖家确认中", text(row(again, 0), R.id.tv_equity_item_status));
    }

    @Test
    public void sellerAgreesToAnOfferAndTheOthersDrop() {
        holder();
        EquityOrderNoticeActivity notice = click(zone(), R.id.ll_trading_center_trad_notice);
        // Offers are shown best first: ￥420.00, then ￥400.00.
        waitFor(() -> rows(notice) == 4);
        View best = row(notice, 0);
        assertEquals("￥420.00", text(best, R.id.tv_equity_item_amount));
        assertEquals("120股", text(best, R.id.tv_equity_item_name));
        assertTrue(text(best, R.id.tv_equity_item_date).startsWith("周七\n"));
        assertEquals("同意交易", text(best, R.id.tv_equity_item_status));
        assertEquals("￥400.00", text(row(notice, 1), R.id.tv_equity_item_amount));
        best.findViewById(R.id.tv_equity_item_status).performClick();
        toastSays("确认成功");
        // The wait checks both the row count and the new status because the list reloads after
        // confirming.
        waitFor(() -> rows(notice) == 4 && text(row(notice, 0), R.id.tv_equity_item_status).equals("买家付款中"));
        assertEquals("￥215.00", text(row(notice, 1), R.id.tv_equity_item_amount)); // the other offer on it dropped
    }

    @Test
    public void payForADealOpensTheCheckStandAndStaysUnpaid() {
        holder();
        ShareholdersZoneActivity zone = zone();
        EquityOrderDetailsActivity deals = click(zone, R.id.ll_trading_center_order_details);
        waitFor(() -> rows(deals) == 4);
        View agreed = row(deals, 3);
        assertEquals("提交货款", text(agreed, R.id.tv_equity_item_status));
        agreed.findViewById(R.id.tv_equity_item_status).performClick();
        waitFor(() -> {
            // peekNextStartedActivity leaves the intent queued so follow() can still take it. The
            // wait lasts until the check stand is the next screen.
            Intent next = shadowOf(deals).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(CheckStandActivity.class.getName());
        });
        CheckStandActivity check = (CheckStandActivity) follow(deals);
        // The amount of the agreed deal in row 3 is carried into the check stand.
        assertEquals("260.00元", text(check, R.id.tv_check_stand_money));
        check.findViewById(R.id.fl_check_stand_alipay).performClick();
        // The Alipay attempt ends with a failure toast and the check stand stays open.
        toastSays("支付失败");
        assertFalse(check.isFinishing());

        EquityOrderDetailsActivity again = click(zone, R.id.ll_trading_center_order_details);
        waitFor(() -> rows(again) == 4);
        // After the failed payment the deal still asks for payment.
        assertEquals("提交货款", text(row(again, 3), R.id.tv_equity_item_status));
    }

    @Test
    public void equityListsCloseTheirPullUpOnTheLastPageAndOnError() throws Exception {
        holder();
        ShareholdersZoneActivity zone = zone();
        int[] buttons = {R.id.ll_trading_center_buy_equity, R.id.ll_trading_center_trad_notice, R.id.ll_trading_center_order_details};
        // Totals after the last page for each list, in the order of buttons: buy board 7, notices
        // 5, order details 5.
        int[] totals = {7, 5, 5};
        for (int i = 0; i < 3; i++) {
            Activity list = click(zone, buttons[i]);
            // list is fixed within each pass, so the lambda can capture it.
            waitFor(() -> rows(list) == 4);
            idle(2000);
            failPullUps(list);
            pullUpToEnd(list, totals[i]);
        }
    }

    @Test
    public void credentialsAndRebatesShowTheHoldersRecord() throws Exception {
        holder();
        ShareholdersZoneActivity zone = zone();
        zone.findViewById(R.id.tv_shareholders_zone_credentials).performClick();
        // The name view exists only once the credentials tab is built, so the null check guards
        // text().
        waitFor(() -> zone.findViewById(R.id.tv_equity_credentials_name) != null
                && text(zone, R.id.tv_equity_credentials_name).equals("陈晓"));
        assertEquals("110101198001010021", text(zone, R.id.tv_equity_credentials_id_card_number));
        assertEquals("800", text(zone, R.id.tv_equity_credentials_amount));
        assertEquals("（支付宝）chenxiao@example.com", text(zone, R.id.tv_equity_credentials_pay_mode));

        StockOptionsRebateActivity rebates = click(zone, R.id.btn_equity_credentials);
        waitFor(() -> rows(rebates) == 4);
        String first = text(row(rebates, 0), R.id.tv_transaction_record);
        // The first row must read as a month-day date followed by the rebate text. first is passed
        // as the message so a mismatch shows the actual line.
        assertTrue(first, first.matches("\\d\\d-\\d\\d号  获取80元期权股奖励"));
        idle(2000);
        failPullUps(rebates);
        pullUpToEnd(rebates, 5);
    }

    @Test
    public void meetingVoteCountsOneVoteOnce() {
        holder();
        ShareholdersZoneActivity zone = zone();
        zone.findViewById(R.id.tv_shareholders_zone_interactive).performClick();
        ShareholdersMeetingDetailsActivity meeting = meeting(zone, 0, "年度股东大会", "进行中");
        // The meeting body is loaded as HTML through loadDataWithBaseURL.
        assertEquals("text/html", shadowOf((WebView) meeting.findViewById(R.id.wv_shareholders_meeting_details))
                .getLastLoadDataWithBaseURL().mimeType);
        assertEquals("1", text(meeting, R.id.tv_shareholders_meeting_details_against_amount));
        meeting.findViewById(R.id.tv_shareholders_meeting_details_agree).performClick();
        toastSays("投票成功");
        // The agree vote lifts that count from 1 to 2.
        assertEquals("2", text(meeting, R.id.tv_shareholders_meeting_details_agree_amount));
        meeting.findViewById(R.id.tv_shareholders_meeting_details_against).performClick();
        toastSays("你已经投过票了，请勿重复投票");
        // A second vote of any kind is refused, and the against count stays at 1.
        assertEquals("1", text(meeting, R.id.tv_shareholders_meeting_details_against_amount));
    }

    @Test
    public void endedMeetingRefusesVotesAndTheListPagesToTheEnd() throws Exception {
        holder();
        ShareholdersZoneActivity zone = zone();
        zone.findViewById(R.id.tv_shareholders_zone_interactive).performClick();
        ShareholdersMeetingDetailsActivity ended = meeting(zone, 1, "第4次临时股东大会", "已结束");
        ended.findViewById(R.id.tv_shareholders_meeting_details_agree).performClick();
        toastSays("投票已结束");
        // A vote on an ended meeting leaves its count unchanged.
        assertEquals("2", text(ended, R.id.tv_shareholders_meeting_details_agree_amount));
        idle(2000);
        // The meeting list lives on the zone's interactive tab, so the pull-ups act on the zone
        // itself.
        failPullUps(zone);
        pullUpToEnd(zone, 5);
    }

    @Test
    public void sharePriceShowsTodaysPrice() {
        login();
        settle();
        CurrentSharePriceActivity price = click(home(), R.id.ll_three_tenor_moringa_home_gujia);
        // Any logged-in account can open today's share price from the home screen.
        waitFor(() -> text(price, R.id.tv_current_share_price).equals("3.50元/每股"));
    }

    // ---- helpers

    /** The seeded holder with listings and offers of its own (level 3, Alipay bound). */
    private void holder() {
        login("13900000000", "123456");
        settle();
    }

    /** Lets the splash that logged in start MainActivity and finish, and forgets what it started. */
    private void settle() {
        // Four seconds covers the splash's delayed start of MainActivity.
        idle(4000);
        while (shadowOf(global()).getNextStartedActivity() != null) ;
    }

    private ShareholdersZoneActivity zone() {
        // Each call clicks the home entry again, so it opens a fresh zone screen.
        return click(home(), R.id.ll_three_tenor_moringa_home_shareholders);
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row from the adapter without a convertView, so rows that are not on
        // screen can be read too.
        return list.getAdapter().getView(i, null, list);
    }

    private static int rows(Activity a) {
        // Counts adapter items, not laid-out children, so rows scrolled off screen are included.
        return ((ListView) a.findViewById(R.id.plv_refresh_list)).getAdapter().getCount();
    }

    private static View row(Activity a, int i) {
        return row((ListView) a.findViewById(R.id.plv_refresh_list), i);
    }

    private static void toastSays(String s) {
        // Waits rather than asserting at once because these toasts follow server answers.
        waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the meeting at the given row of the 股东互动 list, once its title and counts have arrived. */
    private ShareholdersMeetingDetailsActivity meeting(Activity zone, int i, String title, String state) {
        // The list must exist and hold its 4 meetings before a row can be built from it.
        waitFor(() -> zone.findViewById(R.id.plv_refresh_list) != null && rows(zone) == 4);
        ListView list = zone.findViewById(R.id.plv_refresh_list);
        View row = row(list, i);
        assertEquals(title, text(row, R.id.tv_shareholders_meeting_item_title));
        assertEquals(state, text(row, R.id.tv_shareholders_meeting_item_status));
        // The row's position is also passed as its id, the way a real click on the list would
        // report it.
        list.performItemClick(row, i, i);
        ShareholdersMeetingDetailsActivity meeting = (ShareholdersMeetingDetailsActivity) follow(zone);
        // Returns only once the details have loaded, so callers can read the counts at once.
        waitFor(() -> text(meeting, R.id.tv_shareholders_meeting_details_title).equals(title));
        return meeting;
    }

    /** Pulls up once to load the last page, then again: each pull-up closes, the second says all is shown. */
    private static void pullUpToEnd(Activity a, int total) {
        pullUp(a);
        waitFor(() -> rows(a) == total);
        idle(1000);
        // After the last page arrives, the footer closes in its failed state and the end-of-list
        // toast shows.
        assertEquals("加载失败", footer(a.findViewById(R.id.ptl_refresh_list)));
        assertEquals("只有这么多了", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts means the final assertion proves the second pull-up raised its own
        // toast.
        ShadowToast.reset();
        idle(1000);
        pullUp(a);
        idle(1000);
        assertEquals("只有这么多了", ShadowToast.getTextOfLatestToast());
    }

    /** A pull-up that the server refuses and one that can't reach it each close as failed, the second with a toast. */
    private void failPullUps(Activity a) throws IOException {
        // One layout is used by both pull-ups, and loadMoreResult reads how each one closed.
        View layout = a.findViewById(R.id.ptl_refresh_list);
        User user = global().user;
        global().user = new User(); // no token: the server answers 401
        pullUp(a);
        assertEquals("加载失败", loadMoreResult(layout));
        // The logged-in user is restored before the second pull-up, so its failure comes only from
        // the unreachable server.
        global().user = user;
        idle(1000);
        unreachable(() -> {
            pullUp(a);
            assertEquals("加载失败", loadMoreResult(layout));
        });
        // Only the unreachable case raises the connection toast. The refused one closes without
        // it.
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
        idle(1000);
    }

    /** Drags the list's pull layout up past its footer, as a finger does at the bottom of the list. */
    private static void pullUp(Activity a) {
        // A drag of -400 moves the layout upward, past the footer.
        pull(a.findViewById(R.id.ptl_refresh_list), -400);
    }
}
