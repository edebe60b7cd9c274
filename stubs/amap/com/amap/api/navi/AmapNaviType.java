// Stand-in for the AMap navigation component (navigation is not rebuilt): how the user travels.
package com.amap.api.navi;

public enum AmapNaviType {
	RIDE
}
