/*
 * Shows the first-launch welcome screen; tapping the enter button records that the welcome screen
 * was seen, opens MainActivity and closes itself.
 */
package com.example.sglm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 首次启动的欢迎界面
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initView();
    }

    private void initView() {
        findViewById(R.id.bt_welcome_enter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_welcome_enter:
                // 以后启动不再显示欢迎界面
                Utils.saveBooleanData(context, "first_start", false);
                startActivity(new Intent(context, MainActivity.class));
                // Finishing removes the welcome screen from the back stack, so Back from
                // MainActivity does not return here.
                finish();
                break;
        }
    }
}
