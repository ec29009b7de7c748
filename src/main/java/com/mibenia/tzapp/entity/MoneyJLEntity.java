/*
 * Holds msg, money, time and type as strings with plain accessors; setters store values unchecked,
 * so every field keeps exactly the text it was given.
 */
package com.mibenia.tzapp.entity;

public class MoneyJLEntity {
	private String msg;
	private String money;
	private String time;
	private String type;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
