/*
 * List adapter that shows one row per reading: meal label, time and value, plus a colour bar and
 * value colour chosen from the value. getCount gives zero for a null or empty list. getView binds
 * the reading at the same position and caches the row's child views in a ViewHolder.
 */
package com.welsanex.candylepu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.model.BloodTest;

import java.util.List;

/**数据显示的适配器
 * 在listview中显示餐次、时间和血糖值
 *
 */
public class DataAnalysisAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater = null;
	public List<BloodTest> arrayList = null;
	public Context context = null;

	public DataAnalysisAdapter(Context c, List<BloodTest> dataAddList) {
		layoutInflater = LayoutInflater.from(c);
		arrayList = dataAddList;
		context = c;
	}

	/**
	 * Null and empty lists both give zero rows.
	 */
	public int getCount() {
		int count = 0;
		if (arrayList != null && arrayList.size() > 0) {
			count = arrayList.size();
		}
		return count;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Returns no view when the list is null or empty.
		if (arrayList == null || arrayList.size() == 0) {
			return null;
		}
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.data_analysis_item,
					null);

			holder = new ViewHolder();
			holder.analysisColor = (ImageView) convertView
					.findViewById(R.id.analysis_item_color);
			holder.analysisMeal = (TextView) convertView
					.findViewById(R.id.analysis_item_meal);
			holder.analysisTime = (TextView) convertView
					.findViewById(R.id.analysis_item_time);
			holder.analysisValue = (TextView) convertView
					.findViewById(R.id.analysis_item_value);

			holder.analysisMealLayout = (LinearLayout) convertView
					.findViewById(R.id.analysis_item_meal_layout);
			holder.analysisMealDrink = (TextView) convertView
					.findViewById(R.id.analysis_item_meal_drink);
			holder.analysisMealEat = (TextView) convertView
					.findViewById(R.id.analysis_item_meal_eat);
			holder.analysisMealFruit = (TextView) convertView
					.findViewById(R.id.analysis_item_meal_fruit);
			holder.analysisMealDrug = (TextView) convertView
					.findViewById(R.id.analysis_item_meal_drug);

			convertView.setTag(holder);
		} else {
			// Reused rows keep their old text, so each shown field below is set again; the meal
			// label is left as it was for codes outside 0 to 6.
			holder = (ViewHolder) convertView.getTag();
		}
		BloodTest item = arrayList.get(position);
		// Codes 0 to 6 run in order: before and after each of three meals, then bedtime.
		switch (item.meal) {
		case 0:
			holder.analysisMeal.setText("早餐前");
			break;
		case 1:
			holder.analysisMeal.setText("早餐后");
			break;
		case 2:
			holder.analysisMeal.setText("午餐前");
			break;
		case 3:
			holder.analysisMeal.setText("午餐后");
			break;
		case 4:
			holder.analysisMeal.setText("晚餐前");
			break;
		case 5:
			holder.analysisMeal.setText("晚餐后");
			break;
		case 6:
			holder.analysisMeal.setText("睡前");
			break;
		default:
			break;
		}
		holder.analysisTime.setText(item.time);
		holder.analysisValue.setText(item.bloodValue);
		// The value is parsed as a number. Below 4 picks one colour, above 11 another, and
		// anything else the third. For example, "3.9" takes the first branch, while "4" and "11"
		// both fall to the last because both tests are strict.
		if (Double.valueOf(item.bloodValue)<4) {
			holder.analysisColor.setBackgroundColor(0xffffc767);
			holder.analysisValue.setTextColor(0xffffc767);
		}else if (Double.valueOf(item.bloodValue)>11) {
			holder.analysisColor.setBackgroundColor(0xffff9f92);
			holder.analysisValue.setTextColor(0xffff9f92);
		}else {
			holder.analysisColor.setBackgroundColor(0xffafd753); 
			holder.analysisValue.setTextColor(0xffafd753); 
		}
		return convertView;
	}

	/**
	 * Holds the looked-up child views, so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		ImageView analysisColor;
		TextView analysisMeal;
		TextView analysisTime;
		TextView analysisValue;
		LinearLayout analysisMealLayout;
		TextView analysisMealDrink;
		TextView analysisMealEat;
		TextView analysisMealFruit;
		TextView analysisMealDrug;

	}
}
