package com.caldanor.xian.main.government.bean;

/**
 * The portal's plain reply to a change (addFavorite): its state (1 done, 0 failed) and message.
 */
public class GovResponse {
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
