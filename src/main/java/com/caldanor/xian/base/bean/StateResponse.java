package com.caldanor.xian.base.bean;

/**
 * A reply that tells its outcome in a number state (1 done, 0 failed) with a message.
 */
public class StateResponse {
	private int state;
	private String message;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
