// Stand-in for the AMap navigation component (ride navigation is not rebuilt): opens no page; on the main looper it reports the guidance text computed from the points (great-circle length start, waypoints, end), then arrival.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AMap's navigation page, the context, travel mode and page type are ignored, and no
 * route-calculation, start, location or exit callback is ever made, only the text and arrival
 * ones.
 */
public class AmapNaviPage {
	private static final double EARTH_RADIUS = 6371008.8;
	private static AmapNaviPage instance;

	private AmapNaviPage() {
	}

	public static synchronized AmapNaviPage getInstance() {
		if (instance == null) {
			instance = new AmapNaviPage();
		}
		return instance;
	}

	public void showRouteActivity(Context context, AmapNaviParams params, final INaviInfoCallback callback) {
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(params.start.getCoordinate());
		if (params.wayPoints != null) {
			for (Poi p : params.wayPoints) {
				points.add(p.getCoordinate());
			}
		}
		points.add(params.end.getCoordinate());
		double metres = 0;
		for (int i = 1; i < points.size(); i++) {
			metres += greatCircle(points.get(i - 1), points.get(i));
		}
		final String text = "向目的地骑行，全程约" + length(metres);
		Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onGetNavigationText(text);
			}
		});
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onArriveDestination(false);
			}
		});
	}

	/** “850米”、“1.2公里” */
	private static String length(double metres) {
		long m = Math.round(metres);
		if (m < 1000) {
			return m + "米";
		}
		long tenths = Math.round(metres / 100);
		return tenths % 10 == 0 ? tenths / 10 + "公里" : tenths / 10 + "." + tenths % 10 + "公里";
	}

	private static double greatCircle(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
