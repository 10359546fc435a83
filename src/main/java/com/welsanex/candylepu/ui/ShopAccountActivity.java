/*
 * Confirms an order before submission, choosing its data source from the "order_from" extra: a
 * single product with its number, id and price id, or the whole cart. Each request names the
 * method here that handles its reply, and a receipt-address request is always sent alongside the
 * order-detail one. The order-detail reply fills the goods list and total, hides the delivery and
 * address panels and only then attaches the click listeners. Those listeners toggle the goods,
 * delivery and address sections. Submit sends the first address and the matching detail list, and
 * a successful reply moves on to the confirmation screen and finishes this one.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lantario.framework.util.ConnectionManager;
import com.lantario.framework.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopAccountActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener,View.OnClickListener {

	/**
	 * These fields are null until ViewUtils.inject runs in init, which happens before any request
	 * is sent, so the reply handlers can rely on them.
	 */
	@ViewInject(R.id.shop_order_goodsItem)
	private ListView goodsItemListView;
	@ViewInject(R.id.shop_order_goodsPrice)
	private TextView goodsPrice;
	@ViewInject(R.id.shop_order_send_method)
	private TextView orderSendMethod;
	@ViewInject(R.id.shop_order_send_class)
	private TextView orderSendClass;
	@ViewInject(R.id.shop_order_account_submit)
	private Button orderAccountSubmit;
	@ViewInject(R.id.shop_account_address_)
	private RelativeLayout shop_account_address_;
	@ViewInject(R.id.shop_account_send_)
	private RelativeLayout shop_account_send_;
	@ViewInject(R.id.shop_account_goods)
	private LinearLayout shop_account_goods;
	@ViewInject(R.id.shop_account_send)
	private TextView shop_account_send;
	@ViewInject(R.id.shop_account_address)
	private TextView shop_account_address;
	
	private ShopCartAdapter mShopCartAdapter;
	/**
	 * Filled only on the product path, while mCartList is filled only on the cart path; submit
	 * picks whichever matches from.
	 */
	private List<Map<String, Object>> mDetailList;
	private List<Map<String, Object>> mCartList;
	private List<Map<String, String>> mAddressList;
	private ListView shopAddress;
	private Intent intent;
	/**
	 * Expected to be "ShopGoodsDetailActivity" or "ShopCartActivity"; any other value sends only
	 * the address request, so no detail reply arrives and no click listener is attached.
	 */
	private String from;
	
	/**
	 * Each flag mirrors whether its section is visible: the goods list starts shown, while the
	 * delivery and address panels start hidden once the detail reply sets them GONE.
	 */
	private boolean goodsTrue = true;
	private boolean sendTrue = false;
	private boolean addressTrue = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_account);
		intent = getIntent();
		from = intent.getStringExtra("order_from");
		init();
	}
	private void init() {
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.shopAccountTopBar);
		topbar.setTopbarTitle("立即购买");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setRightTextGone();
		
		ViewUtils.inject(this);
		
		if("ShopGoodsDetailActivity".equals(from)){
			/**
			 * type->product ; 从立即购买进入
			 */
			String productNum = intent.getStringExtra("productNum");
			String productId = intent.getStringExtra("productId");
			String productPriceId = intent.getStringExtra("productPriceId");
			Map<String, String> map = new HashMap<String, String>();
			map.put("productNum", productNum);
			map.put("productId", productId);
			map.put("productPriceId", productPriceId);
			// The product path posts productNum, productId and productPriceId; the cart path sends
			// no parameters, presumably relying on a cart kept server-side.
			ConnectionManager.getInstance().send("FN06020WD00",
					"queryOrderDetailsByProduct", map,
					"OrderDetailsByProduct", this);
		}else if("ShopCartActivity".equals(from)){
			
			/**
			 * type->cart ; 从购物车进入
			 */
			ConnectionManager.getInstance().send("FN06020WD00",
					"queryOrderDetailsByCart", null, "OrderDetailsByCart",
					this);
		}
		// The address request is sent on every path, independently of which detail request went
		// out, and its reply may arrive in either order.
		ConnectionManager.getInstance().send("FN06020WD00",
				"initReceiptInformation", null, "InitialAddress", this);
	}
	/**
	 * Click listeners are attached only once this reply arrives, so before that, taps on the
	 * section headers and on submit do nothing.
	 */
	public void OrderDetailsByProduct(Object object) {
		mDetailList = (List<Map<String, Object>>) object;
		mShopCartAdapter = new ShopCartAdapter(this, mDetailList);
		goodsItemListView.setAdapter(mShopCartAdapter);
		goodsPrice.setText(totalPrice(mDetailList));
		goodsItemListView.setVisibility(View.VISIBLE);
		shop_account_send_.setVisibility(View.GONE);
		shop_account_address_.setVisibility(View.GONE);
		shop_account_goods.setOnClickListener(this);
		shop_account_send.setOnClickListener(this);
		shop_account_address.setOnClickListener(this);
		orderAccountSubmit.setOnClickListener(this);
	}
	/**
	 * Mirrors OrderDetailsByProduct but keeps the list in mCartList, so submit sends cart lines on
	 * this path.
	 */
	public void OrderDetailsByCart(Object object) {
		mCartList = (List<Map<String, Object>>) object;
		mShopCartAdapter = new ShopCartAdapter(this, mCartList);
		goodsItemListView.setAdapter(mShopCartAdapter);
		goodsPrice.setText(totalPrice(mCartList));
		goodsItemListView.setVisibility(View.VISIBLE);
		shop_account_send_.setVisibility(View.GONE);
		shop_account_address_.setVisibility(View.GONE);
		shop_account_goods.setOnClickListener(this);
		shop_account_send.setOnClickListener(this);
		shop_account_address.setOnClickListener(this);
		orderAccountSubmit.setOnClickListener(this);
	}
	/**
	 * The order total: the sum of the lines' TOTAL_PRICE.
	 */
	private String totalPrice(List<Map<String, Object>> lines) {
		// Each line must carry TOTAL_PRICE as a Double; for example, lines of 12.5 and 7.0 give
		// 19.5.
		double total = 0;
		for (Map<String, Object> line : lines) {
			total += (Double) line.get("TOTAL_PRICE");
		}
		// Plain double-to-string concatenation, so 19.5 shows as "￥ 19.5" and 20 shows as "￥
		// 20.0", not fixed to two decimals.
		return "￥ " + total;
	}
	public void InitialAddress(Object object) {
		// Only element 0 is ever shown or submitted. Until this reply brings at least one address,
		// submit asks for one instead.
		mAddressList = (ArrayList<Map<String, String>>) object;
		ShopAddcessAdapter mShopAddcessAdapter = new ShopAddcessAdapter(
				this, mAddressList);
		// This list is looked up here rather than injected, so it is bound only once the address
		// reply comes in.
		shopAddress = (ListView) findViewById(R.id.shop_address_default);
		shopAddress.setAdapter(mShopAddcessAdapter);
	}
	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}
	@Override
	public void onClick(View v) {
		// The three header clicks only flip visibility and their flag; only the submit case sends
		// anything.
		switch (v.getId()) {
		case R.id.shop_account_goods:
			if(goodsTrue){
				goodsItemListView.setVisibility(View.GONE);
				goodsTrue = false;
			}else{
				goodsItemListView.setVisibility(View.VISIBLE);
				goodsTrue = true;
			}
			break;
		case R.id.shop_account_send:
			if(sendTrue){
				shop_account_send_.setVisibility(View.GONE);
				sendTrue = false;
			}else{
				shop_account_send_.setVisibility(View.VISIBLE);
				sendTrue = true;
			}
			break;
		case R.id.shop_account_address:
			if(addressTrue){
				shop_account_address_.setVisibility(View.GONE);
				addressTrue = false;
			}else{
				shop_account_address_.setVisibility(View.VISIBLE);
				addressTrue = true;
			}
			break;
		case R.id.shop_order_account_submit:
			if (mAddressList == null || mAddressList.isEmpty()) {
				Toast.makeText(this, "请添加收货地址", Toast.LENGTH_SHORT).show();
				break;
			}
			Map<String, String> map = new HashMap<String, String>();
			// sbtOrder is the JSON of the first address map, the same entry the address adapter
			// shows.
			map.put("sbtOrder", JsonUtil.convertObjectToJson(mAddressList.get(0)));
			// Picks the detail list that matches the entry path; a different from value would
			// submit with no orderDetails key.
			if("ShopGoodsDetailActivity".equals(from)){
				map.put("orderDetails", JsonUtil.convertObjectToJson(mDetailList));
			}else if("ShopCartActivity".equals(from)){
				map.put("orderDetails", JsonUtil.convertObjectToJson(mCartList));
			}
			ConnectionManager.getInstance().send("FN06020WD00",
					"submitOrder", map, "submitOrder", this);
			break;

		default:
			break;
		}
	}
	/**
	 * Hands off to the confirmation screen and finishes this one, so back does not return to an
	 * already submitted order. A refused order shows the server's message and stays here.
	 */
	public void submitOrder(Object object) {
		Map<String, Object> reply = (Map<String, Object>) object;
		// Only a head of "success" counts as accepted; any other reply shows its body text.
		if (!"success".equals(reply.get("head"))) {
			Toast.makeText(this, (String) reply.get("body"), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(ShopAccountActivity.this,ShopAccountDialogActivity.class);
		// CLEAR_TOP removes any copy of the confirmation screen above this one in the task before
		// it is shown again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
		finish();
	}
	
	/**
	 * Caches the address row's views so a recycled row skips the findViewById calls.
	 */
	static class ViewHolderTwo {
		LinearLayout shopAddress;
		TextView shopAddressProAs;
		TextView shopAddressCityAs;
		TextView shopAddressAreaAs;
		TextView shopAddressConturyAs;
		TextView shopAddressName;
		TextView shopAddressPhone;
	}
	
	/**
	 * Adapter的子类
	 */
	class ShopAddcessAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;
		private Context context = null;
		public List<Map<String, String>> arrayList = null;
		public int countItem = 0;
		
		public ShopAddcessAdapter(Context c, List<Map<String, String>> list) {
			context = c;
			layoutInflater = LayoutInflater.from(context);
			arrayList = list;
		}
		// 只显示第一个地址
		@Override
		public int getCount() {
			int count = 0;
			if (null != arrayList && arrayList.size() > 0) {
				count = 1;
			}
			return count;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolderTwo holder;
			// With getCount at 0 the list never asks for a view, so this null branch is reached
			// only if getView is called directly.
			if (null == arrayList || arrayList.size() == 0) {// 没有数据
				view = null;
			} else {// 有数据时

				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.shop_addcess_item, null);
					holder = new ViewHolderTwo();
					holder.shopAddress = (LinearLayout)convertView.findViewById(R.id.shop_address);//地址pid
					holder.shopAddressProAs = (TextView)convertView.findViewById(R.id.shop_address_proAs);//省
					holder.shopAddressCityAs = (TextView)convertView.findViewById(R.id.shop_address_cityAs);//市
					holder.shopAddressAreaAs = (TextView)convertView.findViewById(R.id.shop_address_areaAs);//区
					holder.shopAddressConturyAs = (TextView)convertView.findViewById(R.id.shop_address_conturyAs);//详细地址
					holder.shopAddressName = (TextView)convertView.findViewById(R.id.shop_address_name);//联系人
					holder.shopAddressPhone = (TextView)convertView.findViewById(R.id.shop_address_phone);//联系电话
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderTwo) convertView.getTag();
				}
				
				// The row's address container is hidden on every bind, leaving the text fields
				// below it to show the address.
				holder.shopAddress.setVisibility(View.GONE);
				Map<String, String> map = arrayList.get(position);
				// Fields come straight from the server map keys; a missing key gives null, which
				// setText shows as empty.
				holder.shopAddressConturyAs.setText(map.get("ADDRESS"));
				holder.shopAddressAreaAs.setText(map.get("AREA_NAME"));
				holder.shopAddressCityAs.setText(map.get("CITY_NAME"));
				holder.shopAddressProAs.setText(map.get("PROVINCE_NAME"));
				holder.shopAddressName.setText(map.get("CONSIGNEE_NAME"));
				holder.shopAddressPhone.setText(map.get("MOBILE"));
				view = convertView;
			}
			return view;
		}
	}

	/**
	 * Adapter的子类
	 */
	class ShopCartAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;
		public List<Map<String, Object>> arrayList = null;
		public int countItem = 0;
		
		/**
		 * Scratch values overwritten on every getView, so they hold only the row bound most
		 * recently.
		 */
		private int shopNum;
		private Double price;
		
		public ShopCartAdapter(Context c,List<Map<String, Object>> list) {
			layoutInflater = LayoutInflater.from(c);
			arrayList = list;
		}
		@Override
		public int getCount() {
			int count = 0;
			if (null != arrayList && arrayList.size() > 0) {
				count = arrayList.size();
			}
			return count;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (null == arrayList || arrayList.size() == 0) {// 没有数据
				view = null;
			} else {// 有数据时

				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.shop_cart_item, null);
					holder = new ViewHolder();
					holder.cartItem = (LinearLayout)convertView.findViewById(R.id.shop_cart_item);//总部局
					holder.cartCheck = (CheckBox)convertView.findViewById(R.id.shop_goods_cart_check);//选择框
					holder.cartImg = (ImageView)convertView.findViewById(R.id.shop_goods_cart_img);//图片
					holder.cartShopName = (TextView)convertView.findViewById(R.id.shop_goods_cart_shopName);//商品名
					holder.cartShopDesc = (TextView)convertView.findViewById(R.id.shop_goods_cart_shopDesc);//商品描述
					holder.cartNumDecrease = (TextView)convertView.findViewById(R.id.shop_goods_cart_num_decrease);//减
					holder.cartNum = (EditText)convertView.findViewById(R.id.shop_goods_cart_num);//数量
					holder.cartNumAdd = (TextView)convertView.findViewById(R.id.shop_goods_cart_num_add);//加
					holder.cartOnePrice = (TextView)convertView.findViewById(R.id.shop_goods_cart_onePrice);//单价
					holder.cartTotalp = (TextView)convertView.findViewById(R.id.shop_goods_cart_Totalprice);//总价
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The quantity field is made unfocusable so it cannot be edited on this screen.
				holder.cartNum.setFocusable(false);
			
			Map<String, Object> map = arrayList.get(position);
			// A new BitmapUtils is created for each bind; the image URL is the host name followed
			// by "/Ecare/" and the item's SMALL_ICON_URL.
			BitmapUtils bitmapUtils = new BitmapUtils(
					ShopAccountActivity.this);
			bitmapUtils.display(holder.cartImg,ContextUtils.HOST_NAME + "/Ecare/" + map.get("SMALL_ICON_URL"));
			holder.cartShopName.setText((String) map.get("PRODUCT_NAME"));
			holder.cartShopDesc.setText((String) map.get("PRODUCT_TITLE"));
			holder.cartOnePrice.setText("￥ " + map.get("UNIT_PRICE"));
			
			String num = map.get("PRODUCT_NUM").toString();
			// PRODUCT_NUM arrives as a decimal string; the part before the first dot is kept, so
			// "3.0" is shown as 3.
			shopNum = Integer.valueOf(num.substring(0, num.indexOf(".")));
			holder.cartNum.setText(shopNum + "");
			price = (Double)map.get("TOTAL_PRICE");
			holder.cartTotalp.setText("￥ " + map.get("TOTAL_PRICE"));
			
			holder.cartTotalp.setFocusable(false);
			// Hiding the minus and plus controls, along with the unfocusable quantity above, keeps
			// every quantity fixed while the order is confirmed.
			holder.cartNumDecrease.setVisibility(View.GONE);
			holder.cartNumAdd.setVisibility(View.GONE);
			
				view = convertView;
			}
			return view;
		}
	}
	/**
	 * Caches one cart row's views; the check box and outer layout are looked up but not set in
	 * getView.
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
