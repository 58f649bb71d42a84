/*
 * Holds a latitude and longitude as doubles; both are 0.0 until their setters are called.
 */
package com.pelranex.clan.domain;

/**
 * @ClassName: LatLngModel
 * @Description: 经纬度
 */
public class LatLngModel {
	private double lat;	// 纬度
	private double lng;	// 经度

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
