package com.caldanor.xian.main.user.bean;

import com.caldanor.xian.base.bean.StateResponse;

import java.util.List;

/**
 * A page of the user's applications (getBusinessIndexByUser): state 1 on success, 0 with a message
 * on failure.
 */
public class BusinessListData extends StateResponse {
	private List<BusinessItem> data;

	public List<BusinessItem> getData() {
		return data;
	}

	public void setData(List<BusinessItem> data) {
		this.data = data;
	}

	/**
	 * One application: its number (SBLSH) and query password (CXMM), the matter (SXID, SBXMMC), the
	 * department (SJDW), the applicant (SQRMC), the date (SBSJCHAR) and the state code (STATE).
	 */
	public static class BusinessItem {
		private String SBLSH;
		private String CXMM;
		private String SXID;
		private String SBXMMC;
		private String SJDW;
		private String SQRMC;
		private String SBSJCHAR;
		private String STATE;

		public String getSBLSH() {
			return SBLSH;
		}

		public void setSBLSH(String SBLSH) {
			this.SBLSH = SBLSH;
		}

		public String getCXMM() {
			return CXMM;
		}

		public void setCXMM(String CXMM) {
			this.CXMM = CXMM;
		}

		public String getSXID() {
			return SXID;
		}

		public void setSXID(String SXID) {
			this.SXID = SXID;
		}

		public String getSBXMMC() {
			return SBXMMC;
		}

		public void setSBXMMC(String SBXMMC) {
			this.SBXMMC = SBXMMC;
		}

		public String getSJDW() {
			return SJDW;
		}

		public void setSJDW(String SJDW) {
			this.SJDW = SJDW;
		}

		public String getSQRMC() {
			return SQRMC;
		}

		public void setSQRMC(String SQRMC) {
			this.SQRMC = SQRMC;
		}

		public String getSBSJCHAR() {
			return SBSJCHAR;
		}

		public void setSBSJCHAR(String SBSJCHAR) {
			this.SBSJCHAR = SBSJCHAR;
		}

		public String getSTATE() {
			return STATE;
		}

		public void setSTATE(String STATE) {
			this.STATE = STATE;
		}
	}
}
