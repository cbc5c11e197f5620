/*
 * Shows one article-style item in a WebView. The caller passes an id, a type and an optional title
 * as intent extras, and the type picks both the header text and which of four detail endpoints is
 * queried with that id. Each fetch parses the response's data field into an item, writes its title
 * and formatted time into the two text views, and loads its HTML content, joined with a small
 * style block, into the WebView. The WebView client keeps link navigation inside the same view,
 * shows the inherited dialog while a page loads, and calls a page script when loading ends.
 */
package com.example.sglm.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.sglm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.tormerix.CaseItem;
import org.tormerix.NewsItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 新闻内容页
 */
public class NewsDetailsActivity extends BaseActivity implements View.OnClickListener {
    private WebView   webView;
    private TextView  tvTitle;
    private TextView  tvDate;
    /**
     * Style block joined to every item's HTML: it caps images at 80% of the width with
     * proportional height and sets paragraph text to 14px on a 16px line. News and case content
     * are placed after it; therapy and product-quality content are placed before it.
     */
    private final   String linkCss  = "<html><head><style \"text/css\">img{max-width:80%;height:auto;}p{font:normal 14px/16px arial,sans-serif;}</style></head></html>";
    /**
     * Id of the item to load, taken from the intent extra "idx" and sent unchanged as the id
     * request parameter.
     */
    private String idx = "";
    /**
     * Decides the screen's mode. The four recognised values are news, cases, recuperate and
     * product_quality; any other value leaves the header text unset and sends no request.
     */
    private String type;
    /**
     * Only used as the header text in recuperate mode.
     */
    private String title = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);

        idx = getIntent().getStringExtra("idx");
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        // Views are bound here, before any request is sent, so the response callbacks find
        // tvTitle, tvDate and webView already set.
        initView();

        if (type.equals("news")) {
            getNewsDetails();
        } else if (type.equals("cases")) {
            getCaseDetails();
        } else if (type.equals("recuperate")) {
            getRecuperateDetails();
        } else if (type.equals("product_quality")) {
            getProductQualityDetails();
        }
    }

    private void initView() {
        // Recuperate mode shows the caller's title with every space removed, so "a b c" becomes
        // "abc"; the other modes use fixed header texts.
        if (type.equals("news")) {
            ((TextView) findViewById(R.id.tv_header_title)).setText("新闻内容");
        } else if (type.equals("cases")) {
            ((TextView) findViewById(R.id.tv_header_title)).setText("案例详情");
        } else if (type.equals("recuperate")) {
            ((TextView) findViewById(R.id.tv_header_title)).setText(title.replaceAll(" ", ""));
        } else if (type.equals("product_quality")) {
            ((TextView) findViewById(R.id.tv_header_title)).setText("产品质量公示详情");
        }

        tvTitle = (TextView) findViewById(R.id.tv_news_details_title);
        tvDate = (TextView) findViewById(R.id.tv_news_details_date);

        findViewById(R.id.iv_header_back).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.wv_news_details);
        // JavaScript stays enabled because onPageFinished invokes the page's change() function.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            // Loads every clicked link in this same WebView and returns true, so navigation stays
            // on this screen.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog is shown at each page start and dismissed in onPageFinished, so it
                // covers each load.
                dialog.show();
            }

            @Override public void onPageFinished(WebView view, String url) {
                // Runs the change() function of the loaded content once loading has finished, then
                // hides the dialog.
                view.loadUrl("javascript:change()");
                dialog.dismiss();
            }
        });
    }

    /**
     * 获取新闻内容
     */
    private void getNewsDetails() {
        // Requests news_info with the id and fills the screen from the response's data object. A
        // JSONException is only printed and leaves the title, date and WebView empty.
        OkHttpUtils.get()
                .url("https://api.example/News/news_info")
                .addParams("id", idx)
                .build()
                .execute(new StringCallback() {
                    @Override public void onError(Request request, Exception e) {
                        toastNetworkError();
                    }

                    @Override public void onResponse(String response) {
                        Log.e("新闻详情", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // The data field is parsed as a NewsItem here; the other three modes
                            // parse the same field as a CaseItem.
                            NewsItem newsItem = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<NewsItem>() {
                            }.getType());
                            tvTitle.setText(newsItem.getTitle());
                            tvDate.setText(Utils.getDate2(newsItem.getTime()));

                            // The style block comes first here, so the HTML is the style document
                            // followed by the server's content fragment.
                            String html = linkCss + newsItem.getContent();
                            // Loads the built string directly rather than fetching a URL, with the
                            // mime type and encoding fixed to HTML and UTF-8.
                            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取案例内容
     */
    private void getCaseDetails() {
        // Same flow as getNewsDetails against cases_info, with the data parsed as a CaseItem.
        OkHttpUtils.get()
                .url("https://api.example/News/cases_info")
                .addParams("id", idx)
                .build()
                .execute(new StringCallback() {
                    @Override public void onError(Request request, Exception e) {
                        toastNetworkError();
                    }

                    @Override public void onResponse(String response) {
                        Log.e("案例详情", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            CaseItem newsItem = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<CaseItem>() {
                            }.getType());
                            tvTitle.setText(newsItem.getTitle());
                            tvDate.setText(Utils.getDate2(newsItem.getTime()));

                            String html = linkCss + newsItem.getContent();
                            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取自然疗法详情
     */
    private void getRecuperateDetails() {
        // Same flow against therapy_info, parsed as a CaseItem.
        OkHttpUtils.get()
                .url("https://api.example/News/therapy_info")
                .addParams("id", idx)
                .build()
                .execute(new StringCallback() {
                    @Override public void onError(Request request, Exception e) {
                        toastNetworkError();
                    }

                    @Override public void onResponse(String response) {
                        Log.e("自然疗法详情", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            CaseItem newsItem = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<CaseItem>() {
                            }.getType());
                            tvTitle.setText(newsItem.getTitle());
                            tvDate.setText(Utils.getDate2(newsItem.getTime()));

                            // Here the content comes first and the style block is appended after
                            // it.
                            String html = newsItem.getContent() + linkCss;
                            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 产品质量公示详情
     */
    private void getProductQualityDetails() {
        // Same flow against publicity_info. ProductQualityActivity opens this mode with a list
        // row's id.
        OkHttpUtils.get()
                .url("https://api.example/News/publicity_info")
                .addParams("id", idx)
                .build()
                .execute(new StringCallback() {
                    @Override public void onError(Request request, Exception e) {
                        toastNetworkError();
                    }

                    @Override public void onResponse(String response) {
                        Log.e("产品质量公示详情", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            CaseItem newsItem = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<CaseItem>() {
                            }.getType());
                            tvTitle.setText(newsItem.getTitle());
                            tvDate.setText(Utils.getDate2(newsItem.getTime()));

                            String html = newsItem.getContent() + linkCss;
                            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override public void onClick(View v) {
        // Only the header back arrow is registered with this listener, and tapping it closes the
        // screen.
        switch (v.getId()) {
            case R.id.iv_header_back: {
                finish();
                break;
            }
        }
    }
}
