/*
 * Turns incoming JPush broadcasts into local notifications. A delivery whose message id differs
 * from the last recorded one first sends an in-app HaveNewMessage broadcast. If that delivery also
 * carries non-empty text, it posts a notification that opens MessageActivity and stores the
 * new_message flag. Notification ids come from a static counter, so successive messages stack
 * instead of replacing each other.
 */
package org.ixranix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.example.sglm.R;
import com.example.sglm.common.MessageActivity;

import org.util.Utils;

public class JPushReceiver extends BroadcastReceiver {
    public static int count = 1;
    private NotificationManager manager;
    private static String lastMsgId = "-1";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (manager==null){
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // A delivery whose id equals the last recorded one is ignored. Because lastMsgId is
        // updated only for non-empty messages, an empty message re-fires the broadcast each time
        // it is delivered.
        if (lastMsgId != null && !lastMsgId.equals(intent.getExtras().getString(JPushInterface.EXTRA_MSG_ID))) {
            context.sendBroadcast(new Intent("com.example.sglm.HaveNewMessage"));
            String message = intent.getExtras().getString(JPushInterface.EXTRA_MESSAGE);
            if (!TextUtils.isEmpty(message)) {
                // count++ is a post-increment, so the first notification gets id 1, the next gets
                // id 2, and so on.
                showMessageNotification(context, "健康空间",message,count++);
                Utils.saveBooleanData(context, "new_message", true);
                lastMsgId = intent.getExtras().getString(JPushInterface.EXTRA_MSG_ID);
            }
        }
    }

    private void showMessageNotification(Context context, String title, String msgContent, int id){
        Notification notification = new NotificationCompat.Builder(context).setAutoCancel(true).
                setContentTitle(title).setContentText(msgContent).setSmallIcon(R.mipmap.app_icon).
                build();
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("come_from_notification",true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent, whose extras are refreshed each time.
        notification.contentIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // Plain assignment replaces any flags the builder set, leaving only auto-cancel.
        notification.flags = NotificationCompat.FLAG_AUTO_CANCEL;
        notification.vibrate = new long[]{100,100,200,500};
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        manager.notify(id,notification);
    }
}
