/*
 * Hosts the cart screen and swaps the fragment in fl_shopping_car_content between a settlement
 * view and an edit view as the edit and complete header buttons are tapped. onResume installs the
 * settlement fragment whenever global.isLogin is true. The public changeBackground method switches
 * between the content frame and the empty-cart frame, based on global.shoppingCarList. The
 * isFromOtherActivity extra decides whether the back arrow and the back key close the screen.
 */
package com.example.sglm.car;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.fragment.ShoppingCarEditFragment;
import com.example.sglm.fragment.ShoppingCarSettlementFragment;

import org.selrivo.BaseFragmentActivity;

/**
 * 购物车
 */
public class ShoppingCarActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Read from the launching Intent. When it is false, the back arrow is hidden and onKeyDown
     * does not finish the activity.
     */
    private boolean isFromOtherActivity = false;
    private TextView  tvEdit;
    private TextView  tvComplete;
    private FrameLayout flContent;
    private FrameLayout flDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_car);
        isFromOtherActivity = getIntent().getBooleanExtra("isFromOtherActivity", false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is replaced on every resume, so returning to the screen rebuilds the
        // settlement fragment. commitAllowingStateLoss lets the transaction commit even if the
        // activity's state has already been saved.
        if (global.isLogin) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_shopping_car_content, new ShoppingCarSettlementFragment()).commitAllowingStateLoss();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("购物车");
        tvEdit = (TextView) findViewById(R.id.tv_header_edit);
        tvEdit.setOnClickListener(this);
        tvComplete = (TextView) findViewById(R.id.tv_header_complete);
        tvComplete.setOnClickListener(this);
        flContent = (FrameLayout) findViewById(R.id.fl_shopping_car_content);
        flDefault = (FrameLayout) findViewById(R.id.fl_shopping_car_nothing);

        if (isFromOtherActivity) {
            findViewById(R.id.iv_header_back).setOnClickListener(this);
        } else {
            findViewById(R.id.iv_header_back).setVisibility(View.GONE);
        }
    }

    /**
     * 根据购物车是否存在物品切换背景
     */
    public void changeBackground() {
        // Null and empty are treated alike: both show the empty-cart frame and hide both header
        // buttons.
        if (global.shoppingCarList == null||global.shoppingCarList.size() <= 0) {
            flDefault.setVisibility(View.VISIBLE);
            flContent.setVisibility(View.GONE);
            tvComplete.setVisibility(View.GONE);
            tvEdit.setVisibility(View.GONE);
        } else {
            flDefault.setVisibility(View.GONE);
            flContent.setVisibility(View.VISIBLE);
            // Edit is restored only when complete is not showing, so an edit session already in
            // progress keeps its complete button.
            if (!tvComplete.isShown()) {
                tvEdit.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.tv_header_edit:
                // Edit and complete are mutually exclusive; each click swaps their visibility and
                // the fragment together.
                tvEdit.setVisibility(View.GONE);
                tvComplete.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_shopping_car_content, new ShoppingCarEditFragment()).commit();
                break;
            case R.id.tv_header_complete:
                tvEdit.setVisibility(View.VISIBLE);
                tvComplete.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_shopping_car_content, new ShoppingCarSettlementFragment()).commit();
                break;
        }
    }

    /**
     * The back key finishes the activity only when it was opened from another activity. In every
     * case the method returns false, so it does not report the event as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isFromOtherActivity) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
            }
        }
        return false;
    }
}
