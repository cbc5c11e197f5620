/*
 * Walks a first launch: the splash starts welcome after 3 s of looper time, welcome's button
 * starts MainActivity, and the test visits each of the five tabs, saving a screen shot of each.
 * waitForImages gives pending answers and image fetches time before each shot. firstStartSaved
 * then checks the first_start flag through Utils.
 */
package com.example.sglm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import java.time.Duration;

import org.junit.Test;

/**
 * The start: the launcher activity as a new user opens it, the screens it starts, and MainActivity's five tabs,
 * each saved as a PNG under target/screens/ (run alone with `mvn -q test -Dtest=StartTest`).
 */
public class StartTest extends AppTest {

    @Test
    public void firstStartGoesThroughWelcomeToTheTabsWithTheServedGoods() throws Exception {
        Activity splash = open(SplashActivity.class);
        shot(splash, "01-splash");
        // Advances the main looper 3 s so the splash's delayed start of welcome runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity welcome = follow(splash);
        assertEquals(WelcomeActivity.class, welcome.getClass());
        shot(welcome, "02-welcome");
        welcome.findViewById(R.id.bt_welcome_enter).performClick();
        TabActivity main = (TabActivity) follow(welcome);

        TabHost tabs = main.getTabHost();
        assertEquals(5, tabs.getTabWidget().getTabCount());
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        GridView goods = home.findViewById(R.id.gv_goods_recommend);
        ViewFlipper notices = home.findViewById(R.id.mv_home_notice);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0 && notices.getChildCount() > 0);
        waitForImages();
        shot(main, "03-main-home");
        String[] names = {"mall", "natural", "car", "mine"};
        // Shot names run from 04-main-mall for tab 1 to 07-main-mine for tab 4.
        for (int i = 1; i < 5; i++) {
            tabs.setCurrentTab(i);
            waitForImages();
            shot(main, "0" + (i + 3) + "-main-" + names[i - 1]);
        }
        assertTrue(firstStartSaved(main));
    }

    private static boolean firstStartSaved(Activity a) {
        // Negated: the check passes when first_start reads false after the welcome flow.
        return !org.util.Utils.readBooleanDataDefaultTrue(a, "first_start");
    }

    /** Lets the network answers and the image loaders' fetches arrive. */
    private static void waitForImages() throws InterruptedException {
        // 25 rounds of 100 ms looper time plus a 40 ms real sleep. The sleep gives background
        // fetches real time, and the idling runs the callbacks they post.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
    }
}
