/*
 * Lists the user's orders of one type with a status for each order, and reloads them from the
 * server every time the fragment starts. The type comes from the order_type argument and is sent
 * to the server one higher, as the type parameter. getOrders replaces the shared ordersItems list,
 * refreshes OrdersAdapter and toggles an empty-state background, with the base class's dialog
 * shown while the request runs. Orders in state 4 get a clickable button that calls confirmGoods,
 * and on success confirmGoods calls getOrders again so the list shows the new state. Tapping a row
 * opens the order details screen.
 */
package com.example.sglm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.mine.OrderDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.OrdersItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.DensityUtil;
import org.util.ImageViewUtil;
import org.selrivo.BaseFragment;

public class OrdersFragment extends BaseFragment {
    /**
     * Index of the order type, read from the fragment arguments; it is 0 when the key is absent.
     */
    private int order_type = 0; // 订单类型
    private LinearLayout defaultBg;
    private ListView listView;
    private OrdersAdapter adapter;
    private List<OrdersItem> ordersItems;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_orders,container,false);
        // getArguments() must return a bundle here, so the fragment has to be created with
        // arguments; a missing order_type key falls back to 0.
        order_type = getArguments().getInt("order_type",0);
        initView(view);
        // initParams runs after initView because it attaches the adapter to the listView found
        // there.
        initParams();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching in onStart rather than in onCreateView reloads the list whenever the fragment
        // starts again, for example after returning from the order details screen.
        getOrders();
    }

    private void initView(View view){
        defaultBg = view.findViewById(R.id.ll_mine_orders_default);
        listView = view.findViewById(R.id.lv_orders);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context,OrderDetailsActivity.class);
                // Passes getId() of the order at position i in ordersItems, not getOrder_id().
                intent.putExtra("orderIdx",ordersItems.get(i).getId());
                startActivity(intent);
            }
        });
    }

    private void initParams(){
        ordersItems = new ArrayList<>();
        adapter = new OrdersAdapter();
        listView.setAdapter(adapter);
    }

    private void getOrders(){
        dialog.show();
        // The type parameter is order_type plus one; for example, argument 0 sends "1" and
        // argument 2 sends "3".
        OkHttpUtils.get()
                .url("https://shop.example/Order/my_all_order")
                .addParams("token",global.user.getToken())
                .addParams("type",(order_type+1)+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                        toast("连接服务器失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("订单",response);
                        try {
                            JSONObject result = new JSONObject(response);
                            Gson gson = new Gson();
                            List<OrdersItem> items = gson.fromJson(result.getString("data"),new TypeToken<List<OrdersItem>>(){}.getType());
                            // Clearing before adding makes each load replace the orders instead of
                            // appending them, and keeping the same list object leaves the adapter
                            // pointed at it.
                            ordersItems.clear();
                            ordersItems.addAll(items);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing failed, so the empty-state view matches whatever
                        // the list holds after this response.
                        changeBackground();
                        dialog.dismiss();
                    }
                });
    }

    // 更换背景
    private void changeBackground(){
        // The default background is shown when the list is null or has no orders, and hidden
        // otherwise.
        if (ordersItems == null || ordersItems.size() == 0){
            defaultBg.setVisibility(View.VISIBLE);
        }else{
            defaultBg.setVisibility(View.GONE);
        }
    }

    /**
     * Reports receipt of one order by its order_id. A status of 200 counts as success and reloads
     * the orders; any other status, or JSON that cannot be read, shows the failure toast.
     */
    private void confirmGoods(String order_id){
        dialog.show();
        OkHttpUtils.get()
                .url("https://shop.example/Order/receipted")
                .addParams("token",global.user.getToken())
                .addParams("order_id",order_id)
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
                            JSONObject result = new JSONObject(response);
                            if (result.getInt("status") == 200){
                                toast("确认收货成功");
                                getOrders();
                            }else {
                                toast("确认收货失败");
                            }
                        } catch (JSONException e) {
                            toast("确认收货失败");
                        }
                        // This line is reached on both the success and failure paths of this
                        // response.
                        dialog.dismiss();
                    }
                });
    }

    private class OrdersAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return ordersItems.size();
        }

        @Override
        public OrdersItem getItem(int i) {
            return ordersItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null){
                view = View.inflate(context, R.layout.order_list_item,null);
                holder = new Holder(view);
                view.setTag(holder);
            }else {
                holder = (Holder) view.getTag();
            }
            // Rebuilds the row's image strip from this order's image group before the text fields
            // are set.
            addView(getItem(i).getImg_group(),holder.layout);
            holder.id.setText("订单ID:"+getItem(i).getOrder_id());
            // The total price is parsed as a double, so "12" shows as "¥12.0" and "12.5" as
            // "¥12.5".
            holder.price.setText("¥"+Double.valueOf(getItem(i).getTotal_prices()));
            holder.name.setText("一个包裹（共"+getItem(i).getNumber()+"件）");
            // The background is cleared first because only state 4 sets one, and a recycled row
            // may still carry it.
            holder.status.setBackground(null);
            // 复用的条目不保留上一个订单的确认收货操作
            holder.status.setOnClickListener(null);
            // The state arrives as a string and must be numeric. Values 1 to 8 map to the status
            // labels, and only state 4 turns the status into a confirm-receipt button.
            switch (Integer.valueOf(getItem(i).getState())){
                case 1: // 等待支付
                    holder.status.setText("等待支付");
                    break;
                case 2: // 等待确认
                    holder.status.setText("等待确认");
                    break;
                case 3: // 等待发货
                    holder.status.setText("等待发货");
                    break;
                case 4: // 确认收货
                    holder.status.setText("确认收货");
                    holder.status.setBackgroundResource(R.drawable.car_button_del);
                    holder.status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the order at position i when the button is clicked, so it uses
                            // the list contents at that moment.
                            confirmGoods(getItem(i).getOrder_id());
                        }
                    });
                    break;
                case 5: // 已完成
                    holder.status.setText("已完成");
                    break;
                case 6: // 退货中
                    holder.status.setText("退货中");
                    break;
                case 7: // 退款中
                    holder.status.setText("退款中");
                    break;
                case 8: // 已退款
                    holder.status.setText("已退款");
                    break;
            }

            return view;
        }

        /**
         * Clears the strip and adds one rounded image per entry in urls. Each image is a sixth of
         * screenWidth wide, with a right margin from DensityUtil.dip2px(context, 5); an empty list
         * leaves the strip empty.
         */
        private void addView(List<OrdersItem.Img> urls, LinearLayout layout){
            // Removing the old children first stops a recycled row from showing the previous
            // order's images.
            layout.removeAllViews();
            for (int i=0;i<urls.size();i++){
                android.view.View lay = View.inflate(context,
                        R.layout.round_rect_image,null);
                ImageView view = (ImageView) lay
                        .findViewById(R.id.riv_round_rect_view);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                params.width = screenWidth / 6;
                params.setMargins(0, 0, DensityUtil.dip2px(context, 5), 0);
                view.setLayoutParams(params); // 动态设置左右间距
                // The image path from getImg() is appended to the fixed host prefix to form the
                // address that is loaded.
                ImageViewUtil.getInstance().displayImage("http://shop.example" + urls.get(i).getImg(),
                        view); // 显示图片
                layout.addView(lay);
            }
        }

        /**
         * Caches the five child views of an order row so that getView only rebinds them.
         */
        private class Holder{
            TextView id,status,name,price;
            LinearLayout layout;
            public Holder(View view){
                id = (TextView) view.findViewById(R.id.tv_order_item_id);
                status = (TextView) view
                        .findViewById(R.id.tv_order_item_pay_state);
                layout = (LinearLayout) view.findViewById(R.id.ll_orders_item_horizontal_list_view);
                name = (TextView) view.findViewById(R.id.tv_order_item_name);
                price = (TextView) view.findViewById(R.id.tv_order_item_price);
            }
        }
    }
}
