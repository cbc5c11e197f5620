/*
 * Displays the fixed registration agreement text under a "用户协议" header, with the header back icon
 * closing the screen.
 */
package com.example.sglm.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.sglm.R;

import org.selrivo.BaseActivity;

/**
 * 用户注册协议
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The agreement is one compile-time constant; the "\n\n" joins put a blank line between
     * clauses, so the TextView shows them spaced without any extra layout.
     */
    private static final String AGREEMENT = "欢迎您注册健康空间！\n\n"
            + "一、用户应使用本人真实的手机号码注册，并妥善保管账号和密码，因账号密码泄露造成的损失由用户自行承担。\n\n"
            + "二、用户在使用本平台购物、推广及股权等服务时，应遵守国家法律法规，不得发布违法、虚假或侵害他人权益的信息。\n\n"
            + "三、平台将依法保护用户的个人信息，除法律规定或经用户同意外，不向第三方提供。\n\n"
            + "四、商品价格、库存及活动规则以平台页面展示为准，平台有权根据运营情况进行调整。\n\n"
            + "五、用户违反本协议的，平台有权暂停或终止向其提供服务。\n\n"
            + "六、点击注册即表示您已阅读并同意本协议的全部内容。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the rules layout, which supplies the header title, the back icon and the
        // tv_rules_content view filled in initView.
        setContentView(R.layout.activity_rules);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("用户协议");
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_rules_content)).setText(AGREEMENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
        }
    }
}
