/*
 * Lists the user's delivery addresses from the server and lets the user delete, edit or add one.
 * onCreate requests the list, and InitialAddress binds the reply to the ListView through the
 * adapter. Each row's buttons share one listener class that routes by view id. A delete sends a
 * request whose reply triggers resultMethod, which asks for the list again so InitialAddress
 * rebinds it. Edit and add both open ShopAddAddcessActivity with a mode flag and then close this
 * screen.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.model.ShopAddcess;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.lantario.framework.util.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopGuanliAddcessActivity extends Activity implements
		CustomTopBar.OnTopbarLeftButtonListener,
		CustomTopBar.OnTopbarRightTextListener {
	private ShopAddcessAdapter mShopAddcessAdapter;
	/**
	 * Each map is one address keyed by server column names such as UUID, ADDRESS and MOBILE; the
	 * list is replaced on every reload.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private ListView mListView;
	public static ArrayList<ShopAddcess> checkAddcessList = new ArrayList<ShopAddcess>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list request is sent before init, but the ListView is looked up and given an adapter
		// only when the reply reaches InitialAddress.
		setContentView(R.layout.activity_shop_guanli);
		// 调用服务器链接，获取地址信息
		ConnectionManager.getInstance().send("FN06020WD00",
				"initReceiptInformation", null, "InitialAddress", this);
		init();
	}

	/**
	 * Runs for the first load and again after each delete; each call builds a new adapter over the
	 * new list instead of updating the old one.
	 */
	public void InitialAddress(Object obj) {
		list = (ArrayList<Map<String, String>>) obj;
		mShopAddcessAdapter = new ShopAddcessAdapter(this, list);
		mListView = (ListView) findViewById(R.id.shop_guanli_listview);
		mListView.setAdapter(mShopAddcessAdapter);
	}

	private void init() {
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.shopGuanliTopBar);
		topbar.setTopbarTitle("收货地址");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightText("新增");
		topbar.setRightButtonGone();
		topbar.setOnTopbarRightTextListener(this);
	}

	/**
	 * Adapter over the address maps; it holds the list it was given, so a new list needs a new
	 * adapter.
	 */
	class ShopAddcessAdapter extends BaseAdapter {

		/** 布局填充器与上下文 */
		private LayoutInflater layoutInflater = null;
		private Context context = null;
		/** 集合 */
		public List<Map<String, String>> arrayList = null;
		/** Item个数 */
		public int countItem = 0;

		/**
		 * 初始化数据
		 * 
		 * @param c
		 * @param list
		 */
		public ShopAddcessAdapter(Context c, List<Map<String, String>> list) {
			context = c;
			layoutInflater = LayoutInflater.from(c);
			arrayList = list;

		}

		/**
		 * Gives 0 for a null or empty list, so the ListView shows no rows and getView is not
		 * called.
		 */
		@Override
		public int getCount() {
			// 数据大小等于对象个数
			int size = 0;
			if (arrayList != null && arrayList.size() > 0) {
				size = arrayList.size();
			}
			return size;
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

			ViewHolder viewHolder = null;
			if (arrayList == null || arrayList.size() == 0) {
				return null;
			}

			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				// List Item 的布局
				convertView = layoutInflater.inflate(R.layout.shop_addcess_item,
						null);

				viewHolder = new ViewHolder();
				viewHolder.shopAddressItem = (LinearLayout) convertView
						.findViewById(R.id.shop_addcess_item);
				viewHolder.shopAddressIsTrue = (TextView) convertView
						.findViewById(R.id.shop_address_isTrue);
				viewHolder.shopAddressDelete = (TextView) convertView
						.findViewById(R.id.shop_address_add_delete);
				viewHolder.shopAddressUpdate = (TextView) convertView
						.findViewById(R.id.shop_address_add_update);
				viewHolder.shopAddressProAs = (TextView) convertView
						.findViewById(R.id.shop_address_proAs);
				viewHolder.shopAddressCityAs = (TextView) convertView
						.findViewById(R.id.shop_address_cityAs);
				viewHolder.shopAddressAreaAs = (TextView) convertView
						.findViewById(R.id.shop_address_areaAs);
				viewHolder.shopAddressConturyAs = (TextView) convertView
						.findViewById(R.id.shop_address_conturyAs);
				viewHolder.shopAddressName = (TextView) convertView
						.findViewById(R.id.shop_address_name);
				viewHolder.shopAddressPhone = (TextView) convertView
						.findViewById(R.id.shop_address_phone);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every bind resets the texts and click listeners, so a recycled row never shows or
			// acts on an earlier address.
			final Map<String, String> shopAddcess = arrayList.get(position);

			viewHolder.shopAddressConturyAs.setText(shopAddcess.get("ADDRESS"));
			viewHolder.shopAddressAreaAs.setText(shopAddcess.get("AREA_NAME"));
			viewHolder.shopAddressCityAs.setText(shopAddcess.get("CITY_NAME"));
			viewHolder.shopAddressProAs.setText(shopAddcess
					.get("PROVINCE_NAME"));

			viewHolder.shopAddressName.setText(shopAddcess
					.get("CONSIGNEE_NAME"));
			viewHolder.shopAddressPhone.setText(shopAddcess.get("MOBILE"));

			// Each of the three buttons gets its own listener holding this row's map; a later
			// click acts on the address shown when the row was bound.
			viewHolder.shopAddressIsTrue
					.setOnClickListener(new MyOnClickListener(shopAddcess));
			viewHolder.shopAddressDelete
					.setOnClickListener(new MyOnClickListener(shopAddcess));
			viewHolder.shopAddressUpdate
					.setOnClickListener(new MyOnClickListener(shopAddcess));

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so rebinding can skip the lookups.
	 */
	static class ViewHolder {
		LinearLayout shopAddressItem;
		TextView shopAddressIsTrue;
		TextView shopAddressDelete;
		TextView shopAddressUpdate;
		TextView shopAddressProAs;
		TextView shopAddressCityAs;
		TextView shopAddressAreaAs;
		TextView shopAddressConturyAs;
		TextView shopAddressName;
		TextView shopAddressPhone;
	}

	class MyOnClickListener implements View.OnClickListener {

		Map<String, String> shopAddcess;

		public MyOnClickListener(Map<String, String> listItem) {
			this.shopAddcess = listItem;
		}

		@Override
		public void onClick(View v) {
			// The view id tells which of the three row buttons was clicked; an id not listed here
			// is ignored.
			switch (v.getId()) {
			case R.id.shop_address_isTrue:
				AddressIsTrue(shopAddcess);
				break;
			case R.id.shop_address_add_delete:
				// A delete needs a second confirmation; "取消" has no listener, so it only closes
				// the dialog.
				new AlertDialog.Builder(ShopGuanliAddcessActivity.this)
						.setMessage("是否删除地址")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										AddressDelete(shopAddcess);
									}
								}).setNegativeButton("取消", null).show();
				break;
			case R.id.shop_address_add_update:
				AddressUpdate(shopAddcess);
				break;
			}
		}
	}

	// 设为默认地址（暂无操作）
	private void AddressIsTrue(Map<String, String> shopAddcess) {
	}

	// 删除地址
	private void AddressDelete(Map<String, String> shopAddcess) {
		// The server key "uuId" is filled from the row's "UUID" field.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uuId", shopAddcess.get("UUID"));
		ConnectionManager.getInstance().send("FN06020WD00",
				"deleteReceiptInformation", map, "resultMethod", this);
		// The toast is shown right after the request is sent, without waiting for the server's
		// reply.
		Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
	}

	// 删除地址的回调：从服务器重新获取地址列表
	public void resultMethod(Object obj) {
		// Ignores obj and resends the initial list request, so the ListView reflects the server
		// state after the delete.
		ConnectionManager.getInstance().send("FN06020WD00",
				"initReceiptInformation", null, "InitialAddress", this);
	}

	// 地址更新操作，
	private void AddressUpdate(Map<String, String> shopAddcess) {
		// "two" in updateAddress_String tells the edit screen it is editing; the add button sends
		// "one" instead.
		Intent AddcessManageIntent = new Intent(this,
				ShopAddAddcessActivity.class);
		Bundle extras = new Bundle();
		extras.putString("updateAddress_String", "two");
		extras.putString("USER_ID", shopAddcess.get("USER_ID"));
		extras.putString("UUID", shopAddcess.get("UUID"));
		extras.putString("ADDRESS", shopAddcess.get("ADDRESS"));
		extras.putString("AREA_NAME", shopAddcess.get("AREA_NAME"));
		extras.putString("PROVINCE_NAME", shopAddcess.get("PROVINCE_NAME"));
		extras.putString("AREA_CODE", shopAddcess.get("AREA_CODE"));
		extras.putString("CONSIGNEE_NAME", shopAddcess.get("CONSIGNEE_NAME"));
		extras.putString("MOBILE", shopAddcess.get("MOBILE"));
		AddcessManageIntent.putExtras(extras);
		startActivity(AddcessManageIntent);
		// This list closes after handing off, so it is not left with stale data behind the edit
		// screen.
		this.finish();
	}

	/*
	 * 顶部新增点击事件
	 */
	@Override
	public void onTopbarRightTextSelected() {
		// Starts the same screen as editing but in "one" mode, with no address fields.
		Intent AddAddcessIntent = new Intent(this, ShopAddAddcessActivity.class);
		Bundle extras = new Bundle();
		extras.putString("updateAddress_String", "one");
		AddAddcessIntent.putExtras(extras);
		startActivity(AddAddcessIntent);
		this.finish();
	}

	/*
	 * 顶部左侧按钮点击事件
	 */
	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

}
