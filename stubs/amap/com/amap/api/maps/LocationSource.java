// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt): the position source the map starts and stops for its "my location" layer.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
