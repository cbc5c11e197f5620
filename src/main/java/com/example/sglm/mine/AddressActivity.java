/*
 * Lists the user's delivery addresses, fetched from the address_list endpoint with the logged-in
 * user's token, in a ListView whose adapter reads the activity's addressItems field directly. The
 * screen runs in one of two modes. When the launching intent carries an "addressIdx" extra, it is
 * a picker: each row shows a checkbox ticked for the matching address id, and tapping a row
 * returns that address as the result. Otherwise each row's checkbox is hidden. In both modes,
 * adding an address or tapping a row's edit icon opens SetAddressActivity for a result, and an OK
 * result triggers a fresh reload of the whole list.
 */
package com.example.sglm.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sglm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.AddressItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;

public class AddressActivity extends BaseActivity implements OnClickListener {

    private Intent intent;
    private ListView listView;
    private List<AddressItem> addressItems;
    private AddressAdapter adapter;
    private FrameLayout flNoAddress;

    // 地址Id
    private String addressIdx;
    /**
     * True when the screen was opened to pick an address; it controls the title, the checkbox
     * visibility in Holder and whether tapping a row returns a result.
     */
    private boolean choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        addressIdx = getIntent().getStringExtra("addressIdx");
        // Picker mode depends only on the key being present, so a caller that puts a null
        // "addressIdx" still gets picker mode, with no row ticked.
        choose = getIntent().hasExtra("addressIdx");

        initView();
        // initData must run before loadAddressData so the list and adapter exist before the
        // response callback notifies the adapter.
        initData();
        loadAddressData();
    }

    private void initView() {
        if (choose) {
            ((TextView) findViewById(R.id.tv_header_title)).setText("选择收货地址");
        }else
            ((TextView) findViewById(R.id.tv_header_title)).setText("我的收货地址");

        findViewById(R.id.iv_header_back).setOnClickListener(this);
        findViewById(R.id.bt_address_add_address).setOnClickListener(this);
        flNoAddress = (FrameLayout) findViewById(R.id.fl_address_nothing);
        listView = (ListView) findViewById(R.id.lv_address_list);
    }

    private void initData() {
        addressItems = new ArrayList<>();
        adapter = new AddressAdapter();
        listView.setAdapter(adapter);
    }

    private void loadAddressData() {
        // The shared progress dialog is dismissed on both the error path and the response path,
        // including when the JSON fails to parse, because the catch does not return.
        dialog.show();
        OkHttpUtils.get()//
                .url("https://api.example/Address/address_list")//
                .addParams("token", global.user.getToken())//
                .build()//
                .execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("收货地址", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // The field is replaced by a new list rather than filled in place;
                            // this works because AddressAdapter reads addressItems on every call,
                            // so notifyDataSetChanged sees the new list.
                            addressItems = new Gson().fromJson(object.getString("data"),//
                                    new TypeToken<List<AddressItem>>() {}.getType());
                            if (addressItems != null)
                                adapter.notifyDataSetChanged();
                            // Runs even when the list is null, so the empty-state panel is shown
                            // for both a null and an empty result.
                            backgroundChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
    }

    // 地址为空时背景变化
    private void backgroundChanged() {
        if (addressItems == null || addressItems.size() == 0)
            flNoAddress.setVisibility(View.VISIBLE);
        else
            flNoAddress.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;

            case R.id.bt_address_add_address:
                // callType 0 tells SetAddressActivity to create a new address; the row edit icon
                // uses 1 and also passes the existing item.
                intent = new Intent(context, SetAddressActivity.class);
                intent.putExtra("callType", 0);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so an OK result from either the add path or the edit
        // path reloads the list.
        if (resultCode == Activity.RESULT_OK) {
            // 增加或修改地址成功时，重新获取数据
            loadAddressData();
        }
    }

    /**
     * Inner class so it can read addressItems, addressIdx and choose from the activity; row
     * position doubles as the item id.
     */
    public class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addressItems.size();
        }

        @Override
        public AddressItem getItem(int position) {
            return addressItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled through a Holder kept in the view tag, so every per-row value and
            // listener below is set again on each call to avoid showing a previous row's data.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.address_list_item, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else
                holder = (Holder) convertView.getTag();
            AddressItem item = addressItems.get(position);
            holder.name.setText(item.getConsignee());
            holder.phone.setText(item.getMobile());
            // Main and detail address are joined with no separator.
            holder.address.setText(item.getMain_address() + item.getDetail_address());
            // 设为1是默认
            if (item.getState().equals("1"))
                holder.isDefault.setVisibility(View.VISIBLE);
            else
                holder.isDefault.setVisibility(View.GONE);
            holder.ivBtSetting.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    intent = new Intent(context, SetAddressActivity.class);
                    intent.putExtra("address", getItem(position));
                    intent.putExtra("callType", 1);
                    startActivityForResult(intent, 0);
                }
            });

            // Outside picker mode addressIdx is null, so equals is false and the hidden checkbox
            // stays unchecked.
            holder.checkBox.setChecked(getItem(position).getId().equals(addressIdx));

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In list mode tapping a row does nothing; in picker mode the tapped
                    // AddressItem is returned under "address" with RESULT_OK.
                    if (choose) {
                        Intent intent = new Intent();
                        intent.putExtra("address", getItem(position));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
            return convertView;
        }

        private class Holder {

            TextView phone;
            TextView address;
            ImageView ivBtSetting;
            TextView isDefault;
            CheckBox checkBox;
            TextView name;

            public Holder(View view) {
                checkBox = (CheckBox) view.findViewById(R.id.cb_address_item_check);
                // Visibility is decided once, when the row view is first inflated, which is enough
                // because choose does not change after onCreate.
                if (!choose)
                    checkBox.setVisibility(View.GONE);
                name = (TextView) view.findViewById(R.id.tv_address_item_name);
                isDefault = (TextView) view.findViewById(R.id.tv_address_item_default);
                phone = (TextView) view.findViewById(R.id.tv_address_item_phone_number);
                address = (TextView) view.findViewById(R.id.tv_address_item_address);
                ivBtSetting = (ImageView) view.findViewById(R.id.iv_address_item_modify);
            }
        }
    }
}
