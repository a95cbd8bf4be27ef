/*
 * Stand-in for the AMap 3D map SDK's Marker (com.amap.api.maps.model): keeps the position it is
 * given.
 */
package com.amap.api.maps.model;

public class Marker {

	private LatLng position;

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
