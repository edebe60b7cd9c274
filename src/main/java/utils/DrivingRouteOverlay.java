/*
 * The parent draws the path's polyline and the start and target points. This overlay adds one
 * marker per through point after that and supplies a fixed line color. The through-point list is
 * kept as given and may be null.
 */
package utils;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.map3d.demo.util.AMapUtil;

import java.util.List;

/**
 * 驾车路线图层：起终点、途经点、路线（蓝色）
 */
public class DrivingRouteOverlay extends RouteOverlay {
	private final List<LatLonPoint> throughPoints;

	public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start,
			LatLonPoint target, List<LatLonPoint> throughPoints) {
		super(context, amap, path.getPolyline(), start, target);
		this.throughPoints = throughPoints;
	}

	/** 是否显示路线中间的节点marker */
	public void setNodeIconVisibility(boolean visible) {
		// Sets a field of RouteOverlay; this class does not read it itself.
		nodeIconVisible = visible;
	}

	@Override
	public void addToMap() {
		super.addToMap();
		// With no through points, only what the parent draws is shown.
		if (throughPoints != null) {
			for (LatLonPoint p : throughPoints) {
				addMarker(AMapUtil.convertToLatLng(p));
			}
		}
	}

	@Override
	protected int getLineColor() {
		// 0xFF in the alpha byte makes the line fully opaque.
		return 0xFF3A7CF2;
	}
}
