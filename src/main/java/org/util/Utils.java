/*
 * Static helpers: a two-button dialog, an 11-digit mobile check, string and boolean storage in one
 * private SharedPreferences file, and formatting of second-based Unix timestamps. It also returns
 * the JPush registration id as the device id.
 */
package org.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.zalrefen.CustomAlertDialog;

public class Utils {

    /**
     * The cancel text and listener go to the positive button, and the confirm ones go to the
     * negative button.
     */
    public static void alertDialog(Context context, String title, String message, String cancel, String confirm,
                                   DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener ){
        // Null listeners are replaced with no-ops, so callers may pass null for either button.
        if (cancelListener == null){
            cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            };
        }

        if (confirmListener == null){
            confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            };
        }

        new CustomAlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(cancel, cancelListener)
                .setNegativeButton(confirm, confirmListener)
                .create()
                .show();
    }

    public static boolean isMobile(final String str) {
        // Accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more.
        // "13800000000" passes, while "12800000000" and "1380000000" fail. A null str throws.
        String regex = "^[1][34578][0-9]{9}$"; // 验证手机号
        return Pattern.compile(regex).matcher(str).matches();
    }

    public static void saveData(Context context, String key, String data) {
        // Every preference helper uses this one file, so string and boolean keys share a
        // namespace. A key stored as a string and read as a boolean fails with a
        // ClassCastException.
        SharedPreferences preferences = context.getSharedPreferences(
                "ProjectDataBase", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, data);
            editor.apply();
        }
    }

    public static String readData(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                "ProjectDataBase", Context.MODE_PRIVATE);
        String result = "";
        if (preferences != null) {
            // A missing key yields "", the same result as when preferences are unavailable.
            result = preferences.getString(key, "");
        }
        return result;
    }

    public static void saveBooleanData(Context context, String key, boolean data) {
        SharedPreferences preferences = context.getSharedPreferences(
                "ProjectDataBase", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, data);
            editor.apply();
        }
    }

    /**
     * A missing key reads as false here, while readBooleanDataDefaultTrue reads it as true.
     */
    public static boolean readBooleanData(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                "ProjectDataBase", Context.MODE_PRIVATE);
        boolean result = false;
        if (preferences != null) {
            result = preferences.getBoolean(key, false);
        }
        return result;
    }

    public static boolean readBooleanDataDefaultTrue(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                "ProjectDataBase", Context.MODE_PRIVATE);
        boolean result = true;
        if (preferences != null) {
            result = preferences.getBoolean(key, true);
        }
        return result;
    }

    public static String getDate(String timestamp) {
        java.text.SimpleDateFormat formatter = new
                SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        // Timestamps are in seconds, and appending "000" turns them into milliseconds:
        // "1500000000" becomes 1500000000000. A null input becomes "null000", which throws
        // NumberFormatException. Output uses the device's default time zone.
        long ls = Long.parseLong(timestamp+"000");
        Date date = new Date(ls);
        return  formatter.format(date);
    }

    /**
     * Uses the same conversion as getDate, with a dash-separated date and time to the second.
     */
    public static String getDate1(String timestamp) {
        java.text.SimpleDateFormat formatter = new
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long ls = Long.parseLong(timestamp+"000");
        Date date = new Date(ls);
        return  formatter.format(date);
    }

    public static String getDate2(String timestamp) {
        java.text.SimpleDateFormat formatter = new
                SimpleDateFormat("yyyy-MM-dd");
        long ls = Long.parseLong(timestamp+"000");
        Date date = new Date(ls);
        return  formatter.format(date);
    }

    /**
     * Month and day only, so the year is dropped.
     */
    public static String getDate3(String timestamp) {
        java.text.SimpleDateFormat formatter = new
                SimpleDateFormat("MM-dd");
        long ls = Long.parseLong(timestamp+"000");
        Date date = new Date(ls);
        return  formatter.format(date);
    }

    public static String getDate4(String timestamp) {
        // Unlike getDate through getDate3, a null timestamp returns "" here instead of throwing,
        // though non-numeric text still throws.
        if (timestamp == null) {
            return "";
        }
        java.text.SimpleDateFormat formatter = new
                SimpleDateFormat("MM-dd HH:mm");
        long ls = Long.parseLong(timestamp+"000");
        Date date = new Date(ls);
        return  formatter.format(date);
    }

    public static String getDate5(String timestamp) {
        // Applies the same null guard as getDate4, and outputs only hour and minute.
        if (timestamp == null) {
            return "";
        }
        java.text.SimpleDateFormat formatter = new
                SimpleDateFormat("HH:mm");
        long ls = Long.parseLong(timestamp+"000");
        Date date = new Date(ls);
        return  formatter.format(date);
    }

    /**
     * The device id here is this install's JPush registration id.
     */
    public static String getDeviceId(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

}
