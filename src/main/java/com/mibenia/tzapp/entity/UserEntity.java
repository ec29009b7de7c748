/*
 * Mutable holder of seven string profile fields, each with a plain getter and setter; every field
 * stays null until its setter runs.
 */
package com.mibenia.tzapp.entity;

public class UserEntity {
	/**
	 * Nothing here checks tel or email; AppUtils.isMobile is the shown check for an 11-digit
	 * mobile number.
	 */
	private String tel;
	private String sex;
	private String email;
	private String usericon;
	private String sign;
	private String address;
	private String nickname;

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUsericon() {
		return usericon;
	}

	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
