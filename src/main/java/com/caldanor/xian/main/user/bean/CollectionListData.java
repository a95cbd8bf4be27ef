package com.caldanor.xian.main.user.bean;

import com.caldanor.xian.base.bean.StateResponse;

import java.util.List;

/**
 * A page of the user's favourite matters (getFavoriteList): state 1 on success, 0 with a message
 * on failure.
 */
public class CollectionListData extends StateResponse {
	private List<CollectionItem> data;

	public List<CollectionItem> getData() {
		return data;
	}

	public void setData(List<CollectionItem> data) {
		this.data = data;
	}

	/** One favourite: the matter's id (SXID), code (SXBM) and name (SXMC), and when it was saved (FTIME). */
	public static class CollectionItem {
		private String SXID;
		private String SXBM;
		private String SXMC;
		private FavoriteTime FTIME;

		public String getSXID() {
			return SXID;
		}

		public void setSXID(String SXID) {
			this.SXID = SXID;
		}

		public String getSXBM() {
			return SXBM;
		}

		public void setSXBM(String SXBM) {
			this.SXBM = SXBM;
		}

		public String getSXMC() {
			return SXMC;
		}

		public void setSXMC(String SXMC) {
			this.SXMC = SXMC;
		}

		public FavoriteTime getFTIME() {
			return FTIME;
		}

		public void setFTIME(FavoriteTime FTIME) {
			this.FTIME = FTIME;
		}
	}

	/** A date as the portal sends it: "time" is epoch milliseconds, read as text. */
	public static class FavoriteTime {
		private String time;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
