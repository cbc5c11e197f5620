package com.example.sglm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

public class EquityTest extends AppTest {

    @Test
    public void shareholdersZoneGatesGuestsLevelFourAndUnboundHolders() {
        Activity home = home();
        home.findViewById(R.id.ll_three_tenor_moringa_home_shareholders).performClick();
        assertEquals("您还没有登录或者注册", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.ll_three_tenor_moringa_home_gujia).performClick();
        assertEquals("您还没有登录或者注册", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        login("13700000003", "123456"); // level 4
        settle();
        home.findViewById(R.id.ll_three_tenor_moringa_home_shareholders).performClick();
        assertEquals("您的等级不够", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        global().isLogin = false;
        login(); // level 1, Alipay not bound: binds it first
        settle();
        BindAliPayActivity bind = click(home, R.id.ll_three_tenor_moringa_home_shareholders);
        type(bind, R.id.et_bind_ali_pay_name, "张三");
        type(bind, R.id.et_bind_ali_pay_id_card, "110101198001010011");
        type(bind, R.id.et_bind_ali_pay_account, "zhangsan@example.com");
        bind.findViewById(R.id.btn_bind_ali_pay).performClick();
        toastSays("支付宝绑定成功");
        ShareholdersZoneActivity zone = click(home, R.id.ll_three_tenor_moringa_home_shareholders);
        zone.findViewById(R.id.tv_shareholders_zone_interactive).performClick();
        assertEquals("您的消费等级不够", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tradingCentreShowsTheHoldersFiguresAndTodaysPrice() {
        holder();
        ShareholdersZoneActivity zone = zone();
        waitFor(() -> text(zone, R.id.tv_shareholders_status_stock_amount).equals("股金余额：800股"));
        assertEquals("返股权金额：600.00", text(zone, R.id.tv_trading_center_day));
        assertEquals("当日股价：3.50", text(zone, R.id.tv_trading_center_current_share_price));
        assertEquals("出售股权金额：130.00", text(zone, R.id.tv_trading_center_total_sell));
        assertEquals("购买股权金额：160.00", text(zone, R.id.tv_trading_center_total_buy));
    }

    @Test
    public void sellPutsTheSharesOnTheBoardAndNoMoreThanHeld() throws Exception {
        backendClosingAt(24);
        holder();
        ShareholdersZoneActivity zone = zone();
        EquityTransactionActivity sell = click(zone, R.id.ll_trading_center_sell_equity);
        assertEquals("出售", text(sell, R.id.tv_header_title));
        waitFor(() -> text(sell, R.id.tv_equity_transaction_price).equals("3.50"));
        type(sell, R.id.et_equity_transaction_amount, "300");
        sell.findViewById(R.id.btn_equity_transaction).performClick();
        toastSays("提交成功");
        assertTrue(sell.isFinishing());

        EquityBuyActivity board = click(zone, R.id.ll_trading_center_buy_equity);
        waitFor(() -> rows(board) > 0);
        View first = row(board, 0);
        assertEquals("300股", text(first, R.id.tv_equity_item_amount));
        assertEquals("陈晓", text(first, R.id.tv_equity_item_name));

        EquityTransactionActivity again = click(zone, R.id.ll_trading_center_sell_equity);
        type(again, R.id.et_equity_transaction_amount, "501");
        again.findViewById(R.id.btn_equity_transaction).performClick();
        toastSays("超出了拥有的数量");
        assertFalse(again.isFinishing());
    }

    @Test
    public void sellRefusesAnEmptyQuantityAndTradingAfterClosing() throws Exception {
        backendClosingAt(0);
        holder();
        EquityTransactionActivity back = click(zone(), R.id.ll_trading_center_recovery);
        assertEquals("回购", text(back, R.id.tv_header_title));
        back.findViewById(R.id.btn_equity_transaction).performClick();
        assertEquals("请填写数量", ShadowToast.getTextOfLatestToast());
        type(back, R.id.et_equity_transaction_amount, "10");
        back.findViewById(R.id.btn_equity_transaction).performClick();
        toastSays("已经过了交易时间了");
        assertFalse(back.isFinishing());
    }

    @Test
    public void buyBackShowsInTheRecordsAsPlatformBuyBack() throws Exception {
        backendClosingAt(24);
        holder();
        ShareholdersZoneActivity zone = zone();
        EquityTransactionActivity back = click(zone, R.id.ll_trading_center_recovery);
        type(back, R.id.et_equity_transaction_amount, "10");
        back.findViewById(R.id.btn_equity_transaction).performClick();
        toastSays("提交成功");

        TransactionRecordActivity records = click(zone, R.id.ll_trading_center_record);
        waitFor(() -> rows(records) == 5);
        View top = row(records, 0), seeded = row(records, 1);
        assertEquals("陈晓\n10股", text(top, R.id.tv_equity_item_amount));
        assertEquals("平台\n￥35.00", text(top, R.id.tv_equity_item_name));
        assertEquals("平台回购", text(top, R.id.tv_equity_item_status));
        assertEquals("李四\n50股", text(seeded, R.id.tv_equity_item_amount));
        assertEquals("交易成功", text(seeded, R.id.tv_equity_item_status));
    }

    @Test
    public void bidOnAnothersListingIsRecordedButNotOnOnesOwn() {
        holder();
        ShareholdersZoneActivity zone = zone();
        EquityBuyActivity board = click(zone, R.id.ll_trading_center_buy_equity);
        waitFor(() -> rows(board) == 4);
        View own = row(board, 2);
        assertEquals("陈晓", text(own, R.id.tv_equity_item_name));
        own.findViewById(R.id.tv_equity_item_status).performClick();
        assertEquals("不能购买自己出售的期权股", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(board).getNextStartedActivity());

        View other = row(board, 3);
        assertEquals("张三", text(other, R.id.tv_equity_item_name));
        assertEquals("立即购买", text(other, R.id.tv_equity_item_status));
        other.findViewById(R.id.tv_equity_item_status).performClick();
        BuyEquityActivity bid = (BuyEquityActivity) follow(board);
        type(bid, R.id.et_buy_equity_price, "140");
        bid.findViewById(R.id.btn_buy_equity).performClick();
        toastSays("成功出价");
        assertTrue(bid.isFinishing());

        EquityBuyActivity again = click(zone, R.id.ll_trading_center_buy_equity);
        waitFor(() -> rows(again) == 4);
        assertEquals("重新竞价", text(row(again, 3), R.id.tv_equity_item_status));
    }

    @Test
    public void reBidOnARefusedOfferGoesBackToTheSeller() {
        holder();
        ShareholdersZoneActivity zone = zone();
        EquityOrderDetailsActivity deals = click(zone, R.id.ll_trading_center_order_details);
        waitFor(() -> rows(deals) == 4);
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
        assertEquals("￥160.00", text(row(again, 0), R.id.tv_equity_item_amount));
        assertEquals("卖家确认中", text(row(again, 0), R.id.tv_equity_item_status));
    }

    @Test
    public void sellerAgreesToAnOfferAndTheOthersDrop() {
        holder();
        EquityOrderNoticeActivity notice = click(zone(), R.id.ll_trading_center_trad_notice);
        waitFor(() -> rows(notice) == 4);
        View best = row(notice, 0);
        assertEquals("￥420.00", text(best, R.id.tv_equity_item_amount));
        assertEquals("120股", text(best, R.id.tv_equity_item_name));
        assertTrue(text(best, R.id.tv_equity_item_date).startsWith("周七\n"));
        assertEquals("同意交易", text(best, R.id.tv_equity_item_status));
        assertEquals("￥400.00", text(row(notice, 1), R.id.tv_equity_item_amount));
        best.findViewById(R.id.tv_equity_item_status).performClick();
        toastSays("确认成功");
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
        waitFor(() -> shadowOf(deals).peekNextStartedActivityForResult() != null);
        CheckStandActivity check = (CheckStandActivity) follow(deals);
        assertEquals("260.00元", text(check, R.id.tv_check_stand_money));
        check.findViewById(R.id.fl_check_stand_alipay).performClick();
        toastSays("支付失败");
        assertFalse(check.isFinishing());

        EquityOrderDetailsActivity again = click(zone, R.id.ll_trading_center_order_details);
        waitFor(() -> rows(again) == 4);
        assertEquals("提交货款", text(row(again, 3), R.id.tv_equity_item_status));
    }

    @Test
    public void equityListsCloseTheirPullUpOnTheLastPageAndOnError() {
        holder();
        ShareholdersZoneActivity zone = zone();
        int[] buttons = {R.id.ll_trading_center_buy_equity, R.id.ll_trading_center_trad_notice, R.id.ll_trading_center_order_details};
        int[] totals = {7, 5, 5};
        for (int i = 0; i < 3; i++) {
            Activity list = click(zone, buttons[i]);
            waitFor(() -> rows(list) == 4);
            idle(2);
            pullUpToEnd(list, totals[i]);
        }
        Activity board = click(zone, R.id.ll_trading_center_buy_equity);
        waitFor(() -> rows(board) == 4);
        idle(2);
        System.setProperty("sglm.server", "http://127.0.0.1:1");
        try {
            pullUp(board);
            waitFor(() -> {
                idle(1);
                return !footer(board).equals("正在加载...");
            });
        } finally {
            System.setProperty("sglm.server", "http://127.0.0.1:" + port);
        }
    }

    @Test
    public void credentialsAndRebatesShowTheHoldersRecord() {
        holder();
        ShareholdersZoneActivity zone = zone();
        zone.findViewById(R.id.tv_shareholders_zone_credentials).performClick();
        waitFor(() -> zone.findViewById(R.id.tv_equity_credentials_name) != null
                && text(zone, R.id.tv_equity_credentials_name).equals("陈晓"));
        assertEquals("110101198001010021", text(zone, R.id.tv_equity_credentials_id_card_number));
        assertEquals("800", text(zone, R.id.tv_equity_credentials_amount));
        assertEquals("（支付宝）chenxiao@example.com", text(zone, R.id.tv_equity_credentials_pay_mode));

        StockOptionsRebateActivity rebates = click(zone, R.id.btn_equity_credentials);
        waitFor(() -> rows(rebates) == 4);
        String first = text(row(rebates, 0), R.id.tv_transaction_record);
        assertTrue(first, first.matches("\\d\\d-\\d\\d号  获取80元期权股奖励"));
        idle(2);
        pullUpToEnd(rebates, 5);
    }

    @Test
    public void meetingVoteCountsOneVoteOnce() {
        holder();
        ShareholdersZoneActivity zone = zone();
        zone.findViewById(R.id.tv_shareholders_zone_interactive).performClick();
        ShareholdersMeetingDetailsActivity meeting = meeting(zone, 0, "年度股东大会", "进行中");
        assertEquals("text/html", shadowOf((WebView) meeting.findViewById(R.id.wv_shareholders_meeting_details))
                .getLastLoadDataWithBaseURL().mimeType);
        assertEquals("1", text(meeting, R.id.tv_shareholders_meeting_details_against_amount));
        meeting.findViewById(R.id.tv_shareholders_meeting_details_agree).performClick();
        toastSays("投票成功");
        assertEquals("2", text(meeting, R.id.tv_shareholders_meeting_details_agree_amount));
        meeting.findViewById(R.id.tv_shareholders_meeting_details_against).performClick();
        toastSays("你已经投过票了，请勿重复投票");
        assertEquals("1", text(meeting, R.id.tv_shareholders_meeting_details_against_amount));
    }

    @Test
    public void endedMeetingRefusesVotesAndTheListPagesToTheEnd() {
        holder();
        ShareholdersZoneActivity zone = zone();
        zone.findViewById(R.id.tv_shareholders_zone_interactive).performClick();
        ShareholdersMeetingDetailsActivity ended = meeting(zone, 1, "第4次临时股东大会", "已结束");
        ended.findViewById(R.id.tv_shareholders_meeting_details_agree).performClick();
        toastSays("投票已结束");
        assertEquals("2", text(ended, R.id.tv_shareholders_meeting_details_agree_amount));
        idle(2);
        pullUpToEnd(zone, 5);
    }

    @Test
    public void sharePriceShowsTodaysPrice() {
        login();
        settle();
        CurrentSharePriceActivity price = click(home(), R.id.ll_three_tenor_moringa_home_gujia);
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
        idle(4);
        while (shadowOf(global()).getNextStartedActivity() != null) ;
    }

    /** Home, as MainActivity shows it. */
    private Activity home() {
        TabActivity main = open(MainActivity.class);
        return main.getLocalActivityManager().getCurrentActivity();
    }

    private ShareholdersZoneActivity zone() {
        Activity home = home();
        home.findViewById(R.id.ll_three_tenor_moringa_home_shareholders).performClick();
        return (ShareholdersZoneActivity) follow(home);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T click(Activity from, int id) {
        from.findViewById(id).performClick();
        return (T) follow(from);
    }



    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static int rows(Activity a) {
        return ((ListView) a.findViewById(R.id.plv_refresh_list)).getAdapter().getCount();
    }

    private static View row(Activity a, int i) {
        return row((ListView) a.findViewById(R.id.plv_refresh_list), i);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void toastSays(String s) {
        waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the meeting at the given row of the 股东互动 list, once its title and counts have arrived. */
    private ShareholdersMeetingDetailsActivity meeting(Activity zone, int i, String title, String state) {
        waitFor(() -> zone.findViewById(R.id.plv_refresh_list) != null && rows(zone) == 4);
        ListView list = zone.findViewById(R.id.plv_refresh_list);
        View row = row(list, i);
        assertEquals(title, text(row, R.id.tv_shareholders_meeting_item_title));
        assertEquals(state, text(row, R.id.tv_shareholders_meeting_item_status));
        list.performItemClick(row, i, i);
        ShareholdersMeetingDetailsActivity meeting = (ShareholdersMeetingDetailsActivity) follow(zone);
        waitFor(() -> text(meeting, R.id.tv_shareholders_meeting_details_title).equals(title));
        return meeting;
    }

    /** Pulls up once to load the last page, then again: each pull-up closes, the second says all is shown. */
    private static void pullUpToEnd(Activity a, int total) {
        pullUp(a);
        waitFor(() -> rows(a) == total);
        idle(1);
        assertEquals("加载失败", footer(a));
        assertEquals("只有这么多了", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        idle(1);
        pullUp(a);
        idle(1);
        assertEquals("只有这么多了", ShadowToast.getTextOfLatestToast());
    }

    /** Drags the list's pull layout up past its footer, as a finger does at the bottom of the list. */
    private static void pullUp(Activity a) {
        pull(a.findViewById(R.id.ptl_refresh_list), -400);
    }

    private static String footer(Activity a) {
        ViewGroup layout = a.findViewById(R.id.ptl_refresh_list);
        return ((TextView) layout.getChildAt(2)).getText().toString();
    }

    /** Restarts the stand-in on a copy of its data whose trading closes at the given hour (24: never, 0: always). */
    private void backendClosingAt(int hour) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.addProperty("close_hour", hour);
        File copy = File.createTempFile("data", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        String old = System.getProperty("sglm.data");
        System.setProperty("sglm.data", copy.getPath());
        try {
            port = BackendServer.start(0);
        } finally {
            if (old == null) System.clearProperty("sglm.data");
            else System.setProperty("sglm.data", old);
        }
        System.setProperty("sglm.server", "http://127.0.0.1:" + port);
        System.setProperty("http.proxyPort", "" + port);
    }
}
