// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt): a marker the map keeps until it is removed or the map cleared.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Marker {
	private final Collection<Marker> owner;
	private final MarkerOptions options;

	/** 由 AMap.addMarker 创建，owner 是地图的 marker 列表 */
	public Marker(Collection<Marker> owner, MarkerOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public void remove() {
		owner.remove(this);
	}
}
