/*
 * Lets the user select cart items to delete them, or raise or lower each item's quantity, working
 * directly on the cart list shared through global.shoppingCarList. onCreateView takes that list
 * and clears every selection, then builds the list view. The select-all box, the row checkboxes
 * and the quantity results all end in initParams, which rebuilds deleteList and the
 * comma-separated id string from the items' selected flags and sets the delete button's look. The
 * delete button sends that id string to the server. On a 200 status the chosen items leave the
 * lists and a broadcast tells other screens the cart changed.
 */
package com.example.sglm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.example.sglm.car.ShoppingCarActivity;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.ShoppingCarItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.ImageViewUtil;
import org.selrivo.BaseFragment;

public class ShoppingCarEditFragment extends BaseFragment {

    private ListView listView;
    private CheckBox cbAll;
    private Button btDelete;
    /**
     * Starts empty and is replaced by the shared list in initData; the adapter and initParams read
     * whatever this field holds at the time.
     */
    private List<ShoppingCarItem> shoppingCarList = new ArrayList<>();
    private List<ShoppingCarItem> deleteList = new ArrayList<>();
    /**
     * Rebuilt by initParams from the selected items in list order; for example, selected goods ids
     * 12 and 30 give "12,30".
     */
    private StringBuffer deleteIdx; // 待删除商品的ID,以逗号分隔
    private ShoppingCarAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_car_edit, container, false);
        // initData must run first, because initView calls initParams, which reads shoppingCarList;
        // in the other order the delete list would be built from the empty starting list.
        initData();     // 初始化数据
        initView(view); // 初始化视图
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores this fragment's list, with its current selections and quantities, back into the
        // shared field when the fragment leaves the foreground.
        global.shoppingCarList = shoppingCarList;
    }

    // 初始化数据
    private void initData() {
        // Takes the shared list by reference, so selection and quantity changes made here show
        // through global.shoppingCarList too; clearing every flag means edit mode starts with
        // nothing chosen.
        shoppingCarList = global.shoppingCarList;
        for (int i = 0; i < shoppingCarList.size(); i++) {
            shoppingCarList.get(i).setSelected(false);
        }
    }

    // 初始化视图
    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_shopping_car);
        cbAll = (CheckBox) view.findViewById(R.id.cb_shopping_car_check_all);
        btDelete = (Button) view.findViewById(R.id.bt_shopping_car_delete);

        adapter = new ShoppingCarAdapter();
        listView.setAdapter(adapter);

        bindClick();     // 给控件绑定单击事件
        initParams();   // 初始化删除列表中的数据
    }

    // 给控件绑定单击事件
    private void bindClick() {
        // 全选的点击事件
        cbAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, isChecked already holds the box's new state.
                if (cbAll.isChecked()) {
                    for (int i = 0; i < shoppingCarList.size(); i++) {
                        shoppingCarList.get(i).setSelected(true);
                    }
                    btDelete.setSelected(true);
                } else {
                    for (int i = 0; i < shoppingCarList.size(); i++) {
                        shoppingCarList.get(i).setSelected(false);
                    }
                    btDelete.setSelected(false);
                }
                // Redraws the rows so their checkboxes match the flags, then lets initParams set
                // the delete button from deleteList, which overrides the setSelected call above;
                // an empty cart with the box checked still leaves the button unselected.
                adapter.notifyDataSetChanged();
                initParams();
            }
        });

        // 删除的点击事件
        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the click does nothing, so no request is sent with an
                // empty id string.
                if (deleteList.size() > 0) {
                    delShoppingCarData();
                }
            }
        });
    }

    // 初始化删除列表中的数据
    private void initParams() {
        // Both collections are reset on every call so repeated calls don't pile up entries or ids.
        deleteList.clear();
        deleteIdx = new StringBuffer();
        for (int i = 0; i < shoppingCarList.size(); i++) {
            if (shoppingCarList.get(i).isSelected()) {
                deleteList.add(shoppingCarList.get(i));
                // Only the first id goes in without a leading comma.
                if (deleteIdx.toString().equals("")) {
                    deleteIdx.append(shoppingCarList.get(i).getGoods_id());
                } else {
                    deleteIdx.append(",").append(shoppingCarList.get(i).getGoods_id());
                }
            }
        }
        // 更改Button的颜色
        if (deleteList.size() > 0) {
            // The button's selected state only changes its look; the click handler checks
            // deleteList itself.
            btDelete.setSelected(true);
        } else {
            btDelete.setSelected(false);
        }
    }

    /**
     * 从网络上删除购物车数据
     */
    private void delShoppingCarData() {
        // The dialog is dismissed in both callbacks, whether the request fails or a response
        // arrives.
        dialog.show();
        OkHttpUtils
                .get()
                .url("https://shop.example/Goods/del_cart")
                .addParams("token", global.user.getToken())
                .addParams("goods_id_array", deleteIdx.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                        toast("连接服务器失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // The server message is shown for any status; a missing key throws
                            // JSONException, which is caught below.
                            toast(object.getString("message"));
                            // 商品删除成功
                            if (object.getInt("status") == 200) {
                                // Removes the deleted items, redraws, and then initParams rebuilds
                                // deleteList from what is left; the removed items were the only
                                // selected ones, so the button turns unselected.
                                shoppingCarList.removeAll(deleteList);
                                adapter.notifyDataSetChanged();
                                initParams();
                                global.shoppingCarList.removeAll(deleteList);                   // 刷新前台数据
                                // The fragment may be detached when the response arrives, and then
                                // there is no activity to update.
                                if (getActivity() != null)
                                    ((ShoppingCarActivity) getActivity()).changeBackground();       // 修改图标
                                context.sendBroadcast(new Intent("com.example.sglm.ShoppingCarDataModify"));     // 发送广播,修改数量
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
        // option is 1 or -1 and is sent as the "number" parameter; position indexes
        // shoppingCarList and view is that row's quantity text.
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
                                // before it changes, so they agree; for "3" with -1, the text and
                                // the stored count both become "2". Writing the stored count first
                                // would make this line show one step too far.
                                view.setText("" + (Integer.valueOf(shoppingCarList.get(position).getCart_number()) + option));
                                shoppingCarList.get(position).setCart_number(""
                                        + (Integer.valueOf(shoppingCarList.get(position).getCart_number()) + option));
                                // Quantities don't affect deleteList; the call keeps the delete
                                // state in step after the change.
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
            // the tag so reused views skip the findViewById lookups.
            if (view == null) {
                view = View.inflate(context, R.layout.pay_car_list_item, null);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            // 复用的视图仍带着上一个位置的监听器,先移除
            holder.checkBox.setOnCheckedChangeListener(null);
            // The state is set while no listener is attached, so restoring a row's flag doesn't
            // change the list or call initParams.
            holder.checkBox.setChecked(getItem(position).isSelected());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    shoppingCarList.get(position).setSelected(isChecked);
                    if (!isChecked) {
                        // Unchecking one row clears the select-all box; setChecked doesn't fire
                        // that box's OnClickListener, so the other rows keep their flags.
                        cbAll.setChecked(false);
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
                    // Runs whenever the quantity text changes, as after a server update, and turns
                    // the minus button off at "1" and back on otherwise; for example, going from 2
                    // to 1 disables it.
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
            // The item's thumbnail path is appended to the fixed host to form the image address.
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
