// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt): the map's control settings, kept.
package com.amap.api.maps;

public class UiSettings {
	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
