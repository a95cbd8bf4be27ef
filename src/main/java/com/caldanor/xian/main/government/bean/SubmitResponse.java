/*
 * Holds the reply to a submission: an int state, and in data a receive number and password as
 * text.
 */
package com.caldanor.xian.main.government.bean;

/**
 * The reply of submitSP: its state and the application's receive number and password.
 */
public class SubmitResponse {
	/**
	 * Reads 0 when never set.
	 */
	private int state;
	/**
	 * No default, so it stays null when the reply carries no data.
	 */
	private Data data;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		private String receiveNum;
		private String password;

		public String getReceiveNum() {
			return receiveNum;
		}

		public void setReceiveNum(String receiveNum) {
			this.receiveNum = receiveNum;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}
}
