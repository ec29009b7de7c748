/*
 * Holds qx, state, money and time as strings with plain accessors; setters store values unchecked,
 * so time and money keep whatever text the caller supplied.
 */
package com.mibenia.tzapp.entity;

public class JKLogEntity {
	private String qx;
	private String state;
	private String money;
	private String time;

	public String getQx() {
		return qx;
	}

	public void setQx(String qx) {
		this.qx = qx;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
