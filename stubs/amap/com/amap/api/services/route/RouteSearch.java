// Stand-in for the AMap route-search service (the route server is not rebuilt): answers on the main looper with one path straight from start to end via the waypoints, its length great-circle and its duration from a fixed speed; code 1000 on success, 3000 when a point lies outside China (its bounding box). There is no bus network: bus searches answer 3002.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The mode, avoid areas, avoid road, city and night flag given to the queries are ignored, and the
 * stored cityd is never read, so unlike AMap's server every drive or walk answer is the same
 * straight line through the points.
 */
public class RouteSearch {
	public static final int DrivingDefault = 0;

	static final int CODE_OK = 1000;
	static final int CODE_MISSING_PARAM = 1201;
	static final int CODE_OUT_OF_CHINA = 3000;
	static final int CODE_ROUTE_FAILED = 3002;
	// 米/秒：驾车约30公里/小时，步行约4.3公里/小时
	static final float DRIVE_SPEED = 8.33f;
	static final float WALK_SPEED = 1.2f;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int errorCode);

		void onDriveRouteSearched(DriveRouteResult result, int errorCode);

		void onWalkRouteSearched(WalkRouteResult result, int errorCode);

		void onRideRouteSearched(RideRouteResult result, int errorCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;
		final List<LatLonPoint> passedByPoints;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			// 复制途经点：调用方之后再改列表不影响本次查询
			this.passedByPoints = passedByPoints == null ? null : new ArrayList<LatLonPoint>(passedByPoints);
		}
	}

	public static class BusRouteQuery {
		final FromAndTo fromAndTo;
		String cityd;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}

		public void setCityd(String cityd) {
			this.cityd = cityd;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		answer(query.fromAndTo, line(query.fromAndTo, query.passedByPoints), true);
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		answer(query.fromAndTo, line(query.fromAndTo, null), false);
	}

	/** One path along the line (drive or walk), or the error code, on the main thread. */
	private void answer(final FromAndTo ft, final List<LatLonPoint> line, final boolean drive) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				int code = line == null ? CODE_MISSING_PARAM : !inChina(line) ? CODE_OUT_OF_CHINA : CODE_OK;
				boolean ok = code == CODE_OK;
				if (drive) {
					listener.onDriveRouteSearched(ok ? new DriveRouteResult(ft.from, ft.to, new DrivePath(line, DRIVE_SPEED)) : null, code);
				} else {
					listener.onWalkRouteSearched(ok ? new WalkRouteResult(ft.from, ft.to, new WalkPath(line, WALK_SPEED)) : null, code);
				}
			}
		});
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		final int code = line(query.fromAndTo, null) == null ? CODE_MISSING_PARAM : CODE_ROUTE_FAILED;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onBusRouteSearched(null, code);
				}
			}
		});
	}

	/** 起点、途经点、终点；缺起点或终点时为 null */
	private static List<LatLonPoint> line(FromAndTo ft, List<LatLonPoint> via) {
		if (ft == null || ft.from == null || ft.to == null) {
			return null;
		}
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		points.add(ft.from);
		if (via != null) {
			for (LatLonPoint p : via) {
				if (p != null) {
					points.add(p);
				}
			}
		}
		points.add(ft.to);
		return points;
	}

	/** 所有点都在中国的经纬度范围内 */
	private static boolean inChina(List<LatLonPoint> points) {
		for (LatLonPoint p : points) {
			// Tests a latitude/longitude box, not the country outline AMap checks, so points in
			// neighbouring countries inside the box count as in China.
			if (p.getLatitude() < 3.8 || p.getLatitude() > 53.6 || p.getLongitude() < 73.5 || p.getLongitude() > 135.1) {
				return false;
			}
		}
		return true;
	}
}
