/*
 * Checks push messages, the location map, the chat screen and the payment-password keyboard,
 * reading their effects from shared preferences, posted notifications, sent broadcasts and map
 * overlays. The push tests deliver text through JPushInterface.deliverMessage and call idle(0)
 * before asserting. The location test passes a fix through the sglm.location system property and
 * clears it in a finally block. The keyboard test types digits by pressing buttons looked up in
 * KEYS.
 */
package com.example.sglm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.example.sglm.chat.ChatActivity;
import com.example.sglm.common.KeyboardPasswordActivity;
import com.example.sglm.common.LocationActivity;
import com.example.sglm.common.MessageActivity;
import com.hyphenate.easeui.ui.EaseChatFragment;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.util.Utils;

/** Push, location, chat and the payment keyboard through their stand-ins (J59-J62). */
public class DeviceTest extends AppTest {

    @Test
    public void aPushMessageMarksHomeAndNotifiesOpeningTheMessages() {
        login();
        TabActivity main = open(MainActivity.class);
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        idle(0);
        SharedPreferences push = global().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        // After login, the main screen registers the phone number as the push alias and the tag
        // set {"1"}.
        assertEquals("13800000000", push.getString("alias", null));
        assertEquals(Collections.singleton("1"), push.getStringSet("tags", null));

        View mark = home.findViewById(R.id.iv_message_pointer);
        // The mark starts hidden before any message arrives.
        assertEquals(View.GONE, mark.getVisibility());
        JPushInterface.deliverMessage(global(), "您的订单2024000000104已发货");
        idle(0);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // A delivered message shows the mark and stores the new_message flag.
        assertTrue(Utils.readBooleanData(global(), "new_message"));
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("健康空间", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您的订单2024000000104已发货", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's pending intent opens the message list when tapped.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), tap.getComponent().getClassName());
        Activity messages = open(MessageActivity.class, tap);
        AbsListView lv = messages.findViewById(R.id.plv_refresh_list);
        waitFor(() -> lv.getCount() == 10);
        // Loading the messages hides the mark on the home screen that is still open.
        assertEquals(View.GONE, mark.getVisibility());
        messages.findViewById(R.id.iv_header_back).performClick();
        // Back from a message list opened by a notification starts the main screen rather than
        // just finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyNewPushMessageGetsItsNotificationAndARepeatNone() {
        JPushInterface.deliverMessage(global(), "第一条");
        JPushInterface.deliverMessage(global(), "第二条");
        idle(0);
        // Two distinct messages give two notifications.
        assertEquals(2, notifications().size());

        Intent last = null;
        for (Intent i : shadowOf(global()).getBroadcastIntents())
            if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(i.getAction())) last = i;
        global().sendBroadcast(last);
        // Re-sending that same broadcast and delivering an empty message must post no further
        // notification.
        JPushInterface.deliverMessage(global(), "");
        idle(0);
        assertEquals(2, notifications().size());
    }

    @Test
    public void locationShowsTheFixAsAMarkerAndMainStoresIt() {
        // The fix is given as latitude, longitude and address, separated by commas.
        System.setProperty("sglm.location", "25.04,102.71,云南省昆明市五华区健康路1号");
        try {
            Activity location = open(LocationActivity.class);
            idle(0);
            assertEquals("位置信息", ((TextView) location.findViewById(R.id.tv_header_title)).getText().toString());
            BaiduMap map = ((MapView) location.findViewById(R.id.mv_baidu_map)).getMap();
            assertEquals(1, map.overlays.size());
            MarkerOptions marker = (MarkerOptions) map.overlays.get(0);
            assertEquals(25.04, marker.position.latitude, 1e-9);
            assertEquals(102.71, marker.position.longitude, 1e-9);
            // The map is centred on the marker at zoom 17.
            assertEquals(marker.position, map.target);
            assertEquals(17f, map.zoom, 0);

            open(MainActivity.class);
            idle(0);
            // Opening the main screen stores the fix in the application object.
            assertTrue(global().haveLocate);
            assertEquals(25.04, global().locationData.getLatitude(), 1e-9);
            assertEquals("云南省昆明市五华区健康路1号", global().locationData.getAddrStr());
        } finally {
            // Clearing the property keeps the fix out of later tests and out of the check below.
            System.clearProperty("sglm.location");
        }
        Activity none = open(LocationActivity.class);
        idle(0);
        // With no fix there is no marker.
        assertTrue(((MapView) none.findViewById(R.id.mv_baidu_map)).getMap().overlays.isEmpty());
    }

    @Test
    public void chatOpensTheGroupChatFragment() {
        ChatActivity chat = open(ChatActivity.class);
        Fragment fragment = chat.getSupportFragmentManager().findFragmentById(R.id.fl_chat);
        assertTrue(fragment instanceof EaseChatFragment);
        // The fragment opens chat type 2 with a fixed conversation id.
        assertEquals(2, fragment.getArguments().getInt("chatType"));
        assertEquals("250959218167775660", fragment.getArguments().getString("userId"));
        assertTrue(fragment.getView().isShown());
        chat.onBackPressed();
        // Back finishes the chat screen.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theKeyboardAcceptsTheSavedPasswordOnly() {
        Utils.saveData(global(), "password", "123456");
        KeyboardPasswordActivity wrong = open(KeyboardPasswordActivity.class);
        type(wrong, "12345");
        wrong.findViewById(R.id.iv_keyboard_password_delete).performClick();
        // 12345, then a delete that leaves 1234, then 76 gives 123476, which is wrong, so the
        // toast appears and the screen stays open.
        type(wrong, "76");
        assertEquals("你输入的密码是错误的", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        wrong.findViewById(R.id.tv_keyboard_password_cancel).performClick();
        assertTrue(wrong.isFinishing());
        // Cancel finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wrong).getResultCode());

        KeyboardPasswordActivity right = open(KeyboardPasswordActivity.class);
        type(right, "12");
        right.findViewById(R.id.iv_keyboard_password_delete).performClick();
        // 12, then a delete that leaves 1, then 23456 gives 123456, which matches, so the screen
        // finishes with RESULT_OK.
        type(right, "23456");
        assertTrue(right.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
    }

    // ---- helpers

    private static final int[] KEYS = {R.id.tv_keyboard_password_0, R.id.tv_keyboard_password_1, R.id.tv_keyboard_password_2,
            R.id.tv_keyboard_password_3, R.id.tv_keyboard_password_4, R.id.tv_keyboard_password_5, R.id.tv_keyboard_password_6,
            R.id.tv_keyboard_password_7, R.id.tv_keyboard_password_8, R.id.tv_keyboard_password_9};

    private static void type(Activity a, String digits) {
        for (char c : digits.toCharArray()) a.findViewById(KEYS[c - '0']).performClick();
    }

    private List<Notification> notifications() {
        // Reads back every notification posted through the notification manager.
        return shadowOf((NotificationManager) global().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
