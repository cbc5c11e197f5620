/*
 * Drives the cart, order-submit, address-pick, cash-desk and order-list screens under Robolectric,
 * asserting on the widgets, toasts and started activities each step leaves behind. Most tests log
 * in, then reach the cart through cart(), which opens tab 3 and waits until the two rows already
 * in the cart are laid out. checkout() builds on that: it settles, picks the second address,
 * submits and returns whatever activity the submit screen started. Row assertions read laid-out
 * list children, so a row must be laid out before it is read.
 */
package com.example.sglm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sglm.car.CheckStandActivity;
import com.example.sglm.car.OrdersSubmitActivity;
import com.example.sglm.car.ShoppingCarActivity;
import com.example.sglm.mine.AddressActivity;
import com.example.sglm.mine.OrdersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cart, checkout and pay (J13-J15). */
public class CartTest extends AppTest {

    @Test
    public void cartRowsStartSelectedAndPlusMinusChangeTheStandIn() {
        login();
        Activity car = cart();
        ListView list = car.findViewById(R.id.lv_shopping_car);
        // Row 0 is the first laid-out child, which is the first row only while the list is
        // scrolled to its top.
        assertEquals("辣木叶茶", rowText(list, 0, R.id.tv_pay_car_item_name));
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_pay_car_item_check)).isChecked());
        // Both rows start selected, so the total covers the whole cart.
        assertEquals("194.0", text(car, R.id.tv_shopping_car_total));

        list.getChildAt(0).findViewById(R.id.bt_pay_car_item_add).performClick();
        // One tap on the plus raises the total from 194.0 to 262.0, so the first row's unit price
        // is 262.0 - 194.0 = 68.0.
        waitFor(() -> "262.0".equals(text(car, R.id.tv_shopping_car_total)));
        // Entering and leaving edit mode reloads the rows, so the list is looked up again and its
        // two rows are awaited before they are read.
        car.findViewById(R.id.tv_header_edit).performClick();
        idle(3000);
        car.findViewById(R.id.tv_header_complete).performClick();
        idle(3000);
        ListView served = car.findViewById(R.id.lv_shopping_car);
        waitFor(() -> served.getChildCount() == 2);
        // After one plus the first row's quantity reads 3, so it held 2 before.
        assertEquals("3", rowText(served, 0, R.id.tv_pay_car_item_sum));
        served.getChildAt(0).findViewById(R.id.bt_pay_car_item_subtract).performClick();
        // One minus takes the same 68.0 off again: 262.0 - 68.0 = 194.0.
        waitFor(() -> "194.0".equals(text(car, R.id.tv_shopping_car_total)));

        // Tapping the total checkbox while every row is selected clears all selections, leaving a
        // total of 0.0.
        car.findViewById(R.id.cb_shopping_car_total).performClick();
        assertEquals("0.0", text(car, R.id.tv_shopping_car_total));
        while (shadowOf(car).getNextStartedActivity() != null) ;
        car.findViewById(R.id.bt_shopping_car_settlement).performClick();
        // With nothing selected, settlement must start no screen.
        assertNull(shadowOf(car).getNextStartedActivity());
    }

    @Test
    public void editSelectAllDeletesTheRowsAndAnEmptyCartShowsTheEmptyState() {
        login();
        Activity car = cart();
        car.findViewById(R.id.tv_header_edit).performClick();
        idle(3000);
        ListView list = car.findViewById(R.id.lv_shopping_car);
        waitFor(() -> list.getChildCount() == 2);
        // Check-all in edit mode selects both rows, so the delete removes the whole cart.
        car.findViewById(R.id.cb_shopping_car_check_all).performClick();
        car.findViewById(R.id.bt_shopping_car_delete).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, car.findViewById(R.id.fl_shopping_car_nothing).getVisibility());

        // Opening the cart tab again must also show the empty state, so the deletion holds for a
        // fresh load and not just for the old adapter.
        Activity again = tab(3);
        waitFor(() -> again.findViewById(R.id.fl_shopping_car_nothing).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.fl_shopping_car_content).getVisibility());
    }

    @Test
    public void checkoutWithAnotherAddressMakesTheOrderAndEmptiesTheCart() {
        login();
        Activity stand = checkout();
        assertEquals(CheckStandActivity.class, stand.getClass());
        // The cash desk shows the same 194.0 that both selected rows totalled in the cart.
        assertEquals("194.0元", text(stand, R.id.tv_check_stand_money));
        Activity car = tab(3);
        // A submitted order removes its rows from the cart, so the reloaded tab shows the empty
        // state.
        waitFor(() -> car.findViewById(R.id.fl_shopping_car_nothing).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withNoAddressTheDialogLeadsToPickingOne() {
        // This account has no saved address, which is what makes the add-address dialog appear.
        login("13700000001", "123456");
        Activity details = ShoppingTest.details("籽茶");
        details.findViewById(R.id.tv_goods_details_pay).performClick();
        Activity submit = follow(details);
        // Buying from the details page submits a single item, unlike the 3-item cart.
        assertEquals("共1件", text(submit, R.id.tv_orders_submit_amount));
        waitFor(() -> dialogButton("去添加") != null);
        clickDialog("去添加");
        Activity address = follow(submit);
        // The dialog's button opens the address list in pick mode, as the header title shows, and
        // it is empty for this account.
        assertEquals(AddressActivity.class, address.getClass());
        assertEquals("选择收货地址", text(address, R.id.tv_header_title));
        waitFor(() -> address.findViewById(R.id.fl_address_nothing).getVisibility() == View.VISIBLE);
    }

    @Test
    public void payingAnswersUnpaidAndTheOrderStaysWaiting() {
        login();
        Activity stand = checkout();
        stand.findViewById(R.id.fl_check_stand_alipay).performClick();
        // Paying reports failure with a toast and leaves the cash desk open rather than finishing
        // it.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stand.isFinishing());
        stand.findViewById(R.id.tv_header_complete).performClick();
        Activity orders = follow(stand);
        assertEquals(OrdersActivity.class, orders.getClass());
        ListView list = orders.findViewById(R.id.lv_orders);
        waitFor(() -> list.getCount() > 0);
        // getView(0, null, list) builds a fresh row view from the adapter, so the first order can
        // be read even if the list has not laid it out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("等待支付", ((TextView) row.findViewById(R.id.tv_order_item_pay_state)).getText().toString());
        // The order stays waiting for payment and holds the cart's 3 items.
        assertEquals("一个包裹（共3件）", ((TextView) row.findViewById(R.id.tv_order_item_name)).getText().toString());
    }

    @Test
    public void leavingTheCartAndComingBackBeforeItsRowsArriveShowsThem() {
        login();
        // The controller is built by hand so that the lifecycle can be driven step by step.
        ActivityController<ShoppingCarActivity> c = Robolectric.buildActivity(ShoppingCarActivity.class).create().start().resume();
        // Pausing and resuming before the first load answers starts a second pass while the first
        // is still pending.
        c.pause().resume();
        // Waits until no shown dialog is still showing, meaning every loading dialog was
        // dismissed.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Two rows mean the rows from the resumed load reached the list.
        assertEquals(2, ((ListView) c.get().findViewById(R.id.lv_shopping_car)).getCount());
    }

    /** The cart tab with the seeded rows loaded. */
    private static Activity cart() {
        Activity car = tab(3);
        waitFor(() -> ((ListView) car.findViewById(R.id.lv_shopping_car)).getChildCount() == 2);
        return car;
    }

    /** 结算 on the seeded cart, another address picked, 提交: the cash desk it opens. */
    private static Activity checkout() {
        Activity car = cart();
        car.findViewById(R.id.bt_shopping_car_settlement).performClick();
        Activity submit = follow(car);
        assertEquals(OrdersSubmitActivity.class, submit.getClass());
        // The submit screen fills in the default address asynchronously, and its name marks that
        // load as done.
        waitFor(() -> "张三".equals(text(submit, R.id.tv_orders_submit_name)));
        // 3 items is the summed quantity of the cart's two rows.
        assertEquals("共3件", text(submit, R.id.tv_orders_submit_amount));

        submit.findViewById(R.id.ll_orders_submit_address).performClick();
        // peek leaves the intent queued so follow can still take it, and keeps it to route the
        // pick's result back.
        Intent pick = shadowOf(submit).peekNextStartedActivity();
        Activity address = follow(submit);
        ListView list = address.findViewById(R.id.lv_address_list);
        waitFor(() -> list.getChildCount() == 2);
        // Tapping the second address picks it and finishes the address screen.
        list.getChildAt(1).performClick();
        assertTrue(address.isFinishing());
        // Robolectric does not return results by itself, so the address screen's result code and
        // intent are handed to the submit screen here.
        shadowOf(submit).receiveResult(pick, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertEquals("广东省广州市天河区体育西路2号", text(submit, R.id.tv_orders_submit_address));

        submit.findViewById(R.id.bt_orders_submit_next).performClick();
        waitFor(() -> "订单提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(submit.isFinishing());
        // A successful submit finishes the submit screen and starts the cash desk, which follow
        // returns.
        return follow(submit);
    }

    private static String rowText(ListView list, int row, int id) {
        // getChildAt counts from the first visible row, so the row must be on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
