/*
 * Third level of the region picker. It lists the areas of the city picked in the city list and
 * returns the chosen area to the address form. onCreate reads the province and city names and ids
 * and the mode flag. init shows the names in the top bar and sends a cityId query, and AreaByCity
 * fills the list with the result. Tapping a row starts the form with all three names and ids, plus
 * the UUID, USER_ID and mode extras passed down the chain.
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

public class ShopAddcessAreaActivity extends Activity implements
		CustomTopBar.OnTopbarLeftButtonListener {

	private ListView addressLv;
	/**
	 * Replaced whole by AreaByCity. Each entry is one area, keyed AREA_NAME and AREA_ID.
	 */
	private List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
	private String updateAddress_String;
	private String cityName;
	private String cityId;
	private String provinceName;
	private String provinceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_addcess_address_area);
		
		updateAddress_String = getIntent().getStringExtra("updateAddress_String");
		cityName = getIntent().getStringExtra("CITY_NAME");
		cityId = getIntent().getStringExtra("CITY_ID");
		provinceName = getIntent().getStringExtra("PROVINCE_NAME");
		provinceId = getIntent().getStringExtra("PROVINCE_ID");
		
		init();
	}
	
	private void init() {
		CustomTopBar bar = (CustomTopBar)findViewById(R.id.addressAreaLVBar);
		bar.setTopbarTitle("辖区");
		bar.setOnTopbarLeftButtonListener(this);
		bar.setRightButtonGone();
		
		//得到上一个activity传过来的值,将省份和城市名传给右边
		bar.setRightText(provinceName + " " + cityName);
		
		//发送城市ID,根据城市ID查找辖区
		Map<String, String> map= new HashMap<String, String>();
		map.put("cityId", cityId);
		// The fourth argument names the public AreaByCity method below, whose argument is cast to
		// the area list. The screen shows no rows until that method runs.
		ConnectionManager.getInstance().send("FN06020WD00", "queryAreaByCity", map, "AreaByCity", this);
		
		
	}

	/**
	 * 初始化辖区列表
	 */
	public void AreaByCity(Object object) {
		// The cast expects an ArrayList of maps. An empty list still sets an adapter, which then
		// has no rows.
		maps = (ArrayList<Map<String, String>>) object;
		addressLv = (ListView)findViewById(R.id.shop_address_area_lv);
		// The adapter holds the same list reference as maps, not a copy.
		AddressProAdapter adapter = new AddressProAdapter(this, maps);
		addressLv.setAdapter(adapter);
	}

	
	
	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}
	
	/**
	 * 辖区适配器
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
			// A row id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vItem=null;
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder in the tag, so the view lookups happen
			// only when a row is newly inflated.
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
			final Map<String, String> areaMap=maps.get(position);
			viewHolder.addressItem.setText(areaMap.get("AREA_NAME"));
			// The listener is set on each bind so a recycled row captures the map at its current
			// position, not the one it showed before.
			viewHolder.addressItemLL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//传值到 ShopAddAddcessActivity
					Intent intent = new Intent(ShopAddcessAreaActivity.this, ShopAddAddcessActivity.class);
					intent.putExtra("Address_String", "MapAddress");
					//add和update传值
					intent.putExtra("updateAddress_String", updateAddress_String);
					// getIntent here is the activity's, so UUID and USER_ID are the ones the city
					// list passed in.
					intent.putExtra("UUID", getIntent().getStringExtra("UUID"));
					intent.putExtra("USER_ID", getIntent().getStringExtra("USER_ID"));
					intent.putExtra("AREA_NAME", areaMap.get("AREA_NAME"));
					intent.putExtra("AREA_ID", areaMap.get("AREA_ID"));
					// City and province come from this activity's own extras. Only the area comes
					// from the row.
					intent.putExtra("CITY_NAME", cityName);
					intent.putExtra("CITY_ID", cityId);
					intent.putExtra("PROVINCE_NAME", provinceName);
					intent.putExtra("PROVINCE_ID", provinceId);
					// If the form is already on the stack, this closes the province, city and area
					// lists above it, so back does not return into the picker, and hands the region
					// to that form (onNewIntent) instead of a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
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
