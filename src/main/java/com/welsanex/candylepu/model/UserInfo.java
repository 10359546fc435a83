/*
 * Holds a user's profile as twelve string fields with getters and setters; values such as age,
 * height and weight are text as well, and none is checked.
 */
package com.welsanex.candylepu.model;

public class UserInfo {
	/**
	 * uuid and uid are separate fields; nothing here derives one from the other.
	 */
	private String uuid;
	private String uid;
	private String name;
	private String sex;
	/**
	 * Stored apart from birthday; setting one does not change the other, so the two can disagree.
	 */
	private String age;
	private String birthday;
	/**
	 * Height and weight carry no unit, so writers and readers must agree on one.
	 */
	private String height;
	private String weight;
	private String phone;
	private String addr;
	private String grade;
	/**
	 * hphoto is a plain string that nothing here loads or checks.
	 */
	private String hphoto;
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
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
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getHphoto() {
		return hphoto;
	}
	public void setHphoto(String hphoto) {
		this.hphoto = hphoto;
	}
}
