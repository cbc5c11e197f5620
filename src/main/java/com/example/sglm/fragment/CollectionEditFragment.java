/*
 * Lets the user tick goods in their collection and remove all the ticked ones with one request. It
 * shares the goods list with the hosting MyCollectionActivity: initParams takes the activity's
 * list when the view is created, and onPause hands the fragment's list back, so edits made here
 * carry over to the other fragment. Row checkboxes add items to or drop them from removes. The
 * cancel button asks for confirmation, joins the ticked ids with commas and sends them. On status
 * 200 the ticked items leave the list and their number is subtracted from the activity's count.
 */
package com.example.sglm.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.mine.MyCollectionActivity;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.GoodsItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.DensityUtil;
import org.util.ImageViewUtil;
import org.util.Utils;
import org.selrivo.BaseFragment;

public class CollectionEditFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;
    private CollectionAdapter adapter;
    /**
     * The empty list set here is replaced in initParams by the activity's list object, so both
     * refer to the same list until onPause writes it back.
     */
    private List<GoodsItem> collections = new ArrayList<GoodsItem>();
    /**
     * Holds the goods the user has ticked, in tick order; it is cleared after a successful
     * removal. contains and remove rely on GoodsItem's equals.
     */
    private List<GoodsItem> removes = new ArrayList<GoodsItem>();
    private Button btCancelCollect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // initView must run first, because initParams sets the adapter on the listView looked up
        // there.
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
        listView = (ListView) view.findViewById(R.id.lv_fragment);

        // Makes the container that holds the cancel button visible. The button then gets its label
        // and uses this fragment as its click handler.
        view.findViewById(R.id.ll_fragment_cancel_content).setVisibility(View.VISIBLE);
        btCancelCollect = ((Button) view.findViewById(R.id.bt_fragment_cancel));
        btCancelCollect.setText("取消收藏");
        btCancelCollect.setOnClickListener(this);
    }

    private void initParams() {
        collections = ((MyCollectionActivity) getActivity()).collections;
        adapter = new CollectionAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_fragment_cancel:
                // When nothing is ticked, only a toast is shown; no dialog opens and no request is
                // sent.
                if (removes.size() < 1) {
                    toast("您还没有选择商品");
                } else {
                    // The message includes how many items are ticked. The listener passed last
                    // builds the id string and starts the removal.
                    Utils.alertDialog(context, "温馨提示", "你确定要取消收藏这" + removes.size() + "种商品吗？", "取消", "确认", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String goods_id = "";
                            // Builds a comma-separated id list with no leading comma; for example,
                            // ticked ids 12, 7 and 30 give "12,7,30".
                            for (int i = 0; i < removes.size(); i++) {
                                if (i == 0) {
                                    goods_id += removes.get(i).getGoods_id();
                                } else {
                                    goods_id += "," + removes.get(i).getGoods_id();
                                }
                            }
                            removeCollectionData(goods_id);
                        }
                    });
                }
                break;
        }
    }

    private void removeCollectionData(String goods_id) {
        // The progress dialog from BaseFragment is dismissed in both the error and response
        // callbacks.
        dialog.show();
        OkHttpUtils.get().url("https://shop.example/Collect/remove_collect")
                .addParams("token", global.user.getToken())
                .addParams("goods_id", goods_id)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dialog.dismiss();
                toast("连接服务器失败");
            }

            @Override
            public void onResponse(String response) {
                Log.e("取消收藏（商品）-->", response);
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    toast(object.getString("message"));
                    // getActivity() is checked because the reply can arrive after the fragment has
                    // left its activity.
                    if (object.getInt("status") == 200 && getActivity() != null) {
                        ((MyCollectionActivity) getActivity()).changeTextCount(0, ((MyCollectionActivity) getActivity()).count -= removes.size());
                        // removeAll must run before clear, or nothing would be removed. The count
                        // update above also reads removes.size() before the clear, so 3 ticked
                        // items with a count of 10 give 7.
                        collections.removeAll(removes);
                        removes.clear();
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException j) {
                    // A reply that is not valid JSON is only logged; the list and selection stay
                    // as they were.
                    j.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads collections directly, so notifyDataSetChanged after any change to that list redraws
     * the rows.
     */
    private class CollectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.collect_goods_item, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.name.setText(getItem(position).getGoods_name());
            // The price string is parsed to a double and printed through Double's string form, so
            // "25" is shown as "25.0".
            holder.price.setText(Double.parseDouble(getItem(position).getGoods_price()) + "");
            ImageViewUtil.getInstance().displayImage("http://shop.example" + getItem(position).getImg_thumb(), holder.icon);
            // A recycled row still carries the listener for its previous position. Detaching it
            // first keeps setChecked from adding or removing that earlier item in removes.
            holder.isSelect.setOnCheckedChangeListener(null);
            // The checked state comes from removes and not from the view, so a recycled row shows
            // the state of its new item.
            holder.isSelect.setChecked(removes.contains(getItem(position)));
            holder.isSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        // position is final and captured per getView call, so each listener acts
                        // on the item shown in its row.
                        removes.add(getItem(position));
                    } else {
                        removes.remove(getItem(position));
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views and sizes the icon once, when a row is inflated.
         */
        private class Holder {
            private ImageView icon;
            private TextView name;
            private TextView price;
            private CheckBox isSelect;

            private ViewGroup.LayoutParams params;

            public Holder(View view) {

                icon = (ImageView) view.findViewById(R.id.iv_collect_goods_icon);
                name = (TextView) view.findViewById(R.id.tv_collect_goods_name);
                price = (TextView) view.findViewById(R.id.tv_collect_goods_price);
                isSelect = (CheckBox) view.findViewById(R.id.cb_collect_goods_check);
                isSelect.setVisibility(View.VISIBLE);

                params = icon.getLayoutParams();
                // The icon size comes from screen dimensions minus dp margins converted to pixels.
                // On a 1080-pixel-wide screen where dip2px(context, 15) returns 45, the width is
                // 270 − 45 = 225.
                params.width = screenWidth / 4 - DensityUtil.dip2px(context, 15);
                params.height = screenHeight / 7 - DensityUtil.dip2px(context, 30);
                icon.setLayoutParams(params);
            }
        }
    }

}
