// Stand-in for the AMap route-search service (the route server is not rebuilt): a driving path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DrivePath extends Path {
	DrivePath(List<LatLonPoint> polyline, float speed) {
		super(polyline, speed);
	}
}
