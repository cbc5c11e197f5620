/*
 * Loads the cart from the server, shows a running price total for the selected items, and passes
 * those items to the order submit screen. onCreateView first finds views and binds clicks, then
 * sets the adapter and starts the load. A successful load replaces global.shoppingCarList with the
 * parsed list and selects every item. The select-all box, the row checkboxes and the quantity
 * results all end in initParams, which sums price times quantity over the selected items into
 * total and rebuilds ordersList. The settlement button opens OrdersSubmitActivity with ordersList
 * only when total is above zero. onPause stores the list back into the shared field.
 */
package com.example.sglm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.example.sglm.car.OrdersSubmitActivity;
import com.example.sglm.car.ShoppingCarActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.tormerix.ShoppingCarItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.DoubleUtil;
import org.util.ImageViewUtil;
import org.selrivo.BaseFragment;

public class ShoppingCarSettlementFragment extends BaseFragment {

    private ListView listView;
    private CheckBox cbTotal;
    private TextView tvTotal;
    private Button btSettlement;
    /**
     * Empty until the server load succeeds, then the same object as global.shoppingCarList.
     */
    private List<ShoppingCarItem> shoppingCarList = new ArrayList<>();  // 购物车列表数据
    /**
     * Holds exactly the items selected at the last initParams call; it is the list passed to the
     * order screen.
     */
    private List<ShoppingCarItem> ordersList = new ArrayList<>();       // 订单提交列表数据
    /**
     * Set by initParams; it controls both the settlement button's look and whether a click opens
     * the order screen.
     */
    private double total;
    private ShoppingCarAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_car_settlement, container, false);
        // initView must run first, because initData hands the adapter to listView, which initView
        // looks up.
        initView(view);         // 初始化视图
        initData();             // 初始化数据
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores this fragment's list, with its selections and quantities, back into the shared
        // field when the fragment leaves the foreground.
        global.shoppingCarList = shoppingCarList;
    }

    // 初始化数据
    private void initData() {
        adapter = new ShoppingCarAdapter();
        listView.setAdapter(adapter);
        // The list shows nothing until this request answers, because shoppingCarList starts empty.
        loadShoppingCarData();
    }

    // 初始化视图
    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_shopping_car);
        cbTotal = (CheckBox) view.findViewById(R.id.cb_shopping_car_total);
        tvTotal = (TextView) view.findViewById(R.id.tv_shopping_car_total);
        btSettlement = (Button) view.findViewById(R.id.bt_shopping_car_settlement);
        bindClick();
    }

    // 计算总价并整理订单列表
    private void initParams() {
        // total and ordersList are rebuilt from scratch on every call, so repeated calls don't add
        // to old values.
        total = 0;
        // 清空数据,防止累加
        ordersList.clear();
        for (int i = 0; i < shoppingCarList.size(); i++) {
            // 计算总价格,必须在选择button被选中的情况下才能加上当前的价格
            if (shoppingCarList.get(i).isSelected()) {
                // Each quantity and price string is parsed to a double, and the multiplication and
                // sum go through DoubleUtil; for example, selected items of 2 × 9.9 and 1 × 5 add
                // 19.8 and 5.
                total = DoubleUtil.getInstance().add(total, DoubleUtil.getInstance().mul(Double.valueOf(shoppingCarList.get(i).getCart_number()), Double.valueOf(shoppingCarList.get(i).getPrice())));
                ordersList.add(shoppingCarList.get(i));
            }
        }
        // With nothing selected, or only items whose products add up to zero, the button stays
        // unselected.
        if (total <= 0) {
            btSettlement.setSelected(false);
        } else {
            btSettlement.setSelected(true);
        }
        // Shows the double as Java prints it, so an empty selection reads "0.0".
        tvTotal.setText("" + total);
    }

    // 给控件绑定单击事件
    private void bindClick() {
        // 全选
        cbTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbTotal.isChecked()) {
                    for (int i = 0; i < shoppingCarList.size(); i++) {
                        shoppingCarList.get(i).setSelected(true);
                    }
                } else {
                    for (int i = 0; i < shoppingCarList.size(); i++) {
                        shoppingCarList.get(i).setSelected(false);
                    }
                }
                // Redraws the rows so their checkboxes follow the new flags, then recomputes the
                // total and the order list.
                adapter.notifyDataSetChanged();
                initParams();
            }
        });
        // setChecked doesn't fire the OnClickListener set above, so this only makes the box's look
        // match a load that selects every item.
        cbTotal.setChecked(true);

        // 结算按钮绑定单击事件
        btSettlement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 结算的额钱大于0才能跳转到结算界面
                if (total > 0) {
                    Intent intent = new Intent(context, OrdersSubmitActivity.class);
                    // Passes ordersList, which holds only the selected items.
                    intent.putExtra("shopping_car_list", (Serializable) ordersList);
                    startActivity(intent);
                }
            }
        });
    }

    // 从网络上加载购物车数据
    private void loadShoppingCarData() {
        dialog.show();
        OkHttpUtils
                .get()
                .url("https://shop.example/Goods/show_cart")
                .addParams("token", global.user.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                        toast("连接服务器失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        // Logs the whole raw response under an error-level tag.
                        Log.e("购物车-->",response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing "data" key throws JSONException, which is caught below; an
                            // empty string skips the refresh and leaves the current list as it is.
                            String data = object.getString("data");
                            if (data != null && !data.equals("")) {
                                // 刷新数据
                                global.shoppingCarList = new Gson().fromJson(data, new TypeToken<List<ShoppingCarItem>>() {
                                }.getType());
                                shoppingCarList = global.shoppingCarList;
                                for (int i = 0; i < shoppingCarList.size(); i++) {
                                    // Every loaded item starts selected, which matches the
                                    // select-all box set checked in bindClick.
                                    shoppingCarList.get(i).setSelected(true);
                                }
                                adapter.notifyDataSetChanged();
                                initParams();                               // 刷新数据
                                // The fragment may be detached when the response arrives, and then
                                // there is no activity to update.
                                if (getActivity() != null)
                                    ((ShoppingCarActivity) getActivity()).changeBackground();   // 设置购物车图标
                                context.sendBroadcast(new Intent("com.example.sglm.ShoppingCarDataModify"));  // 发送广播,同步购物车商品数量
                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }
                        // Sits after the try/catch so the dialog also closes when the response
                        // can't be parsed.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 向网络提交数据请求,修改数量
     *
     * @param id       修改商品ID
     * @param option   修改选择 加一或减一
     * @param position 商品在集合中的位置
     */
    private void modifyShoppingCarData(String id, final int option, final int position, final TextView view) {
        // option is 1 or -1 and is sent as "number"; position indexes shoppingCarList and view is
        // that row's quantity text.
        dialog.show();
        OkHttpUtils
                .get()
                .url("https://shop.example/Goods/add_cart")
                .addParams("goods_id", id)
                .addParams("number", "" + option)
                .addParams("token", global.user.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                        toast("连接失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 200) {
                                // Both this line and the next add option to the stored count
                                // before it changes; for "2" with 1, the text and the stored count
                                // both become "3".
                                view.setText("" + (Integer.valueOf(shoppingCarList.get(position).getCart_number()) + option));
                                shoppingCarList.get(position).setCart_number(""
                                        + (Integer.valueOf(shoppingCarList.get(position).getCart_number()) + option));
                                // Recomputes the total with the new quantity; a selected item
                                // priced 9.9 going from 2 to 3 raises the total by 9.9, while an
                                // unselected item leaves it as it was.
                                initParams();
                                context.sendBroadcast(new Intent("com.example.sglm.ShoppingCarDataModify"));
                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
    }

    // 购物车适配器
    public class ShoppingCarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shoppingCarList.size();
        }

        @Override
        public ShoppingCarItem getItem(int position) {
            return shoppingCarList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no separate ids, so the position is used.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            Holder holder;
            // A new row view is inflated only when there is none to reuse; its Holder is stored in
            // the tag for reuse.
            if (view == null) {
                view = View.inflate(context, R.layout.pay_car_list_item, null);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            // 复用的视图仍带着上一个位置的监听器,先移除
            holder.checkBox.setOnCheckedChangeListener(null);
            // The state is set while no listener is attached, so showing a row's flag doesn't
            // change the list or the total.
            holder.checkBox.setChecked(getItem(position).isSelected());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    shoppingCarList.get(position).setSelected(isChecked);
                    if (!isChecked) {
                        // Unchecking one row clears the select-all box; setChecked doesn't fire
                        // its OnClickListener, so the other rows keep their flags.
                        cbTotal.setChecked(false);
                    }
                    initParams();
                }
            });

            // 购物车 + 的点击事件
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifyShoppingCarData(getItem(position).getGoods_id(), 1, position, holder.amount);
                }
            });

            // 购物车 - 的点击事件
            holder.sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifyShoppingCarData(getItem(position).getGoods_id(), -1, position, holder.amount);
                }
            });

            // 数量为1时禁用减号按钮
            if (shoppingCarList.get(position).getCart_number().equals("1")) {
                // At a quantity of "1" the minus button is disabled, so the buttons can't request
                // a count below 1.
                holder.sub.setSelected(true);
                holder.sub.setClickable(false);
            }

            holder.amount.setText(getItem(position).getCart_number());
            // 购物车内容变化检测
            holder.amount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on each change to the quantity text and turns the minus button off at
                    // "1" and back on otherwise.
                    if (s.toString().equals("1")) {
                        holder.sub.setSelected(true);
                        holder.sub.setClickable(false);
                    } else {
                        holder.sub.setSelected(false);
                        holder.sub.setClickable(true);
                    }
                }
            });
            holder.price.setText(getItem(position).getPrice());
            holder.name.setText(getItem(position).getGoods_name());
            // The thumbnail path is appended to the fixed host to form the image address.
            ImageViewUtil.getInstance().displayImage("http://shop.example" + getItem(position).getImg_thumb(), holder.icon);
            return view;
        }

        /**
         * Caches one row's child views, found once when the row is inflated.
         */
        private class Holder {
            CheckBox checkBox;
            ImageView icon;
            TextView name;
            TextView amount;
            TextView price;
            Button add;
            Button sub;

            public Holder(View view) {
                checkBox = (CheckBox) view.findViewById(R.id.cb_pay_car_item_check);
                icon = (ImageView) view.findViewById(R.id.iv_pay_car_item_icon);
                name = (TextView) view.findViewById(R.id.tv_pay_car_item_name);
                amount = (TextView) view.findViewById(R.id.tv_pay_car_item_sum);
                price = (TextView) view.findViewById(R.id.tv_pay_car_item_price);
                add = (Button) view.findViewById(R.id.bt_pay_car_item_add);
                sub = (Button) view.findViewById(R.id.bt_pay_car_item_subtract);
            }
        }
    }
}
