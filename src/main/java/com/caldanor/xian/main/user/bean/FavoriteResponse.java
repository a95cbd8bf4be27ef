package com.caldanor.xian.main.user.bean;

/**
 * The portal's plain reply to a change (delFavorite): its state (1 done, 0 failed) and message.
 */
public class FavoriteResponse {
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
