/*
 * Holds one cart line for a user: the item's name, description, color, picture address, count and
 * prices, each with a getter and setter.
 */
package com.welsanex.candylepu.model;

public class ShopCart {
	private String id;
	private String uid;
	/**
	 * A separate value from id; nothing here links the two.
	 */
	private String pid;
	private String shopName;
	private String shopDesc;
	private String shopColor;
	private String shopImegeUrl;
	/**
	 * The count is an int while both prices are strings, so any arithmetic requires the caller to
	 * parse the prices.
	 */
	private int shopNumber;
	private String shopOnePrice;
	/**
	 * Stored as given; changing shopNumber or shopOnePrice does not update it.
	 */
	private String shopTotalPrice;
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
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopDesc() {
		return shopDesc;
	}
	public void setShopDesc(String shopDesc) {
		this.shopDesc = shopDesc;
	}
	public String getShopColor() {
		return shopColor;
	}
	public void setShopColor(String shopColor) {
		this.shopColor = shopColor;
	}
	public String getShopImegeUrl() {
		return shopImegeUrl;
	}
	public void setShopImegeUrl(String shopImegeUrl) {
		this.shopImegeUrl = shopImegeUrl;
	}
	public int getShopNumber() {
		return shopNumber;
	}
	public void setShopNumber(int shopNumber) {
		this.shopNumber = shopNumber;
	}
	public String getShopOnePrice() {
		return shopOnePrice;
	}
	public void setShopOnePrice(String shopOnePrice) {
		this.shopOnePrice = shopOnePrice;
	}
	public String getShopTotalPrice() {
		return shopTotalPrice;
	}
	public void setShopTotalPrice(String shopTotalPrice) {
		this.shopTotalPrice = shopTotalPrice;
	}
}
