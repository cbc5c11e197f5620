/*
 * Shows the profile page: a header with avatar, user label and grade badge, plus rows leading to
 * orders, footprint, collection, address, invitation and settings screens. onCreate finds the
 * views, wires the clicks and registers a broadcast receiver, then fills the header from the
 * shared global user and login flag. changeHeadView rebuilds the header at creation and again
 * whenever a login, logout or profile-update broadcast arrives, so the page follows the global
 * state without restarting. The receiver stays registered until onDestroy.
 */
package com.example.sglm.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglm.LoginActivity;
import com.example.sglm.R;

import org.util.ImageViewUtil;
import org.selrivo.BaseActivity;
import org.zalrefen.RoundedImageView;

public class MineActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvUserName;
    private ImageView ivGrade;
    private RoundedImageView rivHeader;
    /**
     * Reused for every navigation; each click overwrites it before starting the next activity.
     */
    private Intent intent;
    /**
     * Kept so onDestroy can unregister the same receiver instance that bindClick registered.
     */
    private Broadcast broadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        initView();
        bindClick();
        // Must run after initView, since it writes into the views found there.
        changeHeadView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("个人中心");
        findViewById(R.id.iv_header_back).setVisibility(View.GONE);
        tvUserName = (TextView) findViewById(R.id.tv_my_login_user_name);
        ivGrade = (ImageView) findViewById(R.id.iv_my_grade_symbol);
        rivHeader = (RoundedImageView) findViewById(R.id.riv_my_header);
    }

    /**
     * Rebuilds the header from global.user on every call and replaces the head area's click
     * listener, so a tap opens profile data when logged in and the login screen otherwise.
     */
    private void changeHeadView() {
        ImageViewUtil.getInstance().displayHeaderImage(global.user.getImg(), rivHeader);

        if (global.isLogin) {
            ivGrade.setVisibility(View.VISIBLE);
            // A null or empty name falls back to the mobile number as the label.
            if (global.user.getName() != null && !global.user.getName().equals("")) {
                tvUserName.setText(global.user.getName());
            } else {
                tvUserName.setText(global.user.getMobile());
            }
            // Level strings "1", "2" and "3" each pick a badge image; any other value hides the
            // badge, e.g. level "4" leaves the grade icon GONE.
            if (global.user.getLevel().equals("1")) {
                ivGrade.setImageResource(R.drawable.grade_icon01);
            } else if (global.user.getLevel().equals("2")) {
                ivGrade.setImageResource(R.drawable.grade_icon02);
            } else if (global.user.getLevel().equals("3")) {
                ivGrade.setImageResource(R.drawable.grade_icon03);
            } else {
                ivGrade.setVisibility(View.GONE);
            }
            findViewById(R.id.fl_my_head).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(context, PersonalDataActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            // When logged out, a fixed label is shown and no badge; the avatar call above has
            // still run.
            tvUserName.setText("未登录");
            ivGrade.setVisibility(View.GONE);
            findViewById(R.id.fl_my_head).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Also registers the receiver, so it must run once per onCreate to pair with the single
     * unregister in onDestroy.
     */
    private void bindClick() {
        findViewById(R.id.ll_my_orders).setOnClickListener(this);
        findViewById(R.id.ll_my_footprint).setOnClickListener(this);
        findViewById(R.id.ll_my_collection).setOnClickListener(this);
        findViewById(R.id.fl_my_address).setOnClickListener(this);
        findViewById(R.id.fl_my_more_setting).setOnClickListener(this);
        findViewById(R.id.fl_my_invitation).setOnClickListener(this);

        // These action strings must match the ones the senders broadcast and the ones tested in
        // Broadcast.onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.sglm.LoginSuccess");
        filter.addAction("com.example.sglm.LoginOut");
        filter.addAction("com.example.sglm.UserInfoUpdate");
        broadcast = new Broadcast();
        registerReceiver(broadcast, filter);
    }

    @Override
    public void onClick(View v) {
        // Every row is gated by login: when logged out, only a toast appears and no screen opens.
        // The head area is absent because changeHeadView gives it its own listener.
        if (!global.isLogin) {
            toast("您还没有登录或者注册");
        } else {
            switch (v.getId()) {
                case R.id.ll_my_orders:
                    intent = new Intent(context, OrdersActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_my_footprint:
                    intent = new Intent(context, FootprintActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_my_collection:
                    intent = new Intent(context, MyCollectionActivity.class);
                    startActivity(intent);
                    break;
                case R.id.fl_my_invitation:
                    startActivity(new Intent(context, InviteFriendsActivity.class));
                    break;
                case R.id.fl_my_address:
                    intent = new Intent(context, AddressActivity.class);
                    startActivity(intent);
                    break;
                case R.id.fl_my_more_setting:
                    intent = new Intent(context, SettingActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before bindClick has assigned the receiver.
        if (broadcast != null) {
            unregisterReceiver(broadcast);
        }
    }

    private class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // Each of the three actions triggers the same full header refresh.
                if (intent.getAction().equals("com.example.sglm.LoginSuccess") || intent.getAction().equals("com.example.sglm.LoginOut") || intent.getAction().equals("com.example.sglm.UserInfoUpdate")) {
                    changeHeadView();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips Activity's own key handling for every key,
        // including its Back tracking.
        return false;
    }

}
