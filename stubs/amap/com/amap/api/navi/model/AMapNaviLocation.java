// Stand-in for the AMap navigation component (navigation is not rebuilt): a position during navigation; none is ever reported.
package com.amap.api.navi.model;

public class AMapNaviLocation {
	private AMapNaviLocation() {
	}
}
