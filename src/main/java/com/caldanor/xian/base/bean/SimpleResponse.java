package com.caldanor.xian.base.bean;

/**
 * A reply that tells its outcome in state ("1" success, "0" failure) with a message.
 */
public class SimpleResponse {
	private String state;
	private String message;
	private String error;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
