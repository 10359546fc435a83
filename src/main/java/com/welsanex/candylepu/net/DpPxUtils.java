package com.welsanex.candylepu.net;

import android.content.Context;

import com.welsanex.candylepu.model.BloodTest;

import java.util.ArrayList;

public class DpPxUtils {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Highest blood value of the list (0 for an empty list). */
	public static double ArrayListMax(ArrayList<BloodTest> list) {
		double max = 0;
		for (int i = 0; i < list.size(); i++) {
			double value = Double.parseDouble(list.get(i).bloodValue);
			if (i == 0 || value > max) {
				max = value;
			}
		}
		return max;
	}

	/** Lowest blood value of the list (0 for an empty list). */
	public static double ArrayListMin(ArrayList<BloodTest> list) {
		double min = 0;
		for (int i = 0; i < list.size(); i++) {
			double value = Double.parseDouble(list.get(i).bloodValue);
			if (i == 0 || value < min) {
				min = value;
			}
		}
		return min;
	}
}
