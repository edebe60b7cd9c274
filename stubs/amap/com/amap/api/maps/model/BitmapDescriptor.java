// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt): an icon, held as the app resource it comes from.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
