/*
 * Settings screen that shows the app version and cache size, clears caches, logs the user out, and
 * checks for, downloads and installs app updates. calcCacheCapacity sums the cache size
 * recursively and getDataSize formats it. Clearing empties the image loader caches and the app
 * cache directory. An update check compares the server's version name with the installed one, and
 * on confirmation DownLoadFileTask saves the APK into Global.cachePath while reporting progress in
 * notification 1. After the download it registers an install receiver and checks the APK's package
 * name and signatures against this app before opening the system installer.
 */
package com.example.sglm.mine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.sglm.R;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

import org.tormerix.User;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.Utils;
import org.selrivo.BaseActivity;
import org.selrivo.Global;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCache;
    private Intent intent;
    /**
     * Name of the APK being downloaded. updateAPP sets it before the task starts, and
     * doInBackground and onPostExecute both use it to build the same path.
     */
    private String fileName = "";
    private FrameLayout flCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initParams();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // installReceiver is registered only after a download ends and is nulled once it
        // unregisters itself, so this handles the screen closing while it is still registered.
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("设置");
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        findViewById(R.id.bt_setting_exit).setOnClickListener(this);
        findViewById(R.id.fl_setting_help_and_instructions).setOnClickListener(this);
        findViewById(R.id.fl_setting_about_me).setOnClickListener(this);
        flCache = (FrameLayout) findViewById(R.id.fl_setting_clean_cache);
        flCache.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_setting_version_number)).setText(getVersion());
        findViewById(R.id.fl_setting_check_version_number).setOnClickListener(this);
        tvCache = (TextView) findViewById(R.id.tv_setting_cache);
    }

    //获取版本号
    private String getVersion() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    private void initParams() {
        // Zero bytes, including an unreadable cache directory, disables the clear-cache row;
        // otherwise the size is computed a second time for the label.
        if (calcCacheCapacity(null) == 0) {
            tvCache.setText("清除缓存");
            flCache.setEnabled(false);
        } else {
            tvCache.setText("清除缓存（" + getDataSize(calcCacheCapacity(null)) + ")");
            flCache.setEnabled(true);
        }

    }

    /**
     * Walks the tree depth-first, adding file lengths and recursing into subdirectories; a null
     * dir means start from the image loader's cache directory. If listFiles returns null, the loop
     * throws inside the try, the exception is printed and the size so far is returned, e.g. 0 for
     * an unreadable root.
     */
    private long calcCacheCapacity(File dir) {
        long size = 0;
        File file;
        if (dir == null) {
            file = StorageUtils.getCacheDirectory(context);
        } else {
            file = dir;
        }
        File[] files = file.listFiles();
        try {
            for (File childFile : files) {
                if (childFile.isDirectory()) {
                    size += calcCacheCapacity(childFile);
                } else {
                    size += childFile.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Picks the unit whose upper bound the size is below and formats it with two decimals. For
     * example, 1536 bytes is below 1048576, so 1536/1024 = 1.5 gives "1.50KB", and 500 gives
     * "500.00bytes". Sizes of 1099511627776 bytes or more return "error".
     */
    private String getDataSize(long size) {
        DecimalFormat df = new DecimalFormat("###.00");
        if (size < 1024) {
            return df.format(size) + "bytes";
        } else if (size < 1048576) {
            return df.format((float) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return df.format((float) size / 1024 / 1024) + "MB";
        } else if (size < 1099511627776L)
            return df.format((float) size / 1024 / 1024 / 1024) + "GB";
        else
            return "error";
    }

    /**
     * 修改版本和清理缓存
     **/
    private NotificationManager manager = null;
    /**
     * The manager and builder are created in onPreExecute and reused by onProgressUpdate and
     * onPostExecute, so all three update the same notification id 1.
     */
    private NotificationCompat.Builder builder = null;
    private BroadcastReceiver installReceiver = null;
    /**
     * Guards the receiver's self-unregistration so it runs at most once, even if several package
     * broadcasts arrive.
     */
    private boolean isRegistered = false;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Deletes the children before the directory itself, because File.delete fails on a non-empty
     * directory. It returns false at the first child that can't be removed and leaves the rest in
     * place. A plain file is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    //更新版本
    private void updateVersion() {
        OkHttpUtils.get().url("https://api.shop.example/Person/update_version").build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                toastNetworkError();
            }

            @Override
            public void onResponse(String response) {
                Log.e("检测新版本", response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 200) {
                        JSONObject obj = new JSONObject(object.getString("data"));
                        // The server returns a path, which is appended to the fixed host to form
                        // the download URL.
                        final String url = "http://api.shop.example" + obj.getString("url");
                        // Any difference in the version name string counts as a new version, not
                        // only a higher one.
                        if (obj.getString("name").equals(getVersion())) {
                            toast("当前已是最新版本");
                        } else {
                            Utils.alertDialog(context, null, "检测到新版本" + obj.getString("name"), "下次再说", "立即更新", null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateAPP(url);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_setting_about_me://关于
                intent = new Intent(context, AboutMeActivity.class);
                intent.putExtra("version", getVersion());
                startActivity(intent);
                break;
            case R.id.fl_setting_check_version_number://更新版本
                updateVersion();
                break;
            case R.id.fl_setting_clean_cache://清除缓存
                Utils.alertDialog(context, "温馨提示", "确定要清除缓存？", "取消", "确定", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the image loader's memory and disk caches, then the app cache
                        // directory. The label and the disabled row are set without recomputing
                        // the size.
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        deleteDir(context.getCacheDir());
                        tvCache.setText("已清空");
                        flCache.setEnabled(false);
                        toast("清除缓存成功");
                    }
                });
                break;
            case R.id.bt_setting_exit://退出登录
                Utils.alertDialog(context, "温馨提示", "确定要退出当前账号？", "取消", "确定", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout resets the in-memory user, blanks each stored credential key and
                        // logs out of the EMClient session. It then broadcasts the LoginOut action
                        // before closing.
                        global.isLogin = false;
                        global.user = new User();
                        Utils.saveData(context, "userIdx", "");
                        Utils.saveData(context, "password", "");
                        Utils.saveData(context, "login_type", "");
                        Utils.saveData(context, "user_id", "");
                        Utils.saveData(context, "access_token", "");
                        EMClient.getInstance().logout(true);
                        SettingActivity.this.sendBroadcast(new Intent("com.example.sglm.LoginOut"));//发送广播
                        finish();
                    }
                });
                break;
            case R.id.iv_header_back:
                finish();
                break;
            default:
                break;
        }
    }


    //校验安装包与当前应用的包名和签名一致
    private boolean isSignedByThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            // Reads the downloaded archive's package name and signatures. A missing archive info,
            // no signatures or a different package name fails at once.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Signatures are compared as sets, so their order doesn't matter but both sets must be
            // equal; any exception also yields false.
            return new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //下载新版本
    private void updateAPP(String url) {
        // Keeps the text after the last slash as the local file name, e.g. "/files/app_v2.apk"
        // gives "app_v2.apk".
        fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
        new DownLoadFileTask().execute(url);
    }

    private class DownLoadFileTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... param) {
            String result = null;
            try {
                URL url = new URL(param[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                /*  获取文件大小  */
                int fileLength = connection.getContentLength();
                // When the server doesn't report a length, 5 MB is assumed so a percentage can
                // still be computed.
                if (fileLength == -1) {
                    fileLength = 5 * 1024 * 1024;
                }
                /*  下载文件  */
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream out = new FileOutputStream(Global.cachePath + fileName);
                byte data[] = new byte[2048];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (count % 10 != 0)
                        publishProgress((int) (total * 100 / fileLength));
                    out.write(data, 0, count);
                }

                out.flush();
                out.close();
                input.close();

                // Any exception leaves result null, which onPostExecute treats as a failed
                // download.
                result = "200";
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPreExecute() {    //通知显示
            super.onPreExecute();
            // Global.isUpdating stays true from here until onPostExecute resets it.
            Global.isUpdating = true;
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            /*创建通知栏*/
            builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.mipmap.app_icon);//设置图标，这里为了方便直接使用本应用的图标，其实一般使用自己的个性LOGO
            /*设置图标，这里为了方便直接使用本应用的图标*/
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon));
            builder.setContentTitle("正在更新...");    //设置标题
            builder.setContentText("下载进度：0%");    //设置文本


            Intent intentNotify = new Intent(context, SettingActivity.class);// 点击该通知后要跳转的Activity
            // Tapping the notification reopens this settings screen; FLAG_UPDATE_CURRENT reuses
            // the same pending intent with fresh extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intentNotify, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            builder.setProgress(100, 0, false);
            manager.notify(1, builder.build());
            toast("开始下载");
        }

        @Override
        protected void onPostExecute(String result) {
            Global.isUpdating = false;
            if ("200".equals(result)) {
                builder.setProgress(0, 0, true);
                builder.setContentText("下载完毕,点击安装！");
                Notification mNotification = builder.build();
                // On success the notification cancels itself when tapped and plays the default
                // sound; its progress bar switches to the indeterminate style.
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                mNotification.defaults = Notification.DEFAULT_SOUND;
                manager.notify(1, mNotification);
                toast("下载成功");
            } else {
                builder.setProgress(0, 0, true);
                builder.setContentText("下载失败...");
                manager.notify(1, builder.build());
                toast("下载失败");
            }
            // This receiver setup and the install attempt below run after both outcomes, and the
            // signature check decides whether the installer opens.
            installReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // On a package-added or install broadcast the receiver removes itself and
                    // clears the field, so onDestroy won't unregister it again.
                    if (Intent.ACTION_PACKAGE_ADDED.equals(action) || "android.intent.action.PACKAGE_INSTALL".equals(action)) {
                        if (isRegistered) {
                            isRegistered = false;
                            unregisterReceiver(installReceiver);
                            installReceiver = null;
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction("android.intent.action.PACKAGE_INSTALL");
            filter.addDataScheme("package");
            registerReceiver(installReceiver, filter);
            isRegistered = true;
            File apkfile = new File(Global.cachePath + fileName);
            // An APK whose package or signatures differ from this app is deleted and never handed
            // to the installer.
            if (!isSignedByThisApp(apkfile)) {
                apkfile.delete();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Passes a file URI with the APK MIME type so the system package installer handles it.
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            startActivity(intent);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            builder.setContentText("下载进度：" + values[0] + "%");
            builder.setProgress(100, values[0], false);
            Notification mNotification = builder.build();
            // FLAG_NO_CLEAR keeps the in-progress notification from being swiped away until
            // onPostExecute replaces it.
            mNotification.flags = Notification.FLAG_NO_CLEAR;
            manager.notify(1, mNotification);
        }
    }
}
