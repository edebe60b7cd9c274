// Stand-in for the AMap route-search service (the route server is not rebuilt): the answer to a bus search; there is no bus network, so none is ever made.
package com.amap.api.services.route;

public class BusRouteResult {
	private BusRouteResult() {
	}
}
