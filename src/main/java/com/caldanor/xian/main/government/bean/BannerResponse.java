/*
 * Holds a parsed banner reply: data lists BannerItems, each with an ID, a NAME, and a DOCID and
 * ATTACHNAME that together name its picture attachment. A new object starts with an empty list,
 * though setData can still store null.
 */
package com.caldanor.xian.main.government.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture news of the home page's banner (getContentListByPage, channel 图片新闻): each item's
 * picture is the attachment DOCID/ATTACHNAME.
 */
public class BannerResponse {
	private List<BannerItem> data = new ArrayList<>();

	public List<BannerItem> getData() {
		return data;
	}

	public void setData(List<BannerItem> data) {
		this.data = data;
	}

	/**
	 * All four fields are text and stay null until set.
	 */
	public static class BannerItem {
		private String ID;
		private String NAME;
		private String DOCID;
		private String ATTACHNAME;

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

		public String getDOCID() {
			return DOCID;
		}

		public void setDOCID(String DOCID) {
			this.DOCID = DOCID;
		}

		public String getATTACHNAME() {
			return ATTACHNAME;
		}

		public void setATTACHNAME(String ATTACHNAME) {
			this.ATTACHNAME = ATTACHNAME;
		}
	}
}
