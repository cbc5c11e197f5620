/*
 * Shows the user's favourites in two tabs, products and cases, inside one fragment container.
 * onCreate binds the header and tab views, sets the pointer offset and loads the product
 * collection from the server. That load fills the public collections list and count before showing
 * the product fragment. Two flags, isCollect for the tab and isEdit for edit mode, together pick
 * which of four fragments fills the container. The tab pointer slides half a screen between the
 * tabs, and the header swaps Edit for Complete to toggle edit mode.
 */
package com.example.sglm.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.fragment.CaseEditFragment;
import com.example.sglm.fragment.CaseFragment;
import com.example.sglm.fragment.CollectionEditFragment;
import com.example.sglm.fragment.CollectionFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.CaseItem;
import org.tormerix.GoodsItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseFragmentActivity;

public class MyCollectionActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView tvProduct, tvCase, tvEdit, tvComplete;
    private ImageView ivPointer;
    /**
     * Half the screen width, set in initParams.
     */
    private int offset;//滑动条移动的位置
    private Animation animation;
    /**
     * Public, like the lists below, so code outside this activity can read it.
     */
    public int count;//商品数
    /**
     * getCollectionData appends to this list; nothing here clears it first.
     */
    public List<GoodsItem> collections = new ArrayList<>();
    public List<CaseItem> cases = new ArrayList<>();
    /**
     * Together with isEdit it picks the fragment: (true,false) gives 0, (false,false) gives 1,
     * (true,true) gives 2, (false,true) gives 3.
     */
    private boolean isCollect = true;   //是否为商品收藏界面
    private boolean isEdit = false; //是否为编辑模式（默认不编辑）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);

        initView();
        // Runs after initView because the load writes the product tab label found there.
        initParams();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("我的收藏");
        findViewById(R.id.iv_header_back).setOnClickListener(this);

        tvEdit = (TextView) findViewById(R.id.tv_header_edit);
        tvEdit.setVisibility(View.VISIBLE);
        tvEdit.setOnClickListener(this);

        tvComplete = (TextView) findViewById(R.id.tv_header_complete);
        tvComplete.setOnClickListener(this);

        tvProduct = (TextView) findViewById(R.id.tv_my_collection_product);
        tvProduct.setOnClickListener(this);

        tvCase = (TextView) findViewById(R.id.tv_my_collection_case);
        tvCase.setOnClickListener(this);

        ivPointer = (ImageView) findViewById(R.id.iv_my_collection_switch_pointer);
    }

    private void initParams() {
        offset = screenWidth / 2;
        getCollectionData();
    }


    /**
     * Type 0 sets the product tab label and 1 the case tab label; any other type does nothing. For
     * example, (0, 5) puts 5 in the product label's parentheses.
     */
    public void changeTextCount(int type, int count) {
        if (type == 0) {
            tvProduct.setText("商品（" + count + "" + "）");
        } else if (type == 1) {
            tvCase.setText("案例（" + count + "" + "）");
        }
    }

    /**
     * With screenWidth 1080, offset is 540: position 1 slides the pointer from x 0 to 540, and
     * position 0 slides it from 540 back to 0.
     */
    private void changePointer(int position) {
        switch (position) {
            case 0:
                animation = new TranslateAnimation(offset, 0, 0, 0);
                break;
            case 1:
                animation = new TranslateAnimation(0, offset, 0, 0);
                break;
        }
        // A translate animation does not move the view itself, so fill-after is what keeps the
        // pointer at its end position.
        animation.setFillAfter(true);
        animation.setDuration(200);
        ivPointer.startAnimation(animation);
    }

    /**
     * Each call replaces the container with a new fragment instance: 0 product list, 1 case list,
     * 2 product edit, 3 case edit. Any other value does nothing.
     */
    private void changeFragment(int type) {
        switch (type) {
            case 0:
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_collection_content, new CollectionFragment()).commit();
                break;
            case 1:
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_collection_content, new CaseFragment()).commit();
                break;
            case 2:
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_collection_content, new CollectionEditFragment()).commit();
                break;
            case 3:
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_collection_content, new CaseEditFragment()).commit();
                break;
        }
    }

    /**
     * A GET with the token; the data object holds info, parsed as a list of GoodsItem, and count,
     * the total shown on the product tab.
     */
    private void getCollectionData() {
        dialog.show();
        OkHttpUtils
                .get()
                .url("https://sglm.example/Collect/my_collect")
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
                        Log.e("我的收藏（商品）-->", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString followed by a fresh parse accepts data either as a nested
                            // object or as a JSON-encoded string.
                            JSONObject object = new JSONObject(jsonObject.getString("data"));
                            List<GoodsItem> list = new Gson().fromJson(object.getString("info"), new TypeToken<List<GoodsItem>>() {
                            }.getType());
                            // A null or empty list leaves the count label and container untouched,
                            // so no fragment is placed until a tab is tapped.
                            if (list != null && list.size() > 0) {
                                collections.addAll(list);
                                count = Integer.valueOf(object.getString("count"));
                                changeTextCount(0, count);
                                // The response can arrive after state is saved or the activity is
                                // gone. The destroyed check skips the transaction, and
                                // commitAllowingStateLoss avoids the exception a plain commit
                                // throws after state is saved.
                                if (!isDestroyed()) getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_collection_content, new CollectionFragment()).commitAllowingStateLoss();
                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }

                        // Reached after success and after a caught JSONException alike, so the
                        // dialog closes in both cases.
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
            case R.id.tv_header_edit:
                // Entering edit mode keeps the current tab, e.g. on the case tab it shows fragment
                // 3.
                tvEdit.setVisibility(View.GONE);
                tvComplete.setVisibility(View.VISIBLE);
                isEdit = true;
                if (isCollect) {
                    changeFragment(2);
                } else {
                    changeFragment(3);
                }
                break;
            case R.id.tv_header_complete:
                tvEdit.setVisibility(View.VISIBLE);
                tvComplete.setVisibility(View.GONE);
                isEdit = false;
                if (isCollect) {
                    changeFragment(0);
                } else {
                    changeFragment(1);
                }
                break;
            case R.id.tv_my_collection_product:
                // Switching tabs keeps the current mode, so a tap on cases while editing products
                // goes straight to case editing.
                changePointer(0);
                isCollect = true;
                if (isEdit) {
                    changeFragment(2);
                } else {
                    changeFragment(0);
                }
                break;
            case R.id.tv_my_collection_case:
                changePointer(1);
                isCollect = false;
                if (isEdit) {
                    changeFragment(3);
                } else {
                    changeFragment(1);
                }
                break;
        }
    }
}
