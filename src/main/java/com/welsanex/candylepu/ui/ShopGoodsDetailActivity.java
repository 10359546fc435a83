/*
 * Shows one product. onCreate reads "productId", and init queries the product with "shopNetDesc"
 * as the callback. That callback fills the name, title, stock and price range, adds one tappable
 * TextView per price variant, and only then wires the quantity, buy, add-to-cart and cart buttons.
 * Tapping a variant sets priceValue, priceID and colorValue. Buy and add-to-cart both refuse to
 * act while colorValue is empty. Buy opens ShopAccountActivity with the chosen ids and quantity,
 * and add-to-cart posts one JSON item whose success callback AddCart opens the cart.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.model.ShopGoods;
import com.welsanex.candylepu.model.ShopGoods.ProductPrice;
import com.welsanex.candylepu.net.DpPxUtils;
import com.welsanex.candylepu.net.MyToast;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.welsanex.candylepu.widgets.CustomTopBar.OnTopbarLeftButtonListener;
import com.welsanex.candylepu.widgets.CustomTopBar.OnTopbarRightTextListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lantario.framework.util.ConnectionManager;
import com.lantario.framework.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**  
* 商品详情
 */
public class ShopGoodsDetailActivity extends Activity implements OnTopbarLeftButtonListener, OnClickListener, OnTopbarRightTextListener {
	@ViewInject(R.id.shop_goods_detail_desc)
	private TextView detailDesc;
	@ViewInject(R.id.shop_goods_detail_name)
	private TextView detailName;
	@ViewInject(R.id.shop_goods_detail_price)
	private TextView detailPrice;
	@ViewInject(R.id.shop_goods_detail_proNumTotal)
	private TextView detailProNumTotal;
	@ViewInject(R.id.shop_goods_detail_color)
	private LinearLayout detailColor;
	@ViewInject(R.id.shop_goods_detail_num_decrease)
	private TextView detailNumDecrease;
	@ViewInject(R.id.shop_goods_detail_num)
	private EditText detailNum;
	@ViewInject(R.id.shop_goods_detail_num_add)
	private TextView detailNumAdd;
	@ViewInject(R.id.shop_goods_detail_addCart)
	private TextView detailAddCart;
	@ViewInject(R.id.shop_goods_detail_buy)
	private TextView detailBuy;
	@ViewInject(R.id.shop_goods_detail_cart)
	private ImageView detailCart;
	/**
	 * If the extra is missing or empty, no request is sent, the screen stays unfilled and no
	 * buttons respond.
	 */
	private String productId;
	private ShopGoods shopGoods;
	/**
	 * The chosen quantity starts at 1 and stays between 1 and the product's PRODUCT_NUM.
	 */
	private int shopNum = 1;
	private int priceValue;
	/**
	 * An empty value means no variant is chosen yet; buy and add-to-cart check it.
	 */
	private String colorValue = "";
	/**
	 * The chosen variant's UUID, sent as productPriceId or PRODUCT_PRICE_ID.
	 */
	private String priceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_goods_detail);
		productId = getIntent().getStringExtra("productId");
		// Injection comes before init sends the request, so shopNetDesc finds its views set.
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.goodsDetailTopBar);
		topbar.setTopbarTitle("商品详情");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setRightText("详情");
		topbar.setOnTopbarRightTextListener(this);
		if (!TextUtils.isEmpty(productId)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("productId", productId);
			ConnectionManager.getInstance().send("FN02030WL00", "queryProductInfo", map, "shopNetDesc", this, ShopGoods.class);
		}
	}

	public void shopNetDesc(Object object) {
		shopGoods = (ShopGoods) object;
		// With a null result nothing is wired, so the buttons keep no listeners.
		if (shopGoods != null) {
			detailName.setText(shopGoods.product.PRODUCT_NAME);
			detailDesc.setText(shopGoods.product.PRODUCT_TITLE);
			detailProNumTotal.setText(shopGoods.product.PRODUCT_NUM + "");
			// Shows the price range until a variant is tapped, e.g. "￥ 10~25".
			detailPrice.setText("￥ " + shopGoods.product.MIN_PRICE + "~" + shopGoods.product.MAX_PRICE);
			detailNum.setText("" + shopNum);
			for (int i = 0; i < shopGoods.productPrice.size(); i++) {
				final ProductPrice productPrice = shopGoods.productPrice.get(i);
				LayoutParams vlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				TextView child = new TextView(this);
				child.setLayoutParams(vlp);
				child.setPadding(0, 0, DpPxUtils.dip2px(this, 20), 0);
				child.setText(productPrice.PRODUCT_TYPE_NAME);
				child.setTextSize(20.0f);
				child.setTextColor(getResources().getColor(R.color.typeface));
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Replaces the range with this variant's own price and its stock plus
						// unit, e.g. 8 and "pcs" show "8pcs" with no space.
						priceValue = productPrice.PRICE;
						priceID = productPrice.UUID;
						colorValue = productPrice.PRODUCT_TYPE_NAME;
						detailPrice.setText("￥ " + priceValue);
						detailProNumTotal.setText("" + productPrice.PRODUCT_NUM + productPrice.UNIT);
					}
				});
				// The index keeps the variants in the order the server listed them.
				detailColor.addView(child, i);
			}
			detailNumDecrease.setVisibility(View.VISIBLE);
			detailNum.setVisibility(View.VISIBLE);
			detailNumAdd.setVisibility(View.VISIBLE);

			// Not focusable, so shopNum changes only through the minus and plus buttons.
			detailNum.setFocusable(false);
			detailBuy.setOnClickListener(this);
			detailAddCart.setOnClickListener(this);
			detailCart.setOnClickListener(this);
			detailNumDecrease.setOnClickListener(this);
			detailNumAdd.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_goods_detail_num_decrease:
			if (shopNum > 1) {
				shopNum--;
				detailNum.setText("" + shopNum);
			}
			break;
		case R.id.shop_goods_detail_num_add:
			// The cap is the whole product's stock, not the chosen variant's; with PRODUCT_NUM 3,
			// plus goes 1, 2, 3 and then stops.
			if (shopNum < shopGoods.product.PRODUCT_NUM) {
				shopNum++;
				detailNum.setText("" + shopNum);
			}
			break;
		case R.id.shop_goods_detail_buy:// 购买
			// colorValue is set only by a variant tap, so this blocks buying before a choice.
			if (TextUtils.isEmpty(colorValue)) {
				MyToast.show(ShopGoodsDetailActivity.this, "请选择款式", Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent(this, ShopAccountActivity.class);
				intent.putExtra("order_from", "ShopGoodsDetailActivity");
				// The quantity is sent as a string, along with the product UUID and the variant
				// id.
				intent.putExtra("productNum", "" + shopNum);
				intent.putExtra("productId", shopGoods.product.UUID);
				intent.putExtra("productPriceId", priceID);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.shop_goods_detail_addCart:// 添加到购物车
			if (TextUtils.isEmpty(colorValue)) {
				MyToast.show(ShopGoodsDetailActivity.this, "请选择款式", Toast.LENGTH_SHORT);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				Map<String, String> mapCart = new HashMap<String, String>();
				mapCart.put("PRODUCT_NUM", "" + shopNum);
				mapCart.put("PRODUCT_ID", shopGoods.product.UUID);
				mapCart.put("PRODUCT_PRICE_ID", priceID);
				// The single cart item goes as one JSON string in the "sbtCartItem" field.
				map.put("sbtCartItem", JsonUtil.convertObjectToJson(mapCart));
				ConnectionManager.getInstance().send("FN02030WL00", "addShopCart", map, "AddCart", this);
			}
			break;
		case R.id.shop_goods_detail_cart:
			Intent intent = new Intent(this, ShopCartActivity.class);
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}

	}

	/**
	 * Callback named in the addShopCart request. Only a "success" head shows the toast and opens
	 * the cart; any other reply is ignored.
	 */
	public void AddCart(Object object) {
		Map<String, Object> map = (Map<String, Object>) object;
		if ("success".equals(map.get("head"))) {
			Toast.makeText(ShopGoodsDetailActivity.this, "加入购物车", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, ShopCartActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onTopbarRightTextSelected() {
		// 进入详情
		if (shopGoods != null && !TextUtils.isEmpty(productId)) {
			Intent intent = new Intent(this, ShopGoodsDetailDescActivity.class);
			intent.putExtra("productId", productId);
			startActivity(intent);
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}
}
