// Stand-in for the AMap 3D map SDK (a renderer, not rebuilt): a plain View with a plain background; its AMap keeps what the app gives it.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final AMap map = new AMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFF2EFE9);
		setClickable(true);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		map.resume();
	}

	public void onPause() {
		map.pause();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.pause();
	}

	/** 点击地图：交给地图点击监听 */
	@Override
	public boolean performClick() {
		super.performClick();
		map.click();
		return true;
	}
}
