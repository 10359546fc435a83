/*
 * Holds one delivery address of a user, split into province, city and county text, together with a
 * contact name, phone, a code and an int flag.
 */
package com.welsanex.candylepu.model;

public class ShopAddcess {
	private String id;
	private String uid;
	private String name;
	private String phone;
	/**
	 * The address is kept in three separate parts; nothing here joins or checks them.
	 */
	private String provinceAs;
	private String cityAs;
	private String countyDescAs;
	private String code;
	/**
	 * An int rather than a boolean: isTrue returns the raw number and setTrue accepts any value,
	 * so callers compare it themselves.
	 */
	private int istrue;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getProvinceAs() {
		return provinceAs;
	}
	public void setProvinceAs(String provinceAs) {
		this.provinceAs = provinceAs;
	}
	public String getCityAs() {
		return cityAs;
	}
	public void setCityAs(String cityAs) {
		this.cityAs = cityAs;
	}
	public String getCountyDescAs() {
		return countyDescAs;
	}
	public void setCountyDescAs(String countyDescAs) {
		this.countyDescAs = countyDescAs;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int isTrue() {
		return istrue;
	}
	public void setTrue(int istrue) {
		this.istrue = istrue;
	}
}
