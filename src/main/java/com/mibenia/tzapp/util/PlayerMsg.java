/*
 * A serializable holder for one item's content: an int drawable value, a network image URL, an
 * image URL, a content URL and content text. It has only plain getters and setters.
 */
package com.mibenia.tzapp.util;

import java.io.Serializable;

//Player中信息
public class PlayerMsg implements Serializable{
	/**
	 * A fixed ID keeps serialized instances readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	
	private int imgdrawable;
	
	private String netimgurl;
	
	private String imgurl;
	private String conurl;
	private String con;
	
	public int getImgdrawable() {
		return imgdrawable;
	}
	public void setImgdrawable(int imgdrawable) {
		this.imgdrawable = imgdrawable;
	}
	public String getNetimgurl() {
		return netimgurl;
	}
	public void setNetimgurl(String netimgurl) {
		this.netimgurl = netimgurl;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getConurl() {
		return conurl;
	}
	public void setConurl(String conurl) {
		this.conurl = conurl;
	}
	public String getCon() {
		return con;
	}
	public void setCon(String con) {
		this.con = con;
	}
	
	
}
