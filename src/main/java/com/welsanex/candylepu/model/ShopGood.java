/*
 * Pairs a goods id with the address of its picture, both plain strings with getters and setters.
 */
package com.welsanex.candylepu.model;

public class ShopGood {
	private String goodId;
	private String goodImageUrl;
	public String getGoodId() {
		return goodId;
	}
	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}
	public String getGoodImageUrl() {
		return goodImageUrl;
	}
	public void setGoodImageUrl(String goodImageUrl) {
		this.goodImageUrl = goodImageUrl;
	}
}
