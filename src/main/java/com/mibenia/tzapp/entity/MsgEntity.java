/*
 * Mutable holder of six string fields with plain getters and setters and no validation.
 */
package com.mibenia.tzapp.entity;

public class MsgEntity {
	private String page;
	/**
	 * id is a String like every other field, so comparing two messages by id needs equals rather
	 * than ==.
	 */
	private String id;
	private String con;
	private String state;
	private String title;
	private String time;

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
