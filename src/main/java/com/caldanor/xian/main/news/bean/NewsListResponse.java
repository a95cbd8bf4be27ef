package com.caldanor.xian.main.news.bean;

import java.util.List;

/**
 * A page of news: the news the user collected (cust/favoriteNews: items, hasNextPage), or the rows
 * of the portal's content list (getContentListByPage: data).
 */
public class NewsListResponse {
	private List<NewsHeader> items;
	private boolean hasNextPage;
	private List<Object> data;

	public List<Object> getData() {
		return data;
	}

	public void setData(List<Object> data) {
		this.data = data;
	}

	public List<NewsHeader> getItems() {
		return items;
	}

	public void setItems(List<NewsHeader> items) {
		this.items = items;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	/** One news item: its title, picture and time. */
	public static class NewsHeader {
		private String id;
		private String title;
		private String imgUrl;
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

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
	}
}
