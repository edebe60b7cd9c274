/*
 * Walking route layer: passes the walk path's polyline and the two endpoints to the base overlay
 * and draws the line in opaque green.
 */
package utils;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

/**
 * 步行路线图层：起终点、路线（绿色）
 */
public class WalkRouteOverlay extends RouteOverlay {

	public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint target) {
		super(context, amap, path.getPolyline(), start, target);
	}

	@Override
	protected int getLineColor() {
		return 0xFF4CAF50;
	}
}
