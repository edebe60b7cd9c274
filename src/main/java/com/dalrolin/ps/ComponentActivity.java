/*
 * Starts riding navigation between two coordinates given by the caller and speaks the navigation
 * prompts through a custom text-to-speech controller. onCreate parses four string extras into
 * start and end points and opens the library's route page with this activity as its callback. It
 * then prepares the speech controller. The callbacks that carry prompt text and the stop-speaking
 * event forward to that controller, and onDestroy releases it.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;

import utils.AmapTTSController;

/**
 * 骑行导航界面，使用自定义TTS播报
 */
public class ComponentActivity extends Activity implements INaviInfoCallback {

	private LatLng            startPoint;

	private LatLng            endPoint;

	private String            qilat;
	private String            qilng;
	private String            zhonglat;
	private String            zhonglng;

	private String[] examples = {
			"起终点算路", "无起点算路", "途径点算路", "直接导航"
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		Intent intent       = getIntent();
		this.qilat          = intent.getStringExtra("qilat");
		this.qilng          = intent.getStringExtra("qilng");
		this.zhonglat       = intent.getStringExtra("zhonglat");
		this.zhonglng       = intent.getStringExtra("zhonglng");

		// Each extra is a decimal string, and Double.parseDouble throws on a null or non-numeric
		// value, so the caller must supply all four; for example, qilat "39.9" and qilng "116.4"
		// give LatLng(39.9, 116.4).
		this.startPoint     = new LatLng(Double.parseDouble(this.qilat),Double.parseDouble(this.qilng));//起点
		this.endPoint       = new LatLng(Double.parseDouble(this.zhonglat),Double.parseDouble(this.zhonglng)); //终点

		// Must run after both points are set, since initView reads them to build the route
		// request.
		this.initView();

		amapTTSController = AmapTTSController.getInstance(getApplicationContext());
		amapTTSController.init();

	}

	/**
	 * 以起终点打开骑行导航页面
	 */
	private void initView() {
		// 起终点算路
		Poi start       = new Poi("立水桥(北5环)", startPoint, "");
		Poi end         = new Poi("新三余公园(南5环)", endPoint, "");
		// No waypoints are passed (the middle argument is null); RIDE selects the riding profile
		// and NAVI the navigation page type. The two Poi names are fixed labels, and only their
		// coordinates come from the intent.
		AmapNaviParams startParams = new AmapNaviParams(start, null, end, AmapNaviType.RIDE, AmapPageType.NAVI);
		AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), startParams, this);
	}

	private AmapTTSController amapTTSController;

	@Override
	public void onArriveDestination(boolean arg0) {

	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
	}

	@Override
	public void onCalculateRouteSuccess(int[] arg0) {

	}

	@Override
	public void onExitPage(final int type) {
	}

	@Override
	public void onGetNavigationText(String arg0) {
		// Prompt text from the navigation page goes to the speech controller, which onCreate must
		// already have built.
		amapTTSController.onGetNavigationText(arg0);
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {

	}

	@Override
	public void onReCalculateRoute(int arg0) {

	}

	@Override
	public void onStartNavi(int arg0) {
	}

	@Override
	public void onStopSpeaking() {
		// Once speech stops, finish() also closes this activity.
		amapTTSController.stopSpeaking();
		Log.e("ComponentActivity","onStopSpeaking");
		finish();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Releases the controller that onCreate obtained and initialised.
		amapTTSController.destroy();
	}

}
