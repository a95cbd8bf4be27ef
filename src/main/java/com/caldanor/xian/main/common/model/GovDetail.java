package com.caldanor.xian.main.common.model;

/**
 * A government item's state for the detail page: the item (its name and the department that
 * handles it), the user's favourite (1) or not (0), and its number of comments.
 */
public class GovDetail {

	private Item item;
	private int hasCollect;
	private int commentCount;

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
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

	public static class Item {
		private String name;
		private String orgName;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getOrgName() {
			return orgName;
		}

		public void setOrgName(String orgName) {
			this.orgName = orgName;
		}
	}
}
