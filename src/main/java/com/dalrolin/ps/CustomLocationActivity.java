/*
 * Shows a map at the device's position and fills two text views with the place name and address
 * from a single location fix. It also lets the user report that position to the server. The map
 * calls activate, which starts a high-accuracy location client; the first callback draws the
 * location dot, stores lat and lng, and stops the client. The report button runs upwork on a
 * background thread, which posts the server's answer to the handler for a toast or a jump to the
 * login screen. onPause tears the client down through deactivate.
 */
package com.dalrolin.ps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.gh.ts.DeviceUuidFactory;

import myapp.MyApp;

import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

/**
 * 选择地图位置界面
 *
 * */
@SuppressLint ("NewApi")
public class CustomLocationActivity extends Activity implements LocationSource, AMapLocationListener {

	// 蓝点颜色
	private static final int                 STROKE_COLOR   = Color.argb(180, 3, 145, 255);
	private static final int                 FILL_COLOR     = Color.argb(10, 0, 0, 180);
	// Fully transparent; used as the accuracy-circle fill so that, with the stroke width set to 0,
	// no accuracy circle is drawn.
	private static final int                 FILL_COLOR2    = Color.argb(0, 0, 0, 0);

	private AMap                             aMap;
	private MapView                          mapView;

	private OnLocationChangedListener        mListener;
	private AMapLocationClient               mlocationClient;
	private AMapLocationClientOption         mLocationOption;

	private TextView                         mLocationErrText;
	private RadioGroup mGPSModeGroup;

	private TextView tv_locationname,tv_stree,tv_button;
	MyApp myApp = null;
	private Context context;
	// Both stay 0.0 until the first successful fix, and the report button treats 0,0 as no fix
	// yet.
	private double lat,lng;


	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// arg1 carries the result kind set in upwork: 1 is server message text, 2 is a canuse
			// code, and 4 is a request or parse failure; any other value is ignored.
			switch (msg.arg1) {
			case 1:
				// Either of two not-logged-in texts from the server opens the login screen; any
				// other message is only toasted.
				if (msg.obj.toString().equals("未登陆")
						|| msg.obj.toString().equals("未登录")) {
					System.out.println("未登录处");
					Intent intent3 = new Intent();
					intent3.setClass(context, LoginActivity.class);
					startActivity(intent3);
				} else {
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}

				break;
				case 2:
					String canuse=(String)msg.obj;
					// Code 1 means accepted, and the toast then depends on the app-wide work flag.
					// Codes 0 and 4 give the same prompt, and an unknown code shows nothing.
					if(canuse.equals("1")){
						if(!myApp.work){
							Toast.makeText(context, "请开工后上报位置", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(context, "上报位置成功", Toast.LENGTH_SHORT).show();
						}

					}else if(canuse.equals("0")){
						Toast.makeText(context, "请先认证身份信息", Toast.LENGTH_SHORT).show();
					}else if(canuse.equals("2")){
						Toast.makeText(context, "很抱歉！您已被停用", Toast.LENGTH_SHORT).show();
					}else if(canuse.equals("3")){
						Toast.makeText(context, "身份信息认证中", Toast.LENGTH_SHORT).show();
					}else if(canuse.equals("4")){
						Toast.makeText(context, "请先认证身份信息", Toast.LENGTH_SHORT).show();
					}

					break;
			case 4:
				Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locationmodesource_activity);
		context = this;
		myApp = (MyApp) getApplicationContext();
		tv_locationname=(TextView)findViewById(R.id.tv_locationname);
		tv_stree=(TextView)findViewById(R.id.tv_stree);
		tv_button=(TextView)findViewById(R.id.tv_button);
		mapView = (MapView) findViewById(R.id.map);

		// The MapView needs its lifecycle calls forwarded, starting here with the saved state,
		// before init calls getMap.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
		LinearLayout closebtn=(LinearLayout)findViewById(R.id.closebtn);
		closebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		tv_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if (lat == 0 && lng == 0) {
						// 还没有定位成功，不把 0,0 当作位置上报
						Toast.makeText(context, "正在定位，请稍后再上报", Toast.LENGTH_SHORT).show();
						return;
					}
					upwork();
			}
		});

	}
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		aMap = mapView.getMap();
		setUpMap();

		mGPSModeGroup = (RadioGroup) findViewById(R.id.gps_radio_group);
		mGPSModeGroup.setVisibility(View.GONE);
		mLocationErrText = (TextView)findViewById(R.id.location_errInfo_text);
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		// Enabling the location layer makes the map call activate on the location source set two
		// lines above, so that source must be set first.
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 自定义系统定位蓝点
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种

		setupLocationStyle();
	}

	/**
	 * 自定义定位蓝点图标
	 */
	private void setupLocationStyle(){
		// 自定义系统定位蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 自定义定位蓝点图标
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
				fromResource(R.drawable.gps_point));
		// 自定义精度范围的圆形边框颜色
		myLocationStyle.strokeColor(STROKE_COLOR);
		//自定义精度范围的圆形边框宽度
		myLocationStyle.strokeWidth(0);
		// 设置圆形的填充颜色
		myLocationStyle.radiusFillColor(FILL_COLOR2);
		// 将自定义的 myLocationStyle 对象添加到地图上
		aMap.setMyLocationStyle(myLocationStyle);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and destroys the location client whenever the activity leaves the foreground, so
		// the next activate builds a new one.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The client is usually already null here, because onPause has run deactivate.
		if(null != mlocationClient){
			mlocationClient.onDestroy();
		}
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Callbacks are ignored while no map listener is attached, as after deactivate; an error
		// code of 0 marks a successful fix.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				Log.e("getStreet",amapLocation.getStreet()+"-   街道");
				Log.e("getAddress",amapLocation.getAddress()+"-   地址");
				Log.e("getLocationDetail",amapLocation.getLocationDetail()+"-   详细地址");
				Log.e("getPoiName",amapLocation.getPoiName()+"-   poiname");
				tv_locationname.setText(amapLocation.getPoiName());
				tv_stree.setText(amapLocation.getAddress());
				lng=amapLocation.getLongitude();
				lat=amapLocation.getLatitude();
				Log.e("getLongitude",amapLocation.getLongitude()+"");
				Log.e("getLatitude",lat+"");
			

				// Hands the fix to the map so that it draws the location dot in the custom style.
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				Log.i(">>>>>>>>>>>>>>>>>>>",amapLocation.getAddress());
				mLocationErrText.setText(amapLocation.getAddress());
				aMap.moveCamera(CameraUpdateFactory.zoomTo(13));

			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr",errText);
				mLocationErrText.setVisibility(View.VISIBLE);
				mLocationErrText.setText(errText);
			}
		}
		// Stopping after the first callback, whether it succeeded or failed, makes each activation
		// deliver one fix instead of continuous updates.
		mlocationClient.stopLocation();
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// A client is built only when none exists; a repeated activate while one is alive just
		// swaps in the new listener.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			//设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();//启动定位
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if(mlocationClient != null){
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Clearing the field lets a later activate create a fresh client.
		mlocationClient = null;
	}

	/**
	 * 上报配送员位置
	 */
	public void upwork() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Credentials come from the userInfo preferences and are URL-encoded because they
				// are joined into a form-encoded body by hand.
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				String uid = sp.getString("uid", "");
				String username = myApp.UrlEncode(sp.getString("username", ""));
				String pass = myApp.UrlEncode(sp.getString("pass", ""));
				DeviceUuidFactory uuidFactory = new DeviceUuidFactory(getApplicationContext());
				String clientid=uuidFactory.getDeviceUuid().toString();
				myApp.setGtId(clientid);
				// The uid is appended straight after the version code, with no separator, to form
				// the request path.
				String posturl = myApp.getWebConfig()
						+ "/appuser/json/report"+myApp.versioncode+uid;
				// Longitude comes first: lat 39.9 and lng 116.4 give posilnglat=116.4,39.9.
				String param = "&username=" + username + "&password=" + pass+"&clientid=" + clientid + "&posilnglat=" + lng + "," + lat;
				Util.isOutLog("上报配送员位置", posturl,myApp.isLogOut);
				// This is a blocking network call, which is why upwork runs on its own thread.
				String jsonstring = HttpUtils.doPost(posturl, param);
				Message msg = new Message();
				try {
					JSONObject json = new JSONObject(jsonstring);
					// A success value of 101 means the request was refused and msg holds the
					// reason; any other value leads to reading data.canuse.
					if (json.getString("success").equals("101")) {
						Util.dismisDialog();
						msg.obj = json.getString("msg");
						msg.arg1 = 1;
						// The handler was created on the main thread during field initialisation,
						// so the toasts and the activity start it triggers run on the UI thread.
						handler.sendMessage(msg);
						return;
					}
					msg.obj = json.getJSONObject("data").getString("canuse");
					msg.arg1 = 2;
					handler.sendMessage(msg);


				} catch (Exception e) {
					// Any failure, including a null or non-JSON response or a missing field, ends
					// as result kind 4.
					e.printStackTrace();
					msg.arg1 = 4;
					Util.dismisDialog();
					handler.sendMessage(msg);
				}

			}

			public synchronized void start() {
				super.start();
			};
		}.start();
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

}
