/*
 * Holds one product news item as six string fields with getters and setters; because it is
 * Serializable, it can be written out as a whole.
 */
package com.welsanex.candylepu.model;

import java.io.Serializable;

public class NewsProduct implements Serializable {
	/**
	 * A fixed value keeps serialized copies readable after unrelated edits, as long as the field
	 * names and types stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String p_id;
	private String p_title;
	private String p_content;
	private String p_creater;
	private String p_createtime;
	/**
	 * Only the image address is stored; nothing here loads the picture.
	 */
	private String p_imgurl;
	public String getP_id() {
		return p_id;
	}
	public void setP_id(String p_id) {
		this.p_id = p_id;
	}
	public String getP_title() {
		return p_title;
	}
	public void setP_title(String p_title) {
		this.p_title = p_title;
	}
	public String getP_content() {
		return p_content;
	}
	public void setP_content(String p_content) {
		this.p_content = p_content;
	}
	public String getP_creater() {
		return p_creater;
	}
	public void setP_creater(String p_creater) {
		this.p_creater = p_creater;
	}
	public String getP_createtime() {
		return p_createtime;
	}
	public void setP_createtime(String p_createtime) {
		this.p_createtime = p_createtime;
	}
	public String getP_imgurl() {
		return p_imgurl;
	}
	public void setP_imgurl(String p_imgurl) {
		this.p_imgurl = p_imgurl;
	}
}
