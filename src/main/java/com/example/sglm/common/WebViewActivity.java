/*
 * Shows the page named by the "url" extra in a WebView with JavaScript enabled, using the "title"
 * extra as the header text; links followed inside the page load in the same view.
 */
package com.example.sglm.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.sglm.R;

import org.selrivo.BaseActivity;

/**
 * 网页界面：显示 url 的页面，标题为 title
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    /**
     * title starts empty, but onCreate overwrites it with the extra, which is null when the caller
     * omits it.
     */
    private String title = "", url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText(title);
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.wv_web_view);
    }

    private void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // 没有地址时只显示空白页
        if (url != null) {
            webView.loadUrl(url);
        }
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
