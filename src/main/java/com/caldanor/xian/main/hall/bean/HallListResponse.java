/*
 * Parsed page of service halls: an int total next to the list of HallItem rows. Each HallItem
 * keeps name, address, phone, working interval and hours, coordinates and region, all as strings
 * with upper-case field names used as they stand.
 */
package com.caldanor.xian.main.hall.bean;

import java.util.List;

/**
 * A page of the service halls (getPubHallListByPage): the total and the halls, with the keys in
 * capitals as the portal sends them.
 */
public class HallListResponse {

	/**
	 * Stays 0 until set and is never derived from data, so it can differ from the size of the
	 * list.
	 */
	private int total;
	/**
	 * Has no default; getData returns null until setData runs.
	 */
	private List<HallItem> data;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<HallItem> getData() {
		return data;
	}

	public void setData(List<HallItem> data) {
		this.data = data;
	}

	public static class HallItem {
		private String NAME;
		private String ADDRESS;
		private String TELPHONE;
		private String WORK_INTERVAL;
		private String WORK_TIME;
		/**
		 * Coordinates are kept as text, so a caller needing numbers must parse them; a blank or
		 * non-numeric value makes Double.parseDouble throw NumberFormatException.
		 */
		private String LATITUDE;
		private String LONGITUDE;
		private String REGION;

		public String getNAME() {
			return NAME;
		}

		public void setNAME(String NAME) {
			this.NAME = NAME;
		}

		public String getADDRESS() {
			return ADDRESS;
		}

		public void setADDRESS(String ADDRESS) {
			this.ADDRESS = ADDRESS;
		}

		public String getTELPHONE() {
			return TELPHONE;
		}

		public void setTELPHONE(String TELPHONE) {
			this.TELPHONE = TELPHONE;
		}

		public String getWORK_INTERVAL() {
			return WORK_INTERVAL;
		}

		public void setWORK_INTERVAL(String WORK_INTERVAL) {
			this.WORK_INTERVAL = WORK_INTERVAL;
		}

		public String getWORK_TIME() {
			return WORK_TIME;
		}

		public void setWORK_TIME(String WORK_TIME) {
			this.WORK_TIME = WORK_TIME;
		}

		public String getLATITUDE() {
			return LATITUDE;
		}

		public void setLATITUDE(String LATITUDE) {
			this.LATITUDE = LATITUDE;
		}

		public String getLONGITUDE() {
			return LONGITUDE;
		}

		public void setLONGITUDE(String LONGITUDE) {
			this.LONGITUDE = LONGITUDE;
		}

		public String getREGION() {
			return REGION;
		}

		public void setREGION(String REGION) {
			this.REGION = REGION;
		}
	}
}
