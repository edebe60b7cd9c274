// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt): a named place, as the navigation component takes it.
package com.amap.api.maps.model;

public class Poi {
	private final String name;
	private final LatLng coordinate;
	private final String poiId;

	public Poi(String name, LatLng coordinate, String poiId) {
		this.name = name;
		this.coordinate = coordinate;
		this.poiId = poiId;
	}

	public LatLng getCoordinate() {
		return coordinate;
	}
}
