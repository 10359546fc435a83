/*
 * Serializable holder for seven strings, each with a plain getter and setter and no checks. The
 * sugar reading, its maximum and minimum, and test_num are all kept as text, so code that compares
 * or averages them must parse them first and handle null or non-numeric values.
 */
package com.welsanex.candylepu.model;

import java.io.Serializable;

public class NewsFriend implements Serializable{
	private static final long serialVersionUID = 1L;
	private String u_id;
	private String b_sugar;
	private String max_sugar;
	private String min_sugar;
	private String test_num;
	private String f_id;
	private String suggest;
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public String getB_sugar() {
		return b_sugar;
	}
	public void setB_sugar(String b_sugar) {
		this.b_sugar = b_sugar;
	}
	public String getMax_sugar() {
		return max_sugar;
	}
	public void setMax_sugar(String max_sugar) {
		this.max_sugar = max_sugar;
	}
	public String getMin_sugar() {
		return min_sugar;
	}
	public void setMin_sugar(String min_sugar) {
		this.min_sugar = min_sugar;
	}
	public String getTest_num() {
		return test_num;
	}
	public void setTest_num(String test_num) {
		this.test_num = test_num;
	}
	public String getF_id() {
		return f_id;
	}
	public void setF_id(String f_id) {
		this.f_id = f_id;
	}
	public String getSuggest() {
		return suggest;
	}
	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}
	
}
