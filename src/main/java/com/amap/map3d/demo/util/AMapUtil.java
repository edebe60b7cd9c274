/*
 * Static helpers: one turns a search-result point into a map coordinate and passes null through as
 * null; the others turn seconds and meters into short Chinese display text.
 */
package com.amap.map3d.demo.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 地图相关的转换和显示文字
 */
public class AMapUtil {

	/** 搜索结果的坐标转成地图坐标 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		if (point == null) {
			return null;
		}
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	/** 秒数转成“1小时5分钟”、“12分钟”、“40秒” */
	public static String getFriendlyTime(int second) {
		if (second >= 3600) {
			// Minutes left over after whole hours: 3900 s gives 1 hour and 5 minutes, so "1小时5分钟",
			// while 7200 s gives minute 0 and just "2小时".
			int minute = second % 3600 / 60;
			return second / 3600 + "小时" + (minute > 0 ? minute + "分钟" : "");
		}
		if (second >= 60) {
			return second / 60 + "分钟";
		}
		return second + "秒";
	}

	/** 米数转成“850米”、“1.2公里” */
	public static String getFriendlyLength(int lenMeter) {
		if (lenMeter < 1000) {
			return lenMeter + "米";
		}
		// Rounded to tenths of a kilometer: 1250 m gives 12.5, rounded to 13, so "1.3公里", while
		// 2000 m gives 20 and just "2公里" with no ".0".
		int tenths = Math.round(lenMeter / 100f);
		return tenths % 10 == 0 ? tenths / 10 + "公里" : tenths / 10 + "." + tenths % 10 + "公里";
	}
}
