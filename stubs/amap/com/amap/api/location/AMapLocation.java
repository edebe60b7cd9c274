// Stand-in for the AMap location SDK (a device service, not rebuilt): a position fix of the host.
package com.amap.api.location;

import android.location.Location;

/**
 * Unlike a real fix, address, street and POI name stay empty unless the package-private setAddress
 * fills them.
 */
public class AMapLocation extends Location {
	private int errorCode;
	private String errorInfo = "success";
	private String address = "";
	private String street = "";
	private String poiName = "";

	public AMapLocation(Location l) {
		super(l);
	}

	public AMapLocation(int errorCode, String errorInfo) {
		super("amap");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getLocationDetail() {
		return errorInfo;
	}

	public String getAddress() {
		return address;
	}

	public String getStreet() {
		return street;
	}

	public String getPoiName() {
		return poiName;
	}

	void setAddress(String address, String street, String poiName) {
		this.address = address;
		this.street = street;
		this.poiName = poiName;
	}
}
