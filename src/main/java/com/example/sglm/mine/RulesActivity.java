/*
 * Shows one of three fixed rule texts, chosen by the integer "type" extra of the starting Intent,
 * under a matching header title; the header back button closes the screen. onCreate has to set the
 * layout before initView runs, because initView looks up the title, content and back views by id
 * in that layout.
 */
package com.example.sglm.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.sglm.R;

import org.selrivo.BaseActivity;

/**
 * 规则说明：type 1 推广计划，2 活动特惠，无 type 为消费者权益规则
 */
public class RulesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Selects the text: 1 and 2 pick the two named cases, and any other value goes to the
     * consumer-rights text. That includes the default 0 used when the extra is missing.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        // Read before initView, because the switch there depends on it.
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_header_title);
        TextView tvContent = (TextView) findViewById(R.id.tv_rules_content);
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        // Each case sets both the title and the body. For example, type 2 gives the special-offer
        // text, while type 5 or a missing extra falls through to default.
        switch (type) {
            case 1:
                tvTitle.setText("推广计划");
                tvContent.setText("一、注册用户均可邀请好友加入健康空间，好友通过您的邀请链接或二维码注册后成为您的会员。\n\n"
                        + "二、您邀请的会员在商城消费后，您可获得相应比例的返利，返利在订单完成后发放。\n\n"
                        + "三、您的会员再邀请的好友消费时，您同样可获得返利。\n\n"
                        + "四、邀请人数和业绩达到要求后，可申请成为推广商，享受更高的返利比例。\n\n"
                        + "五、返利明细可在“我要推广”中查看。");
                break;
            case 2:
                tvTitle.setText("活动特惠");
                tvContent.setText("一、活动期间，商城精选商品限时特价，数量有限，售完即止。\n\n"
                        + "二、特惠商品的价格以商品详情页显示为准。\n\n"
                        + "三、特惠商品同样计入消费业绩，并参与推广返利。\n\n"
                        + "四、活动最终解释权归健康空间所有。");
                break;
            default:
                tvTitle.setText("权益规则");
                tvContent.setText("一、消费者在商城累计消费，即可提升会员等级：一般消费者、会员、消费商、推广商。\n\n"
                        + "二、等级越高，享受的购物优惠和推广返利比例越高。\n\n"
                        + "三、累计消费、年度消费和单笔最高消费以已完成的订单计算，退款订单不计入。\n\n"
                        + "四、消费满足条件的用户可参与股东专区的相关权益。");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so no other id reaches this switch.
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
        }
    }
}
