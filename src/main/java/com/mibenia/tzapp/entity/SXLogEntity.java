/*
 * Holds ten String fields for one record as a plain bean, with paired getters and setters and no
 * further logic.
 */
package com.mibenia.tzapp.entity;

/**
 * 首选计划
 * 
 */

public class SXLogEntity {
	/**
	 * Each field is null until its setter runs, and setters accept any value unchecked.
	 */
	private String title;
	/**
	 * kstime and endtime are plain strings, and nothing here checks that one comes before the
	 * other.
	 */
	private String kstime;
	private String type;
	private String endtime;
	private String ll;
	private String jx;
	private String qx;
	private String dssy;
	private String yssy;
	private String tzbj;

	public String getLl() {
		return ll;
	}

	public void setLl(String ll) {
		this.ll = ll;
	}

	public String getJx() {
		return jx;
	}

	public void setJx(String jx) {
		this.jx = jx;
	}

	public String getQx() {
		return qx;
	}

	public void setQx(String qx) {
		this.qx = qx;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDssy() {
		return dssy;
	}

	public void setDssy(String dssy) {
		this.dssy = dssy;
	}

	public String getYssy() {
		return yssy;
	}

	public void setYssy(String yssy) {
		this.yssy = yssy;
	}

	public String getTzbj() {
		return tzbj;
	}

	public void setTzbj(String tzbj) {
		this.tzbj = tzbj;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKstime() {
		return kstime;
	}

	public void setKstime(String kstime) {
		this.kstime = kstime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

}
