/*
 * Carries fourteen String fields for one record, with a getter and a setter per field and no logic
 * beyond storing and returning them.
 */
package com.mibenia.tzapp.entity;

public class SDJJEntity {

	/**
	 * Every field starts as null and stays null until set. Nothing checks format, so ids and
	 * amounts are whatever text the setter received.
	 */
	private String id;
	private String code;
	private String jindu;
	private String qixian;
	private String allnum;
	private String sycount;
	private String jkcount;
	private String ktmoney;
	private String money;
	private String title;
	private String ljhk;
	private String huji;
	/**
	 * Kept as a raw string, with no parsing, validation or time zone handling here.
	 */
	private String date;
	private String lilv;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	 public String getLilv() {
		return lilv;
	}

	public void setLilv(String lilv) {
		this.lilv = lilv;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHuji() {
		return huji;
	}

	public void setHuji(String huji) {
		this.huji = huji;
	}

	public String getLjhk() {
		return ljhk;
	}

	public void setLjhk(String ljhk) {
		this.ljhk = ljhk;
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

	public String getJindu() {
		return jindu;
	}

	public void setJindu(String jindu) {
		this.jindu = jindu;
	}

	public String getQixian() {
		return qixian;
	}

	public void setQixian(String qixian) {
		this.qixian = qixian;
	}

	public String getAllnum() {
		return allnum;
	}

	public void setAllnum(String allnum) {
		this.allnum = allnum;
	}

	public String getSycount() {
		return sycount;
	}

	public void setSycount(String sycount) {
		this.sycount = sycount;
	}

	public String getJkcount() {
		return jkcount;
	}

	public void setJkcount(String jkcount) {
		this.jkcount = jkcount;
	}

	public String getKtmoney() {
		return ktmoney;
	}

	public void setKtmoney(String ktmoney) {
		this.ktmoney = ktmoney;
	}

}
