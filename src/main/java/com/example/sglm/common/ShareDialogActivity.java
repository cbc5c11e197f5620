/*
 * Despite its name this is a plain class, not an Activity: it builds a full-width share popup from
 * share_dialog, and each platform entry hands the app's server address to OnekeyShare for that
 * platform. Callers construct it with a Context and then call showAtLocation. A tap on any entry,
 * including cancel, dismisses the popup.
 */
package com.example.sglm.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.sglm.R;

import org.selrivo.HttpConstant;

/**
 * 分享弹窗（PopupWindow，不是 Activity）
 */
public class ShareDialogActivity implements View.OnClickListener {

    private Context context;
    private PopupWindow popupWindow;

    public ShareDialogActivity(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.share_dialog, null);
        view.findViewById(R.id.tv_share_dialog_wechat).setOnClickListener(this);
        view.findViewById(R.id.tv_share_dialog_moments).setOnClickListener(this);
        view.findViewById(R.id.tv_share_dialog_qq).setOnClickListener(this);
        view.findViewById(R.id.tv_share_dialog_sina).setOnClickListener(this);
        view.findViewById(R.id.tv_share_dialog_cancel).setOnClickListener(this);
        // The focusable flag, together with the background drawable and outside-touchable setting
        // below, lets touches outside the popup close it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        popupWindow.setOutsideTouchable(true);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    private void share(String platform) {
        // The title link, text link, URL and site URL all use the same server address, so every
        // platform receives the same content.
        String url = HttpConstant.SERVER_PATH;
        OnekeyShare share = new OnekeyShare();
        share.setTitle("健康空间");
        share.setText("我在《健康空间》发现了好商品，快来看看吧 " + url);
        share.setTitleUrl(url);
        share.setUrl(url);
        share.setSiteUrl(url);
        share.setSite("健康空间");
        // A fixed platform skips OnekeyShare's platform list, and silent mode skips its edit page,
        // so the share goes straight to the chosen platform.
        share.setSilent(true);
        share.setPlatform(platform);
        share.show(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_dialog_wechat:
                share(Wechat.NAME);
                break;
            case R.id.tv_share_dialog_moments:
                share(WechatMoments.NAME);
                break;
            case R.id.tv_share_dialog_qq:
                share(QQ.NAME);
                break;
            case R.id.tv_share_dialog_sina:
                share(SinaWeibo.NAME);
                break;
        }
        // Placed after the switch so that cancel, which has no case, also just closes the popup.
        popupWindow.dismiss();
    }
}
