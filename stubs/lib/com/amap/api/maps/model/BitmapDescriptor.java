/*
 * Stand-in for the AMap 3D map SDK's BitmapDescriptor (com.amap.api.maps.model): a marker's
 * icon, which nothing here draws.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
