/*
 * Mutable holder of four string fields, each with a plain getter and setter; values are stored as
 * given, with no null checks or conversion.
 */
package com.mibenia.tzapp.entity;

public class BankEntity {
	private String name;
	private String imgurl;
	private String dr;
	private String db;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getDr() {
		return dr;
	}

	public void setDr(String dr) {
		this.dr = dr;
	}

	public String getDb() {
		return db;
	}

	public void setDb(String db) {
		this.db = db;
	}
}
