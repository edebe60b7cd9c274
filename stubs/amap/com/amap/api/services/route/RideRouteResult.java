// Stand-in for the AMap route-search service (the route server is not rebuilt): the answer to a riding search, which the app never asks for.
package com.amap.api.services.route;

public class RideRouteResult {
	private RideRouteResult() {
	}
}
