/*
 * Lets the user create, edit or delete a shipping address and sends the change to the server. The
 * launching intent's "callType" extra picks the mode. With 0 the form starts empty and the delete
 * icon is hidden; with 1 the form is filled from a serialized AddressItem and the delete icon is
 * shown. The region text comes back from AreaChooseActivity through onActivityResult. The confirm
 * button checks the fields in order, and addOrEditAddressToServer then posts to the add, edit or
 * delete endpoint, closing the screen with RESULT_OK when the server answers status 200.
 */
package com.example.sglm.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sglm.R;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import org.tormerix.AddressItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.Utils;
import org.selrivo.BaseActivity;

public class SetAddressActivity extends BaseActivity implements View.OnClickListener {

    private Intent intent;
    private EditText etName, etPhone, etAddress;
    private TextView province_city_county;
    private CheckBox cbIsDefault;
    /**
     * Mode read from the launching intent; it is 0 (new address) when the extra is absent. It is
     * also passed as the request type to addOrEditAddressToServer.
     */
    private int callType = 0;
    /**
     * Set only in edit mode (callType 1); its id is what the edit and delete requests send.
     */
    private AddressItem addressItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_address);
        initView();
        intent = getIntent();
        callType = intent.getIntExtra("callType", 0);
        // Runs after initView and after callType is read, because it fills the looked-up views
        // according to the mode.
        initParams();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("新建收货地址");
        province_city_county = (TextView) findViewById(R.id.tv_area_name);
        etName = (EditText) findViewById(R.id.et_receiver);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etAddress = (EditText) findViewById(R.id.et_area_info);
        cbIsDefault = (CheckBox) findViewById(R.id.cb_is_default);
        findViewById(R.id.iv_header_delete).setOnClickListener(this);
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        findViewById(R.id.rl_btn_choose_address).setOnClickListener(this);
        findViewById(R.id.btn_add_address).setOnClickListener(this);
    }

    private void initParams() {
        if (callType == 0) {
            findViewById(R.id.iv_header_delete).setVisibility(View.GONE);
        } else if (callType == 1) {
            findViewById(R.id.iv_header_delete).setVisibility(View.VISIBLE);
            addressItem = (AddressItem) getIntent().getSerializableExtra("address");
            etName.setText(addressItem.getConsignee());
            etPhone.setText(addressItem.getMobile());
            province_city_county.setText(addressItem.getMain_address());
            etAddress.setText(addressItem.getDetail_address());
            // State "1" marks the default address and any other value leaves the box unchecked,
            // matching the "1"/"2" mapping used when saving.
            if (addressItem.getState().equals("1")) {
                cbIsDefault.setChecked(true);
            } else {
                cbIsDefault.setChecked(false);
            }
        }
    }

    /**
     * Description:添加/修改/删除收货人地址
     */
    private void addOrEditAddressToServer(String url, int type) {
        // type 0 adds, 1 edits and 2 deletes. The id goes with edit and delete and the form fields
        // go with add and edit, so a delete sends only the id and token.
        Map<String, String> map = new HashMap<>();
        if (type == 1 || type == 2) {
            map.put("id", addressItem.getId());
        }
        if (type == 0 || type == 1) {
            map.put("consignee", etName.getText().toString());
            map.put("mobile", etPhone.getText().toString());
            map.put("main_address", province_city_county.getText().toString());
            map.put("detail_address", etAddress.getText().toString());
            // A checked box is sent as "1" (default) and an unchecked one as "2".
            map.put("state", cbIsDefault.isChecked() ? "1" : "2");
        }
        map.put("token", global.user.getToken());
        dialog.show();
        OkHttpUtils.post().url(url).params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                toast("连接失败");
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.e("添加收货地址", response);
                try {
                    JSONObject object = new JSONObject(response);
                    toast(object.getString("message"));
                    // Only status 200 reports RESULT_OK to the calling activity and closes this
                    // screen; any other status shows the server's message and leaves the form
                    // open.
                    if (object.getInt("status") == 200) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_btn_choose_address://选择地区
                intent = new Intent(context, AreaChooseActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_add_address://确认
                // Checks run in order and stop at the first failure, each with its own toast, so
                // one problem is reported per tap. A phone number must be non-empty and then pass
                // Utils.isMobile.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    toast("请输入收货人姓名");
                    break;
                } else if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    toast("请输入手机号码");
                    break;
                } else if (!Utils.isMobile(etPhone.getText().toString())) {
                    toast("请输入正确的手机号");
                    break;
                } else if (TextUtils.isEmpty(province_city_county.getText().toString())) {
                    toast("请选择所在区域");
                    break;
                } else if (TextUtils.isEmpty(etAddress.getText().toString())) {
                    toast("请输入详细地址");
                    break;
                } else {
                    // callType doubles as the request type: 0 posts to the add endpoint, and 1
                    // posts to the edit endpoint with the stored id.
                    if (callType == 0) {
                        addOrEditAddressToServer("https://api.shop.example/Address/address_add", callType);
                    } else if (callType == 1) {
                        addOrEditAddressToServer("https://api.shop.example/Address/address_edit", callType);
                    }
                }
                break;
            case R.id.iv_header_delete://删除
                Utils.alertDialog(context, "温馨提示", "确定要删除此收货地址吗？", "取消", "确认", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Type 2 sends only the stored address id and the token to the delete
                        // endpoint.
                        addOrEditAddressToServer("https://api.shop.example/Address/address_del", 2);
                    }
                });
                break;
            case R.id.iv_header_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one used to launch AreaChooseActivity; its "area" string replaces
        // the shown region, and a cancelled choice keeps the old text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0://地区选择回调
                    String area = data.getStringExtra("area");
                    province_city_county.setText(area);
                    break;
                default:
                    break;
            }
        }
    }
}
