/*
 * Stand-in for the AMap 3D map SDK's MarkerOptions (com.amap.api.maps.model): the look of a new
 * marker, which nothing here draws.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
