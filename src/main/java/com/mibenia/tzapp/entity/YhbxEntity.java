/*
 * Holds liXi, time and state as strings with plain accessors; setters store values without any
 * checks.
 */
package com.mibenia.tzapp.entity;

public class YhbxEntity {
	private String liXi;
	private String time;
	private String state;

	public String getLiXi() {
		return liXi;
	}

	public void setLiXi(String liXi) {
		this.liXi = liXi;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
