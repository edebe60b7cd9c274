// Stand-in for the AMap route-search service (the route server is not rebuilt): a path's points, its great-circle length in metres and its duration in seconds at a given speed.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class Path {
	private static final double EARTH_RADIUS = 6371008.8;

	private final List<LatLonPoint> polyline;
	private final float distance;
	private final long duration;

	Path(List<LatLonPoint> polyline, float speed) {
		this.polyline = Collections.unmodifiableList(polyline);
		double d = 0;
		for (int i = 1; i < polyline.size(); i++) {
			d += greatCircle(polyline.get(i - 1), polyline.get(i));
		}
		this.distance = (float) d;
		this.duration = Math.round(d / speed);
	}

	/** 米 */
	public float getDistance() {
		return distance;
	}

	/** 秒 */
	public long getDuration() {
		return duration;
	}

	/** 路线经过的点：起点、途经点、终点 */
	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	private static double greatCircle(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
