package com.caldanor.xian.main.government.bean;

import java.util.List;

/**
 * The reply of uploadify: its state and, for each stored file, its path and url.
 */
public class UploadResponse {
	private int state;
	private List<UploadFile> data;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<UploadFile> getData() {
		return data;
	}

	public void setData(List<UploadFile> data) {
		this.data = data;
	}

	public static class UploadFile {
		private String path;
		private String url;

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
