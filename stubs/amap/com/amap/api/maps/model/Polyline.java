// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt): a line the map keeps until it is removed or the map cleared.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Polyline {
	private final Collection<Polyline> owner;
	private final PolylineOptions options;

	/** 由 AMap.addPolyline 创建，owner 是地图的折线列表 */
	public Polyline(Collection<Polyline> owner, PolylineOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public void remove() {
		owner.remove(this);
	}
}
