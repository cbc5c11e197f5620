/*
 * Hosts three tabbed fragments (trading center, equity credentials and shareholders' meetings) in
 * one container. initParams creates all three once and shows the first. Index 0..2 of fragments
 * lines up with the labels tvTrading, tvCredentials and tvActive and with changeColor positions
 * 1..3. Clicking a tab swaps the kept instance into the container and recolors the labels, except
 * that users at level "1" or "4" are refused the third tab with a toast.
 */
package com.example.sglm.common;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.fragment.EquityCredentialsFragment;
import com.example.sglm.fragment.ShareholdersMeetingFragment;
import com.example.sglm.fragment.TradingCenterFragment;

import org.selrivo.BaseFragmentActivity;

/**
 * @ClassName: ShareholdersZoneActivity
 * @Description: 股东专区
 */
public class ShareholdersZoneActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView tvTrading;
    private TextView tvCredentials;
    private TextView tvActive;

    /**
     * Created once in initParams and reused on every tab switch, so returning to a tab shows the
     * same fragment instance rather than a new one.
     */
    private Fragment[] fragments = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareholders_zone);
        initView();
        initParams();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("股东专区");
        findViewById(R.id.iv_header_back).setOnClickListener(this);

        tvTrading = (TextView) findViewById(R.id.tv_shareholders_zone_trading);
        tvTrading.setOnClickListener(this);
        tvCredentials = (TextView) findViewById(R.id.tv_shareholders_zone_credentials);
        tvCredentials.setOnClickListener(this);
        tvActive = (TextView) findViewById(R.id.tv_shareholders_zone_interactive);
        tvActive.setOnClickListener(this);
    }

    private void initParams() {
        fragments[0] = new TradingCenterFragment();
        fragments[1] = new EquityCredentialsFragment();
        fragments[2] = new ShareholdersMeetingFragment();
        // changeColor counts from 1 while fragments counts from 0, so position 1 highlights the
        // label for fragments[0].
        changeColor(1);
        // add is used because the container starts empty; later switches use replace.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_shareholders_zone_content, fragments[0]).commit();
    }

    /**
     * Every label is reset to the inactive color first, then only the chosen one is highlighted; a
     * position outside 1..3 leaves all three inactive.
     */
    private void changeColor(int position) {
        tvTrading.setTextColor(Color.parseColor("#74787c"));
        tvCredentials.setTextColor(Color.parseColor("#74787c"));
        tvActive.setTextColor(Color.parseColor("#74787c"));
        switch (position) {
            case 1:
                tvTrading.setTextColor(Color.parseColor("#da765b"));
                break;
            case 2:
                tvCredentials.setTextColor(Color.parseColor("#da765b"));
                break;
            case 3:
                tvActive.setTextColor(Color.parseColor("#da765b"));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The tab already shown keeps its fragment: replacing it with itself would blank it
        TextView[] tabs = {tvTrading, tvCredentials, tvActive};
        // This depends on tabs listing the labels in the same order as fragments; the back arrow
        // is not in tabs, so it always reaches the switch.
        for (int i = 0; i < tabs.length; i++) if (v == tabs[i] && fragments[i].isAdded()) return;
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.tv_shareholders_zone_trading:
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_shareholders_zone_content, fragments[0]).commit();
                changeColor(1);
                break;
            case R.id.tv_shareholders_zone_credentials:
                changeColor(2);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_shareholders_zone_content, fragments[1]).commit();
                break;
            case R.id.tv_shareholders_zone_interactive:
                // The level check runs before changeColor and the replace, so a refused user stays
                // on the current tab with its highlight unchanged.
                if (global.user.getLevel().equals("1") || global.user.getLevel().equals("4")) {
                    toast("您的消费等级不够");
                    return;
                }
                changeColor(3);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_shareholders_zone_content, fragments[2]).commit();
                break;
        }
    }
}
