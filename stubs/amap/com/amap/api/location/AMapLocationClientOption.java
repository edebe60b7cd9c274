// Stand-in for the AMap location SDK (a device service, not rebuilt): the options the client reads.
package com.amap.api.location;

/**
 * Only interval and once-only are kept; every other setter, the static protocol one included,
 * ignores its argument, unlike AMap's.
 */
public class AMapLocationClientOption {
	public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

	public enum AMapLocationProtocol { HTTP, HTTPS }

	private boolean onceLocation;
	private long interval = 2000;

	public static void setLocationProtocol(AMapLocationProtocol protocol) {
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		return this;
	}

	public AMapLocationClientOption setHttpTimeOut(long timeout) {
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
		return this;
	}

	public AMapLocationClientOption setSensorEnable(boolean enable) {
		return this;
	}

	boolean isOnceLocation() {
		return onceLocation;
	}

	long getInterval() {
		return interval;
	}
}
