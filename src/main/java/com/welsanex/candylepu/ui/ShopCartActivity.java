/*
 * Shows the shopping cart: init asks ConnectionManager for the cart, naming "shopCart" as the
 * method that receives the parsed ShopCarts, and that callback binds the rows to ShopCartAdapter.
 * Rows hold the quantity state: minus and plus change PRODUCT_NUM, and the adapter's
 * notifyDataSetChanged recomputes the shared totalPrice footer. Ticked rows put their
 * PRODUCT_PRICE_ID into productPriceID. The top-bar delete button sends the first of these, and
 * deleteShopCart drops it and calls the button handler again, so ticked rows are deleted one
 * request at a time. Checkout posts every row through updateCartItem, and orderShop opens
 * ShopAccountActivity on success.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.model.ShopCarts;
import com.welsanex.candylepu.model.ShopCarts.ShoppingCartList;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.welsanex.candylepu.widgets.CustomTopBar.OnTopbarLeftButtonListener;
import com.welsanex.candylepu.widgets.CustomTopBar.OnTopbarRightButtonListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lantario.framework.util.ConnectionManager;
import com.lantario.framework.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**  
 * 购物车
 */
public class ShopCartActivity extends Activity implements OnTopbarLeftButtonListener, OnTopbarRightButtonListener {
	/**
	 * PRODUCT_PRICE_ID of each ticked row, in tick order; deletion always takes index 0 first.
	 */
	private ArrayList<String> productPriceID = new ArrayList<String>();
	/**
	 * Checkout fills this with one map per row, with UUID, PRODUCT_ID and PRODUCT_NUM, and sends
	 * the whole list as JSON.
	 */
	private ArrayList<Map<String, String>> MapList = new ArrayList<Map<String, String>>();
	/**
	 * Stays null unless the cart load succeeds with at least one row; the checkout listener and
	 * the tick boxes exist only after that, so the code that reads it runs only once it is set.
	 */
	private ShopCartAdapter mShopCartAdapter;
	private ShopCarts shopCarts;
	/**
	 * Sum of every row's price times its current quantity, shown in the footer.
	 */
	private int totalPrice = 0;
	/**
	 * The injected fields are filled by ViewUtils.inject in init, and are null before that.
	 */
	@ViewInject(R.id.shopCartListView)
	private ListView shopCartListView;
	@ViewInject(R.id.shop_cart_Totalprice)
	private TextView cartTotalprice;
	@ViewInject(R.id.shop_cart_go_check)
	private Button cartGoCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_cart);
		init();
	}

	private void init() {
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.shopCartTopBar);
		topbar.setTopbarTitle("购物车");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightTextGone();
		topbar.setRightButton(R.drawable.delete);
		topbar.setOnTopbarRightButtonListener(this);
		// Injection comes before the request, so the views exist when shopCart and the footer
		// update write to them.
		ViewUtils.inject(this);
		// 获取购物车数据
		ConnectionManager.getInstance().send("FN06010WD00", "queryShoppingCartInfoForMobile", null, "shopCart", this, ShopCarts.class);
	}

	/**
	 * Runs only as the "shopCart" callback. If the head is not "success" or the list is empty,
	 * there is no adapter, the footer keeps its layout text and the checkout button gets no
	 * listener.
	 */
	public void shopCart(Object object) {
		shopCarts = (ShopCarts) object;
		if ("success".equals(shopCarts.head) && !(shopCarts.shoppingCartList.size() == 0)) {
			// 设置数据
			mShopCartAdapter = new ShopCartAdapter(this, shopCarts.shoppingCartList);
			shopCartListView.setAdapter(mShopCartAdapter);
			// Besides refreshing the list, this fills the footer for the first time. Example: rows
			// priced 30 x2 and 15 x1 show "￥ 75".
			mShopCartAdapter.notifyDataSetChanged();
			cartGoCheck.setOnClickListener(new MyOnclicklistener());
		}
	}

	// 商品下单信息反馈回调
	public void orderShop(Object object) {
		// The reply is read as a plain map; any head other than "success" does nothing, with no
		// message.
		Map<String, Object> map = (Map<String, Object>) object;
		if ("success".equals(map.get("head"))) {
			Toast.makeText(ShopCartActivity.this, "添加订单成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, ShopAccountActivity.class);
			// Tells the account screen that the order came from the cart.
			intent.putExtra("order_from", "ShopCartActivity");
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onTopbarRightButtonSelected() {
		// 删除
		if (productPriceID.size() > 0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("PRODUCT_ID", productPriceID.get(0));
			ConnectionManager.getInstance().send("FN06010WD00", "deleteShoppingCartById", map, "deleteShopCart", this);
		}
	}

	/**
	 * The name must match the "deleteShopCart" callback string. On success the deleted row leaves
	 * the list and the next ticked row is deleted.
	 */
	public void deleteShopCart(Object object) {
		Map<String, String> map = (Map<String, String>) object;
		if ("success".equals(map.get("head"))) {
			Toast.makeText(ShopCartActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
			// The front entry is the id sent by onTopbarRightButtonSelected.
			String id = productPriceID.remove(0);
			// The loop walks backwards so that removing index i does not shift an unvisited row
			// into i; every row with that price id is dropped.
			for (int i = mShopCartAdapter.arrayList.size() - 1; i >= 0; i--) {
				if (id.equals(mShopCartAdapter.arrayList.get(i).PRODUCT_PRICE_ID)) {
					mShopCartAdapter.arrayList.remove(i);
				}
			}
			mShopCartAdapter.notifyDataSetChanged();
			// This chain ends when productPriceID is empty. A failed reply stops it, and the
			// remaining ticks stay in the list.
			onTopbarRightButtonSelected();
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

	class MyOnclicklistener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shop_cart_go_check:
				// 下单
				Map<String, String> map = new HashMap<String, String>();
				// Cleared first, so that repeated taps do not send rows twice.
				MapList.clear();
				// Every row in the list is sent, ticked or not, with its current quantity.
				for (ShoppingCartList item : mShopCartAdapter.arrayList) {
					Map<String, String> itemMap = new HashMap<String, String>();
					itemMap.put("UUID", item.UUID);
					itemMap.put("PRODUCT_ID", item.PRODUCT_ID);
					itemMap.put("PRODUCT_NUM", item.PRODUCT_NUM + "");
					MapList.add(itemMap);
				}
				// The whole list goes as one JSON string in a single form field.
				map.put("sbtCartItemList", JsonUtil.convertObjectToJson(MapList));
				ConnectionManager.getInstance().send("FN06010WD00", "updateCartItem", map, "orderShop", ShopCartActivity.this);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Reads and writes the activity's totalPrice, productPriceID and footer view. arrayList is the
	 * list from shopCarts itself, so removals and quantity changes alter that model.
	 */
	class ShopCartAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;
		public List<ShoppingCartList> arrayList = null;
		public int countItem = 0;

		public ShopCartAdapter(Context c, List<ShoppingCartList> list) {
			layoutInflater = LayoutInflater.from(c);
			this.arrayList = list;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Each row counts once, at its current quantity.
			totalPrice = 0;
			for (ShoppingCartList item : arrayList) {
				totalPrice = totalPrice + item.PRICE * item.PRODUCT_NUM;
			}
			cartTotalprice.setText("￥ " + totalPrice);
		}

		@Override
		public int getCount() {
			// A null or empty list yields 0 rows, so getView's null return is not reached by a
			// ListView.
			if (arrayList != null && arrayList.size() > 0) {
				return arrayList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (arrayList == null || arrayList.size() == 0) {
				return null;
			}
			ViewHolder holder = null;
			// New rows inflate and cache their child views in a ViewHolder tag; recycled rows
			// reuse it.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.shop_cart_item, null);
				holder = new ViewHolder();
				holder.cartItem = (LinearLayout) convertView.findViewById(R.id.shop_cart_item);
				holder.cartCheck = (CheckBox) convertView.findViewById(R.id.shop_goods_cart_check);
				holder.cartImg = (ImageView) convertView.findViewById(R.id.shop_goods_cart_img);
				holder.cartShopName = (TextView) convertView.findViewById(R.id.shop_goods_cart_shopName);
				holder.cartShopDesc = (TextView) convertView.findViewById(R.id.shop_goods_cart_shopDesc);
				holder.cartNumDecrease = (TextView) convertView.findViewById(R.id.shop_goods_cart_num_decrease);
				holder.cartNum = (EditText) convertView.findViewById(R.id.shop_goods_cart_num);
				holder.cartNumAdd = (TextView) convertView.findViewById(R.id.shop_goods_cart_num_add);
				holder.cartOnePrice = (TextView) convertView.findViewById(R.id.shop_goods_cart_onePrice);
				holder.cartTotalp = (TextView) convertView.findViewById(R.id.shop_goods_cart_Totalprice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ShoppingCartList shoppingCartList = arrayList.get(position);
			// 获取图片对象
			BitmapUtils bitmapUtils = new BitmapUtils(ShopCartActivity.this);
			// The image URL is ContextUtils.HOST_NAME, then "/Ecare/", then the row's
			// SMALL_ICON_URL.
			bitmapUtils.display(holder.cartImg, ContextUtils.HOST_NAME + "/Ecare/" + shoppingCartList.SMALL_ICON_URL);

			// 获取商品描述信息
			holder.cartShopName.setText(shoppingCartList.PRODUCT_NAME);
			holder.cartShopDesc.setText(shoppingCartList.PRODUCT_TITLE);
			holder.cartOnePrice.setText("￥ " + shoppingCartList.PRICE);
			holder.cartNum.setText(shoppingCartList.PRODUCT_NUM + "");
			// Not focusable, so the quantity changes only through the minus and plus buttons.
			holder.cartNum.setFocusable(false);

			// Row subtotal, e.g. price 12 and quantity 3 show "￥ 36".
			holder.cartTotalp.setText("￥ " + shoppingCartList.PRICE * shoppingCartList.PRODUCT_NUM);

			// Minus and plus change this row's PRODUCT_NUM, which the rows, the footer and checkout
			// read.
			holder.cartNumDecrease.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The quantity is kept within 1..50. Pressing minus at 1 or plus at 50 does
					// nothing, and each change redraws the rows and the footer.
					if (shoppingCartList.PRODUCT_NUM > 1) {
						shoppingCartList.PRODUCT_NUM--;
						notifyDataSetChanged();
					}
				}
			});
			holder.cartNumAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shoppingCartList.PRODUCT_NUM < 50) {
						shoppingCartList.PRODUCT_NUM++;
						notifyDataSetChanged();
					}
				}
			});

			// ArrayList.remove(Object) drops only the first equal id, so one tick adds exactly one
			// entry and one untick removes exactly one. A recycled row shows its own row's tick.
			holder.cartCheck.setOnCheckedChangeListener(null);
			holder.cartCheck.setChecked(productPriceID.contains(shoppingCartList.PRODUCT_PRICE_ID));
			holder.cartCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						productPriceID.add(shoppingCartList.PRODUCT_PRICE_ID);
					} else {
						productPriceID.remove(shoppingCartList.PRODUCT_PRICE_ID);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Child views of one cart row, kept as the row's tag.
	 */
	static class ViewHolder {
		LinearLayout cartItem;
		CheckBox cartCheck;
		ImageView cartImg;
		TextView cartShopName;
		TextView cartShopDesc;
		TextView cartNumDecrease;
		EditText cartNum;
		TextView cartNumAdd;
		TextView cartOnePrice;
		TextView cartTotalp;
	}

}
