/*
 * List adapter for a month grid of blood readings, with one row per day and seven reading columns
 * per row. getView inflates a row or reuses one, clears reused text, then fills the columns from
 * every reading whose day matches the row. The reading's meal code picks the column. Each row gets
 * a listener that carries its position and opens DataAnalysisActivity for that year, month and
 * day.
 */
package com.welsanex.candylepu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.ui.DataAnalysisActivity;

import java.util.List;

public class BloodDataAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater = null;
	/**
	 * Cast to Activity in the row click to start the analysis screen, so it must be an Activity,
	 * not just any Context.
	 */
	private Context context = null;
	public List<BloodTest> arrayList = null;
	/**
	 * Passed through to the analysis screen; only daysOfMonth shapes the list.
	 */
	public int year, month, daysOfMonth;

	public BloodDataAdapter(Context c, List<BloodTest> dataAddList, int year,
			int month, int daysOfMonth) {
		context = c;
		layoutInflater = LayoutInflater.from(c);
		arrayList = dataAddList;
		this.year = year;
		this.month = month;
		this.daysOfMonth = daysOfMonth;
	}

	/**
	 * daysOfMonth is the number of rows, so position p shows day p+1. For example, 30 gives
	 * positions 0–29 for days 1–30.
	 */
	public int getCount() {
		return daysOfMonth;
	}

	/**
	 * Returns the position itself, not a reading; rows are built from arrayList by day instead.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.table_item, null);
			holder = new ViewHolder();
			holder.bloodDataItem = (LinearLayout) convertView
					.findViewById(R.id.table_item);
			holder.textHead = (TextView) convertView.findViewById(R.id.head);
			holder.textM1 = (TextView) convertView.findViewById(R.id.m1);
			holder.textM2 = (TextView) convertView.findViewById(R.id.m2);
			holder.textL1 = (TextView) convertView.findViewById(R.id.l1);
			holder.textL2 = (TextView) convertView.findViewById(R.id.l2);
			holder.textD1 = (TextView) convertView.findViewById(R.id.d1);
			holder.textD2 = (TextView) convertView.findViewById(R.id.d2);
			holder.textS1 = (TextView) convertView.findViewById(R.id.s1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row still shows the previous day's values; clearing first keeps a day
			// with no reading blank.
			resetViewHolder(holder);
		}
		if (arrayList != null && arrayList.size() != 0) {
			// Scans the whole list for each row, so the list need not be sorted; if two readings
			// share a day and meal, the later one in the list wins.
			for (int i = 0; i < arrayList.size(); i++) {
				BloodTest item = arrayList.get(i);
				if (item.day == position + 1) {
					String testResult =String.valueOf(item.bloodValue) ;
					// Meal codes 0 to 6 become columns 1 to 7; for example, meal 2 on day 5 fills
					// textL1 of position 4. Other codes fill nothing.
					switch (item.meal + 1) {
					case 1:
						holder.textM1.setText(testResult);
						break;
					case 2:
						holder.textM2.setText(testResult);
						break;
					case 3:
						holder.textL1.setText(testResult);
						break;
					case 4:
						holder.textL2.setText(testResult);
						break;
					case 5:
						holder.textD1.setText(testResult);
						break;
					case 6:
						holder.textD2.setText(testResult);
						break;
					case 7:
						holder.textS1.setText(testResult);
						break;
					default:
						break;
					}
				}
			}
		}

		holder.textHead.setText(String.valueOf(position + 1));
		// A new listener on each bind, so a reused row opens the day it now shows, not the one it
		// first held.
		holder.bloodDataItem.setOnClickListener(new MyViewOnclicklistener(
				position));
		return convertView;
	}

	protected void resetViewHolder(ViewHolder viewHolder) {
		viewHolder.textHead.setText(null);
		viewHolder.textM1.setText(null);
		viewHolder.textM2.setText(null);
		viewHolder.textL1.setText(null);
		viewHolder.textL2.setText(null);
		viewHolder.textD1.setText(null);
		viewHolder.textD2.setText(null);
		viewHolder.textS1.setText(null);
	}

	static class ViewHolder {
		LinearLayout bloodDataItem;
		TextView textHead;
		TextView textM1;
		TextView textM2;
		TextView textL1;
		TextView textL2;
		TextView textD1;
		TextView textD2;
		TextView textS1;
	}

	/**
	 * 开始数据图表展示Activity
	 */
	class MyViewOnclicklistener implements View.OnClickListener {
		int position;

		public MyViewOnclicklistener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			Intent intent;
			switch (rid) {
			case R.id.table_item:
				intent = new Intent(context, DataAnalysisActivity.class);
				intent.putExtra("year", year);
				intent.putExtra("month", month);
				intent.putExtra("day", position + 1);
				((Activity) context).startActivityForResult(intent, 0);
				break;
			}
		}
	}
}
