// Stand-in for the ShareSDK client (not served): showUser authorises with the settings sglm.share.userid / sglm.share.token (onError "授权失败" when unset); share answers onComplete; callbacks on the main looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.token != null;
    }

    /**
     * Always true here, whereas ShareSDK checks that the platform's client app is installed.
     */
    public boolean isClientValid() {
        return true;
    }

    public void removeAccount() {
        db.userId = null;
        db.token = null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    public void showUser(String account) {
        final String userId = System.getProperty("sglm.share.userid");
        final String token = System.getProperty("sglm.share.token");
        post(new Runnable() {
            @Override
            public void run() {
                if (userId == null || token == null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new Throwable("授权失败"));
                    return;
                }
                db.userId = userId;
                db.token = token;
                listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
            }
        });
    }

    /**
     * Ignores the params and always answers onComplete, whereas ShareSDK sends the share and can
     * report onError or onCancel.
     */
    public void share(ShareParams params) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class ShareParams {
        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setText(String text) {
        }

        public void setUrl(String url) {
        }

        public void setSite(String site) {
        }

        public void setSiteUrl(String siteUrl) {
        }
    }
}
