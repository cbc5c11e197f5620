/*
 * Shows the user's collected goods in a pull-to-refresh list. A tap opens goods details, a long
 * press removes one item after confirmation, and pulling up loads further pages. Like the edit
 * fragment, it takes the hosting MyCollectionActivity's list in initParams and writes its list
 * back in onPause, so both fragments see the same data. Paging state lives in page: a positive
 * value is the next page to request, and -1 means stop. getMoreCollectionData advances page and
 * reports the result through handler, which ends the load-more animation and shows a toast.
 */
package com.example.sglm.fragment;

import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.mall.GoodsDetailsActivity;
import com.example.sglm.mine.MyCollectionActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import org.tormerix.GoodsItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullAbleListView;
import org.ixsario.PullToRefreshLayout;
import org.util.DensityUtil;
import org.util.ImageViewUtil;
import org.util.Utils;
import org.selrivo.BaseFragment;

public class CollectionFragment extends BaseFragment {

    private PullToRefreshLayout refresh;
    private PullAbleListView listView;
    private CollectionAdapter adapter;
    private List<GoodsItem> collections;
    private Intent intent;
    /**
     * This is the page number sent with the next load-more request. It becomes -1 once the server
     * reports the last page or a reply cannot be parsed.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_list, container, false);
        initView(view);
        initParams();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MyCollectionActivity) getActivity()).collections = collections;
    }

    private void initView(View view) {
        refresh = (PullToRefreshLayout) view.findViewById(R.id.ptl_refresh_list);
        refresh.setOnRefreshListener(new MyListener());
        listView = (PullAbleListView) view.findViewById(R.id.plv_refresh_list);
        // Enables the pull-up gesture, which calls MyListener.onLoadMore.
        listView.setCanPullUp(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(context, GoodsDetailsActivity.class);
                // The goods id and thumbnail path are read at tap time, so they match the list's
                // current contents.
                intent.putExtra("productIdx", collections.get(position).getGoods_id());
                intent.putExtra("iconUrl", collections.get(position).getImg_thumb());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // position is declared final so this confirmation listener can pass it to
                // removeCollectionData.
                Utils.alertDialog(context, "温馨提示", "你确定要取消收藏吗", "取消", "确认", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeCollectionData(position);
                    }
                });
                // Returning true consumes the long press, so the item-click listener does not also
                // open the details screen.
                return true;
            }
        });
    }

    private void initParams() {
        collections = ((MyCollectionActivity) getActivity()).collections;
        adapter = new CollectionAdapter();
        listView.setAdapter(adapter);
    }

    private void removeCollectionData(final int position) {
        dialog.show();
        // The goods id is read when the request is built, using the index captured at the long
        // press.
        OkHttpUtils.get().url("https://shop.example/Collect/remove_collect")
                .addParams("token", global.user.getToken())
                .addParams("goods_id", collections.get(position).getGoods_id())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dialog.dismiss();
                toast("连接服务器失败");
            }

            @Override
            public void onResponse(String response) {
                Log.e("取消收藏（商品）-->", response);
                try {
                    JSONObject object = new JSONObject(response);
                    toast(object.getString("message"));
                    if (object.getInt("status") == 200 && getActivity() != null) {
                        // The item is removed at that captured index and the rows are redrawn. The
                        // activity's count is then pre-decremented by one and passed to
                        // changeTextCount.
                        collections.remove(position);
                        adapter.notifyDataSetChanged();
                        ((MyCollectionActivity) getActivity()).changeTextCount(0, --((MyCollectionActivity) getActivity()).count);
                    }
                } catch (JSONException j) {
                    j.printStackTrace();
                }
                // The dialog is dismissed after parsing on both the success and JSON-failure
                // paths.
                dialog.dismiss();
            }
        });
    }

    private void getMoreCollectionData() {
        // Token and page are sent as path segments, not query parameters.
        String url = "https://shop.example/Collect/my_collect_more/token/" + global.user.getToken() + "/page/" + page;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // Code 1 is the same value handler case 1 passes for an unsuccessful load.
                refresh.loadmoreFinish(1);
                toast("连接服务器失败");
            }

            @Override
            public void onResponse(String response) {
                Log.e("更多收藏（商品）-->", response);
                try {
                    JSONObject object_one = new JSONObject(response);
                    // The data field is read as a string and parsed again; it holds both the goods
                    // array and totalpage.
                    JSONObject object_two = new JSONObject(object_one.getString("data"));
                    List<GoodsItem> list = new Gson().fromJson(object_two.getString("goods"), new TypeToken<List<GoodsItem>>() {
                    }.getType());
                    // Appends to the shared list, which onPause later hands back to the activity.
                    collections.addAll(list);
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(0);
                    // page = -1 marks that no further pages remain
                    if (object_two.getInt("totalpage") == page) {
                        page = -1;
                    } else {
                        page++;
                    }
                } catch (JSONException e) {
                    // A parse failure is handled like reaching the end: load-more finishes with
                    // code 1 and paging stops for good.
                    handler.sendEmptyMessage(1);
                    page = -1;
                }
            }
        });
    }

    /**
     * Message 0 ends load-more with code 0 and a success toast. Message 1 ends it with code 1 and
     * the toast used when no more pages load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refresh.loadmoreFinish(0);
                    toast("加载成功");
                    break;
                case 1:
                    refresh.loadmoreFinish(1);
                    toast("只有这么多了");
                    break;
            }
        }
    };

    private class MyListener implements PullToRefreshLayout.OnRefreshListener {

        /**
         * Pulling down has no action here; only pulling up fetches data.
         */
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // 加载更多
            if (page > 0) {
                getMoreCollectionData();
            } else {
                // With page at -1 no request is sent, and the end-of-list message is posted after
                // a one-second delay.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    private class CollectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads collections directly, so rows appended by load-more appear after
            // notifyDataSetChanged.
            return collections.size();
        }

        @Override
        public GoodsItem getItem(int position) {
            return collections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.collect_goods_item, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.name.setText(getItem(position).getGoods_name());
            // Prints the parsed double, so a price string "25" is shown as "25.0".
            holder.price.setText(Double.parseDouble(getItem(position).getGoods_price()) + "");
            ImageViewUtil.getInstance().displayImage("http://shop.example" + getItem(position).getImg_thumb(), holder.icon);

            return convertView;
        }

        private class Holder {
            private ImageView icon;
            private TextView name;
            private TextView price;
            private ViewGroup.LayoutParams params;

            public Holder(View view) {

                icon = (ImageView) view.findViewById(R.id.iv_collect_goods_icon);
                name = (TextView) view.findViewById(R.id.tv_collect_goods_name);
                price = (TextView) view.findViewById(R.id.tv_collect_goods_price);

                params = icon.getLayoutParams();
                // The icon is sized from screen width and height minus dp margins, the same as in
                // the edit list.
                params.width = screenWidth / 4 - DensityUtil.dip2px(context, 15);
                params.height = screenHeight / 7 - DensityUtil.dip2px(context, 30);
                icon.setLayoutParams(params);
            }
        }
    }

}
