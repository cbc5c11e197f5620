/*
 * Hosts the app's five main screens as tabs and keeps app-wide services running while it lives. On
 * creation it builds the tabs, where the cart tab uses a custom view with a count badge. It also
 * listens for cart-change broadcasts to refresh that badge, starts periodic location updates, and
 * registers the user's mobile as the push alias with the user level as a tag, retrying later on
 * one result code. On each start, if no user with a mobile is loaded, it logs in again from the
 * values LoginActivity saved. Back asks for confirmation before logging out of the chat client and
 * exiting the process.
 */
package com.example.sglm;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.sglm.car.ShoppingCarActivity;
import com.example.sglm.mall.HealthyMallHomeActivity;
import com.example.sglm.mine.MineActivity;
import com.example.sglm.naturalrecuperate.NaturalRecuperateActivity;
import com.hyphenate.chat.EMClient;

import java.util.LinkedHashSet;
import java.util.Set;

import org.obdanor.CustomLocationListener;
import org.util.Utils;
import org.selrivo.Global;
import org.selrivo.HttpRequest;

/**
 * 主页主界面，底部标签按钮
 */

public class MainActivity extends TabActivity {
    private TabHost tabHost;
    /**
     * 购物车图标上角的标签数据
     */
    private TextView tvCarAmount;
    private BroadCast broadCast;

    private int carAmount = 0;
    private BDLocationListener locationListener;
    private LocationClient client;
    private Context context;
    private Global global;
    private int countAliasFlag = 0;
    private Set<String> tag = new LinkedHashSet<>();
    /**
     * Sets the push alias to global.user's mobile, together with the tag set. On result 6002 it
     * queues a retry one minute later while countAliasFlag is below 5. The count goes 0, 1, 2, 3,
     * 4 across five retries, then reaches 5, and a sixth such result schedules nothing. Other
     * result codes are ignored.
     */
    private Handler jPushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JPushInterface.setAliasAndTags(context, global.user.getMobile(), tag, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    switch (i) {
                        case 6002:
                            if (countAliasFlag < 5)
                                jPushHandler.sendMessageDelayed(jPushHandler.obtainMessage(0), 1000 * 60);
                            countAliasFlag++;
                            break;
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        global = Global.getInstance();
        context = this;
        // 得到TabHost的实例
        tabHost = this.getTabHost();
        // The level has to be in tag before the first jPushHandler message, which is sent at the
        // end of onCreate. global.user is read here, so onCreate needs a loaded user.
        tag.add(global.user.getLevel());
        initView();
        initBaiDuMap();
        jPushHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so a missing user is restored whenever the
        // activity becomes visible. login_type "local" uses the saved mobile and password. Any
        // other value is passed as the third-party type with the saved token and user id.
        if (global.user == null || global.user.getMobile() == null || global.user.getMobile().length() < 1) {
            String userIdx = Utils.readData(this, "userIdx");
            String password = Utils.readData(this, "password");
            String type = Utils.readData(this, "login_type");
            String access_token = Utils.readData(this, "access_token");
            String user_id = Utils.readData(this, "user_id");
            if (type.equals("local")) {
                HttpRequest.reLogin(userIdx, password);
            } else {
                HttpRequest.reThirdPartyLogin(type, access_token, user_id);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (client != null) {
            client.stop();
            client = null;
        }
        if (broadCast != null) {
            unregisterReceiver(broadCast);
            client = null;
        }
        // Cancels pending alias retries so the handler does not run after the activity is
        // destroyed.
        if (jPushHandler != null)
            jPushHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Tabs are added in this order, which fixes their positions. The cart tab passes 0 as its
        // drawable because its custom view sets its own icon.
        addTabHostView("首页", R.drawable.sglm_selector_home, null, HomeActivity.class);
        addTabHostView("商城", R.drawable.sglm_selector_mall, null, HealthyMallHomeActivity.class);
        addTabHostView("自然疗法", R.drawable.sglm_selector_healthy, null, NaturalRecuperateActivity.class);
        addTabHostView("购物车", 0, carIcon(), ShoppingCarActivity.class);
        addTabHostView("我的", R.drawable.sglm_selector_my, null, MineActivity.class);
        // Registered after carIcon has assigned tvCarAmount, so the receiver always has a badge
        // view to update.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.sglm.ShoppingCarDataModify");
        broadCast = new BroadCast();
        registerReceiver(broadCast, filter);
    }

    /**
     * 初始化百度地图
     */
    private void initBaiDuMap() {
        client = new LocationClient(this);
        locationListener = new CustomLocationListener();
        client.registerLocationListener(locationListener);
        initLocation();
        client.start();
    }

    /**
     * 定位配置
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("gcj02");//设置返回的定位结果坐标系
        int span = 5000;
        option.setScanSpan(span);//设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setIsNeedLocationDescribe(true);//设置需要地址描述
        option.setIsNeedLocationPoiList(true);//设置需要POI结果
        option.setOpenGps(true);//设置使用gps
        option.disableCache(true);//禁止启用缓存定位
        option.setAddrType("all");
        client.setLocOption(option);
    }

    /**
     * 添加tabHost标签
     */
    private void addTabHostView(String tabName, int drawableId, View view,
                                Class<?> intentClass) {
        // With a null view, a standard indicator is inflated and given the icon and name.
        // Otherwise the supplied view is used as is and drawableId is ignored. Each tab's content
        // is its own activity, launched by intent.
        Intent intent = new Intent(this, intentClass);
        // TabHost的标签
        TabHost.TabSpec spec = tabHost.newTabSpec(tabName);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View navigationView = inflater.inflate(R.layout.indicator, null);
            ImageView navigationIcon = (ImageView) navigationView
                    .findViewById(R.id.ivTabIcon);
            TextView navigationName = (TextView) navigationView
                    .findViewById(R.id.tvTabTitle);
            navigationName.setText(tabName);
            // 设置标题图片
            navigationIcon.setImageResource(drawableId);
            spec.setIndicator(navigationView);
        } else {
            spec.setIndicator(view);
        }
        // 设置内容
        spec.setContent(intent);
        // 添加一个标签
        tabHost.addTab(spec);
    }

    /**
     * 带有购物车上角标签的自定义控件
     * 包含一个标题、图标、购物车数量框
     */
    private View carIcon() {
        // 得到布局解析器对象
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate方法解析,通过布局的id,得到解析后生成的视图View
        View navigationView = inflater.inflate(R.layout.navi_item_view, null);
        // 图片的控件
        ImageView navigationIcon = (ImageView) navigationView
                .findViewById(R.id.navi_iv_icon);
        // 文字信息
        TextView navigationName = (TextView) navigationView
                .findViewById(R.id.navi_tv_name);
        tvCarAmount = (TextView) navigationView
                .findViewById(R.id.navi_tv_tips);
        // The badge shows the summed quantity rather than the number of cart lines, and it is
        // hidden when the total is zero.
        carAmount = getCarAmount();
        if (carAmount > 0) {
            tvCarAmount.setText("" + carAmount);
            tvCarAmount.setVisibility(View.VISIBLE);
        } else {
            tvCarAmount.setVisibility(View.GONE);
        }
        // 设置标题图片
        navigationName.setText("购物车");
        navigationIcon.setImageResource(R.drawable.sglm_selector_car);

        return navigationView;
    }

    /**
     * 返回购物车商品总数量
     */
    private int getCarAmount() {
        // Each cart entry stores its quantity as a string; for example, entries "2" and "3" give
        // 5. A non-numeric entry makes Integer.valueOf throw NumberFormatException.
        int amount = 0;
        if (global.shoppingCarList.size() > 0) {
            for (int i = 0; i < global.shoppingCarList.size(); i++) {
                amount += Integer.valueOf(global.shoppingCarList.get(i).getCart_number());
            }
        }
        return amount;
    }

    /**
     * Recomputes the cart total from global.shoppingCarList whenever the cart-change action
     * arrives, and updates the badge the same way carIcon does.
     */
    private class BroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;
            if (intent.getAction().equals("com.example.sglm.ShoppingCarDataModify")) {
                carAmount = getCarAmount();
                if (carAmount > 0) {
                    tvCarAmount.setText("" + carAmount);
                    tvCarAmount.setVisibility(View.VISIBLE);
                } else {
                    tvCarAmount.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击back键操作
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled here without calling super. The supplied listener logs out of the
            // chat client with true, finishes this activity and ends the process with
            // System.exit(0).
            Utils.alertDialog(context, "温馨提示", "确认退出？", "取消", "退出", null, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EMClient.getInstance().logout(true);
                    MainActivity.this.finish();
                    System.exit(0);
                }
            });
            return false;
        } else
            return super.onKeyDown(keyCode, event);

    }
}
