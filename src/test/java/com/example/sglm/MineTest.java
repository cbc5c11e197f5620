/*
 * Exercises the screens reached from MineActivity: addresses, footprints, collections, profile,
 * password, Alipay binding and settings, against the seeded backend. Each flow opens a fresh
 * MineActivity through fromMine, follows the child screen it started, then fills forms, picks rows
 * or answers dialogs. Results are handed back to the parent with back(), because screens started
 * under Robolectric do not return results by themselves. List screens show a first page of four
 * rows; pullUp scrolls to the last row before dragging so the load-more footer can engage. Some
 * tests drive lifecycles through ActivityController to check that server answers arriving after a
 * screen paused or was destroyed are handled.
 */
package com.example.sglm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sglm.common.CropImageViewActivity;
import com.example.sglm.mall.GoodsDetailsActivity;
import com.example.sglm.mine.AboutMeActivity;
import com.example.sglm.mine.MineActivity;
import com.example.sglm.mine.MyCollectionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.tormerix.User;

/** 我的: addresses, footprints, collections, profile, password, Alipay binding and settings (jobs.md J25-J31). */
public class MineTest extends AppTest {

    // ---- J25 addresses

    @Test
    public void addressesAreListedAddedEditedAndDeleted() {
        login();
        Activity list = fromMine(R.id.fl_my_address);
        ListView rows = list.findViewById(R.id.lv_address_list);
        // The seeded account has two addresses, and only the first is marked as default.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tv_address_item_default).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.tv_address_item_default).getVisibility());

        list.findViewById(R.id.bt_address_add_address).performClick();
        Activity form = follow(list);
        fill(form, "李四", "13912345678", "幸福路8号");
        // The area must be picked through the area screen; the form shows it as one joined name.
        pickArea(form);
        assertEquals("浙江省杭州市西湖区", text(form, R.id.tv_area_name));
        save(form, list);
        waitFor(() -> rows.getChildCount() == 3);
        // The new address is appended as the third row, with the area name joined to the detail.
        assertEquals("浙江省杭州市西湖区幸福路8号", text(rows.getChildAt(2), R.id.tv_address_item_address));

        // The modify icon opens the same form, filled with the saved values.
        rows.getChildAt(2).findViewById(R.id.iv_address_item_modify).performClick();
        form = follow(list);
        assertEquals("李四", text(form, R.id.et_receiver));
        type(form, R.id.et_area_info, "幸福路9号");
        save(form, list);
        waitFor(() -> "浙江省杭州市西湖区幸福路9号".equals(text(rows.getChildAt(2), R.id.tv_address_item_address)));

        // Deletes from the last row down so the remaining indexes stay valid. Each pass opens the
        // edit form and uses its header delete.
        for (int n = 2; n >= 0; n--) {
            rows.getChildAt(n).findViewById(R.id.iv_address_item_modify).performClick();
            Activity del = follow(list);
            del.findViewById(R.id.iv_header_delete).performClick();
            clickDialog("确认");
            waitFor(del::isFinishing);
            assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
            // Handing back the form's result is what makes the list reload.
            back(list, del);
            // n changes each pass, so it is copied into an effectively final local for the lambda.
            int left = n;
            waitFor(() -> rows.getChildCount() == left);
        }
        // The empty placeholder shows once no address is left.
        assertEquals(View.VISIBLE, list.findViewById(R.id.fl_address_nothing).getVisibility());
    }

    @Test
    public void addressFormChecksEachFieldInTurn() {
        login();
        Activity list = fromMine(R.id.fl_my_address);
        list.findViewById(R.id.bt_address_add_address).performClick();
        Activity form = follow(list);
        View save = form.findViewById(R.id.btn_add_address);
        // Each click checks the fields in order and stops at the first one missing. Its toast is
        // shown at once, so no wait is needed.
        save.performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        fill(form, "李四", "", "");
        save.performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Eleven digits are not enough; 12345678901 is still refused as a phone number.
        fill(form, "李四", "12345678901", "");
        save.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        fill(form, "李四", "13912345678", "");
        save.performClick();
        assertEquals("请选择所在区域", ShadowToast.getTextOfLatestToast());
        pickArea(form);
        save.performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        // No failed check closes the form.
        assertFalse(form.isFinishing());
    }

    // ---- J26 footprints

    @Test
    public void footprintsNewestFirstLoadMoreDeleteAndOpen() {
        login();
        Activity foot = fromMine(R.id.ll_my_footprint);
        ListView rows = foot.findViewById(R.id.plv_refresh_list);
        waitFor(() -> rows.getCount() == 4);
        // Newest first: goods 2 and then goods 4 head the list.
        assertEquals("2", goodsId(rows, 0));
        assertEquals("4", goodsId(rows, 1));
        pullUp(foot);
        // The second page adds one row, bringing the list to 5.
        waitFor(() -> rows.getCount() == 5);
        assertEquals("加载成功", ShadowToast.getTextOfLatestToast());
        pullUp(foot);
        until(() -> "只有这么多了".equals(ShadowToast.getTextOfLatestToast()));

        // Calls the long-click listener directly with a null view, which deletes row 0 after
        // confirmation.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        clickDialog("确认");
        waitFor(() -> rows.getCount() == 4);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Once goods 2 is gone, goods 4 moves up to the top.
        assertEquals("4", goodsId(rows, 0));

        rows.performItemClick(null, 2, 2);
        Activity goods = follow(foot);
        assertEquals(GoodsDetailsActivity.class, goods.getClass());
        // The subscript gains a "/" only once the goods details have loaded.
        waitFor(() -> text(goods, R.id.tv_goods_details_subscript).contains("/"));
        Activity again = fromMine(R.id.ll_my_footprint);
        ListView newest = again.findViewById(R.id.plv_refresh_list);
        waitFor(() -> newest.getCount() == 4);
        // Opening a goods records a new footprint, and goods 7 now leads the list.
        assertEquals("7", goodsId(newest, 0));
    }

    @Test
    public void aFailedLoadMoreStillFinishesThePullUp() throws Exception {
        login();
        Activity foot = fromMine(R.id.ll_my_footprint);
        ListView rows = foot.findViewById(R.id.plv_refresh_list);
        waitFor(() -> rows.getCount() == 4);
        Activity collect = fromMine(R.id.ll_my_collection);
        // The collection list view exists only after the first answer has arrived.
        waitFor(() -> collect.findViewById(R.id.plv_refresh_list) != null);
        unreachable(() -> {
            for (Activity screen : new Activity[] {foot, collect}) {
                // Resetting the toast before each screen makes each assertion see that screen's
                // own failure.
                ShadowToast.reset();
                pullUp(screen);
                assertEquals("加载失败", loadMoreResult(screen.findViewById(R.id.ptl_refresh_list)));
                assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
            }
        });
    }

    // ---- J27 collections

    @Test
    public void collectionsShowTheirCountLoadMoreAndAreRemoved() {
        login();
        Activity coll = fromMine(R.id.ll_my_collection);
        waitFor(() -> coll.findViewById(R.id.plv_refresh_list) != null);
        ListView rows = coll.findViewById(R.id.plv_refresh_list);
        TextView count = coll.findViewById(R.id.tv_my_collection_product);
        // The header count comes from the server total of 5, while only the first page of 4 rows
        // is shown.
        assertEquals("商品（5）", count.getText().toString());
        assertEquals(4, rows.getCount());
        pullUp(coll);
        waitFor(() -> rows.getCount() == 5);
        pullUp(coll);
        until(() -> "只有这么多了".equals(ShadowToast.getTextOfLatestToast()));

        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        clickDialog("确认");
        waitFor(() -> rows.getCount() == 4);
        // Each removal lowers the header count along with the rows.
        assertEquals("商品（4）", count.getText().toString());
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        clickDialog("确认");
        waitFor(() -> rows.getCount() == 3);
        assertEquals("商品（3）", count.getText().toString());

        coll.findViewById(R.id.tv_header_edit).performClick();
        idle(0);
        ListView edit = coll.findViewById(R.id.lv_fragment);
        Button cancel = coll.findViewById(R.id.bt_fragment_cancel);
        cancel.performClick();
        // Cancelling with nothing selected is refused at once.
        assertEquals("您还没有选择商品", ShadowToast.getTextOfLatestToast());
        // Shrinks the edit list to one row's height so that setSelection scrolls rows in and out
        // of the single child. Checking row 0, then row 2, then going back shows that a checked
        // box survives view recycling.
        edit.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, edit.getChildAt(0).getHeight()));
        edit.requestLayout();
        idle(0);
        edit.getChildAt(0).findViewById(R.id.cb_collect_goods_check).performClick();
        edit.setSelection(2);
        idle(0);
        edit.getChildAt(0).findViewById(R.id.cb_collect_goods_check).performClick();
        edit.setSelection(0);
        idle(0);
        assertTrue(((android.widget.CheckBox) edit.getChildAt(0).findViewById(R.id.cb_collect_goods_check)).isChecked());
        cancel.performClick();
        // The confirmation counts both checked goods.
        clickDialog("确认", "你确定要取消收藏这2种商品吗？");
        // Three rows less the two removed leaves one.
        waitFor(() -> edit.getCount() == 1);
        assertEquals("商品（1）", count.getText().toString());
        coll.findViewById(R.id.tv_header_complete).performClick();
        idle(0);
        Activity again = fromMine(R.id.ll_my_collection);
        waitFor(() -> again.findViewById(R.id.plv_refresh_list) != null);
        // A fresh collection screen gets the same count from the server.
        assertEquals("商品（1）", text(again, R.id.tv_my_collection_product));
    }

    @Test
    public void collectionAnswersArrivingAfterTheUserLeftCrashNothing() {
        login();
        ActivityController<MyCollectionActivity> gone = Robolectric.buildActivity(MyCollectionActivity.class).create().start().resume();
        // The screen is destroyed before its list arrives. Waiting for the collections to fill
        // shows the late answer is taken without a crash.
        gone.pause().stop().destroy(); // Back before the list comes
        waitFor(() -> !gone.get().collections.isEmpty());
        ActivityController<MyCollectionActivity> c = Robolectric.buildActivity(MyCollectionActivity.class).create().start().resume();
        // Stopping the screen saves its state before the list arrives; the list is then applied
        // while stopped, and the screen is restarted.
        c.pause().stop(); // the list comes after the screen's state was saved
        waitFor(() -> c.get().findViewById(R.id.plv_refresh_list) != null);
        c.restart().resume().visible();
        assertEquals("商品（5）", text(c.get(), R.id.tv_my_collection_product));
        ListView rows = c.get().findViewById(R.id.plv_refresh_list);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        // A single long-click removal, confirmed as the screen is left, drops the count from 5 to
        // 4 on the server.
        leaveOnConfirm(c);

        ActivityController<MyCollectionActivity> e = Robolectric.buildActivity(MyCollectionActivity.class).setup();
        waitFor(() -> "商品（4）".equals(text(e.get(), R.id.tv_my_collection_product)));
        e.get().findViewById(R.id.tv_header_edit).performClick();
        idle(0);
        ListView edit = e.get().findViewById(R.id.lv_fragment);
        // The edit list's rows are laid out only after the mode switch, hence the wait.
        waitFor(() -> edit.getChildCount() > 0);
        edit.getChildAt(0).findViewById(R.id.cb_collect_goods_check).performClick();
        e.get().findViewById(R.id.bt_fragment_cancel).performClick();
        leaveOnConfirm(e);
        Activity again = fromMine(R.id.ll_my_collection);
        // The removal confirmed as the edit screen was left still takes effect: 4 becomes 3.
        waitFor(() -> "商品（3）".equals(text(again, R.id.tv_my_collection_product)));
    }

    // ---- J28 profile

    @Test
    public void profileEditsAreSavedOnTheServerAndShown() {
        login();
        Activity data = fromMine(R.id.fl_my_head);
        // The nickname row opens a text editor; edit() saves the value and hands the result back.
        edit(data, R.id.fl_personal_data_nickname, "小张");
        data.findViewById(R.id.fl_personal_data_sex).performClick();
        Activity sex = follow(data);
        sex.findViewById(R.id.fl_edit_info_woman).performClick();
        waitFor(sex::isFinishing);
        back(data, sex);
        assertEquals("女", text(data, R.id.tv_personal_data_gander));
        assertEquals("小张", text(data, R.id.tv_personal_data_nickname));

        global().isLogin = false;
        // Clearing the login flag and the user makes the next login() fetch the profile again, so
        // the values shown must come from the server.
        global().user = new User();
        login();
        Activity fresh = fromMine(R.id.fl_my_head);
        assertEquals("小张", text(fresh, R.id.tv_personal_data_nickname));
        assertEquals("女", text(fresh, R.id.tv_personal_data_gander));
    }

    @Test
    public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        login();
        Activity data = fromMine(R.id.fl_my_head);
        data.findViewById(R.id.riv_personal_data_header).performClick();
        // The avatar's dialog offers a local picture, which starts an ACTION_PICK intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_head_choose_local_picture).performClick();
        Intent pick = shadowOf(data).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(data.getCacheDir(), "photo.png");
        // A 400 by 600 PNG in the cache serves as the picked gallery image.
        Bitmap bm = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the picked file to the profile screen, which then starts the crop screen.
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity crop = follow(data);
        assertEquals(CropImageViewActivity.class, crop.getClass());
        crop.findViewById(R.id.bt_crop_image_confirm).performClick();
        back(data, crop);
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) data.findViewById(R.id.riv_personal_data_header)).getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        // The crop keeps the 400 width and cuts the 600 height down to 360.
        assertEquals(360, shown.getHeight());
    }

    // ---- J29 password

    @Test
    public void passwordChangeChecksThenLogsInWithTheNewOneOnly() {
        login();
        Activity data = fromMine(R.id.fl_my_head);
        data.findViewById(R.id.fl_personal_data_modify_password).performClick();
        Activity pw = follow(data);
        View ok = pw.findViewById(R.id.bt_modify_password_ok);
        // Each case fills one more field than the one before, so each toast names the next check
        // in order; these checks answer at once.
        String[][] cases = {{"", "", "", "请输入旧密码"}, {"123456", "", "", "请输入新密码"},
                {"123456", "654321", "", "请输入确认密码"}, {"123456", "654321", "654320", "确认密码与新密码不一致"}};
        for (String[] c : cases) {
            passwords(pw, c[0], c[1], c[2]);
            ok.performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // A wrong old password passes the local checks but is refused by the server, and the
        // screen stays open.
        passwords(pw, "111111", "654321", "654321");
        ok.performClick();
        waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pw.isFinishing());
        passwords(pw, "123456", "654321", "654321");
        ok.performClick();
        waitFor(pw::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // Only the new password signs in; the old one is now refused.
        Activity login = open(LoginActivity.class);
        type(login, R.id.et_login_account, "13800000000");
        type(login, R.id.et_login_password, "123456");
        login.findViewById(R.id.bt_green).performClick();
        waitFor(() -> "登陆失败，请检查账号或者密码是否正确".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_login_password, "654321");
        login.findViewById(R.id.bt_green).performClick();
        waitFor(() -> "登陆成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- J30 Alipay

    @Test
    public void alipayBindingShowsBoundAndASecondOneIsRefused() {
        login();
        Activity data = fromMine(R.id.fl_my_head);
        data.findViewById(R.id.fl_personal_data_ali_pay).performClick();
        Activity bind = follow(data);
        View ok = bind.findViewById(R.id.btn_bind_ali_pay);
        // The fields are checked in order, name, ID card number and then account, each refused at
        // once while empty.
        ok.performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        alipay(bind, "张三", "", "");
        ok.performClick();
        assertEquals("请填身份证号码", ShadowToast.getTextOfLatestToast());
        alipay(bind, "张三", "530102199001011234", "");
        ok.performClick();
        assertEquals("请填写支付宝账号", ShadowToast.getTextOfLatestToast());
        alipay(bind, "张三", "530102199001011234", "zs@alipay.example");
        ok.performClick();
        waitFor(bind::isFinishing);
        assertEquals("支付宝绑定成功", ShadowToast.getTextOfLatestToast());
        back(data, bind);
        // The profile row shows the binding after the result is handed back.
        assertEquals("已绑定", text(data, R.id.tv_personal_data_ali_pay));

        data.findViewById(R.id.fl_personal_data_ali_pay).performClick();
        Activity again = follow(data);
        alipay(again, "张三", "530102199001011234", "zs@alipay.example");
        again.findViewById(R.id.btn_bind_ali_pay).performClick();
        // The server refuses a second binding, and the bind screen stays open.
        waitFor(() -> "您已经绑定过了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    // ---- J31 settings

    @Test
    public void settingsShowTheVersionClearTheCacheAndFindNoUpdate() throws Exception {
        login();
        // Writing 1536 bytes into the image loader's cache folder gives the cache a size to show
        // and a file to delete.
        File cached = new File(com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(global()), "img.cache");
        Files.write(cached.toPath(), new byte[1536]);
        Activity set = fromMine(R.id.fl_my_more_setting);
        assertTrue(text(set, R.id.tv_setting_cache).startsWith("清除缓存（"));

        set.findViewById(R.id.fl_setting_about_me).performClick();
        Activity about = follow(set);
        assertEquals(AboutMeActivity.class, about.getClass());
        assertEquals("For Android V1.0", text(about, R.id.tv_about_me_version));

        set.findViewById(R.id.fl_setting_clean_cache).performClick();
        clickDialog("确定");
        // Clearing happens at the dialog click; its toast and label are asserted with no wait.
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已清空", text(set, R.id.tv_setting_cache));
        // The file written above is removed by clearing the cache.
        assertFalse(cached.exists());

        set.findViewById(R.id.fl_setting_check_version_number).performClick();
        // The backend's version matches the app's, so no update is offered.
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewVersionIsOfferedAndDownloadedWithItsProgressNotification() throws Exception {
        // The backend now reports version 1.1, which differs from the app's V1.0 and leads to an
        // update offer.
        backendWith(data -> data.getAsJsonObject("version").addProperty("name", "1.1"));
        login();
        Activity set = fromMine(R.id.fl_my_more_setting);
        set.findViewById(R.id.fl_setting_check_version_number).performClick();
        // The update dialog appears only after the version check answers.
        waitFor(() -> dialogButton("立即更新") != null);
        clickDialog("立即更新", "检测到新版本1.1");
        NotificationManager nm = (NotificationManager) set.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // The download's progress notification uses id 1, and its text changes when the download
        // ends.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("下载完毕,点击安装！", shadowOf(n).getContentText());
        // The download does not start the installer by itself.
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    // ---- helpers

    private Activity fromMine(int id) {
        // A fresh MineActivity each time, so every flow starts from the same menu.
        Activity mine = open(MineActivity.class);
        mine.findViewById(id).performClick();
        return follow(mine);
    }

    private static String goodsId(ListView rows, int i) {
        // Reads the id from the adapter's item rather than from the row view.
        return ((org.tormerix.GoodsItem) rows.getAdapter().getItem(i)).getGoods_id();
    }

    /** Hands the child's result back to the parent that started it. */
    private static void back(Activity parent, Activity child) {
        // The child's own intent serves as the request, so the parent can match the result to what
        // it started.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void fill(Activity form, String name, String phone, String detail) {
        type(form, R.id.et_receiver, name);
        type(form, R.id.et_phone, phone);
        // Typing an empty string clears a field, which lets tests blank fields again.
        type(form, R.id.et_area_info, detail);
    }

    /** 浙江省, 杭州市, 西湖区 in the area picker the form opens. */
    private static void pickArea(Activity form) {
        form.findViewById(R.id.rl_btn_choose_address).performClick();
        Activity area = follow(form);
        ListView list = area.findViewById(R.id.plv_refresh_list);
        // Each click goes one level down: position 1 for the province, then 0 for the city and 0
        // for the district. The third click finishes the picker.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        assertTrue(area.isFinishing());
        back(form, area);
    }

    private static void save(Activity form, Activity list) {
        form.findViewById(R.id.btn_add_address).performClick();
        // The form finishes only after the server accepts the address.
        waitFor(form::isFinishing);
        back(list, form);
    }

    private static void edit(Activity data, int row, String value) {
        data.findViewById(row).performClick();
        Activity edit = follow(data);
        type(edit, R.id.et_edit_info_nick, value);
        edit.findViewById(R.id.tv_header_confirm).performClick();
        // The edit screen closes only after the server has saved the value.
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        back(data, edit);
    }

    private static void passwords(Activity pw, String old, String pass, String again) {
        type(pw, R.id.et_modify_old_password, old);
        type(pw, R.id.et_modify_new_password, pass);
        // All three fields are typed each time, so fields from an earlier case are overwritten.
        type(pw, R.id.et_modify_confirm_password, again);
    }

    private static void alipay(Activity bind, String name, String card, String account) {
        type(bind, R.id.et_bind_ali_pay_name, name);
        type(bind, R.id.et_bind_ali_pay_id_card, card);
        // All three fields are typed each time, so the values of an earlier attempt never carry
        // over.
        type(bind, R.id.et_bind_ali_pay_account, account);
    }

    /** Drags the list's pull layout up past its footer and lets go. */
    private static void pullUp(Activity a) {
        ListView list = a.findViewById(R.id.plv_refresh_list);
        // Scrolling to the last row and idling first puts the list at its bottom, where an upward
        // drag of -600 loads more instead of scrolling.
        list.setSelection(list.getCount() - 1);
        idle(1000);
        pull(a.findViewById(R.id.ptl_refresh_list), -600);
    }

    /** Confirms the dialog, leaves the screen before the answer and waits for it. */
    private static void leaveOnConfirm(ActivityController<?> screen) {
        ShadowToast.reset();
        dialogButton("确认").performClick();
        // The screen is destroyed right after the click, so the server's answer reaches a
        // destroyed screen. The wait checks that the toast still appears.
        screen.pause().stop().destroy();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
