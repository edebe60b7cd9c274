// Stand-in for the AMap location SDK (a device service, not rebuilt): reports the host's last known
// fix from Android's LocationManager, with its address from Android's Geocoder when it has one;
// error code 12 when the host has no fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Location mode, GPS-first and address options have no effect here, unlike in the AMap SDK; the
 * fix is the newest last-known one across all providers, enabled or not, so it can be old.
 */
public class AMapLocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(locate());
			}
			if (!option.isOnceLocation()) {
				handler.postDelayed(this, option.getInterval());
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		handler.removeCallbacks(locate);
		handler.post(locate);
	}

	public void stopLocation() {
		handler.removeCallbacks(locate);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			for (String provider : lm.getProviders(false)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (fix == null || l.getTime() > fix.getTime())) {
					fix = l;
				}
			}
		} catch (SecurityException e) {
			return new AMapLocation(12, "缺少定位权限");
		}
		if (fix == null) {
			return new AMapLocation(12, "没有定位结果");
		}
		AMapLocation location = new AMapLocation(fix);
		try {
			List<Address> list = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				location.setAddress(a.getAddressLine(0) == null ? "" : a.getAddressLine(0),
						a.getThoroughfare() == null ? "" : a.getThoroughfare(),
						a.getFeatureName() == null ? "" : a.getFeatureName());
			}
		} catch (Exception e) {
			// 无逆地理结果
		}
		return location;
	}
}
