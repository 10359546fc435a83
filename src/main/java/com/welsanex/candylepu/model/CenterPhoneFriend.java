/*
 * Serializable holder for three strings, each with a plain getter and setter and no checks, so an
 * unset field reads as null; its version id is fixed at 1.
 */
package com.welsanex.candylepu.model;

import java.io.Serializable;

public class CenterPhoneFriend implements Serializable{
	private static final long serialVersionUID = 1L;
	private String phoneFimg;
	private String phoneFname;
	private String phoneFnum;
	public String getPhoneFimg() {
		return phoneFimg;
	}
	public void setPhoneFimg(String phoneFimg) {
		this.phoneFimg = phoneFimg;
	}
	public String getPhoneFname() {
		return phoneFname;
	}
	public void setPhoneFname(String phoneFname) {
		this.phoneFname = phoneFname;
	}
	public String getPhoneFnum() {
		return phoneFnum;
	}
	public void setPhoneFnum(String phoneFnum) {
		this.phoneFnum = phoneFnum;
	}
	
}
