// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt): keeps the markers, polylines, camera and listeners it is given; starts the location source when "my location" is on.
package com.amap.api.maps;

import android.location.Location;
import android.util.DisplayMetrics;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is drawn, unlike the AMap renderer: markers, polylines and the location style have no
 * visible effect, and the marker-click, info-window-click and adapter callbacks are stored but
 * never invoked.
 */
public class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 19f;

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	// 默认视野：北京
	private LatLng target = new LatLng(39.9042, 116.4074);
	private float zoom = 10f;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean locationActive;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private MyLocationStyle myLocationStyle;
	private LatLng myLocation;

	private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location == null) {
				return;
			}
			myLocation = new LatLng(location.getLatitude(), location.getLongitude());
			if (myLocationType == LOCATION_TYPE_LOCATE) {
				target = myLocation;
			}
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(polylines, options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			LatLngBounds b = update.bounds;
			target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
					(b.southwest.longitude + b.northeast.longitude) / 2);
			zoom = clampZoom(fitZoom(b, update.padding));
		}
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = clampZoom(update.zoom);
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setLocationSource(LocationSource source) {
		if (locationSource != source) {
			pause();
		}
		locationSource = source;
		resume();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			resume();
		} else {
			pause();
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	/** MapView 被点击：以当前视野中心作为点击位置 */
	void click() {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(target);
		}
	}

	/** 显示定位层时启动定位源 */
	void resume() {
		if (myLocationEnabled && locationSource != null && !locationActive) {
			locationActive = true;
			locationSource.activate(locationListener);
		}
	}

	/** 停止定位源 */
	void pause() {
		if (locationActive) {
			locationActive = false;
			locationSource.deactivate();
		}
	}

	/** 墨卡托投影下让范围（留出 padding 像素）放进 MapView 的缩放级别 */
	private float fitZoom(LatLngBounds b, int padding) {
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		int w = view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
		int h = view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
		double tile = 256 * dm.density;
		double dx = (b.northeast.longitude - b.southwest.longitude) / 360.0;
		double dy = (mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude)) / (2 * Math.PI);
		double zx = Math.log(Math.max(w - 2 * padding, 1) / (tile * dx)) / Math.log(2);
		double zy = Math.log(Math.max(h - 2 * padding, 1) / (tile * dy)) / Math.log(2);
		return (float) Math.min(zx, zy);
	}

	private static double mercatorY(double latitude) {
		double rad = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
		return Math.log(Math.tan(Math.PI / 4 + rad / 2));
	}

	private static float clampZoom(float z) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
	}
}
