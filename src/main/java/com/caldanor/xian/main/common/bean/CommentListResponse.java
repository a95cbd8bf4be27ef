/*
 * Holds one page of comments as parsed from a reply: the items and whether a further page exists.
 * CommentItem carries one comment's id, the id and type of the item it was written on, the
 * writer's nickname, its text, the item's title and its creation time.
 */
package com.caldanor.xian.main.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of comments (cust/comments: the user's own comments).
 */
public class CommentListResponse {
	/**
	 * Starts as an empty list, so a reply without items still gives a list to iterate. setItems
	 * can still put null here.
	 */
	private List<CommentItem> items = new ArrayList<CommentItem>();
	/**
	 * False unless the reply sets it, so a reply without the flag reads as the last page.
	 */
	private boolean hasNextPage;

	public List<CommentItem> getItems() {
		return items;
	}

	public void setItems(List<CommentItem> items) {
		this.items = items;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	/** One comment: who wrote what on which news or government item (itemId, type), and when. */
	public static class CommentItem {
		private String id;
		private String itemId;
		private String type;
		private String nickName;
		private String content;
		private String title;
		private String createTime;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getItemId() {
			return itemId;
		}

		public void setItemId(String itemId) {
			this.itemId = itemId;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
	}
}
