/*
 * Mutable holder of eight string fields with plain getters and setters; every field stays null
 * until its setter runs.
 */
package com.mibenia.tzapp.entity;

public class HomeItemEntity {
	private String ll;
	private String pid;
	private String qx;
	private String num;
	private String level;
	/**
	 * Amounts such as money are kept as text, so any arithmetic needs parsing by the caller, and
	 * nothing here rejects null or non-numeric values.
	 */
	private String money;
	private String name;
	private String yuany;

	public String getLl() {
		return ll;
	}

	public void setLl(String ll) {
		this.ll = ll;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getQx() {
		return qx;
	}

	public void setQx(String qx) {
		this.qx = qx;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getYuany() {
		return yuany;
	}

	public void setYuany(String yuany) {
		this.yuany = yuany;
	}
}
