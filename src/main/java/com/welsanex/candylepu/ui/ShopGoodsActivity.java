/*
 * Lists the mall's goods from LoginTest.getShop(), with no network call. Each row shows only a
 * background drawable whose resource id is parsed from the item's image-url field. Tapping a row
 * opens ShopGoodsDetailActivity with the item's id as "productId", and the top-bar right button
 * opens the cart.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.model.ShopGood;
import com.welsanex.candylepu.net.LoginTest;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.welsanex.candylepu.widgets.CustomTopBar.OnTopbarLeftButtonListener;
import com.welsanex.candylepu.widgets.CustomTopBar.OnTopbarRightButtonListener;

import java.util.ArrayList;

/**  
 * 网上商城
 */
public class ShopGoodsActivity extends Activity implements OnTopbarLeftButtonListener, OnTopbarRightButtonListener {
	private ListView mGoodsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_goods);
		init();
	}

	private void init() {
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.shopTopBar);
		topbar.setTopbarTitle("网上商城");
		topbar.setRightButton(R.drawable.mall_shopping_cart);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setOnTopbarRightButtonListener(this);
		topbar.setRightTextGone();
		mGoodsListView = (ListView) findViewById(R.id.shopGoodsListView);
		// The adapter keeps the list it is given; this screen does not reload it.
		ShopGoodsAdapter goodsAdapter = new ShopGoodsAdapter(this, LoginTest.getShop());
		mGoodsListView.setAdapter(goodsAdapter);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

	@Override
	public void onTopbarRightButtonSelected() {
		Intent intentShop = new Intent(this, ShopCartActivity.class);
		// Opens the cart screen.
		startActivityForResult(intentShop, 0);
	}

	class ShopGoodsAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;
		private Context context = null;
		public ArrayList<ShopGood> arrayList = null;
		public int countItem = 0;

		public ShopGoodsAdapter(Context c, ArrayList<ShopGood> list) {
			context = c;
			layoutInflater = LayoutInflater.from(c);
			arrayList = list;
		}

		@Override
		public int getCount() {
			// A null or empty list gives no rows.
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
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.shop_good_item, null);
				holder = new ViewHolder();
				holder.goodItem = (LinearLayout) convertView.findViewById(R.id.shop_good_item);
				holder.goodImage = (ImageView) convertView.findViewById(R.id.shop_good_image);
				holder.goodName = (TextView) convertView.findViewById(R.id.shop_good_name);
				holder.goodPrice = (TextView) convertView.findViewById(R.id.shop_good_price);
				holder.goodDesc = (TextView) convertView.findViewById(R.id.shop_good_hint);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getGoodImageUrl must hold a numeric drawable id as text; a non-numeric value throws
			// NumberFormatException here.
			holder.goodItem.setBackgroundResource(Integer.valueOf(arrayList.get(position).getGoodImageUrl()));
			// A new listener is set on each bind, so a recycled row opens the item now shown in
			// it.
			holder.goodItem.setOnClickListener(new MyViewOnclicklistener(arrayList.get(position)));
			// Only the background is shown; the image, name, price and hint views are hidden.
			holder.goodImage.setVisibility(View.GONE);
			holder.goodName.setVisibility(View.GONE);
			holder.goodPrice.setVisibility(View.GONE);
			holder.goodDesc.setVisibility(View.GONE);
			return convertView;
		}

		/**
		 * Holds the item bound to its row, so the id sent is the one from bind time.
		 */
		class MyViewOnclicklistener implements View.OnClickListener {
			private ShopGood item;

			public MyViewOnclicklistener(ShopGood item) {
				this.item = item;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopGoodsActivity.this, ShopGoodsDetailActivity.class);
				// ShopGoodsDetailActivity reads this as its "productId" extra in onCreate.
				intent.putExtra("productId", item.getGoodId());
				startActivity(intent);
			}
		}
	}

	/**
	 * Child views of one goods row, stored as the row's tag for reuse.
	 */
	static class ViewHolder {
		LinearLayout goodItem;
		ImageView goodImage;
		TextView goodName;
		TextView goodPrice;
		TextView goodDesc;
	}
}
