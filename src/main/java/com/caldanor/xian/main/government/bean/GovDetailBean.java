/*
 * Holds one hall's detail: id and name, distance and address, a consult phone number, and a
 * general working time plus Saturday and Sunday ones. It also carries the favourite flag and a
 * latitude and longitude. HallDetailBean reuses all of these fields unchanged.
 */
package com.caldanor.xian.main.government.bean;

/**
 * The detail of a government service hall (hall/{id}): its distance from the user and whether
 * the user keeps it among the favourites (hasAdded 1).
 */
public class GovDetailBean {

	private String id;
	private String name;
	/**
	 * Text, shown as received, with no unit attached here.
	 */
	private String distance;
	private String detailAddress;
	private String consultTel;
	private String workTime;
	private String satWorkTime;
	private String sunWorkTime;
	/**
	 * An int rather than a boolean, with 1 meaning kept among the favourites; it is 0 when never
	 * set.
	 */
	private int hasAdded;
	/**
	 * Both default to 0.0 when never set, which is itself a valid point, so the value alone cannot
	 * tell a missing position from one at zero.
	 */
	private double lat;
	private double lng;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getConsultTel() {
		return consultTel;
	}

	public void setConsultTel(String consultTel) {
		this.consultTel = consultTel;
	}

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public String getSatWorkTime() {
		return satWorkTime;
	}

	public void setSatWorkTime(String satWorkTime) {
		this.satWorkTime = satWorkTime;
	}

	public String getSunWorkTime() {
		return sunWorkTime;
	}

	public void setSunWorkTime(String sunWorkTime) {
		this.sunWorkTime = sunWorkTime;
	}

	public int getHasAdded() {
		return hasAdded;
	}

	public void setHasAdded(int hasAdded) {
		this.hasAdded = hasAdded;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
