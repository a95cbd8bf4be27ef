/*
 * Four profile fields, all text, with plain accessors; sex and birthday are kept as the strings
 * the reply sends.
 */
package com.caldanor.xian.main.user.bean;

import java.io.Serializable;

/**
 * The user's profile as cust/detail returns it.
 */
public class UserInfoBean implements Serializable {
	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or
	 * removing a field then makes earlier serialized copies unreadable.
	 */
	private String nickName;
	private String sex;
	private String birthday;
	private String imgUrl;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
