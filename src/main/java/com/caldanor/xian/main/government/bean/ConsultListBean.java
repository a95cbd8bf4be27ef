/*
 * Holds one page of consults: items are the rows in reply order, and hasNextPage tells whether
 * another page can be asked for. A fresh object has an empty list and hasNextPage false, so it
 * reads as a last page with no rows.
 */
package com.caldanor.xian.main.government.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's consults (cust/myConsults).
 */
public class ConsultListBean {
	private List<ConsultItem> items = new ArrayList<ConsultItem>();
	/**
	 * Defaults to false when never set, which ends paging.
	 */
	private boolean hasNextPage;

	public List<ConsultItem> getItems() {
		return items;
	}

	public void setItems(List<ConsultItem> items) {
		this.items = items;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	/** One consult: what was asked of which department, and when. */
	public static class ConsultItem {
		/**
		 * ConsultAdapter does not show the id; it reads only title, content, deptName and
		 * createTime.
		 */
		private String id;
		private String title;
		private String content;
		private String deptName;
		/**
		 * Kept as text and shown exactly as received, without date parsing.
		 */
		private String createTime;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getDeptName() {
			return deptName;
		}

		public void setDeptName(String deptName) {
			this.deptName = deptName;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
	}
}
