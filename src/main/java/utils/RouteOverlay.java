/*
 * Base for route layers. The constructor converts the path and both endpoints to map coordinates
 * once, and addToMap draws them. Every marker and polyline it creates is kept in a list for
 * removeFromMap and zoomToSpan to use. Subclasses supply only the line colour, and nodeIconVisible
 * must be set before addToMap for it to take effect.
 */
package utils;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.map3d.demo.util.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线图层的公共部分：起终点marker、路线折线、节点marker，
 * 只移除自己加上的东西，并把视野缩放到整条路线
 */
abstract class RouteOverlay {
	private static final int SPAN_PADDING = 50;// 缩放到路线时四周留白（像素）

	protected final Context mContext;
	protected final AMap mAMap;
	private final LatLng startPoint;
	private final LatLng endPoint;
	/**
	 * Converted path points in order, read by addToMap for the polyline and node markers and by
	 * zoomToSpan for the bounds.
	 */
	private final List<LatLng> linePoints = new ArrayList<LatLng>();
	/**
	 * Handles returned by the map, held so they can be removed again; the lists are cleared after
	 * removal, so a second removeFromMap does nothing.
	 */
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> lines = new ArrayList<Polyline>();
	protected boolean nodeIconVisible = true;

	RouteOverlay(Context context, AMap amap, List<LatLonPoint> path, LatLonPoint start, LatLonPoint end) {
		mContext = context;
		mAMap = amap;
		startPoint = AMapUtil.convertToLatLng(start);
		endPoint = AMapUtil.convertToLatLng(end);
		for (LatLonPoint p : path) {
			linePoints.add(AMapUtil.convertToLatLng(p));
		}
	}

	/** 路线颜色 */
	protected abstract int getLineColor();

	/** 添加起终点、节点（首尾之间的转折点）和路线 */
	public void addToMap() {
		addMarker(startPoint);
		addMarker(endPoint);
		if (nodeIconVisible) {
			// Skips the first and last path points: with 4 points, indices 1 and 2 get markers,
			// and with 2 or fewer points none do.
			for (int i = 1; i < linePoints.size() - 1; i++) {
				addMarker(linePoints.get(i));
			}
		}
		// A polyline needs at least two points, so a one-point or empty path draws markers only.
		if (linePoints.size() > 1) {
			lines.add(mAMap.addPolyline(new PolylineOptions().addAll(linePoints)
					.width(18).color(getLineColor())));
		}
	}

	protected void addMarker(LatLng position) {
		// Null positions never reach the map, so a null endpoint simply gets no marker.
		if (position != null) {
			markers.add(mAMap.addMarker(new MarkerOptions().position(position)));
		}
	}

	/** 移除本图层加到地图上的marker和路线 */
	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		for (Polyline l : lines) {
			l.remove();
		}
		markers.clear();
		lines.clear();
	}

	/** 把视野移到整条路线（含起终点）的范围 */
	public void zoomToSpan() {
		LatLngBounds.Builder b = LatLngBounds.builder();
		// Counts the included points so the camera moves only when the bounds hold at least one;
		// with an empty path and null endpoints the view is left as it is.
		int n = 0;
		for (LatLng p : linePoints) {
			b.include(p);
			n++;
		}
		if (startPoint != null) {
			b.include(startPoint);
			n++;
		}
		if (endPoint != null) {
			b.include(endPoint);
			n++;
		}
		if (n > 0) {
			mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), SPAN_PADDING));
		}
	}
}
