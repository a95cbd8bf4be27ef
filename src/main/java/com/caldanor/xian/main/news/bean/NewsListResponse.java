package com.caldanor.xian.main.news.bean;

/**
 * News as the portal lists them.
 */
public class NewsListResponse {

	/** A news item's head: its picture (a path on the portal). */
	public static class NewsHeader {
		private String imgUrl;

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
	}
}
