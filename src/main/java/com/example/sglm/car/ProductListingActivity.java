/*
 * Shows a read-only list of cart items passed in through the launching Intent under the key
 * "shopping_car_list". initParams reads that list and sums each item's cart_number into amount
 * before initView runs, so the header can show the total count. The inner adapter then binds one
 * row per item from the same list, reusing rows through a view holder stored as each row's tag.
 */
package com.example.sglm.car;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sglm.R;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.ShoppingCarItem;
import org.util.ImageViewUtil;
import org.selrivo.BaseActivity;

/**
 * 商品清单
 */
public class ProductListingActivity extends BaseActivity {

    private ListingAdapter adapter;
    private ListView        listView;

    /**
     * This initial empty list is replaced in initParams by the deserialized Intent extra, which
     * the adapter then reads directly.
     */
    private List<ShoppingCarItem> list = new ArrayList<>();

    /**
     * Total quantity, not the number of rows: for example, items with cart_number "2" and "3" give
     * 5, shown as 共5件.
     */
    private int amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_library);
        // initParams must run before initView, because the header text reads amount.
        initParams();
        initView();
    }

    private void initParams() {
        list = (List<ShoppingCarItem>) getIntent().getSerializableExtra("shopping_car_list");
        for (int i = 0; i < list.size(); i++) {
            // cart_number is a string; it is parsed to an int here and added to the running total.
            amount += Integer.valueOf(list.get(i).getCart_number());
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("商品清单");
        ((TextView) findViewById(R.id.tv_header_amount)).setText("共" + amount + "件");
        findViewById(R.id.tv_header_amount).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.lv_case_library);
        adapter = new ListingAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * getCount and getItem read the activity's list field directly, so any change to that list
     * needs notifyDataSetChanged before the ListView sees it.
     */
    private class ListingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ShoppingCarItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Only a fresh row is inflated and given a Holder; a recycled row reuses the Holder
            // from its tag, which saves the findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.product_listing_item, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The item's image path is appended to a fixed host prefix to form the URL handed to
            // ImageViewUtil.
            ImageViewUtil.getInstance().displayImage("http://api.example"+getItem(position).getImg_thumb(), holder.icon);
            holder.name.setText(getItem(position).getGoods_name());
            // The price string is parsed as a float before display, so "12" shows as ¥12.0.
            holder.price.setText("¥"+Float.valueOf(getItem(position).getPrice()));
            // Shows the per-row quantity, for example x3.
            holder.amount.setText("x"+getItem(position).getCart_number());
            return convertView;
        }

        /**
         * Caches the four child views of one product_listing_item row.
         */
        private class Holder {
            ImageView   icon;
            TextView name;
            TextView amount;
            TextView price;

            public Holder(View view) {
                icon = (ImageView) view.findViewById(R.id.iv_product_listing_item_icon);
                name = (TextView) view.findViewById(R.id.tv_product_listing_item_title);
                price = (TextView) view.findViewById(R.id.tv_product_listing_item_price);
                amount = (TextView) view.findViewById(R.id.tv_product_listing_item_amount);
            }
        }
    }
}
