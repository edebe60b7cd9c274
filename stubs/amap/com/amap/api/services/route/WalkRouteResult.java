// Stand-in for the AMap route-search service (the route server is not rebuilt): the answer to a walking search.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class WalkRouteResult extends RouteResult {
	private final List<WalkPath> paths;

	WalkRouteResult(LatLonPoint startPos, LatLonPoint targetPos, WalkPath path) {
		super(startPos, targetPos);
		this.paths = Collections.singletonList(path);
	}

	public List<WalkPath> getPaths() {
		return paths;
	}
}
