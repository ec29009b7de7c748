/*
 * A plain bean of twelve String fields, each with a getter and a setter and no other logic.
 */
package com.mibenia.tzapp.entity;

/**
 * 借款人信息
 * 
 */

public class JkrMsgEntity {
	/**
	 * No constructor sets these, so each getter returns null until its setter has run. Setters
	 * store whatever they are given, with no check, so null or empty strings pass straight
	 * through.
	 */
	private String age;
	private String state;
	private String address;
	private String zhiye;
	private String xueli;
	private String hunyin;
	/**
	 * Held as text like every field here, so any arithmetic on it needs parsing by the caller.
	 */
	private String lilv;
	private String sex;
	private String yuemoney;
	private String dismoney;
	private String zhimanum;
	private String zhimatime;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLilv() {
		return lilv;
	}

	public void setLilv(String lilv) {
		this.lilv = lilv;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZhiye() {
		return zhiye;
	}

	public void setZhiye(String zhiye) {
		this.zhiye = zhiye;
	}

	public String getXueli() {
		return xueli;
	}

	public void setXueli(String xueli) {
		this.xueli = xueli;
	}

	public String getHunyin() {
		return hunyin;
	}

	public void setHunyin(String hunyin) {
		this.hunyin = hunyin;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getYuemoney() {
		return yuemoney;
	}

	public void setYuemoney(String yuemoney) {
		this.yuemoney = yuemoney;
	}

	public String getDismoney() {
		return dismoney;
	}

	public void setDismoney(String dismoney) {
		this.dismoney = dismoney;
	}

	public String getZhimanum() {
		return zhimanum;
	}

	public void setZhimanum(String zhimanum) {
		this.zhimanum = zhimanum;
	}

	public String getZhimatime() {
		return zhimatime;
	}

	public void setZhimatime(String zhimatime) {
		this.zhimatime = zhimatime;
	}

}
