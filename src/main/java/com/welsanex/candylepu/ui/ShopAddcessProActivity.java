/*
 * First level of the region picker, opened by tapping the region box of the address form. init
 * hides the top bar's right side and sends a province query with no parameters, and
 * InitialProvince shows the result as a list. A tapped row opens the city list with that
 * province's name and id, the mode flag, and the UUID and USER_ID extras taken from this
 * activity's launch intent.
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
import java.util.List;
import java.util.Map;

public class ShopAddcessProActivity extends Activity implements
		CustomTopBar.OnTopbarLeftButtonListener{
	
	private ListView addressLv;
	private List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
	private String updateAddress_String;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_addcess_address_pro);
		//获得上一个页面的修改地址值
		updateAddress_String = getIntent().getStringExtra("updateAddress_String");
		init();
	}
	
	private void init() {
		//topbar
		CustomTopBar bar = (CustomTopBar)findViewById(R.id.addressProLVBar);
		bar.setTopbarTitle("省份");
		bar.setOnTopbarLeftButtonListener(this);
		bar.setRightButtonGone();
		// The city and area lists show the parent region's name here, but no region has been
		// chosen yet, so the right text is hidden as well.
		bar.setRightTextGone();
		
		
		// The parameter map is null because this query takes no input. The fourth argument names
		// the InitialProvince method below.
		ConnectionManager.getInstance().send("FN06020WD00", "queryProvince", null, "InitialProvince", this);
	}
	
	
	/**
	 * 初始化省份列表
	 */
	public void InitialProvince(Object object) {
		maps = (ArrayList<Map<String, String>>) object;
		// An empty result leaves the list without an adapter, so nothing shows.
		if (maps.size() != 0) {
			addressLv = (ListView)findViewById(R.id.shop_address_pro_lv);
			AddressProAdapter adapter = new AddressProAdapter(this, maps);
			addressLv.setAdapter(adapter);
		}
	}

	
	
	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}
	
	/**
	 * 省份适配器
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
			// A reused row brings its ViewHolder in the tag, so findViewById runs only for newly
			// inflated rows.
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
			final Map<String, String> proMap=maps.get(position);
			viewHolder.addressItem.setText(proMap.get("PROVINCE_NAME"));
			// Set on each bind so a recycled row opens the city list for the province now at its
			// position.
			viewHolder.addressItemLL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//传值到下一级菜单
					Intent intent = new Intent(ShopAddcessProActivity.this, ShopAddcessCityActivity.class);
					intent.putExtra("updateAddress_String", updateAddress_String);
					// Forwarded so they reach the form again after the city and area levels.
					intent.putExtra("UUID", getIntent().getStringExtra("UUID"));
					intent.putExtra("USER_ID", getIntent().getStringExtra("USER_ID"));
					intent.putExtra("PROVINCE_NAME", proMap.get("PROVINCE_NAME"));
					intent.putExtra("PROVINCE_ID", proMap.get("PROVINCE_ID"));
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
