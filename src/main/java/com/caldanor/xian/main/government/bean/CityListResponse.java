/*
 * Holds a parsed city list: data is a list of titled groups, and each group lists CityItems
 * carrying a display title and a code. A new response and a new group each start with an empty
 * list, though the setters can still store null.
 */
package com.caldanor.xian.main.government.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The open cities (getWebSite): groups of cities, each city with its name and region code.
 */
public class CityListResponse {
	private List<CityGroup> data = new ArrayList<>();

	public List<CityGroup> getData() {
		return data;
	}

	public void setData(List<CityGroup> data) {
		this.data = data;
	}

	public static class CityGroup {
		private String title;
		private List<CityItem> list = new ArrayList<>();

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public List<CityItem> getList() {
			return list;
		}

		public void setList(List<CityItem> list) {
			this.list = list;
		}

		public static class CityItem {
			private String title;
			/**
			 * The code is kept as text, so any leading zeros are preserved.
			 */
			private String code;

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getCode() {
				return code;
			}

			public void setCode(String code) {
				this.code = code;
			}
		}
	}
}
