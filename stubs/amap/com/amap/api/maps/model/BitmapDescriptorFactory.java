// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt): makes marker icons from app resources.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
