/*
 * Mutable holder of nine string fields, each with a plain getter and setter; values are stored
 * exactly as passed in.
 */
package com.mibenia.tzapp.entity;

public class SXJHEntity {
	private String pid;
	private String qt;
	private String qx;
	/**
	 * Numeric-looking fields such as lilv, jindu and money are kept as text, so whoever formats or
	 * computes with them must parse them and handle null.
	 */
	private String lilv;
	private String jindu;
	private String title;
	private String money;
	private String type;
	private String addll;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getQt() {
		return qt;
	}

	public void setQt(String qt) {
		this.qt = qt;
	}

	public String getQx() {
		return qx;
	}

	public void setQx(String qx) {
		this.qx = qx;
	}

	public String getLilv() {
		return lilv;
	}

	public void setLilv(String lilv) {
		this.lilv = lilv;
	}

	public String getJindu() {
		return jindu;
	}

	public void setJindu(String jindu) {
		this.jindu = jindu;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddll() {
		return addll;
	}

	public void setAddll(String addll) {
		this.addll = addll;
	}
}
