// Stand-in for the AMap navigation component (navigation is not rebuilt): which page it opens with.
package com.amap.api.navi;

public enum AmapPageType {
	NAVI
}
