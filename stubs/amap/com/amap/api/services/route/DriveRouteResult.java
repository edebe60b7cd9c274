// Stand-in for the AMap route-search service (the route server is not rebuilt): the answer to a driving search.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class DriveRouteResult extends RouteResult {
	private final List<DrivePath> paths;

	DriveRouteResult(LatLonPoint startPos, LatLonPoint targetPos, DrivePath path) {
		super(startPos, targetPos);
		this.paths = Collections.singletonList(path);
	}

	public List<DrivePath> getPaths() {
		return paths;
	}
}
