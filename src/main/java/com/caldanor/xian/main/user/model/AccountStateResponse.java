package com.caldanor.xian.main.user.model;

import com.caldanor.xian.base.bean.StateResponse;

/**
 * The reply of the account calls (login, register, password changes): state 1 on success, 0 on
 * failure, a message, and for a login the account it opened.
 */
public class AccountStateResponse extends StateResponse {
	private Account data;

	public Account getData() {
		return data;
	}

	public void setData(Account data) {
		this.data = data;
	}

	/** The logged-in account, in the portal's upper-case field names. */
	public static class Account {
		private String UCID;
		private String LOGIN_NAME;
		private String MOBILE;
		private String USER_NAME;
		private String CARD_NO;
		private String USER_TYPE;

		public String getUCID() {
			return UCID;
		}

		public void setUCID(String UCID) {
			this.UCID = UCID;
		}

		public String getLOGIN_NAME() {
			return LOGIN_NAME;
		}

		public void setLOGIN_NAME(String LOGIN_NAME) {
			this.LOGIN_NAME = LOGIN_NAME;
		}

		public String getMOBILE() {
			return MOBILE;
		}

		public void setMOBILE(String MOBILE) {
			this.MOBILE = MOBILE;
		}

		public String getUSER_NAME() {
			return USER_NAME;
		}

		public void setUSER_NAME(String USER_NAME) {
			this.USER_NAME = USER_NAME;
		}

		public String getCARD_NO() {
			return CARD_NO;
		}

		public void setCARD_NO(String CARD_NO) {
			this.CARD_NO = CARD_NO;
		}

		public String getUSER_TYPE() {
			return USER_TYPE;
		}

		public void setUSER_TYPE(String USER_TYPE) {
			this.USER_TYPE = USER_TYPE;
		}
	}
}
