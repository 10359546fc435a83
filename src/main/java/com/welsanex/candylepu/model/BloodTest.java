/*
 * Holds one blood reading with its date, time, meal and notes in public fields, each with a
 * setter; NetUtils and DpPxUtils read the fields directly.
 */
package com.welsanex.candylepu.model;

public class BloodTest {
	public int id;
	public String uid;
	public int sync;
	/**
	 * Joined with time as date + "T" + time to form the upload's testdate.
	 */
	public String date;
	public String dateMonth;
	public int day;
	public String time;
	/**
	 * Uploaded under the key state.
	 */
	public int meal;
	/**
	 * Kept as text but parsed with Double.parseDouble by DpPxUtils, so it must hold a number such
	 * as 5.6.
	 */
	public String bloodValue;
	public String wine;
	public String food;
	public String fruit;
	public String drug;
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setSync(int sync) {
		this.sync = sync;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDateMonth(String dateMonth) {
		this.dateMonth = dateMonth;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setMeal(int meal) {
		this.meal = meal;
	}
	public void setBloodValue(String bloodValue) {
		this.bloodValue = bloodValue;
	}
	public void setWine(String wine) {
		this.wine = wine;
	}
	public void setFood(String food) {
		this.food = food;
	}
	public void setFruit(String fruit) {
		this.fruit = fruit;
	}
	public void setDrug(String drug) {
		this.drug = drug;
	}
}
