package com.caldanor.xian.main.common.model;

/**
 * A news item's state for the detail page: its title and source, the user's favourite (1) or not
 * (0), and its number of comments.
 */
public class NewsDetail {

	private String title;
	private String source;
	private int hasCollect;
	private int commentCount;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getHasCollect() {
		return hasCollect;
	}

	public void setHasCollect(int hasCollect) {
		this.hasCollect = hasCollect;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
