package com.caldanor.xian.main.news.bean;

import java.util.List;

/**
 * A page of the portal's content list (getContentListByPage): its rows.
 */
public class NewsListResponse {
	private List<Object> data;

	public List<Object> getData() {
		return data;
	}

	public void setData(List<Object> data) {
		this.data = data;
	}
}
