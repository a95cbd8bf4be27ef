/*
 * A plain serializable record of the account's security details: seven text fields with getters
 * and setters and no logic. The yes/no facts, the real-name state and whether a password is set,
 * are kept as strings, so callers compare text values rather than booleans.
 */
package com.caldanor.xian.main.user.bean;

import java.io.Serializable;

/**
 * The account's security details: real-name state, name, ID card, phones, and whether a password
 * is set. Kept serialized in the app's settings.
 */
public class CustomerInfo implements Serializable {
	/**
	 * Fixed so that a copy saved in the settings still deserializes after compatible changes to
	 * the class; changing this value makes saved copies fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String custId;
	private String custName;
	private String idCard;
	private String checkPhone;
	private String mobilePhone;
	private String isRealName;
	private String isPassWord;

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getCheckPhone() {
		return checkPhone;
	}

	public void setCheckPhone(String checkPhone) {
		this.checkPhone = checkPhone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getIsRealName() {
		return isRealName;
	}

	public void setIsRealName(String isRealName) {
		this.isRealName = isRealName;
	}

	public String getIsPassWord() {
		return isPassWord;
	}

	public void setIsPassWord(String isPassWord) {
		this.isPassWord = isPassWord;
	}
}
