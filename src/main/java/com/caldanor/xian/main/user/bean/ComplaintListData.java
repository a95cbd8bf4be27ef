package com.caldanor.xian.main.user.bean;

import com.caldanor.xian.base.bean.StateResponse;

import java.util.List;

/**
 * A page of the user's consults or complaints (iCityGuestBookListByPage): state 1 on success, 0
 * with a message on failure. Dates come as objects whose "time" is epoch milliseconds; DEAL_DATE
 * is kept as that object's JSON text.
 */
public class ComplaintListData extends StateResponse {
	private List<ComplaintItem> data;

	public List<ComplaintItem> getData() {
		return data;
	}

	public void setData(List<ComplaintItem> data) {
		this.data = data;
	}

	/** One consult or complaint; STATUS 0 has no reply yet, 1 has DEAL_DATE and DEAL_RESULT. */
	public static class ComplaintItem {
		private String ID;
		private String TITLE;
		private String CONTENT;
		private String SXMC;
		private String SXBM;
		private int STATUS;
		private DateTime WRITE_DATE;
		private String DEAL_DATE;
		private String DEAL_RESULT;
		private String DEPART_NAME;

		public String getID() {
			return ID;
		}

		public void setID(String ID) {
			this.ID = ID;
		}

		public String getTITLE() {
			return TITLE;
		}

		public void setTITLE(String TITLE) {
			this.TITLE = TITLE;
		}

		public String getCONTENT() {
			return CONTENT;
		}

		public void setCONTENT(String CONTENT) {
			this.CONTENT = CONTENT;
		}

		public String getSXMC() {
			return SXMC;
		}

		public void setSXMC(String SXMC) {
			this.SXMC = SXMC;
		}

		public String getSXBM() {
			return SXBM;
		}

		public void setSXBM(String SXBM) {
			this.SXBM = SXBM;
		}

		public int getSTATUS() {
			return STATUS;
		}

		public void setSTATUS(int STATUS) {
			this.STATUS = STATUS;
		}

		public DateTime getWRITE_DATE() {
			return WRITE_DATE;
		}

		public void setWRITE_DATE(DateTime WRITE_DATE) {
			this.WRITE_DATE = WRITE_DATE;
		}

		public String getDEAL_DATE() {
			return DEAL_DATE;
		}

		public void setDEAL_DATE(String DEAL_DATE) {
			this.DEAL_DATE = DEAL_DATE;
		}

		public String getDEAL_RESULT() {
			return DEAL_RESULT;
		}

		public void setDEAL_RESULT(String DEAL_RESULT) {
			this.DEAL_RESULT = DEAL_RESULT;
		}

		public String getDEPART_NAME() {
			return DEPART_NAME;
		}

		public void setDEPART_NAME(String DEPART_NAME) {
			this.DEPART_NAME = DEPART_NAME;
		}
	}

	/** A date as the portal sends it. */
	public static class DateTime {
		private long time;

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}
	}
}
