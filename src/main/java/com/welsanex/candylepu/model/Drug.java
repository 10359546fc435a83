/*
 * Holds one medicine entry as four strings with getters and setters; no value is checked or
 * converted.
 */
package com.welsanex.candylepu.model;

public class Drug {
	private String drugId;
	private String drugName;
	private String drugWeight;
	/**
	 * Kept as free text; nothing here parses it as a time.
	 */
	private String drugTime;
	public String getDrugId() {
		return drugId;
	}
	public void setDrugId(String drugId) {
		this.drugId = drugId;
	}
	public String getDrugName() {
		return drugName;
	}
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}
	public String getDrugWeight() {
		return drugWeight;
	}
	public void setDrugWeight(String drugWeight) {
		this.drugWeight = drugWeight;
	}
	public String getDrugTime() {
		return drugTime;
	}
	public void setDrugTime(String drugTime) {
		this.drugTime = drugTime;
	}
}
