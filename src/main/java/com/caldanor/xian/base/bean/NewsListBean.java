/*
 * A plain holder filled through its setters: getData returns the page's items and getTotal a
 * separate count that the list itself does not change.
 */
package com.caldanor.xian.base.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the portal's content list (getContentListByPage): the items of one channel.
 */
public class NewsListBean {
	/**
	 * Starts as an empty list, so getData returns null only after setData(null).
	 */
	private List<NewsItem> data = new ArrayList<>();
	private int total;

	public List<NewsItem> getData() {
		return data;
	}

	public void setData(List<NewsItem> data) {
		this.data = data;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public static class NewsItem {
		/**
		 * Each item keeps its three values as strings, null until set.
		 */
		private String ID;
		private String NAME;
		private String CTIME;

		public String getID() {
			return ID;
		}

		public void setID(String ID) {
			this.ID = ID;
		}

		public String getNAME() {
			return NAME;
		}

		public void setNAME(String NAME) {
			this.NAME = NAME;
		}

		public String getCTIME() {
			return CTIME;
		}

		public void setCTIME(String CTIME) {
			this.CTIME = CTIME;
		}
	}
}
