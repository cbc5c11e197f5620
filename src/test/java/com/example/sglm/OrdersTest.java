/*
 * Drives the order screens through Robolectric: the order list reached from the mine tab, its
 * state tabs, an order's details, and what the footer buttons open or change (cancel, delete,
 * confirm receipt, pay, refund with photo evidence, return shipping, logistics). Each test logs
 * in, reaches the list through openOrders, then clicks views by id and checks texts, toasts and
 * started activities. Orders are named by the last three digits of the id shown in their row. Rows
 * are read by building each adapter view afresh. A tab switch counts as done only once the
 * ListView instance itself has been replaced.
 */
package com.example.sglm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.sglm.car.ApplyRefundActivity;
import com.example.sglm.car.CheckStandActivity;
import com.example.sglm.common.WebViewActivity;
import com.example.sglm.mall.GoodsDetailsActivity;
import com.example.sglm.mine.OrderDetailsActivity;
import com.example.sglm.mine.OrdersActivity;
import com.example.sglm.mine.ReturnDetailsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The order jobs J17-J24: 我的 → 我的订单, the order details and the screens they open. */
public class OrdersTest extends AppTest {

    @Test
    public void eachTabListsTheOrdersOfItsStateAndARowOpensTheDetails() {
        login();
        OrdersActivity orders = openOrders();
        List<String> all = Arrays.asList("101", "102", "103", "104", "105", "106", "107", "108", "109", "110");
        orders.findViewById(R.id.tv_mine_orders_all).performClick(); // the tab already shown keeps its list
        // tab() cannot be used for a click on the tab already shown, because its check that the
        // ListView was replaced would never pass; the condition here holds at once.
        waitFor(() -> true);
        assertEquals(all, ids(orders));
        // The labels pair with ids 101..110 in order. So 105 and 106 are both finished, 107 and
        // 108 are returning, 109 is refunding and 110 is refunded.
        assertEquals(Arrays.asList("等待支付", "等待确认", "等待发货", "确认收货", "已完成", "已完成", "退货中", "退货中", "退款中", "已退款"),
                rows(orders, R.id.tv_order_item_pay_state));
        assertEquals("¥156.0", rows(orders, R.id.tv_order_item_price).get(0));
        assertEquals("一个包裹（共2件）", rows(orders, R.id.tv_order_item_name).get(0));
        // Each state tab keeps a subset of the all list. 105 and 106 fall under none of the four
        // tabs and appear only under all, while send takes both 102 and 103.
        tab(orders, R.id.tv_mine_orders_payment);
        assertEquals(Arrays.asList("101"), ids(orders));
        tab(orders, R.id.tv_mine_orders_send);
        assertEquals(Arrays.asList("102", "103"), ids(orders));
        tab(orders, R.id.tv_mine_orders_receive);
        assertEquals(Arrays.asList("104"), ids(orders));
        tab(orders, R.id.tv_mine_orders_refund);
        assertEquals(Arrays.asList("107", "108", "109", "110"), ids(orders));
        // The empty placeholder must stay hidden while the tab has rows; test three checks the
        // opposite case.
        assertEquals(View.GONE, orders.findViewById(R.id.ll_mine_orders_default).getVisibility());
        tab(orders, R.id.tv_mine_orders_all);
        assertEquals(all, ids(orders));
        OrderDetailsActivity details = details(orders, "109");
        // The full order number is shown here, while ids() only compares its last three digits.
        assertEquals("订单号:2024000000109", text(details, R.id.tv_orders_details_id));
        assertEquals("退款中", text(details, R.id.tv_orders_details_state));
    }

    @Test
    public void detailsShowTheOrderItsGoodsAndTheButtonsOfItsState() {
        login();
        OrderDetailsActivity details = details(openOrders(), "101");
        assertEquals("等待支付", text(details, R.id.tv_orders_details_state));
        assertEquals("张三", text(details, R.id.tv_orders_details_consignee));
        assertEquals("云南省昆明市五华区健康路1号", text(details, R.id.tv_orders_details_address));
        // The mobile is shown with its middle four digits masked.
        assertEquals("138****0000", text(details, R.id.tv_orders_details_mobile));
        assertEquals("¥156.0", text(details, R.id.tv_orders_details_total_money));
        // The order time is checked by shape only, the label then yyyy-MM-dd HH:mm:ss, not by
        // value.
        assertTrue(text(details, R.id.tv_orders_details_date).matches("下单时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        ListView goods = details.findViewById(R.id.lv_order_details);
        // The third goods row is built straight from the adapter at position 2, the same position
        // clicked below, so both count any header rows the same way.
        View row = goods.getAdapter().getView(2, null, goods);
        assertEquals("辣木籽茶", text(row, R.id.tv_order_details_item_name));
        assertEquals("88.0", text(row, R.id.tv_order_details_item_price));
        assertEquals("x1", text(row, R.id.tv_order_details_item_count));
        // An unpaid order shows only two footer buttons; btn1 cancels and btn2 pays, as the later
        // tests use them.
        assertEquals(Arrays.asList("取消订单", "去支付"), buttons(details));
        shadowOf(goods).performItemClick(2);
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Both extras are strings, and the product index 2 matches the image path.
        assertEquals("2", next.getStringExtra("productIdx"));
        assertEquals("/Uploads/goods/2.jpg", next.getStringExtra("iconUrl"));
    }

    @Test
    public void cancellingTheUnpaidOrderAndDeletingAFinishedOneTakeThemOffTheLists() {
        login();
        OrdersActivity orders = openOrders();
        OrderDetailsActivity unpaid = details(orders, "101");
        unpaid.findViewById(R.id.tv_order_details_btn1).performClick();
        // Answering no to the dialog must leave the details open; only the yes below finishes it.
        clickDialog("否", "确定要取消此订单？");
        assertFalse(unpaid.isFinishing());
        unpaid.findViewById(R.id.tv_order_details_btn1).performClick();
        clickDialog("是", "确定要取消此订单？");
        waitFor(unpaid::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // After the cancel, the payment tab is empty, so tab() ends through its placeholder branch
        // rather than on a row count.
        tab(orders, R.id.tv_mine_orders_payment);
        assertEquals(0, list(orders).getCount());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.ll_mine_orders_default).getVisibility());

        tab(orders, R.id.tv_mine_orders_all);
        OrderDetailsActivity finished = details(orders, "106");
        // The delete label is waited for rather than read at once, so the footer of a finished
        // order is only checked once it is filled in.
        waitFor(() -> buttons(finished).contains("删除订单"));
        finished.findViewById(R.id.tv_order_details_btn1).performClick();
        clickDialog("是", "确定要删除此订单？");
        waitFor(finished::isFinishing);
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
        // The test switches away and back because clicking all while it is shown keeps the old
        // list, so 106's removal would not show.
        tab(orders, R.id.tv_mine_orders_receive);
        tab(orders, R.id.tv_mine_orders_all);
        // 101 (cancelled) and 106 (deleted) are gone and the other eight keep their order.
        assertEquals(Arrays.asList("102", "103", "104", "105", "107", "108", "109", "110"), ids(orders));
    }

    @Test
    public void confirmingReceiptFromTheRowFinishesTheOrderAndAStaleDetailsButtonFails() {
        login();
        OrdersActivity orders = openOrders();
        // The receive tab holds only 104, so child 0 below is that order's row.
        tab(orders, R.id.tv_mine_orders_receive);
        OrderDetailsActivity details = details(orders, "104");
        assertEquals(Arrays.asList("查看物流", "确认收货"), buttons(details));
        ListView list = list(orders);
        // The state label inside the row acts as the confirm-receipt control, without going
        // through the details.
        list.getChildAt(0).findViewById(R.id.tv_order_item_pay_state).performClick();
        // Both the toast and the emptied list are awaited, so the placeholder check below runs
        // after the list has refreshed.
        waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 0);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.ll_mine_orders_default).getVisibility());

        // These details were opened before the confirm and still offer it. Pressing it again must
        // fail and leave the button in place.
        details.findViewById(R.id.tv_order_details_btn2).performClick();
        waitFor(() -> "确认收货失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(buttons(details).contains("确认收货"));
        tab(orders, R.id.tv_mine_orders_all);
        // Back in the all tab, 104's row is looked up by id, since its position is not fixed.
        assertEquals("已完成", rows(orders, R.id.tv_order_item_pay_state).get(ids(orders).indexOf("104")));
    }

    @Test
    public void payingAnUnpaidOrderOpensTheCheckStandWithItsAmountAndAlipayAnswersUnpaid() {
        login();
        OrderDetailsActivity details = details(openOrders(), "101");
        // btn2 is the pay button of an unpaid order, and the details close as the check stand
        // opens.
        details.findViewById(R.id.tv_order_details_btn2).performClick();
        waitFor(details::isFinishing);
        CheckStandActivity stand = (CheckStandActivity) follow(details);
        // The list's ¥156.0 comes back here with two decimals and a 元 suffix.
        assertEquals("156.00元", text(stand, R.id.tv_check_stand_money));
        stand.findViewById(R.id.fl_check_stand_alipay).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed payment leaves the check stand open so the buyer can try again.
        assertFalse(stand.isFinishing());
    }

    @Test
    public void aRefundWithAGalleryAndACameraPhotoGoesUpAndTheOrderShowsItsRefundState() throws Exception {
        login();
        OrdersActivity orders = openOrders();
        OrderDetailsActivity details = details(orders, "105");
        // A finished order 105 shows three buttons; btn2 is the refund one clicked next.
        waitFor(() -> buttons(details).equals(Arrays.asList("查看物流", "删除订单", "退款退货")));
        details.findViewById(R.id.tv_order_details_btn2).performClick();
        ApplyRefundActivity refund = (ApplyRefundActivity) follow(details);
        ((TextView) refund.findViewById(R.id.et_apply_refund_describe)).setText("包装破损，漏了");

        refund.findViewById(R.id.iv_apply_refund_picture1).performClick();
        // The first picture slot offers a dialog titled 凭证上传 with gallery and camera choices.
        clickDialog("从相册选择", "凭证上传");
        Intent pick = shadowOf(refund).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery result carries the file URI of a generated JPEG as its data.
        shadowOf(refund).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("gallery.jpg"))));
        // Adding a photo reveals the next slot; test seven checks that a cancelled pick does not.
        assertEquals(View.VISIBLE, refund.findViewById(R.id.iv_apply_refund_picture2).getVisibility());

        refund.findViewById(R.id.iv_apply_refund_picture2).performClick();
        clickDialog("拍照", "凭证上传");
        Intent camera = shadowOf(refund).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data, so the photo must already sit at the EXTRA_OUTPUT URI
        // the intent gave; the JPEG bytes are written there first.
        try (OutputStream out = refund.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(java.nio.file.Files.readAllBytes(image("camera.jpg").toPath()));
        }
        shadowOf(refund).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, refund.findViewById(R.id.iv_apply_refund_picture3).getVisibility());

        refund.findViewById(R.id.bt_apply_refund).performClick();
        clickDialog("是", "确定提交申请？");
        waitFor(refund::isFinishing);
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
        // The details are reopened from the list, which still holds 105, to see the state after
        // the refund.
        OrderDetailsActivity after = details(orders, "105");
        assertEquals("退货中", text(after, R.id.tv_orders_details_state));
        waitFor(() -> "等待商家确认申请".equals(text(after, R.id.tv_order_details_foot_return_status)));
        // A returning order offers delete and a way to enter the return tracking number.
        assertEquals(Arrays.asList("删除订单", "填写单号"), buttons(after));
    }

    @Test
    public void aRefundAsksForTheExplanationThenForAPhoto() {
        login();
        OrderDetailsActivity details = details(openOrders(), "105");
        details.findViewById(R.id.tv_order_details_btn2).performClick();
        ApplyRefundActivity refund = (ApplyRefundActivity) follow(details);
        // Submitting with an empty description stops at the explanation check before any photo
        // check.
        refund.findViewById(R.id.bt_apply_refund).performClick();
        clickDialog("是", "确定提交申请？");
        assertEquals("请填写退货说明", ShadowToast.getTextOfLatestToast());

        ((TextView) refund.findViewById(R.id.et_apply_refund_describe)).setText("包装破损");
        refund.findViewById(R.id.iv_apply_refund_picture1).performClick();
        clickDialog("从相册选择", "凭证上传");
        // A cancelled gallery pick adds no photo, so the second slot stays hidden and submit then
        // asks for a voucher.
        shadowOf(refund).receiveResult(shadowOf(refund).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, refund.findViewById(R.id.iv_apply_refund_picture2).getVisibility());
        refund.findViewById(R.id.bt_apply_refund).performClick();
        clickDialog("是", "确定提交申请？");
        assertEquals("请添加凭证", ShadowToast.getTextOfLatestToast());
        assertFalse(refund.isFinishing());
    }

    @Test
    public void theReturnShippingGoesUpThroughReturnDetailsAndTheFooterFollows() {
        login();
        OrdersActivity orders = openOrders();
        OrderDetailsActivity details = details(orders, "107");
        // Order 107 waits for the buyer to ship the goods back, shown in the footer status.
        waitFor(() -> "等待买家退货".equals(text(details, R.id.tv_order_details_foot_return_status)));
        assertEquals(Arrays.asList("删除订单", "填写单号"), buttons(details));
        details.findViewById(R.id.tv_order_details_btn2).performClick();
        ReturnDetailsActivity ret = (ReturnDetailsActivity) follow(details);
        Spinner express = ret.findViewById(R.id.sp_return_details_express);
        // Both the five-entry courier spinner and the state are awaited before any click.
        waitFor(() -> express.getCount() == 5 && "等待买家退货".equals(text(ret, R.id.tv_return_details_state)));

        ret.findViewById(R.id.bt_green).performClick();
        waitFor(() -> "请填写快递信息".equals(ShadowToast.getTextOfLatestToast()));
        // Entry 1 is the courier whose name shows with the number in the message checked below.
        express.setSelection(1);
        ((TextView) ret.findViewById(R.id.et_return_details_number)).setText("YT2024001");
        ret.findViewById(R.id.bt_green).performClick();
        waitFor(() -> "等待商家确认退货快递".equals(text(ret, R.id.tv_return_details_state)));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text(ret, R.id.tv_return_details_message).contains("圆通速递 YT2024001"));

        OrderDetailsActivity after = details(orders, "107");
        waitFor(() -> "等待商家确认退货快递".equals(text(after, R.id.tv_order_details_foot_return_status)));
        // Once the return shipping is in, delete is no longer offered and only the number entry
        // remains.
        assertEquals(Arrays.asList("填写单号"), buttons(after));
    }

    @Test
    public void logisticsOpensTheTrackingPageOfTheOrdersExpress() {
        login();
        OrdersActivity orders = openOrders();
        OrderDetailsActivity details = details(orders, "105");
        // btn0 is the logistics button.
        details.findViewById(R.id.tv_order_details_btn0).performClick();
        WebViewActivity web = (WebViewActivity) follow(details);
        assertEquals("物流查看", text(web, R.id.tv_header_title));
        WebView page = web.findViewById(R.id.wv_web_view);
        // The URL takes the order's courier name as type and its tracking number as postid.
        assertEquals("http://m.kuaidi100.com/index_all.html?type=顺丰速运&postid=SF1000000105", shadowOf(page).getLastLoadedUrl());

        OrderDetailsActivity refunding = details(orders, "109");
        refunding.findViewById(R.id.tv_order_details_btn0).performClick();
        WebView other = follow(refunding).findViewById(R.id.wv_web_view);
        // For refunding order 109 the page opens with no query at all.
        assertEquals("http://m.kuaidi100.com/index_all.html", shadowOf(other).getLastLoadedUrl());
    }

    // 我的 tab → 我的订单
    private OrdersActivity openOrders() {
        TabActivity main = open(MainActivity.class);
        // Index 4 is the mine tab of the TabHost.
        main.getTabHost().setCurrentTab(4);
        // The tab content is a separate activity, reached through the LocalActivityManager.
        Activity mine = main.getLocalActivityManager().getCurrentActivity();
        mine.findViewById(R.id.ll_my_orders).performClick();
        OrdersActivity orders = (OrdersActivity) follow(mine);
        // Callers can read rows at once, since the all list has loaded.
        waitFor(() -> list(orders).getCount() > 0);
        return orders;
    }

    private static ListView list(OrdersActivity orders) {
        return orders.findViewById(R.id.lv_orders);
    }

    /** Taps a tab title and waits for its new list to load. */
    private static void tab(OrdersActivity orders, int title) {
        // The current ListView is kept so the wait below can tell when a new one has replaced it.
        ListView old = list(orders);
        orders.findViewById(title).performClick();
        // A replaced list counts as loaded when it has rows or the placeholder is shown. So an
        // empty tab does not hang the wait.
        waitFor(() -> list(orders) != old && (list(orders).getCount() > 0
                || orders.findViewById(R.id.ll_mine_orders_default).getVisibility() == View.VISIBLE));
    }

    private static List<String> rows(OrdersActivity orders, int id) {
        ListView list = list(orders);
        List<String> out = new ArrayList<>();
        // Each row view is built new from the adapter, so rows off screen are read too.
        for (int i = 0; i < list.getCount(); i++) out.add(text(list.getAdapter().getView(i, null, list), id));
        return out;
    }

    // the row ids' last three digits (订单ID:2024000000101 → 101)
    private static List<String> ids(OrdersActivity orders) {
        List<String> out = new ArrayList<>();
        // The substring throws on a text shorter than three characters.
        for (String s : rows(orders, R.id.tv_order_item_id)) out.add(s.substring(s.length() - 3));
        return out;
    }

    /** Opens the details of the listed order ending in these digits, as a tap on its row does. */
    private static OrderDetailsActivity details(OrdersActivity orders, String id) {
        // indexOf takes the first match, and the assertion names the id when no row has it.
        int i = ids(orders).indexOf(id);
        assertTrue("no row " + id, i >= 0);
        shadowOf(list(orders)).performItemClick(i);
        OrderDetailsActivity d = (OrderDetailsActivity) follow(orders);
        ListView dl = d.findViewById(R.id.lv_order_details);
        // Header views appearing in the goods list is taken as the sign that the details have
        // loaded.
        waitFor(() -> dl.getHeaderViewsCount() > 0);
        return d;
    }

    // the labels of the footer buttons shown, left to right
    private static List<String> buttons(Activity details) {
        List<String> out = new ArrayList<>();
        // Only shown buttons are listed, since isShown also needs every ancestor visible.
        for (int id : new int[]{R.id.tv_order_details_btn0, R.id.tv_order_details_btn1, R.id.tv_order_details_btn2}) {
            TextView b = details.findViewById(id);
            if (b.isShown()) out.add(b.getText().toString());
        }
        return out;
    }

    // a small JPEG such as a gallery or the camera hands back
    private static File image(String name) throws Exception {
        // A 40x30 bitmap of one colour, written as a JPEG at quality 90 into the cache dir; a
        // reused name overwrites the file.
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff3366cc);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
