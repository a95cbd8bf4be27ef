package com.caldanor.xian.main.government.model;

import java.util.List;

/**
 * The matters of a department (getMattersList), as SearchMattersActivity lists them.
 */
public class MatterListResponse2 {
	private List<MatterItem> data;

	public List<MatterItem> getData() {
		return data;
	}

	public void setData(List<MatterItem> data) {
		this.data = data;
	}

	public static class MatterItem {
		private String NAME;

		public String getNAME() {
			return NAME;
		}

		public void setNAME(String NAME) {
			this.NAME = NAME;
		}
	}
}
