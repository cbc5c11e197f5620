/*
 * Shows the return status for the order in the "order_id" extra and lets the user submit the
 * courier and tracking number for the goods being sent back. On creation, initData connects the
 * spinner to the expresses list and then starts two independent requests: returnStatus fills the
 * status texts and getExpressList fills the courier choices. Submitting sends the selected courier
 * and the typed number with the token, and a 200 reply fetches the status again so the screen
 * shows the new stage. Only the submit path uses the progress dialog.
 */
package com.example.sglm.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.sglm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;
import org.selrivo.HttpConstant;

/**
 * 退货详情：显示退货状态，填写退货快递单号
 */
public class ReturnDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvState, tvMessage;
    private Spinner spExpress;
    private EditText etNumber;
    private List<String> expresses;
    private ArrayAdapter<String> adapter;
    /**
     * Set from the intent in onCreate before any request and sent as the order_id parameter of
     * both the status request and the submit request.
     */
    private String order_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_details);
        order_id = getIntent().getStringExtra("order_id");
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("退货详情");
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        Button btSubmit = (Button) findViewById(R.id.bt_green);
        btSubmit.setText("提交");
        btSubmit.setOnClickListener(this);

        tvState = (TextView) findViewById(R.id.tv_return_details_state);
        tvMessage = (TextView) findViewById(R.id.tv_return_details_message);
        spExpress = (Spinner) findViewById(R.id.sp_return_details_express);
        etNumber = (EditText) findViewById(R.id.et_return_details_number);
    }

    private void initData() {
        expresses = new ArrayList<>();
        // The adapter wraps the expresses list itself, so getExpressList fills the spinner by
        // appending to that list and notifying.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, expresses);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spExpress.setAdapter(adapter);
        // The two requests run in parallel with no set order; they update different views, so
        // either response may arrive first.
        returnStatus();
        getExpressList();
    }

    /**
     * 退货状态
     */
    private void returnStatus() {
        OkHttpUtils.get()
                .url(HttpConstant.RETURN_INFO)
                .addParams("token", global.user.getToken())
                .addParams("order_id", order_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed status request leaves the state texts as laid out and only
                        // shows a toast.
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("退货状态", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // The status code itself carries the return stage: 200 awaiting
                            // merchant approval, 201 awaiting the buyer's shipment, 202 rejected,
                            // 203 awaiting refund, 204 refunded, 205 awaiting merchant
                            // confirmation of the courier; any other code shows that there is no
                            // return information.
                            switch (object.getInt("status")) {
                                case 200:
                                    tvState.setText("等待商家确认申请");
                                    break;
                                case 201:
                                    tvState.setText("等待买家退货");
                                    break;
                                case 202:
                                    tvState.setText("没有通过审核");
                                    break;
                                case 203:
                                    tvState.setText("等待商家退款");
                                    break;
                                case 204:
                                    tvState.setText("退款已完成");
                                    break;
                                case 205:
                                    tvState.setText("等待商家确认退货快递");
                                    break;
                                default:
                                    tvState.setText("暂无退货信息");
                                    break;
                            }
                            // The server message is shown under the state for every code,
                            // including the default case.
                            tvMessage.setText(object.getString("message"));
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 快递公司列表
     */
    private void getExpressList() {
        OkHttpUtils.get()
                .url(HttpConstant.EXPRESS_LIST)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("快递公司", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Unlike the other handlers, this one does not check status; data is
                            // parsed as a list of courier name strings whenever it is present.
                            List<String> list = new Gson().fromJson(object.getString("data"),
                                    new TypeToken<List<String>>() {
                                    }.getType());
                            expresses.addAll(list);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 提交快递信息
     */
    private void submitExpress() {
        // getSelectedItem returns null while the courier list is empty, for example before
        // getExpressList has answered, and an empty express_name is sent in that case.
        Object express = spExpress.getSelectedItem();
        dialog.show();
        OkHttpUtils.get()
                .url(HttpConstant.SUBMIT_EXPRESS_INFO)
                .addParams("token", global.user.getToken())
                .addParams("order_id", order_id)
                .addParams("express_name", express == null ? "" : express.toString())
                .addParams("express_number", etNumber.getText().toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toastNetworkError();
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("提交快递信息", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // The server message is toasted for success and failure alike.
                            toast(object.getString("message"));
                            if (object.getInt("status") == 200) {
                                // Fetching the status again after a successful submit moves the
                                // state text to the next stage without reopening the screen.
                                returnStatus();
                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }
                        // Dismissed after the try, so a parse failure still closes the dialog.
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.bt_green:
                // Submission goes straight to submitExpress; the server reply decides whether the
                // courier and number are accepted.
                submitExpress();
                break;
        }
    }
}
