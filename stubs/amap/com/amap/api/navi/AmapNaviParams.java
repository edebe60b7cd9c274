// Stand-in for the AMap navigation component (navigation is not rebuilt): the start, waypoints, end and travel mode of a navigation.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
	final Poi start;
	final List<Poi> wayPoints;
	final Poi end;
	final AmapNaviType naviType;
	final AmapPageType pageType;

	public AmapNaviParams(Poi start, List<Poi> wayPoints, Poi end, AmapNaviType naviType, AmapPageType pageType) {
		this.start = start;
		this.wayPoints = wayPoints;
		this.end = end;
		this.naviType = naviType;
		this.pageType = pageType;
	}
}
