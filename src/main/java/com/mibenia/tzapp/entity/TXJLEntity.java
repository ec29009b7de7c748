/*
 * Holds a money and time pair as strings, with plain accessors and no validation.
 */
package com.mibenia.tzapp.entity;

public class TXJLEntity {
	private String money;
	private String time;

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
