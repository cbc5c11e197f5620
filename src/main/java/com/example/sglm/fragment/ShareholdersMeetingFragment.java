/*
 * Shows a paged, pull-to-refresh list of shareholders' meetings, each with a title, a formatted
 * meeting time and an in-progress or ended status. initParams resets page to 1, installs a fresh
 * list and adapter, and requests the first page; a pull-down refresh repeats this. A pull-up calls
 * getData for the next page while page is positive. getData appends each page to meetings and
 * either advances page or sets it to -1 at the last page, and handler finishes the refresh or
 * load-more indicator one second later. Tapping a row opens that meeting's details screen.
 */
package com.example.sglm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.common.ShareholdersMeetingDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.ShareholdersMeetingItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullAbleListView;
import org.ixsario.PullToRefreshLayout;
import org.util.Utils;
import org.selrivo.BaseFragment;

public class ShareholdersMeetingFragment extends BaseFragment {
    private PullToRefreshLayout refreshLayout;
    private PullAbleListView listView;
    private MeetingAdapter adapter;
    /**
     * The next page to request; -1 means no more pages, so onLoadMore reports the end instead of
     * sending a request.
     */
    private int page = 1;
    private List<ShareholdersMeetingItem> meetings;

    /**
     * Handles delayed messages: 0 ends a pull-down refresh, 1 ends a load-more normally, and 2
     * ends a load-more with the same finish code the error path uses and shows a toast that there
     * is nothing more.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0: // 刷新
                    refreshLayout.refreshFinish(0);
                    break;
                case 1: // 加载更多
                    refreshLayout.loadmoreFinish(0);
                    break;
                case 2: // 没东西了
                    refreshLayout.loadmoreFinish(1);
                    toast("只有这么多了");
                    break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_list,container,false);
        initView(view);
        initParams();
        return view;
    }

    private void initView(View view){
        refreshLayout = view.findViewById(R.id.ptl_refresh_list);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                initParams();
                // The refresh indicator closes after one second, whether or not the new first page
                // has arrived.
                handler.sendEmptyMessageDelayed(0,1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // page is -1 after the last page or after a parse error, so any further pull-up
                // only shows the end message.
                if (page > 0){
                    getData();
                }else {
                    handler.sendEmptyMessageDelayed(2,1000);
                }
            }
        });
        listView = view.findViewById(R.id.plv_refresh_list);
        // Both pull directions are enabled so that both listener methods can fire.
        listView.setCanPullDown(true);
        listView.setCanPullUp(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, ShareholdersMeetingDetailsActivity.class);
                intent.putExtra("meeting_id",meetings.get(i).getId());
                startActivity(intent);
            }
        });
    }

    private void initParams(){
        page = 1;
        // A new list and adapter are created instead of clearing the old list, so a refresh
        // discards every loaded meeting and starts again from page 1.
        meetings = new ArrayList<>();
        adapter = new MeetingAdapter();
        listView.setAdapter(adapter);
        getData();
    }

    private void getData(){
        OkHttpUtils.get()
                .url("https://shop.example/Stock/meeting_list")
                .addParams("token",global.user.getToken())
                .addParams("p",page+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network failure ends the load-more state with the same code used when
                        // no data remains. page is left unchanged, so a later pull-up retries the
                        // same page.
                        refreshLayout.loadmoreFinish(1);
                        toast("连接服务器失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("股东大会列表",response);
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.getInt("status") == 200){
                                // The data field holds another object containing its own data
                                // array plus the totalpage and pagenow paging fields.
                                JSONObject obj = new JSONObject(result.getString("data"));
                                Gson gson = new Gson();
                                List<ShareholdersMeetingItem> list = gson.fromJson(obj.getString("data"),
                                        new TypeToken<List<ShareholdersMeetingItem>>(){}.getType());
                                // A null list from Gson adds nothing, but the adapter is still
                                // notified.
                                if (list != null) meetings.addAll(list);
                                adapter.notifyDataSetChanged();
                                // More pages remain when totalpage differs from pagenow and is
                                // positive; for example, totalpage 3 with pagenow 1 moves page
                                // from 1 to 2 and sends message 1.
                                if (obj.getInt("totalpage") != obj.getInt("pagenow") && obj.getInt("totalpage") > 0){
                                    page++;
                                    if (page > 1){
                                        handler.sendEmptyMessageDelayed(1,1000);
                                    }
                                }else {
                                    // Reached on the last page or when totalpage is 0. On the
                                    // first load, for example totalpage 1 and pagenow 1, page is
                                    // still 1, so message 1 ends the load normally. When this
                                    // branch is reached through a load-more, page is above 1 and
                                    // message 2 is sent. Either way, page then becomes -1.
                                    handler.sendEmptyMessageDelayed(page > 1 ? 2 : 1,1000);
                                    page = -1;
                                }
                            }else {
                                // A non-200 status ends the load-more state without changing page.
                                refreshLayout.loadmoreFinish(1);
                            }
                        } catch (JSONException e) {
                            // A parse failure stops further paging but sends no handler message,
                            // so no finish call is made for this request.
                            page = -1;
                        }

                    }
                });
    }


    private class MeetingAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return meetings.size();
        }

        @Override
        public ShareholdersMeetingItem getItem(int i) {
            return meetings.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null){
                view = LayoutInflater.from(context).inflate(R.layout.item_shareholders_meeting,null);
                holder = new Holder(view);
                view.setTag(holder);
            }else {
                holder = (Holder) view.getTag();
            }
            holder.title.setText(getItem(i).getTitle());
            // The meeting time is formatted by Utils.getDate3 and placed after the label.
            holder.date.setText("会议时间  "+ Utils.getDate3(getItem(i).getMeeting_time()));

            // Only state "0" counts as in progress; any other value shows the meeting as ended.
            if (getItem(i).getState().equals("0")){
                holder.status.setText("进行中");
            }else {
                holder.status.setText("已结束");
            }
            return view;
        }

        /**
         * Caches the title, date and status views of a meeting row so that getView only rebinds
         * them.
         */
        private class Holder{
            TextView title,date,status;
            public Holder(View view){
                title = view.findViewById(R.id.tv_shareholders_meeting_item_title);
                status = view.findViewById(R.id.tv_shareholders_meeting_item_status);
                date = view.findViewById(R.id.tv_shareholders_meeting_item_date);
            }
        }
    }
}
