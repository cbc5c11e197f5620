/*
 * Builds the order-confirmation screen from either a cart list or a single item. It fetches the
 * default shipping address, computes the totals and submits the order. initParams sums quantities
 * and prices into amount and total, and joins goods ids and quantities into matching
 * comma-separated strings. loadingData fills in the address, or offers to add one when the server
 * answers 500. Addresses chosen later arrive through onActivityResult with request code 0.
 * Submitting sends the ids, the quantities and address.getId(); on success, CheckStandActivity is
 * opened with the total and the payment order string from the response.
 */
package com.example.sglm.car;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.mine.AddressActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.tormerix.AddressItem;
import org.tormerix.ShoppingCarItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.DensityUtil;
import org.util.DoubleUtil;
import org.util.ImageViewUtil;
import org.util.Utils;
import org.selrivo.BaseActivity;

public class OrdersSubmitActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llAddress, llContent, llViewList;
	private TextView tvName, tvAddress, tvPhone, tvAmount, tvTotal;

	private Intent intent;

	private int orderType = 0;

	private List<ShoppingCarItem> shoppingCarList = new ArrayList<>();

	private AddressItem address;

	private double total = 0;
	private int amount = 0;
	/**
	 * Kept in step with each other: position n in goodsIdx and goodsAmount refers to the same cart
	 * item.
	 */
	private StringBuffer goodsIdx = new StringBuffer(), goodsAmount = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_submit);

		// 订单类型:0为购物车界面到此页，1为商品简要页面到此页
		orderType = getIntent().getIntExtra("orderType", 0);
		// Type 0 takes the whole serialized list and type 1 wraps the single item in a list; any
		// other type leaves the list empty, giving zero totals and no thumbnails.
		if (orderType == 0) {
			shoppingCarList = (List<ShoppingCarItem>) getIntent().getSerializableExtra("shopping_car_list");
		} else if (orderType == 1) {
			shoppingCarList.add((ShoppingCarItem) getIntent().getSerializableExtra("shopping_car_item"));
		}

		initView();
		initParams();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_header_title)).setText("确认订单");

		llAddress = (LinearLayout) findViewById(R.id.ll_orders_submit_address);
		llAddress.setOnClickListener(this);
		llContent = (LinearLayout) findViewById(R.id.ll_orders_submit_content);
		llContent.setOnClickListener(this);
		llViewList = (LinearLayout) findViewById(R.id.ll_orders_submit_horizontal_list_view);

		tvName = (TextView) findViewById(R.id.tv_orders_submit_name);
		tvPhone = (TextView) findViewById(R.id.tv_orders_submit_phone);
		tvAddress = (TextView) findViewById(R.id.tv_orders_submit_address);
		tvAmount = (TextView) findViewById(R.id.tv_orders_submit_amount);
		tvTotal = (TextView) findViewById(R.id.tv_orders_submit_total);

		findViewById(R.id.iv_header_back).setOnClickListener(this);
		findViewById(R.id.bt_orders_submit_next).setOnClickListener(this);
	}

	private void initParams() {
		// An empty AddressItem stands in until the server or the address picker supplies one, so
		// that address is non-null when the dialogs use getId().
		address = new AddressItem();
		loadingData();

		for (int i = 0; i < shoppingCarList.size(); i++) {
			// Each item's count times its price is passed through DoubleUtil's mul and add into
			// total, and the count is added to amount.
			total = DoubleUtil.getInstance().add(total, DoubleUtil.getInstance().mul(Double.valueOf(shoppingCarList.get(i).getCart_number()),
					Double.valueOf(shoppingCarList.get(i).getPrice())));
			amount += Integer.valueOf(shoppingCarList.get(i).getCart_number());

			// The comma is added only before the second and later entries: counts 2 and 1 give
			// goodsAmount "2,1" and amount 3.
			if (goodsIdx.toString().equals(""))
				goodsIdx.append(shoppingCarList.get(i).getGoods_id());
			else
				goodsIdx.append(",").append(shoppingCarList.get(i).getGoods_id());
			if (goodsAmount.toString().equals(""))
				goodsAmount.append(shoppingCarList.get(i).getCart_number());
			else
				goodsAmount.append(",").append(shoppingCarList.get(i).getCart_number());
		}

		for (int i = 0; i < shoppingCarList.size(); i++) {
			View lay = View.inflate(context, R.layout.round_rect_image, null);

			ImageView imageView = (ImageView) lay.findViewById(R.id.riv_round_rect_view);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Each thumbnail is one sixth of the screen width with a 5dp right margin, and the
			// thumbnails are placed side by side in llViewList.
			params.width = screenWidth / 6;
			params.setMargins(0, 0, DensityUtil.dip2px(context, 5), 0);
			imageView.setLayoutParams(params);

			ImageViewUtil.getInstance().displayImage("http://shop.example" + shoppingCarList.get(i).getImg_thumb(),
					imageView);

			llViewList.addView(lay);
		}
		tvAmount.setText("共" + amount + "件");
		tvTotal.setText(total + "");
	}

	private void loadingData() {
		dialog.show();
		OkHttpUtils.get().url("https://shop.example/Goods/confirm_order").addParams("token", global.user.getToken())
				.build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						dialog.dismiss();
					}

					@Override
					public void onResponse(String response) {
						Log.e("订单提交", response);
						JSONObject object;
						try {
							object = new JSONObject(response);
							if (object.getInt("status") == 200) {
								// The payload holds a JSON string under "data", so it is parsed a
								// second time before the address is read.
								object = new JSONObject(object.getString("data"));

								address = new Gson().fromJson(object.getString("address"),
										new TypeToken<AddressItem>() {
										}.getType());

								if (address != null) {
									tvName.setText(address.getConsignee());
									tvAddress.setText(address.getMain_address() + address.getDetail_address());
									tvPhone.setText(address.getMobile());
								}
							} else if (object.getInt("status") == 500) {
								// Status 500 means no address exists; the negative button closes
								// the screen and the positive button opens the address picker with
								// request code 0.
								Utils.alertDialog(context, null, "您还没有添加地址!", "取消", "去添加",
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										}, new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												intent = new Intent(context, AddressActivity.class);
												intent.putExtra("addressIdx", address.getId());
												startActivityForResult(intent, 0);
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after both the 200 and 500 branches and after a parse failure;
						// onError only dismisses the dialog and shows no message.
						dialog.dismiss();
					}
				});
	}

	private void submitOrders() {
		// Parameters are joined straight into the query string, using the comma lists from
		// initParams and the id of the address currently held.
		String url = "https://shop.example/Goods/cart_order?token=" + global.user.getToken() + "&number_array="
				+ goodsAmount.toString() + "&goods_id_array=" + goodsIdx.toString() + "&shipping_address_id="
				+ address.getId();
		dialog.show();
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				dialog.dismiss();
				toast("连接服务器失败");
			}

			@Override
			public void onResponse(String response) {
				Log.e("订单提交", response);
				JSONObject object;
				try {
					object = new JSONObject(response);
					toast(object.getString("message"));
					if (object.getInt("status") == 200) {
						intent = new Intent(context, CheckStandActivity.class);
						intent.putExtra("total_money", total + "");
						// The payment order string sits in a nested "data" object inside the
						// response's "data" string, and CheckStandActivity passes it to payV2.
						intent.putExtra("order_info", new JSONObject(object.getString("data")).getString("data"));
						startActivity(intent);
						// Closing here means leaving the cashier does not return to this
						// confirmation screen.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
		case R.id.ll_orders_submit_address:
			intent = new Intent(context, AddressActivity.class);
			intent.putExtra("addressIdx", address.getId());
			startActivityForResult(intent, 0);
			break;
		case R.id.ll_orders_submit_content:
			intent = new Intent(context, ProductListingActivity.class);
			intent.putExtra("shopping_car_list", (Serializable) shoppingCarList);
			startActivity(intent);
			break;
		case R.id.bt_orders_submit_next:
			submitOrders();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// AddressActivity returns the chosen address as the "address" extra; if that extra
				// is null, the fields on screen keep their previous values.
				address = (AddressItem) data.getSerializableExtra("address");
				if (address != null) {
					tvName.setText(address.getConsignee());
					tvAddress.setText(address.getMain_address() + address.getDetail_address());
					tvPhone.setText(address.getMobile());
				}
				break;
			case 1:
				loadingData();
				break;
			default:
				break;
			}
		}
	}
}
