/*
 * Shows one shareholders' meeting and lets the user vote on it. onCreate reads the "meeting_id"
 * extra and wires the views, then getData fetches the meeting and fills in the title, the HTML
 * body in the WebView and two vote tallies. Tapping agree or against calls vote with "1" or "2". A
 * status-200 reply to a vote adds one to the matching tally on screen without fetching the meeting
 * again, so the agree and refuse fields are shared between the two requests.
 */
package com.example.sglm.common;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.sglm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.tormerix.ShareholdersMeetingInfo;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;

/**
 * @ClassName: ShareholdersMeetingDetailsActivity
 * @Description: 股东大会详情
 */
public class ShareholdersMeetingDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Appended after the meeting content, so the page's images are capped at 80% width with their
     * aspect ratio kept, and paragraphs get a fixed font; it is a second html document
     * concatenated onto the content string.
     */
    private final String linkCss = "<html><head><style \"text/css\">img{max-width:80%;height:auto;}p{font:normal 14px/16px arial,sans-serif;}</style></head></html>";

    /**
     * Sent as "id" to both endpoints; getStringExtra returns null when the extra is absent, and
     * getData then skips its request.
     */
    private String meeting_id = "";
    private ShareholdersMeetingInfo meetingInfo = null;
    /**
     * Local copies of the numbers shown in tvAgree and tvRefuse; vote increments them so the
     * labels change without a new fetch.
     */
    private int agree = 0;
    private int refuse = 0;

    private TextView tvTitle;
    private TextView tvAgree;
    private TextView tvRefuse;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareholders_meeting_details);
        meeting_id = getIntent().getStringExtra("meeting_id");

        initView();
        getData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("会议详情");
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        findViewById(R.id.tv_shareholders_meeting_details_agree).setOnClickListener(this);
        findViewById(R.id.tv_shareholders_meeting_details_against).setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_shareholders_meeting_details_title);
        tvAgree = (TextView) findViewById(R.id.tv_shareholders_meeting_details_agree_amount);
        tvRefuse = (TextView) findViewById(R.id.tv_shareholders_meeting_details_against_amount);

        webView = (WebView) findViewById(R.id.wv_shareholders_meeting_details);
        // JavaScript is enabled and network images are allowed so the HTML loaded in getData can
        // run its scripts and show remote images.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
    }

    /**
     * 获取详情
     */
    private void getData() {
        // Without an id there is nothing to fetch, so the title, tallies and WebView keep their
        // layout defaults.
        if (meeting_id == null) {
            return;
        }
        OkHttpUtils.get().url("https://api.example/Stock/meeting_info")
                .addParams("token", global.user.getToken())
                .addParams("id", meeting_id)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Log.e("股东大会详情", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Only status 200 fills the views; any other status, and the empty onError,
                    // leave the screen as it was laid out.
                    if (object.getInt("status") == 200) {
                        meetingInfo = new Gson().fromJson(object.getString("data"), new TypeToken<ShareholdersMeetingInfo>() {
                        }.getType());
                        // A null base URL gives relative links in the content no base to resolve
                        // against.
                        webView.loadDataWithBaseURL(null, meetingInfo.getContent() + linkCss, "text/html", "utf-8", null);
                        tvTitle.setText(meetingInfo.getTitle());
                        // The first count entry is the agree tally and the second is the against
                        // tally; for example, counts "12" and "3" show 12 and 3, while a list with
                        // only one entry fills only the agree label.
                        if (meetingInfo.getCount().size() > 0) {
                            agree = Integer.valueOf(meetingInfo.getCount().get(0).getCount());
                            tvAgree.setText(agree + "");
                            if (meetingInfo.getCount().size() > 1) {
                                refuse = Integer.valueOf(meetingInfo.getCount().get(1).getCount());
                                tvRefuse.setText(refuse + "");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void vote(final String vote) {
        // The dialog is dismissed in both callbacks, so the progress indicator ends whether the
        // request succeeds or fails.
        dialog.show();
        OkHttpUtils.get().url("https://api.example/Stock/vote")
                .addParams("token", global.user.getToken())
                .addParams("id", meeting_id)
                .addParams("vote", vote)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.e("股东大会投票", response);
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    // 200 means the vote was accepted, 101 means the user already voted and 102
                    // means voting has ended; any other status, or a reply that is not JSON, shows
                    // the failure toast.
                    switch (object.getInt("status")) {
                        case 200:
                            toast("投票成功");
                            // For example, an agree tally of 12 followed by a successful "1" vote
                            // shows 13.
                            if (vote.equals("1")) {
                                agree++;
                                tvAgree.setText(agree + "");
                            } else if (vote.equals("2")) {
                                refuse++;
                                tvRefuse.setText(refuse + "");
                            }
                            break;
                        case 101:
                            toast("你已经投过票了，请勿重复投票");
                            break;
                        case 102:
                            toast("投票已结束");
                            break;
                        default:
                            toast("投票失败");
                            break;
                    }
                } catch (JSONException e) {
                    toast("投票失败");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the screen; the agree button sends vote "1" and the against button
        // sends vote "2".
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.tv_shareholders_meeting_details_agree:
                vote("1");
                break;
            case R.id.tv_shareholders_meeting_details_against:
                vote("2");
                break;
        }
    }
}
