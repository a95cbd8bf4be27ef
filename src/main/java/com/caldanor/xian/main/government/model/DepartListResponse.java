/*
 * Holds a parsed list of departments, each a DepartItem with its code, name and region code as
 * strings; the getters and setters keep the upper-case field names as they stand.
 */
package com.caldanor.xian.main.government.model;

import java.util.List;

/**
 * The departments of a region (getDeptList).
 */
public class DepartListResponse {
	/**
	 * Has no default, so getOrgan returns null until setOrgan runs.
	 */
	private List<DepartItem> organ;

	public List<DepartItem> getOrgan() {
		return organ;
	}

	public void setOrgan(List<DepartItem> organ) {
		this.organ = organ;
	}

	public static class DepartItem {
		private String CODE;
		private String NAME;
		private String REGION_CODE;

		public String getCODE() {
			return CODE;
		}

		public void setCODE(String CODE) {
			this.CODE = CODE;
		}

		public String getNAME() {
			return NAME;
		}

		public void setNAME(String NAME) {
			this.NAME = NAME;
		}

		public String getREGION_CODE() {
			return REGION_CODE;
		}

		public void setREGION_CODE(String REGION_CODE) {
			this.REGION_CODE = REGION_CODE;
		}
	}
}
