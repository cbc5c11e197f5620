/*
 * Home screen of the shop: it loads featured goods and banner images in one request, notice titles
 * for a scrolling marquee in another, and pages in more goods on pull-up. The goodsItems list, its
 * GoodsAdapter and the page counter are shared by the first load, load-more and the item click
 * handler. initParams resets all three for both start-up and pull-down refresh. A Handler turns
 * message codes 0 to 3 into avatar display and refresh or load-more completion, and a
 * BroadcastReceiver registered in initView updates the unread tip and avatar. onClick routes
 * feature tiles to other screens, checking login state for some of them.
 */
package com.example.sglm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.example.sglm.common.BaseVideoActivity;
import com.example.sglm.common.CaseLibraryActivity;
import com.example.sglm.common.CurrentSharePriceActivity;
import com.example.sglm.common.DailyHeadlinesActivity;
import com.example.sglm.common.MessageActivity;
import com.example.sglm.common.ProductQualityActivity;
import com.example.sglm.common.SearchActivity;
import com.example.sglm.common.ShareholdersZoneActivity;
import com.example.sglm.mall.GoodsDetailsActivity;
import com.example.sglm.mine.BindAliPayActivity;
import com.example.sglm.mine.MeWantPopularizeActivity;
import com.example.sglm.mine.RulesActivity;
import com.example.sglm.naturalrecuperate.RecuperatePavilionActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sunfusheng.marqueeview.MarqueeView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.rallazo.GoodsAdapter;
import org.tormerix.BannerItem;
import org.tormerix.GoodsItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullToRefreshLayout;
import org.util.ImageViewUtil;
import org.util.Utils;
import org.selrivo.BaseActivity;
import org.zalrefen.CustomPagerView;
import org.zalrefen.MessageIcon;
import org.zalrefen.RoundedImageView;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reused by several onClick branches; each branch assigns a fresh Intent before starting it.
     */
    private Intent intent;
    private RoundedImageView rivHead;//头像
    private PullToRefreshLayout refreshLayout;//下拉刷新控件

    private GridView recommendGridView;//今日精选商品数据(网格布局)
    private List<GoodsItem> goodsItems;
    private GoodsAdapter goodsAdapter;
    /**
     * Next page number sent to the load-more request: 1 after initParams, incremented while the
     * server reports more pages, and -1 once no further page should be requested.
     */
    private int page = 1;//加载商品数据控制页数

    private MarqueeView marqueeView;//轮播消息
    private FrameLayout flContent;//ViewPager控件
    private List<BannerItem> banners;//广告轮播图数据

    private MessageIcon miMessage;//未读消息
    /**
     * Kept so onDestroy can unregister the same receiver instance that initView registered.
     */
    private Broadcast broadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sglm_activity_main);
        context = this;
        // Order matters: initView finds the views that bindClickListener attaches listeners to,
        // and initParams needs recommendGridView to set its adapter.
        initView();
        bindClickListener();
        initParams();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Delayed messages 1 to 3 may still be queued from refresh or load-more; removing them
        // keeps handleMessage from touching refreshLayout after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (broadcast != null) {
            unregisterReceiver(broadcast);
        }
    }

    private void initView() {
        rivHead = (RoundedImageView) findViewById(R.id.iv_three_tenor_moringa_head);
        // Posted to the queue, so the avatar is set from global.user once onCreate returns to the
        // message loop; rivHead is already found above.
        handler.sendEmptyMessage(0);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptl_home);
        marqueeView = (MarqueeView) findViewById(R.id.mv_home_notice);
        recommendGridView = (GridView) findViewById(R.id.gv_goods_recommend);
        recommendGridView.setFocusable(false);//GridView不抢占焦点
        flContent = (FrameLayout) findViewById(R.id.fl_home_viewpager_content);

        miMessage = (MessageIcon) findViewById(R.id.iv_three_tenor_moringa_head_message);
        // The tip starts from the stored "new_message" flag, since the receiver below only sees
        // broadcasts sent while it is registered.
        if (Utils.readBooleanData(context,"new_message")) {
            miMessage.setTipsShow(View.VISIBLE);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.sglm.HaveNewMessage");//有新的消息
        intentFilter.addAction("com.example.sglm.HaveReadMessage");//消息已阅读
        intentFilter.addAction("com.example.sglm.LoginSuccess");//登录成功后
        intentFilter.addAction("com.example.sglm.UserInfoUpdate");//个人资料更新后
        broadcast = new Broadcast();
        registerReceiver(broadcast,intentFilter);
    }

    /**
     * 绑定监听器
     */
    private void bindClickListener() {
        //下拉刷新
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh rebuilds the lists, adapter and page via initParams, then ends the
                // refresh animation after a fixed second through message 3, without waiting for
                // either request.
                initParams();
                handler.sendEmptyMessageDelayed(3,1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // A page of -1 means the last response said there is nothing more, so message 2
                // ends the load with a toast instead of another request.
                if (page > 0) {
                    getMoreRecommendedGoods();
                } else {
                    handler.sendEmptyMessageDelayed(2,1000);
                }
            }
        });
        //头部搜索|消息
        findViewById(R.id.ll_three_tenor_moringa_head_search).setOnClickListener(this);
        findViewById(R.id.ll_three_tenor_moringa_head_message).setOnClickListener(this);
        findViewById(R.id.ll_three_tenor_moringa_home_classify).setOnClickListener(this);
        findViewById(R.id.ll_three_tenor_moringa_home_case).setOnClickListener(this);
        findViewById(R.id.ll_three_tenor_moringa_home_experience).setOnClickListener(this);
        findViewById(R.id.ll_three_tenor_moringa_home_holiday).setOnClickListener(this);
        findViewById(R.id.ll_three_tenor_moringa_home_base).setOnClickListener(this);
        findViewById(R.id.ll_three_tenor_moringa_home_quality).setOnClickListener(this);
        findViewById(R.id.ll_three_tenor_moringa_home_activity).setOnClickListener(this);
        findViewById(R.id.ll_three_tenor_moringa_home_promote).setOnClickListener(this);
        findViewById(R.id.ll_three_tenor_moringa_home_my_promote).setOnClickListener(this);
        findViewById(R.id.ll_three_tenor_moringa_home_shareholders).setOnClickListener(this);
        findViewById(R.id.ll_three_tenor_moringa_home_gujia).setOnClickListener(this);
        findViewById(R.id.ll_three_tenor_moringa_home_headlines).setOnClickListener(this);
        //GridView列表点击事件-->跳转到商品详情界面
        recommendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context,GoodsDetailsActivity.class);
                // Position i indexes goodsItems, which loadingData and load-more keep identical to
                // the list handed to the adapter.
                intent.putExtra("productIdx",goodsItems.get(i).getGoods_id());
                intent.putExtra("iconUrl",goodsItems.get(i).getImg_thumb());
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initParams() {
        // Fresh lists and a new adapter on every call, so a refresh starts with an empty grid
        // until loadingData answers.
        goodsItems = new ArrayList<>();
        banners = new ArrayList<>();

        // The adapter is built over this goodsItems instance; later loads pass their list through
        // notifyDataChanged rather than recreating the adapter.
        goodsAdapter = new GoodsAdapter(context,goodsItems,screenWidth);
        recommendGridView.setAdapter(goodsAdapter);

        page = 1;
        loadingData();
        loadNoticeData();
    }

    /**
     * 请求商城首页的公告数据接口
     */
    private void loadNoticeData() {
        // An error is ignored, leaving the marquee as it was.
        OkHttpUtils.get().url("https://shop.example/Index/notice").build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Log.e("HomeActivity公告",response);
                try {
                    JSONObject json = new JSONObject(response);
                    // "data" holds an array whose elements each carry a "title". Titles are
                    // collected before the status check, a status other than 200 discards them,
                    // and any JSON error skips the marquee update.
                    JSONArray ja = new JSONArray(json.getString("data"));

                    List<String> notices = new ArrayList<String>();
                    for (int i = 0; i < ja.length(); i++) {
                        String title = new JSONObject(ja.getString(i)).getString("title");
                        notices.add(title);
                    }
                    if (json.getInt("status") == 200) {
                        marqueeView.startWithList(notices);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求商城首页的数据接口（商品数据，广告数据）
     */
    private void loadingData() {
        // Errors are ignored, so after a refresh the grid stays empty and the previous banner
        // pager stays in place.
        OkHttpUtils.get().url("https://shop.example/Index/home_info").build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Log.e("HomeActivity商品数据",response);
                try {
                    JSONObject jb = new JSONObject(response);
                    JSONObject jbData = new JSONObject(jb.getString("data"));
                    // The parsed list replaces goodsItems, so the field and the list given to the
                    // adapter stay the same for clicks and later appends.
                    goodsItems = new Gson().fromJson(jbData.getString("goods"),
                            new TypeToken<List<GoodsItem>>() {}.getType());
                    goodsAdapter.notifyDataChanged(goodsItems);

                    banners = new Gson().fromJson(jbData.getString("banner"),
                            new TypeToken<List<BannerItem>>() {}.getType());
                    // The banner pager is rebuilt only after banners holds the parsed list, since
                    // initViewPager reads that field.
                    initViewPager();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求商场首页的商品数据接口（加载更多数据时候）
     */
    private void getMoreRecommendedGoods() {
        OkHttpUtils.get().url("https://shop.example/Index/goods_more").addParams("page",page + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // A network error ends the load without changing page, so the next pull-up asks
                // for the same page again.
                refreshLayout.loadmoreFinish(1);
            }
            @Override
            public void onResponse(String response) {
                Log.e("更多商品数据",response);
                try {
                    JSONObject jb = new JSONObject(response);
                    if(jb.getInt("status") == 200) {
                        JSONObject jbData = new JSONObject(jb.getString("data"));
                        // This local list shadows the field, hence the HomeActivity.this prefix
                        // when appending to and passing the shown list.
                        List<GoodsItem> goodsItems = new Gson().fromJson(jbData.getString("goods"),
                                new TypeToken<List<GoodsItem>>() {}.getType());
                        HomeActivity.this.goodsItems.addAll(goodsItems);
                        goodsAdapter.notifyDataChanged(HomeActivity.this.goodsItems);
                        // Example: totalpage 5 and pagenow 2 means more remain, so page goes up by
                        // one. pagenow 5 of 5, or a totalpage of 0, sets page to -1, so the next
                        // pull-up shows the no-more toast.
                        if ((jbData.getInt("totalpage") != jbData.getInt("pagenow")) && jbData.getInt("totalpage")>0){
                            page++;
                        } else {
                            page = -1;
                        }
                        // Message 1 ends the load-more animation one second later.
                        handler.sendEmptyMessageDelayed(1,1000);
                    } else {
                        // Any non-200 status is treated as the end of the list.
                        page = -1;
                        handler.sendEmptyMessageDelayed(2,1000);
                    }
                }  catch (JSONException e) {
                    // A malformed body also stops paging, but ends the load at once and without
                    // the toast.
                    page = -1;
                    refreshLayout.loadmoreFinish(1);
                }
            }
        });
    }

    /**
     * 加载广告轮播图
     */
    private void initViewPager() {
        // The old pager is removed first so a refresh replaces the banner view instead of stacking
        // a second one.
        flContent.removeAllViews();
        CustomPagerView pagerView = new CustomPagerView(context,banners);
        flContent.addView(pagerView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_three_tenor_moringa_head_search://搜索
                intent = new Intent(context,SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_three_tenor_moringa_home_experience://体验馆
                intent = new Intent(context,RecuperatePavilionActivity.class);
                // RecuperatePavilionActivity is shared by the experience and holiday tiles, which
                // are told apart by the recuperate_pavilion_type extra.
                intent.putExtra("recuperate_pavilion_type","experience");
                startActivity(intent);
                break;
            case R.id.ll_three_tenor_moringa_home_holiday://度假村
                intent = new Intent(context,RecuperatePavilionActivity.class);
                intent.putExtra("recuperate_pavilion_type","holiday");
                startActivity(intent);
                break;
            case R.id.ll_three_tenor_moringa_home_case://病例
                startActivity(new Intent(context,CaseLibraryActivity.class));
                break;
            case R.id.ll_three_tenor_moringa_home_classify://商品分类
                // The category tile opens nothing; it only shows a toast.
                toast("商品正在补仓");
                break;
            case R.id.ll_three_tenor_moringa_home_shareholders://股东
                // Checks run in order: login first, since global.user is read only after it. Level
                // "4" is refused, users whose real_info is not "1" go to BindAliPayActivity, and
                // everyone else reaches ShareholdersZoneActivity.
                if (!global.isLogin) {
                    toast("您还没有登录或者注册");
                } else if (global.user.getLevel().equals("4")) {
                    toast("您的等级不够");
                } else if (!global.user.getReal_info().equals("1")){
                    intent = new Intent(context,BindAliPayActivity.class);
                    startActivity(intent);
                }else {
                    intent = new Intent(context,ShareholdersZoneActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_three_tenor_moringa_home_gujia://股价
                if (!global.isLogin) {
                    toast("您还没有登录或者注册");
                } else {
                    intent = new Intent(context,CurrentSharePriceActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_three_tenor_moringa_home_my_promote://我要推广
                // Login is checked before opening the promotion, share price and shareholder
                // screens; the other tiles open without it.
                if (!global.isLogin) {
                    toast("您还没有登录或者注册");
                } else {
                    startActivity(new Intent(context,MeWantPopularizeActivity.class));
                }
                break;
            case R.id.ll_three_tenor_moringa_home_headlines://每日头条
                startActivity(new Intent(context,DailyHeadlinesActivity.class));
                break;
            case R.id.ll_three_tenor_moringa_home_activity://活动特惠
                intent = new Intent(context,RulesActivity.class);
                // RulesActivity receives type 2 here and type 1 from the promote tile below.
                intent.putExtra("type",2);
                startActivity(intent);
                break;
            case R.id.ll_three_tenor_moringa_home_base://基地宣传片
                startActivity(new Intent(context,BaseVideoActivity.class));
                break;
            case R.id.ll_three_tenor_moringa_home_promote://推广计划
                intent = new Intent(context,RulesActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
                break;
            case R.id.ll_three_tenor_moringa_home_quality://品质保证
                startActivity(new Intent(context,ProductQualityActivity.class));
                break;
            case R.id.ll_three_tenor_moringa_head_message://个人消息
                startActivity(new Intent(context,MessageActivity.class));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is reported unhandled without calling super, so Activity's own onKeyDown
        // handling is skipped for all keys on this screen.
        return false;
    }


    /**
     * Registered for the four actions added in initView; each if tests the action string
     * separately.
     */
    private class Broadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no action are ignored.
            if (intent != null) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("com.example.sglm.HaveNewMessage")) {
                        miMessage.setTipsShow(View.VISIBLE);
                    }
                    if (intent.getAction().equals("com.example.sglm.HaveReadMessage")) {
                        miMessage.setTipsShow(View.GONE);
                    }
                    if (intent.getAction().equals("com.example.sglm.LoginSuccess")||
                            intent.getAction().equals("com.example.sglm.UserInfoUpdate")) {
                        // Login and profile updates both reload the avatar from global.user,
                        // matching what handler message 0 does at start-up.
                        ImageViewUtil.getInstance().displayHeaderImage(global.user.getImg(),rivHead);
                    }
                }
            }
        }
    }

    /**
     * Created with the no-argument constructor while the Activity is constructed, so messages run
     * on that thread's Looper; every message posted here is cleared in onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://设置头像
                    ImageViewUtil.getInstance().displayHeaderImage(global.user.getImg(),rivHead);
                    break;
                case 1://上拉加载完成
                    refreshLayout.loadmoreFinish(0);
                    break;
                case 2://上拉完成没有数据了
                    refreshLayout.loadmoreFinish(1);
                    toast("没有更多了");
                    break;
                case 3://刷新完成
                    refreshLayout.refreshFinish(0);
                    break;
            }
        }
    };
}
