// Stand-in for the Baidu location SDK (not served): start() delivers the fix of the setting sglm.location ("lat,lng,address"), none when unset.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Options are ignored, so scan span, coordinate type and address settings change nothing,
     * unlike in the real Baidu client.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        String setting = System.getProperty("sglm.location");
        if (setting == null || setting.trim().length() == 0) {
            return;
        }
        String[] parts = setting.split(",", 3);
        final BDLocation fix = new BDLocation();
        fix.latitude = Double.parseDouble(parts[0].trim());
        fix.longitude = Double.parseDouble(parts[1].trim());
        fix.addrStr = parts.length > 2 ? parts[2] : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
