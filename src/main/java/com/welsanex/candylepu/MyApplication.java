/*
 * Keeps a static handle to the running Application, a list of activities that can all be finished
 * at once, and one shared window layout object.
 */
package com.welsanex.candylepu;

import android.app.Activity;
import android.app.Application;
import android.view.WindowManager;

import com.welsanex.candylepu.model.BloodTest;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static MyApplication instance;

	/** Readings taken while nobody is logged in; they live only as long as the process. */
	public static ArrayList<BloodTest> bloodTests = new ArrayList<BloodTest>();

	/**
	 * Holds only activities passed to addActivity, and they stay referenced until exit clears the
	 * list.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * getMywmParams returns this same object each time, so a change made by one caller is seen by
	 * all.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Finishes every tracked activity. */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}
}
