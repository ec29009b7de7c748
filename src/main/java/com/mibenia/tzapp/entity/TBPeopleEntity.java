/*
 * Holds lilv, time, money and name as strings with plain accessors; setters store values
 * unchecked, so each field stays null until set.
 */
package com.mibenia.tzapp.entity;

public class TBPeopleEntity {
	private String lilv;
	private String time;
	private String money;
	private String name;

	public String getLilv() {
		return lilv;
	}

	public void setLilv(String lilv) {
		this.lilv = lilv;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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
}
