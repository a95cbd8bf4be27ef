package com.caldanor.xian.main.user.bean;

import java.util.List;

/**
 * One page of the user's feedback messages (cust/feedBacks), oldest first.
 */
public class FeedbackPage {
	private int page;
	private boolean hasNextPage;
	private List<FeedbackItem> items;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public List<FeedbackItem> getItems() {
		return items;
	}

	public void setItems(List<FeedbackItem> items) {
		this.items = items;
	}

	/** A message of the user and the time it was sent. */
	public static class FeedbackItem {
		private String msg;
		private String createTime;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
	}
}
