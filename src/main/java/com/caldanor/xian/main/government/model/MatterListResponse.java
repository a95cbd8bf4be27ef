package com.caldanor.xian.main.government.model;

import java.util.List;

/**
 * A page of the matters of a theme (getMattersList), as MatterListActivity lists them;
 * IS_COLLECTION is "1" when the user keeps the matter among the favourites.
 */
public class MatterListResponse {
	private List<MatterItem> data;

	public List<MatterItem> getData() {
		return data;
	}

	public void setData(List<MatterItem> data) {
		this.data = data;
	}

	public static class MatterItem {
		private String ITEM_ID;
		private String NAME;
		private String TITLE_NAME;
		private String FOLDER_CODE;
		private String IS_COLLECTION;

		public String getITEM_ID() {
			return ITEM_ID;
		}

		public void setITEM_ID(String ITEM_ID) {
			this.ITEM_ID = ITEM_ID;
		}

		public String getNAME() {
			return NAME;
		}

		public void setNAME(String NAME) {
			this.NAME = NAME;
		}

		public String getTITLE_NAME() {
			return TITLE_NAME;
		}

		public void setTITLE_NAME(String TITLE_NAME) {
			this.TITLE_NAME = TITLE_NAME;
		}

		public String getFOLDER_CODE() {
			return FOLDER_CODE;
		}

		public void setFOLDER_CODE(String FOLDER_CODE) {
			this.FOLDER_CODE = FOLDER_CODE;
		}

		public String getIS_COLLECTION() {
			return IS_COLLECTION;
		}

		public void setIS_COLLECTION(String IS_COLLECTION) {
			this.IS_COLLECTION = IS_COLLECTION;
		}
	}
}
