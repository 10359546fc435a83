/*
 * Serializable holder for five strings, each with a plain getter and setter; nothing is checked,
 * so a field stays null until it is set.
 */
package com.welsanex.candylepu.model;

import java.io.Serializable;

public class CenterAppFriend implements Serializable{
	/**
	 * Fixed at 1, so Java serialization will not reject an older stream just because this class's
	 * fields changed.
	 */
	private static final long serialVersionUID = 1L;
	private String appF_u_id;
	private String appFimg;
	private String appFname;
	private String appFnum;
	private String appFid;
	public String getAppFid() {
		return appFid;
	}
	public void setAppFid(String appFid) {
		this.appFid = appFid;
	}
	public String getAppF_u_id() {
		return appF_u_id;
	}
	public void setAppF_u_id(String appF_u_id) {
		this.appF_u_id = appF_u_id;
	}
	public String getAppFimg() {
		return appFimg;
	}
	public void setAppFimg(String appFimg) {
		this.appFimg = appFimg;
	}
	public String getAppFname() {
		return appFname;
	}
	public void setAppFname(String appFname) {
		this.appFname = appFname;
	}
	public String getAppFnum() {
		return appFnum;
	}
	public void setAppFnum(String appFnum) {
		this.appFnum = appFnum;
	}
	
}
