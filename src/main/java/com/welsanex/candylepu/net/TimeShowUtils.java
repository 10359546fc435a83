package com.welsanex.candylepu.net;

public class TimeShowUtils {

	/**
	 * The meal index (0-6, the order of the add_data_meal array) for a time "HH:mm": the same bands
	 * as the blood test screen (0:00-9:59 breakfast, 10:00-15:59 lunch, 16:00-23:59 supper), each
	 * split into before and after the meal, and bedtime from 21:00.
	 */
	public static int showMealByTime(String time) {
		double t = Double.valueOf(time.replace(":", "."));
		if (t < 8) {
			return 0;
		} else if (t < 10) {
			return 1;
		} else if (t < 12) {
			return 2;
		} else if (t < 16) {
			return 3;
		} else if (t < 18) {
			return 4;
		} else if (t < 21) {
			return 5;
		}
		return 6;
	}
}
