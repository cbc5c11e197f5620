/*
 * Shadows for Android's tab classes. The four empty shadows add no @Implementation methods, so
 * TabHost, TabSpec, TabActivity and ActivityGroup run their framework code, while Activities takes
 * over LocalActivityManager. TabHost calls startActivity when a tab with an intent is shown, which
 * builds or reuses the activity for that id and moves current. The three getters only read the
 * same map, so they see just the activities some startActivity call has built.
 */
package com.example.sglm;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabHost and TabActivity only record the tabs. These call through instead, and the
 * embedded activities are started by Robolectric, so MainActivity's tabs show their activities as on a device
 * (robolectric.properties names these shadows).
 */
public class RealTabs {
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    @Implements(LocalActivityManager.class)
    public static class Activities {
        /**
         * Keyed by tab id. Each id is built once; switching back to a tab returns the same
         * activity without running its lifecycle again.
         */
        private final Map<String, Activity> started = new HashMap<>();
        private String current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            Activity activity = started.get(id);
            if (activity == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // Runs create, start, postCreate and resume, so the activity is resumed before its
                // window is placed in the tab content.
                activity = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
                started.put(id, activity);
            }
            current = id;
            return activity.getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // Null until a first startActivity, because current starts null and the map holds no
            // null key.
            return started.get(current);
        }

        @Implementation
        protected String getCurrentId() {
            return current;
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.get(id);
        }
    }
}
