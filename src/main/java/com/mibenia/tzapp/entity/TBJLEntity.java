/*
 * A plain bean of ten String fields, each with a getter and a setter and no behaviour beyond
 * storing the value.
 */
package com.mibenia.tzapp.entity;

/**
 * 投标记录
 * 
 */

public class TBJLEntity {

	/**
	 * No constructor fills these, so each getter returns null until its setter has run.
	 */
	private String pid;
	private String lilv;
	private String state;
	private String title;
	private String jindu;
	private String bishu;
	private String qixian;
	/**
	 * The amount fields are text like the rest, so callers must parse them before comparing or
	 * summing.
	 */
	private String tzmoney;
	private String ysmoney;
	private String dsmoney;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getLilv() {
		return lilv;
	}

	public void setLilv(String lilv) {
		this.lilv = lilv;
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

	public String getJindu() {
		return jindu;
	}

	public void setJindu(String jindu) {
		this.jindu = jindu;
	}

	public String getBishu() {
		return bishu;
	}

	public void setBishu(String bishu) {
		this.bishu = bishu;
	}

	public String getQixian() {
		return qixian;
	}

	public void setQixian(String qixian) {
		this.qixian = qixian;
	}

	public String getTzmoney() {
		return tzmoney;
	}

	public void setTzmoney(String tzmoney) {
		this.tzmoney = tzmoney;
	}

	public String getYsmoney() {
		return ysmoney;
	}

	public void setYsmoney(String ysmoney) {
		this.ysmoney = ysmoney;
	}

	public String getDsmoney() {
		return dsmoney;
	}

	public void setDsmoney(String dsmoney) {
		this.dsmoney = dsmoney;
	}

}
