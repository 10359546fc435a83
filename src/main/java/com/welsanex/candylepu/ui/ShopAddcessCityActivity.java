/*
 * Second level of the region picker. It lists the cities of the province picked in the province
 * list. onCreate reads the province name and id and the mode flag. init shows the name in the top
 * bar and sends a provinceId query, and CityByProvince fills the list. A tapped row opens the area
 * list with the city and province names and ids, the mode flag, and UUID and USER_ID passed on
 * unchanged.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.lantario.framework.util.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopAddcessCityActivity extends Activity implements
		CustomTopBar.OnTopbarLeftButtonListener{
	
	private ListView addressLv;
	/**
	 * Entries are cities keyed CITY_NAME and CITY_ID. CityByProvince replaces the whole list.
	 */
	private List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
	private String updateAddress_String;
	private String provinceName;
	private String provinceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_addcess_address_city);
		//获得上一个页面的修改地址值
		updateAddress_String = getIntent().getStringExtra("updateAddress_String");
		
		provinceName = getIntent().getStringExtra("PROVINCE_NAME");
		provinceId = getIntent().getStringExtra("PROVINCE_ID");
		init();
	}
	
	private void init() {
		//topbar
		CustomTopBar bar = (CustomTopBar)findViewById(R.id.addressCityLVBar);
		bar.setTopbarTitle("城市");
		bar.setOnTopbarLeftButtonListener(this);
		bar.setRightButtonGone();
		// The right side of the bar shows the chosen province name in place of a button.
		bar.setRightText(provinceName);
		
		//发送省份信息
		Map<String , String> map = new HashMap<String, String>();
		map.put("provinceId", provinceId);
		// The fourth argument names the public CityByProvince method below, whose argument is cast
		// to the city list.
		ConnectionManager.getInstance().send("FN06020WD00", "queryCityByProvince", map, "CityByProvince", this);
	}
	
	
	/**
	 * 初始化城市列表
	 */
	public void CityByProvince(Object object) {
		// An empty result still sets an adapter, which leaves the list empty.
		maps = (ArrayList<Map<String, String>>) object;
		addressLv = (ListView)findViewById(R.id.shop_address_city_lv);
		AddressProAdapter adapter = new AddressProAdapter(this, maps);
		addressLv.setAdapter(adapter);
	}

	
	
	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}
	
	/**
	 * 城市适配器
	 */
	class AddressProAdapter extends BaseAdapter{
        Context context;
        List<Map<String, String>> maps;
        
        public AddressProAdapter( Context context,List<Map<String, String>> maps) {
			super();
			this.context = context;
			this.maps=maps;
		}
        
		@Override
		public int getCount() {
			return maps.size();
		}

		@Override
		public Object getItem(int position) {
			return maps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vItem=null;
			ViewHolder viewHolder;
			// A reused row carries its ViewHolder as the tag, so only new rows are inflated and
			// searched for views.
			if (convertView != null) {
				vItem=convertView;
				viewHolder=(ViewHolder) vItem.getTag();
			}else {
				vItem=View.inflate(context, R.layout.shop_addcess_address_item, null);
				viewHolder=new ViewHolder();
				viewHolder.addressItemLL=(LinearLayout) vItem.findViewById(R.id.shop_addcess_address_ll);
				viewHolder.addressItem=(TextView) vItem.findViewById(R.id.shop_addcess_address_item);
				vItem.setTag(viewHolder);
			}
			final Map<String, String>cityMap=maps.get(position);
			viewHolder.addressItem.setText(cityMap.get("CITY_NAME"));
			// Setting the listener on each bind keeps a recycled row's click tied to the cityMap
			// at its current position.
			viewHolder.addressItemLL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//传值到下一级菜单
					Intent intent = new Intent(ShopAddcessCityActivity.this, ShopAddcessAreaActivity.class);
					
					intent.putExtra("updateAddress_String", updateAddress_String);
					intent.putExtra("UUID", getIntent().getStringExtra("UUID"));
					intent.putExtra("USER_ID", getIntent().getStringExtra("USER_ID"));
					
					intent.putExtra("CITY_NAME", cityMap.get("CITY_NAME"));
					intent.putExtra("CITY_ID", cityMap.get("CITY_ID"));
					intent.putExtra("PROVINCE_NAME", provinceName);
					intent.putExtra("PROVINCE_ID", provinceId);

					// No flags are set, so this list stays below the area list until that list's
					// CLEAR_TOP launch finds the form below and closes the screens above it.
					startActivity(intent);
				}
			});
			return vItem;
		}
		
	}
	
	static class ViewHolder{
		LinearLayout addressItemLL;
		TextView addressItem;
	}
}
