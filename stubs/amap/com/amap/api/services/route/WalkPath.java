// Stand-in for the AMap route-search service (the route server is not rebuilt): a walking path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkPath extends Path {
	WalkPath(List<LatLonPoint> polyline, float speed) {
		super(polyline, speed);
	}
}
