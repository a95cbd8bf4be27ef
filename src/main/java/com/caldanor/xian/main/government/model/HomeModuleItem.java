/*
 * Plain holder for one home module cell: display strings for the name, its colour, the comment and
 * the image, the address a tap opens, and an optional nested Detail. No field has a default, so
 * each getter returns null until its setter runs.
 */
package com.caldanor.xian.main.government.model;

/**
 * One cell of a home page module: its name, comment and image, and the page a tap opens (url).
 */
public class HomeModuleItem {
	private String name;
	private String nameColor;
	private String comment;
	private String imageUrl;
	private String url;
	/**
	 * Stays null until setDetail runs, so code reading getDetail has to allow for null.
	 */
	private Detail detail;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameColor() {
		return nameColor;
	}

	public void setNameColor(String nameColor) {
		this.nameColor = nameColor;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	/** A news cell's source and date. */
	public static class Detail {
		/**
		 * Both Detail fields are plain strings; the date is kept exactly as given and never parsed
		 * here.
		 */
		private String source;
		private String date;

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}
	}
}
