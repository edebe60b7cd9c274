/*
 * Shows one delivery order for a courier and lets the courier act on it. In onCreate the activity
 * reads the order's coordinates from the launching Intent and starts AMap driving-route searches.
 * It also starts a worker thread that posts the order id to the server and stores the parsed order
 * in dataarray. Workers never touch views: they post a Message to the Handler h, and its arg1
 * picks the branch run on the main thread (1 server error, 3 render, 4 unparseable reply, 10
 * action done). Rendering chooses labels, fee rows and action buttons from bizname, status and the
 * fee fields. An action button sets dotype and mapname and opens a confirm popup; confirming runs
 * ordercontrol, and a successful action reloads the order.
 */
package com.dalrolin.ps;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.map3d.demo.util.AMapUtil;
import com.amap.map3d.demo.util.ToastUtil;

import fragment.Fg1;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DrivingRouteOverlay;
import utils.HttpUtils;
import utils.MapContainer;
import utils.Util;

/**
 * Implements the map, marker, info-window and route-search listener interfaces itself, but only
 * onDriveRouteSearched does real work; the other callbacks are empty or return defaults. The
 * instance is registered only as the RouteSearch listener in onCreate, while map taps are handled
 * by an anonymous listener set once an order has been rendered.
 */
public class OrderShowActivity extends Activity implements OnMapClickListener, OnMarkerClickListener,
		OnInfoWindowClickListener, InfoWindowAdapter,OnRouteSearchListener {
	/**
	 * Only driving routes are searched; searchRouteResult issues no query for any other routeType.
	 */
	private final int ROUTE_TYPE_DRIVE = 2;
	/**
	 * Route service client; every search it starts reports back through onDriveRouteSearched on
	 * this activity.
	 */
	private RouteSearch mRouteSearch;
	/**
	 * Last successful drive result; only its first path is drawn.
	 */
	private DriveRouteResult mDriveRouteResult;
	/**
	 * Scratch start and end of the next route query; each search call reads both when it builds
	 * its FromAndTo, so onCreate can reassign them between two searches without disturbing the
	 * first.
	 */
	private LatLonPoint mStartPoint;
	private LatLonPoint mEndPoint;
	/**
	 * Shop point, set only when shoplat is not "0"; setfromandtoMarker reads it only in that same
	 * case.
	 */
	LatLonPoint pPoint;
	/**
	 * Customer point from cuslat and cuslng, marked with the zhongdian icon.
	 */
	LatLonPoint pPointzhong;
	/**
	 * Point built from m.getLat() and m.getLng(), marked with the qidian icon.
	 */
	LatLonPoint pPointqi;
	AnimationDrawable rocketAnimation;
	/**
	 * Action path segment that ordercontrol puts into its URL, such as "orderqiang" or "getgoods";
	 * a button click sets it just before its confirm popup opens.
	 */
	String dotype;
	/**
	 * Name of the coordinate parameter sent with that action, always set together with dotype.
	 */
	String mapname;
	private View popView;
	/**
	 * At most one confirm popup is kept; opening a new one dismisses the previous one first.
	 */
	private PopupWindow popWin;
	/**
	 * Anchor view the confirm popups are centered on.
	 */
	LinearLayout llpop;
	/**
	 * Intent "flag" extra; "帮我买" selects the lorder_icon_song shop marker, any other value
	 * lorder_icon_qu. It must not be null when shoplat is not "0", since setfromandtoMarker calls
	 * equals on it.
	 */
	private String flagshopname;

	/**
	 * Main-thread handler created in onCreate before the first getorder call; every worker result
	 * reaches the UI through it as an arg1 code.
	 */
	public Handler h = null;
	private LatLng latlng;
	ImageView btn_login, btnreg, back_btn;
	
	private MapView mapView;
	private AMap aMap;
	private LinearLayout lltime1,lltime2,lltime3,lltime4;
	private TextView tim1name,tim2name,tim3name,tim4name,tagretip,tagredaofu;
	private ImageView pb,daohang1,daohang2;
	/**
	 * ll is the row holding sure1 to sure3; the status 4 shop-order branch shows it, and a status
	 * of 9 or more hides it.
	 */
	LinearLayout ll_loading, ll_content, ll;
	/**
	 * sure is the single full-width action button; sure1, sure2 and sure3 are the store-arrival,
	 * pickup and call buttons used for shop orders.
	 */
	private Button sure, sure1, sure2, sure3;
	MyApp m = null;
	public Context mcontext = null;
	/**
	 * Raw coordinate strings from the Intent; a lat of "0" means the order has no shop point and
	 * the route goes straight to the customer.
	 */
	String dis1, dis2, lat, lng, clat, clng;
	/**
	 * Sent with every load request and every action request.
	 */
	private String orderid;
	/**
	 * bizname of the last rendered order; passed to RouteActivity2 and shown by getPopwindow.
	 */
	String shopname1;

	/**
	 * Receives the shop point when the order has one.
	 */
	List<LatLonPoint> lp = new ArrayList<LatLonPoint>();
	// 后台获取数据
	JSONObject dataarray = null;

	/**
	 * Setup order matters here. The content view and init() must come before any view field is
	 * used, and mapView.onCreate must receive the saved state before getMap. h must also exist
	 * before getorder starts, because that worker posts to h.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);
		mcontext = this;
		m = (MyApp) getApplicationContext();
		mapView = (MapView) findViewById(R.id.route_map);
		// The MapView needs each lifecycle call forwarded; onResume, onPause and onDestroy below
		// forward the rest.
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// The listener is set here, before searchRouteResult is first called further down.
		mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);
		init();
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		MapContainer map_container = (MapContainer) findViewById(R.id.map_container);
		map_container.setScrollView(scrollview);
		// The loading panel and its frame animation keep running until case 3 of h stops them and
		// swaps in ll_content.
		ll_loading.setVisibility(View.VISIBLE);
		pb.setBackgroundResource(R.drawable.loading_img);
		rocketAnimation = (AnimationDrawable) pb.getBackground();
		rocketAnimation.start();
		m.getActivity().add(this);

		Intent in = getIntent();
		// Each coordinate extra is parsed with Double.valueOf below, so all four must be present
		// and numeric; lat must also be non-null for the "0" test.
		orderid = in.getStringExtra("orderid");
		dis1 = in.getStringExtra("shopdis");
		dis2 = in.getStringExtra("cusdis");
		lat = in.getStringExtra("shoplat");
		lng = in.getStringExtra("shoplng");
		clat = in.getStringExtra("cuslat");
		clng = in.getStringExtra("cuslng");
		flagshopname = in.getStringExtra("flag");
		Log.e("lat", lat);
		Log.e("lng", lng);
		Log.e("clat", clat);
		Log.e("clng", clng);
		Log.e("m.getLat()", m.getLat() + "");
		Log.e("m.getLng()", m.getLng() + "");
		// Removes earlier overlays and markers before the new routes are drawn.
		if (aMap != null) {
			aMap.clear();
		}
		pPointqi = new LatLonPoint(m.getLat(), m.getLng());
		pPointzhong = new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));
		// With a shop point, two searches are issued: one from the m.getLat()/m.getLng() point to
		// the shop, and one from the shop to the customer. Both navigation icons are shown in this
		// case.
		if (!lat.equals("0")) {
			daohang1.setVisibility(View.VISIBLE);
			daohang2.setVisibility(View.VISIBLE);
			mStartPoint = new LatLonPoint(m.getLat(), m.getLng());
			mEndPoint = new LatLonPoint(Double.valueOf(lat),Double.valueOf(lng));
			// The query copies the current start and end into its FromAndTo right now, so
			// reassigning mStartPoint and mEndPoint just below leaves this search unchanged.
			searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);
			
			// 取货点到顾客地址的路线
			mStartPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
			mEndPoint = new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));
			// Second search; the two results arrive independently in onDriveRouteSearched and each
			// is drawn as its own overlay.
			searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);
			pPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
			latlng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
			lp.add(pPoint);
		} else {
			daohang1.setVisibility(View.GONE);
			daohang2.setVisibility(View.VISIBLE);
			mStartPoint = new LatLonPoint(m.getLat(), m.getLng());
			mEndPoint = new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));
			// searchRouteResult2 also gives up when mEndPoint is null.
			searchRouteResult2(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);
		}
		Log.i("11111111111111111", orderid);

		back_btn = (ImageView) findViewById(R.id.title_bar_menu_btn);
		llpop = (LinearLayout) findViewById(R.id.llpop);
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A true result from Util.isFastDoubleClick drops the tap, so a rapid second tap
				// does not call finish twice.
				if(Util.isFastDoubleClick()) {
					 return;
				    }
				finish();
			}
		});
		daohang1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens ComponentActivity with the m.getLat()/m.getLng() point as qilat/qilng and
				// the shop as zhonglat/zhonglng; daohang2 below does the same with the customer
				// point.
				Intent inte= new  Intent(mcontext,ComponentActivity.class);
				inte.putExtra("qilat", m.getLat()+"");
				inte.putExtra("qilng", m.getLng()+"");
				inte.putExtra("zhonglat", lat);
				inte.putExtra("zhonglng", lng);
				startActivity(inte);
			}
		});
		daohang2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent inte= new  Intent(mcontext,ComponentActivity.class);
				inte.putExtra("qilat", m.getLat()+"");
				inte.putExtra("qilng", m.getLng()+"");
				inte.putExtra("zhonglat", clat);
				inte.putExtra("zhonglng", clng);
				startActivity(inte);
			}
		});
		// Created on the main thread with the default constructor, so handleMessage runs there.
		// This is where results from the worker threads safely touch views.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Workers can post after the user has left the screen; a finishing activity
				// ignores the message, so no dialog is shown on a closing window.
				if (isFinishing()) {
					return;
				}
				switch (msg.arg1) {
				case 1:
					Util.alertdialog(mcontext, "提示信息", msg.obj.toString());
					// A "nologin" error opens LoginActivity and finishes this screen. dologin
					// stays true afterwards, so a second such message, for example from a reload
					// that overlaps the first, starts no second login screen.
					if (msg.obj.toString().equals("nologin")) {
						if (dologin) {

						} else {
							dologin = true;
							Intent i = new Intent();
							i.setClass(OrderShowActivity.this,
									LoginActivity.class);
							startActivity(i);
							finish();
						}
					}
					break;
				case 2:
					// Shows a fixed alert saying the order data came back empty.
					Util.alertdialog(mcontext, "订单数据为空", "订单数据获取为空");

					break;
				case 4:
					// Reached when a reply could not be parsed as the expected JSON.
					alertdialog(mcontext, "提示信息", "将检查网络连接或者联系客服");
					break;
				case 3:
					// Rendering branch: dataarray was written by the worker before it posted this
					// message, so the order read here is the one just loaded.
					rocketAnimation.stop();
					ll_loading.setVisibility(View.GONE);
					ll_content.setVisibility(View.VISIBLE);

					// Each getString below throws JSONException when its key is missing; the catch
					// at the end then stops rendering at that point, and the fields set so far
					// stay as they are.
					try {
						final TextView bt = (TextView) findViewById(R.id.discusqqq);
						final TextView cbt = (TextView) findViewById(R.id.cusdiscus);
						TextView con = (TextView) findViewById(R.id.tv_labeltwo);
						TextView con2 = (TextView) findViewById(R.id.tv_labelone);
						TextView con3 = (TextView) findViewById(R.id.tv_linefororder);
						// The con2 label reads "买" only for 帮我买 orders and "取" for every other
						// type.
						if(dataarray.getString("bizname").equals("帮我买")) {
							con2.setText("买");	
						}else {
							con2.setText("取");
						}
						
						// Both phone views become icon-only buttons: the phone image as
						// background, with their text cleared.
						bt.setBackgroundResource(R.drawable.img_phone);
						cbt.setBackgroundResource(R.drawable.img_phone);
						bt.setText("");
						cbt.setText("");
						// bizphone and receiver_phone are stored in fields for the call buttons;
						// an empty string hides the matching button.
						bizphone = dataarray.getString("bizphone");
						receiver_phone = dataarray.getString("receiver_phone");
						if("".equals(bizphone)){
							bt.setVisibility(View.GONE);
						}else{
							bt.setVisibility(View.VISIBLE);
						}
						if("".equals(receiver_phone)){
							cbt.setVisibility(View.GONE);
						}else{
							cbt.setVisibility(View.VISIBLE);
						}
						
						bt.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								
								// phonenumber is set before the permission check. When permission
								// has to be requested, onRequestPermissionsResult later dials
								// whatever phonenumber holds at that time, so the button tapped
								// last wins.
								phonenumber=bizphone;
								// On API 23 and above CALL_PHONE is a runtime permission. If the
								// rationale should be shown, the app's settings page opens;
								// otherwise the system prompt is requested with
								// MY_PERMISSIONS_REQUEST_CALL_PHONE. Below API 23 the call is
								// placed directly.
								if (Build.VERSION.SDK_INT >= 23) {
									int checkCallPhonePermission = ContextCompat.checkSelfPermission(OrderShowActivity.this, Manifest.permission.CALL_PHONE);
									if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
										//判断是否需要 向用户解释，为什么要申请该权限
										if(ActivityCompat.shouldShowRequestPermissionRationale(OrderShowActivity.this,Manifest.permission.CALL_PHONE)) {
											Toast.makeText(OrderShowActivity.this,"请授权！",Toast.LENGTH_LONG).show();
											Intent intent=new Intent();
											/* 开启Setting窗口 */
											intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
											/* 取得package的URL */
											Uri localUri = Uri.fromParts("package", getPackageName(), null);
											intent.setData(localUri);
											startActivity(intent);
										} else {
											//请求权限
											ActivityCompat.requestPermissions(OrderShowActivity.this,new String[]{Manifest.permission.CALL_PHONE},MY_PERMISSIONS_REQUEST_CALL_PHONE);
										}
									}else {
										CallPhone();
									}
								}
								else{
									CallPhone();
								}
							}
						});

						cbt.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Same permission flow as the business button, but for the
								// receiver's number.
								phonenumber=receiver_phone;
								
								if (Build.VERSION.SDK_INT >= 23) {
									int checkCallPhonePermission = ContextCompat.checkSelfPermission(OrderShowActivity.this, Manifest.permission.CALL_PHONE);
									if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
										//判断是否需要 向用户解释，为什么要申请该权限
										if(ActivityCompat.shouldShowRequestPermissionRationale(OrderShowActivity.this,Manifest.permission.CALL_PHONE)) {
											Toast.makeText(OrderShowActivity.this,"请授权！",Toast.LENGTH_LONG).show();
											Intent intent=new Intent();
											/* 开启Setting窗口 */
											intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
											/* 取得package的URL */
											Uri localUri = Uri.fromParts("package", getPackageName(), null);
											intent.setData(localUri);
											startActivity(intent);
										} else {
											//请求权限
											ActivityCompat.requestPermissions(OrderShowActivity.this,new String[]{Manifest.permission.CALL_PHONE},MY_PERMISSIONS_REQUEST_CALL_PHONE);
										}
									}else {
										CallPhone();
									}
								}
								else{
									CallPhone();
								}
							}
						});
						// 订单号显示
						TextView dno = (TextView) findViewById(R.id.dno);
						// Errand orders (帮我送 or 帮我买) hide the daily code and its divider; other
						// orders show "#" followed by bizdaycode.
						if (dataarray.getString("bizname").equals(
								"帮我送")||dataarray.getString("bizname").equals(
										"帮我买")) {
							dno.setVisibility(View.GONE);
							con3.setVisibility(View.GONE);
						}else {
							dno.setText("#" + dataarray.getString("bizdaycode"));
							dno.setVisibility(View.VISIBLE);
							con3.setVisibility(View.VISIBLE);
						}
					
						
						// 订单状态显示
						TextView dostatus = (TextView) findViewById(R.id.dostatus);
						// statusname is displayed as sent; the numeric status further down decides
						// the buttons.
						dostatus.setText(dataarray.getString("statusname"));

						TextView addtime = (TextView) findViewById(R.id.addtime);
						// Only 帮我送 labels time_waitpost as the pickup time; every other type
						// labels it as the delivery time.
						if (dataarray.getString("bizname").equals(
								"帮我送")) {
							addtime.setText("取件时间:" + dataarray.getString("time_waitpost"));
						}else {
							addtime.setText("送达时间:" + dataarray.getString("time_waitpost"));
						}
					
						TextView tagre = (TextView) findViewById(R.id.tagre);
						// ordertype "2" and a non-empty time_send each reveal a tag. This code
						// only ever sets these tags visible, so once shown they stay visible
						// through later reloads.
						if(dataarray.getString("ordertype").equals("2")){
							tagre.setVisibility(View.VISIBLE);
						}
						TextView tagre2 = (TextView) findViewById(R.id.tagre2);
						if(!dataarray.getString("time_send").equals("")){
							tagre2.setVisibility(View.VISIBLE);
						}
						// 小费额外显示
						if (!dataarray.isNull("tipcost")) {
							if (Double.parseDouble(dataarray.getString("tipcost"))
									- 0.00 > 0) {
								tagretip.setVisibility(View.VISIBLE);
								
							}else {
								tagretip.setVisibility(View.GONE);
							}
						}
						TextView tagre3 = (TextView) findViewById(R.id.tagre3);
						// sourcename is shown in tagre3 without any condition.
						tagre3.setText(dataarray.getString("sourcename"));

						// shopname
						TextView shopname = (TextView) findViewById(R.id.shopname);
						shopname.setText(dataarray.getString("bizname"));
						// 商家地址
						TextView shopaddress = (TextView) findViewById(R.id.shopaddress);
						shopaddress.setText(dataarray.getString("bizaddress"));

						// 顾客地址
						TextView cusaddr = (TextView) findViewById(R.id.cusaddr);
						cusaddr.setText(dataarray.getString("receiver_address"));
						// 顾客姓名
						TextView cusname = (TextView) findViewById(R.id.cusname);
						if(!dataarray.getString("receiver_name").equals("")) {
							cusname.setVisibility(View.VISIBLE);
							cusname.setText(dataarray.getString("receiver_name"));
						}else {
							cusname.setVisibility(View.GONE);
						}
						
						//商家提交的单号
						TextView num =(TextView)findViewById(R.id.num);
						num.setText(dataarray.getString("bizdno"));
						// 备注
						TextView note = (TextView) findViewById(R.id.note);
						note.setText(dataarray.getString("other"));
						//商家实付
						TextView costshop=(TextView) findViewById(R.id.cost);
						TextView cost2 = (TextView) findViewById(R.id.cost3);
						TextView total = (TextView) findViewById(R.id.yjcost);
						// clerk_cost is shown with a "¥" prefix as received, with no parsing or
						// rounding.
						total.setText("¥" + dataarray.getString("clerk_cost"));
						// 支付方式
						TextView pay1 = (TextView) findViewById(R.id.zhifu1);
						TextView pay2 = (TextView) findViewById(R.id.zhifu2);
						TextView fuekong = (TextView) findViewById(R.id.fu);
						TextView tv_paytoshang = (TextView) findViewById(R.id.tv_paytoshang);
						LinearLayout ll_dianfuline=(LinearLayout) findViewById(R.id.ll_dianfuline);	
						
						// goodspaytype "1" hides both tagredaofu and ll_dianfuline. Any other
						// value shows them, and goodsfee and paycostshop fall back to "0元" when
						// they are JSON null.
						if (dataarray.getString("goodspaytype").equals("1")) {
							tagredaofu.setVisibility(View.GONE);
						}else {
							tagredaofu.setVisibility(View.VISIBLE);
						}
						if (dataarray.getString("goodspaytype").equals("1")) {
							ll_dianfuline.setVisibility(View.GONE);
						}else {
							ll_dianfuline.setVisibility(View.VISIBLE);
							if(dataarray.isNull("goodsfee")){
								cost2.setText("0元");
							}else{
								cost2.setText(dataarray.getString("goodsfee")+"元");
							}
							if(dataarray.isNull("paycostshop")){
								costshop.setText("0元");
							}else{
								costshop.setText(dataarray.getString("paycostshop")+"元");
							}
						}
						// 接单时间
						TextView time1 = (TextView) findViewById(R.id.time1);
						// An empty timestamp leaves the text from the layout in place; the four
						// timeline steps follow the same rule.
						if (dataarray.getString("time_accept") == null
								|| dataarray.getString("time_accept").equals(
										"")) {

						} else {
							time1.setText(dataarray.getString("time_accept"));
						}

						TextView time2 = (TextView) findViewById(R.id.time2);
						if (dataarray.getString("time_goshop") == null
								|| dataarray.getString("time_goshop").equals(
										"")) {

						} else {
							time2.setText(dataarray.getString("time_goshop"));
						}
						TextView time3 = (TextView) findViewById(R.id.time3);
						if (dataarray.getString("time_get") == null
								|| dataarray.getString("time_get").equals("")) {

						} else {
							time3.setText(dataarray.getString("time_get"));
						}
						TextView time4 = (TextView) findViewById(R.id.time4);
						if (dataarray.getString("time_receive") == null
								|| dataarray.getString("time_receive").equals(
										"")) {

						} else {
							time4.setText(dataarray.getString("time_receive"));
						}
						
						// Errand orders show the pt_info sections in ll_ptcontent; all other
						// orders show ll_othercontent instead.
						LinearLayout ll_othercontent=(LinearLayout) findViewById(R.id.ll_othercontent);
						LinearLayout ll_ptcontent=(LinearLayout) findViewById(R.id.ll_ptcontent);
						if(dataarray.getString("bizname").equals("帮我买")||dataarray.getString("bizname").equals("帮我送")) {
							ll_othercontent.setVisibility(View.GONE);
							ll_ptcontent.setVisibility(View.VISIBLE);
						}else {
							ll_othercontent.setVisibility(View.VISIBLE);
							ll_ptcontent.setVisibility(View.GONE);
						}
						// Errand orders drop the second timeline step (lltime2) and rename the
						// third step to 购买 or 取件.
						if(dataarray.getString("bizname").equals("帮我买")) {							
							lltime2.setVisibility(View.GONE);							
							tim3name.setText("购买");
						}else if (dataarray.getString("bizname").equals(
								"帮我送")) {
							lltime2.setVisibility(View.GONE);
							tim3name.setText("取件");
						}
						// The first orderdet item's goodname is split on commas for the 帮我送
						// delivery row; getJSONArray throws when orderdet is missing.
						JSONArray jsonArray=dataarray.getJSONArray("orderdet");
						String [] split=null;
						if(jsonArray.length()>0){
							split= jsonArray.getJSONObject(0).getString("goodname").split(",");
						}
						// Cleared first so that a reload, from onRestart or from case 10 after an
						// action, does not append the sections a second time.
						ll_ptcontent.removeAllViews();	
						if(!dataarray.isNull("pt_info")){

							JSONArray array2 = dataarray.getJSONArray("pt_info");				
							// One inflated block per pt_info section, titled from its "title" and
							// filled with one row per "entends" entry.
							for (int j = 0; j < array2.length(); j++) {
							View view = View.inflate(mcontext,R.layout.layout_orderdetail_one,null);
							TextView tv_detailtitle = (TextView) view.findViewById(R.id.tv_detailtitle);
							LinearLayout ll_contentlists = (LinearLayout) view.findViewById(R.id.ll_contentlists);
							tv_detailtitle.setText(array2.getJSONObject(j).getString("title"));
							// For 帮我送, the section titled 配送信息 gets an extra three-column row
							// built from split. For goodname "A,B,C" it shows key A, center B and
							// value C, so goodname needs at least three comma-separated parts.
							if(dataarray.getString("bizname").equals("帮我送")&& array2.getJSONObject(j).getString("title").equals("配送信息")){
								View view5 = View.inflate(mcontext,R.layout.item_showinfo3,null);
								TextView tv_key = (TextView) view5.findViewById(R.id.tv_key);
								TextView tv_value = (TextView) view5.findViewById(R.id.tv_value);
								TextView tv_center = (TextView) view5.findViewById(R.id.tv_center);
								if(jsonArray.length()>0){
								tv_key.setText(split[0]);
								tv_center.setText(split[1]);
								tv_value.setText(split[2]);
									ll_contentlists.addView(view5);
								}
								}
							JSONArray entend = array2.getJSONObject(j).getJSONArray("entends");
							
							for (int i = 0; i <entend.length(); i++) {
								String showname = entend.getJSONObject(i).getString("showname");
								String showval = entend.getJSONObject(i).getString("showval");
								View view2 = View.inflate(mcontext,R.layout.item_showinfo2,null);
								TextView tv_key2 = (TextView) view2.findViewById(R.id.tv_key);
								TextView tv_value2 = (TextView) view2.findViewById(R.id.tv_value);
								TextView tv_center2 = (TextView) view2.findViewById(R.id.tv_center);
								TextView line = (TextView) view2.findViewById(R.id.line);
								TextView tv_onekong=(TextView) view2.findViewById(R.id.tv_onekong);
								tv_onekong.setVisibility(View.GONE);
								tv_value2.setTextColor(getResources().getColor(R.color.blake3));
								
			
								// Divider rule: a row shows its line only if it is the last row of
								// a section that is not the last section. With three sections
								// where section 0 has two rows, row 0 gets no line and row 1 gets
								// one.
								if(i==entend.length()-1) {
									if(j==array2.length()-1) {
										line.setVisibility(View.GONE);
									}
									else {
										line.setVisibility(View.VISIBLE);
									}
								}else {
									line.setVisibility(View.GONE);
								}
								
								// Section index 1 overrides that rule: with a single row its line
								// is hidden, otherwise every row shows it. Its last row hides
								// tv_center, shows tv_onekong and turns the value red; rows
								// outside section 1 hide tv_center.
								if(j==1) {
									if(entend.length()==1) {
										line.setVisibility(View.GONE);
									}
									else {
										line.setVisibility(View.VISIBLE);
									}
									if(i==entend.length()-1) {
										tv_center2.setVisibility(View.GONE);
										tv_onekong.setVisibility(View.VISIBLE);
										tv_value2.setTextColor(getResources().getColor(R.color.red));									
									}
									else {
									tv_center2.setVisibility(view.VISIBLE);
									}
								}else {
									tv_center2.setVisibility(view.GONE);
								}
								
								// In section 0, any row whose name contains 时间 gets the btnora
								// value color.
								if(j==0) {
									if(showname.contains("时间")) {
										tv_value2.setTextColor(getResources().getColor(R.color.btnora));
									}
								}
								tv_key2.setText(showname+"：");
								tv_value2.setText(showval);							
								ll_contentlists.addView(view2);

							}	   
							 ll_ptcontent.addView(view);
							}

						}
						// The goods list is rebuilt from orderdet on every render. The inner catch
						// keeps a bad item from stopping the fee section, but rows after that item
						// are not added.
						LinearLayout ll_goodlist = (LinearLayout) findViewById(R.id.goodlist);
						ll_goodlist.removeAllViews();
						try {
							if(!dataarray.isNull("orderdet")){
								JSONArray array = dataarray.getJSONArray("orderdet");
								for (int i = 0; i < array.length(); i++) {

									View view = View.inflate(mcontext,
											R.layout.ordergoositem, null);
									TextView goodsname = (TextView) view
											.findViewById(R.id.goodsname);
									TextView goodscount = (TextView) view
											.findViewById(R.id.goodscount);
									TextView goodscost = (TextView) view
											.findViewById(R.id.goodscost);
									TextView singlegoodcost=(TextView) view.findViewById(R.id.singlegoodcost);
									goodsname.setText(array.getJSONObject(i)
											.getString("goodname"));
									goodscount.setText("x"
											+ array.getJSONObject(i).getString("goodcount"));
									
									// Unit price is goodcost divided by goodcount, rounded half-up
									// to two places by div; a cost of 10 with a count of 3 shows
									// ￥3.33. A count of 0 makes BigDecimal.divide throw
									// ArithmeticException, which the catch below takes.
									Double all=Double.parseDouble(array.getJSONObject(i).getString("goodcost"));
									Integer.parseInt(array.getJSONObject(i).getString("goodcount"));
									double four = div(all, Double.parseDouble(array.getJSONObject(i).getString("goodcount")), 2);
									singlegoodcost.setText("￥"+four+"");
									goodscost.setText("￥"
											+ array.getJSONObject(i).getString("goodcost"));
									ll_goodlist.addView(view);

								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						LinearLayout llbagcost=(LinearLayout) findViewById(R.id.llbagcost);
					    TextView bagcost=(TextView) findViewById(R.id.bagcost);
					    TextView pscost=(TextView) findViewById(R.id.pscost);
					    LinearLayout llyouhuicost=(LinearLayout) findViewById(R.id.llyouhuicost);
					    TextView youhuicost=(TextView) findViewById(R.id.youhuicost);
					    LinearLayout lltipcost= (LinearLayout) findViewById(R.id.lltipcost);
					    TextView tipcost=(TextView) findViewById(R.id.tipcost);
					    TextView goodcast=(TextView) findViewById(R.id.goodallcost);
					    TextView tvallcost=(TextView) findViewById(R.id.allcost);
					    
					    LinearLayout ll_jifendikou = (LinearLayout) findViewById(R.id.ll_jifendikou);
						TextView tv_jifendikou =(TextView) findViewById(R.id.jifendikou);
						LinearLayout ll_goodlinelable=(LinearLayout) findViewById(R.id.ll_goodlinelable);	
						TextView	ll_goodlinelableline=(TextView) findViewById(R.id.ll_goodlinelableline);	
						LinearLayout ll_zongji=(LinearLayout) findViewById(R.id.ll_zongji);	
						LinearLayout ll_goodcast= (LinearLayout) findViewById(R.id.ll_goodcast);
						
					    // Fee fields that are JSON null are displayed as ￥0.0.
					    if(dataarray.isNull("pscost")){
					    	pscost.setText("￥"+"0.0");
					    }else{
					    	pscost.setText("￥"+dataarray.getString("pscost"));
					    }
					    if(dataarray.isNull("goodscost")){
					    	goodcast.setText("￥"+"0.0");
					    }else{
					    	goodcast.setText("￥"+dataarray.getString("goodscost"));
					    }
					    if(dataarray.isNull("goodsfee")){
					    	tvallcost.setText("￥"+"0.0");
					    }else{
					    	tvallcost.setText("￥"+dataarray.getString("goodsfee"));
					    }
					    // The scorecost row is shown only when its value is above zero; a null
					    // value only sets the text and leaves the row's visibility alone.
					    if(dataarray.isNull("scorecost")){
					    	tv_jifendikou.setText("￥"+"0.0");
					    }else{
					    	 if (Double.parseDouble(dataarray.getString("scorecost"))
										- 0.00 > 0) {
					    		 ll_jifendikou.setVisibility(View.VISIBLE);
					    		 tv_jifendikou.setText("￥"+dataarray.getString("scorecost"));
					    	 }else {
					    		 ll_jifendikou.setVisibility(View.GONE);
					    	}
					    }

						// is_shoporder "1" hides the bag, discount, goods-label and total rows,
						// and "2" also hides the goods-cost row. Any other value shows them all,
						// then keeps the bagcost and cxcost rows only when their value is above
						// zero; bagcost "0.00" hides the bag row.
						if(dataarray.getString("is_shoporder").equals("1")){
							llbagcost.setVisibility(View.GONE);
							llyouhuicost.setVisibility(View.GONE);
							ll_goodlinelable.setVisibility(View.GONE);
							ll_goodlinelableline.setVisibility(View.GONE);
							ll_zongji.setVisibility(View.GONE);
						}else if(dataarray.getString("is_shoporder").equals("2")){
							llbagcost.setVisibility(View.GONE);
							llyouhuicost.setVisibility(View.GONE);
							ll_goodlinelable.setVisibility(View.GONE);
							ll_goodlinelableline.setVisibility(View.GONE);
							ll_zongji.setVisibility(View.GONE);
							ll_goodcast.setVisibility(View.GONE);
						}
					    else{
					    	llyouhuicost.setVisibility(View.VISIBLE);
							llbagcost.setVisibility(View.VISIBLE);
							ll_goodlinelable.setVisibility(View.VISIBLE);
							ll_goodlinelableline.setVisibility(View.VISIBLE);
							ll_zongji.setVisibility(View.VISIBLE);
					    if(dataarray.isNull("bagcost")){
					        bagcost.setText("￥"+"0.00");
					     }else{
					    	 if (Double.parseDouble(dataarray.getString("bagcost"))
										- 0.00 > 0) {
					    		 bagcost.setText("￥"+dataarray.getString("bagcost"));
					    		 llbagcost.setVisibility(View.VISIBLE);
					    	 }else {
					    		 llbagcost.setVisibility(View.GONE);
					    	}
					  }
					  if(dataarray.isNull("cxcost")){
						  youhuicost.setText("￥"+"0.0");
					  }else{
						  if (Double.parseDouble(dataarray.getString("cxcost"))
									- 0.00 > 0) {
							  youhuicost.setText("￥"+dataarray.getString("cxcost"));
							  llyouhuicost.setVisibility(View.VISIBLE);
						  }else {
							  llyouhuicost.setVisibility(View.GONE);
						}
					 }
					    }
						TextView bttv = (TextView) findViewById(R.id.bttv);
						

						// The status is parsed as an int only for the threshold: 9 or more hides
						// the ll row. The string itself is also captured by the map-click listener
						// below.
						String orderstatus = dataarray.getString("status");
						int mm=Integer.parseInt(orderstatus);
						if (mm >9 || mm==9 ) {
							ll.setVisibility(View.GONE);
						}
						final String bizphone=dataarray.getString("bizphone");
						shopname1=dataarray.getString("bizname");
						if (aMap == null) {
							aMap = mapView.getMap();
						}
						// 点击地图打开路线页
						aMap.setOnMapClickListener(new OnMapClickListener() {
							
							@Override
							public void onMapClick(LatLng latLng) {
								Intent i = new Intent(mcontext,
										RouteActivity2.class);
								i.putExtra("shoplat", lat);
								i.putExtra("shoplng", lng);
								i.putExtra("shopname1", shopname1);
								i.putExtra("cuslat", clat);
								i.putExtra("cuslng", clng);
								i.putExtra("orderid", orderid);
								i.putExtra("orderstatus", orderstatus);
								startActivity(i);
							}
						});
						// The status decides the action: 1 grab, 2 and 3 accept, 4 and 5 store
						// arrival or pickup, 6 delivered, and 7 to 9 no action; "0" changes
						// nothing. Each click sets dotype and mapname before calling
						// getPopwindow2, whose confirm runs ordercontrol with those values.
						if (orderstatus.equals("0")) {
						} else if (orderstatus.equals("1")) {
							sure.setVisibility(View.VISIBLE);
							sure.setText("立即抢单");
							ll.setVisibility(View.GONE);
							
							sure.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {									
									dotype = "orderqiang";//抢单
									mapname = "map_accept";
									getPopwindow2("确认抢单？", "确认", "1");
								}
							});

							
						} else if ((orderstatus.equals("2")
								|| orderstatus.equals("3"))) {
							sure.setVisibility(View.VISIBLE);
							sure.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dotype = "orderaccept";
									mapname = "map_accept";
									getPopwindow2("确认接单？", "确认", "2");
								} 
							});
							ll.setVisibility(View.GONE);

						} else if (orderstatus.equals("4")) {

							// Shop orders, meaning neither 帮我买 nor 帮我送, use the three-button row:
							// report arrival (goshop, popup type 5), pickup (getgoods, type 4) and
							// a call to bizphone. Errand orders use the single green button
							// instead.
							if (!dataarray.getString("bizname").equals("帮我买")
									&& !dataarray.getString("bizname").equals(
											"帮我送")) {
								ll.setVisibility(View.VISIBLE);
								sure.setVisibility(View.GONE);
								sure1.setVisibility(View.VISIBLE);
								sure1.setText("上报到店");
								sure2.setText("我已取货");
								sure2.setBackgroundColor(getResources()
										.getColor(R.color.green));
								sure2.setVisibility(View.VISIBLE);
								sure3.setVisibility(View.VISIBLE);
								sure1.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dotype = "goshop";
										mapname = "map_goshop";
										getPopwindow2("确认已到店？", "确认", "5");
									}
								});
								sure2.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dotype = "getgoods";
										mapname = "map_get";
										getPopwindow2("确认已取货？", "确认", "4");
									}
								});
								sure3.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// Uses the final local bizphone captured when the order
										// was rendered, with the same permission flow as the other
										// call buttons.
										phonenumber=bizphone;
										if (Build.VERSION.SDK_INT >= 23) {
											int checkCallPhonePermission = ContextCompat.checkSelfPermission(OrderShowActivity.this, Manifest.permission.CALL_PHONE);
											if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
												//判断是否需要 向用户解释，为什么要申请该权限
												if(ActivityCompat.shouldShowRequestPermissionRationale(OrderShowActivity.this,Manifest.permission.CALL_PHONE)) {
													Toast.makeText(OrderShowActivity.this,"请授权！",Toast.LENGTH_LONG).show();
													Intent i=new Intent();
													/* 开启Setting窗口 */
													i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
													/* 取得package的URL */
													Uri localUri = Uri.fromParts("package", getPackageName(), null);
													i.setData(localUri);
													startActivity(i);
												} else {
													//请求权限
													ActivityCompat.requestPermissions(OrderShowActivity.this,new String[]{Manifest.permission.CALL_PHONE},MY_PERMISSIONS_REQUEST_CALL_PHONE);
												}
											}else {
												CallPhone();
											}
										}
										else{
											CallPhone();
										}
										
									}
								});
							} else {
								sure.setVisibility(View.VISIBLE);
								ll.setVisibility(View.GONE);
								sure.setBackgroundResource(R.drawable.shape_exit_login_greenbg);
								if (dataarray.getString("bizname").equals(
										"帮我买")) {
									sure.setText("我已购买");
									sure.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dotype = "getgoods";
											mapname = "map_get";
											getPopwindow2("确认已购买？", "确认", "3");
										}
									});
								} else if (dataarray.getString("bizname")
										.equals("帮我送")) {
									sure.setText("我已取货");
									sure.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dotype = "getgoods";
											mapname = "map_get";
											getPopwindow2("确认已取货？", "确认", "4");
										}
									});
								}
							}
							

						} else if (orderstatus.equals("5")) {

							// Status 5 shop orders get the same pickup and call buttons as status
							// 4.
							if (!dataarray.getString("bizname").equals("帮我买")
									&& !dataarray.getString("bizname").equals(
											"帮我送")) {
								sure1.setVisibility(View.VISIBLE);
								sure1.setText("已到店");
								sure2.setText("我已取货");
								sure2.setBackgroundColor(getResources()
										.getColor(R.color.green));
								sure2.setVisibility(View.VISIBLE);
								sure3.setVisibility(View.VISIBLE);
								sure1.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dotype = "goshop";
										mapname = "map_goshop";
									}
								});
								sure2.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dotype = "getgoods";
										mapname = "map_get";
										getPopwindow2("确认已取货？", "确认", "4");
									}
								});
								sure3.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										phonenumber=bizphone;
										if (Build.VERSION.SDK_INT >= 23) {
											int checkCallPhonePermission = ContextCompat.checkSelfPermission(OrderShowActivity.this, Manifest.permission.CALL_PHONE);
											if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
												//判断是否需要 向用户解释，为什么要申请该权限
												if(ActivityCompat.shouldShowRequestPermissionRationale(OrderShowActivity.this,Manifest.permission.CALL_PHONE)) {
													Toast.makeText(OrderShowActivity.this,"请授权！",Toast.LENGTH_LONG).show();
													Intent i=new Intent();
													/* 开启Setting窗口 */
													i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
													/* 取得package的URL */
													Uri localUri = Uri.fromParts("package", getPackageName(), null);
													i.setData(localUri);
													startActivity(i);
												} else {
													//请求权限
													ActivityCompat.requestPermissions(OrderShowActivity.this,new String[]{Manifest.permission.CALL_PHONE},MY_PERMISSIONS_REQUEST_CALL_PHONE);
												}
											}else {
												CallPhone();
											}
										}
										else{
											CallPhone();
										}
										
									}
								});
							} else {
								
								sure.setVisibility(View.VISIBLE);
								ll.setVisibility(View.GONE);
								sure.setBackgroundResource(R.drawable.shape_exit_login_greenbg);
								if (dataarray.getString("bizname").equals(
										"帮我买")) {
									sure.setText("我已购买");
									sure.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dotype = "getgoods";
											mapname = "map_get";
											getPopwindow2("确认已购买？", "确认", "3");
										}
									});
								} else if (dataarray.getString("bizname")
										.equals("帮我送")) {
									sure.setText("我已取货");
									sure.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dotype = "getgoods";
											mapname = "map_get";
											getPopwindow2("确认已取货？", "确认", "4");
										}
									});
								}
							}
						} else if (orderstatus.equals("6")) {
							// Status 6 offers only 我已送达, which sends the receive action with its
							// coordinates under map_receive.
							sure.setVisibility(View.VISIBLE);
							ll.setVisibility(View.GONE);
							sure.setBackgroundResource(R.drawable.shape_exit_login_greenbg);
							sure.setText("我已送达");
							sure.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dotype = "receive";// (送达)
									mapname = "map_receive";
									getPopwindow2("确认已送达？", "确认", "6");
								}
							});
						} else if (orderstatus.equals("7")  || orderstatus.equals("8")) {

							// Finished statuses show no action button at all.
							sure.setVisibility(View.GONE);

							ll.setVisibility(View.GONE);
						} else if (orderstatus.equals("9")) {
						
							sure.setVisibility(View.GONE);

							ll.setVisibility(View.GONE);
						} 
						// The break inside the try skips the catch. A JSONException instead falls
						// through to the break after the catch, leaving the view partly filled.
						break;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 10:
					// ordercontrol succeeded: the order is reloaded so the new status and buttons
					// render, and a message with arg1 5 is posted to Fg1.h.
					getorder();
					Message msg1 = new Message();
					msg1.arg1 = 5;
					Fg1.h.sendMessage(msg1);
					break;
				default:

					break;
				}
			}
		};
		// Initial load; it must come after h is created.
		getorder();
	}

	// 为routeOverLay实现地图上的marker添加三种
	
	private void setfromandtoMarker() {
		// Adds the qidian marker at pPointqi and the zhongdian marker at pPointzhong, plus a shop
		// marker at pPoint only when lat is not "0". It runs after every successful drive result,
		// so with two routes the markers are added once per result.
		aMap.addMarker(new MarkerOptions()
				.position(AMapUtil.convertToLatLng(pPointqi))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.qidian)));
		aMap.addMarker(new MarkerOptions()
				.position(AMapUtil.convertToLatLng(pPointzhong))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.zhongdian)));

		if (!lat.equals("0")) {
			if (flagshopname.equals("帮我买")) {
				aMap.addMarker(new MarkerOptions()
						.position(AMapUtil.convertToLatLng(pPoint))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.lorder_icon_song)));
			} else {
				aMap.addMarker(new MarkerOptions()
						.position(AMapUtil.convertToLatLng(pPoint))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.lorder_icon_qu)));
			}

		}

	}

	private void init1() {
		// Gets the map if needed, then replaces mRouteSearch with a fresh client that reports to
		// this activity.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);
	}

	private void getorder() {
		// Loads one order off the main thread, because HttpUtils.doPost blocks. The outcome goes
		// to h as arg1 1 (error reply), 3 (orderinfo stored in dataarray) or 4 (reply not
		// parseable).
		Thread t = new Thread() {

			@Override
			public void run() {
				super.run();

				SharedPreferences m_userinfo = mcontext.getSharedPreferences(
						"userInfo", MODE_PRIVATE);
				// uid and pass come from the private "userInfo" preferences; both default to an
				// empty string when absent.
				String uid = m_userinfo.getString("uid", "");
				String pwd = m.UrlEncode(m_userinfo.getString("pass", ""));
				String param = "";
				Message msg = new Message();
				// uid is appended to the path right after m.versioncode. The logged URL carries
				// orderid but not the password.
				String url = m.getWebConfig() + "/appuser/json/oneorder"
						+ m.versioncode + uid;
				param = "&pwd=" + pwd + "&orderid=" + orderid;
				Util.isOutLog("订单详情", url + "&orderid=" + orderid, m.isLogOut);
				String apiret = HttpUtils.doPost(url, param);
				try {
					JSONObject jobj = new JSONObject(apiret);
					// A success value of "101" marks an error reply, and its errormsg is shown by
					// case 1.
					if (jobj.getString("success").equals("101")) {
						Util.dismisDialog();
						msg.obj = jobj.getString("errormsg");
						msg.arg1 = 1;
						h.sendMessage(msg);
						return;
					}
					JSONObject data = jobj.getJSONObject("data");
					// info
					dataarray = data.getJSONObject("orderinfo");
					msg.arg1 = 3;
					h.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 4;
					h.sendMessage(msg);
				}
			}

			@Override
			public synchronized void start() {
				super.start();
			}

		};
		t.start();

	}

	private void init() {
		// Binds the view fields; onCreate calls it before touching ll_loading, pb or the daohang
		// icons.
		ll_content = (LinearLayout) this.findViewById(R.id.ll_content);
		ll_loading = (LinearLayout) this.findViewById(R.id.ll_loading);
		pb = (ImageView) findViewById(R.id.iv);
		ll = (LinearLayout) this.findViewById(R.id.ll);
		sure = (Button) findViewById(R.id.btsure);
		sure1 = (Button) findViewById(R.id.bt1);
		sure2 = (Button) findViewById(R.id.bt2);
		sure3 = (Button) findViewById(R.id.bt3);
		lltime1=(LinearLayout)findViewById(R.id.ll_time1);
		lltime2=(LinearLayout)findViewById(R.id.ll_time2);
		lltime3=(LinearLayout)findViewById(R.id.ll_time3);
		lltime4=(LinearLayout)findViewById(R.id.ll_time4);
		tim1name=(TextView)findViewById(R.id.time1name);
		tim2name=(TextView)findViewById(R.id.time2name);
		tim3name=(TextView)findViewById(R.id.time3name);
		tim4name=(TextView)findViewById(R.id.time4name);
		tagretip=(TextView) findViewById(R.id.tagretip);
		tagredaofu= (TextView) findViewById(R.id.tagredaofu);
		daohang1=(ImageView) findViewById(R.id.imdaohang1);
		daohang2=(ImageView) findViewById(R.id.imdaohang2);
	}

	/**
	 * Posts the pending action named by dotype, sending the m.getLng(),m.getLat() pair under
	 * mapname. A wait dialog opens first and each outcome dismisses it: "101" goes to case 1, any
	 * other success value to case 10 (reload), and an unparseable reply to case 4. It returns
	 * false straight away, because the work finishes on the thread.
	 */
	public boolean ordercontrol() {
		Util.showDialog(mcontext, "请稍后", "数据处理中请稍后...");
		Thread t = new Thread() {

			@Override
			public void run() {
				super.run();

				SharedPreferences m_userinfo = mcontext.getSharedPreferences(
						"userInfo", MODE_PRIVATE);
				String uid = m_userinfo.getString("uid", "");
				String pwd = m.UrlEncode(m_userinfo.getString("pass", ""));
				String param = "";

				Message msg = new Message();
				String url = m.getWebConfig() + "/appuser/json/" + dotype
						+ m.versioncode + uid;
				// The coordinate pair is sent longitude first, so a point at lat 30.2, lng 120.1
				// goes out as 120.1,30.2.
				param = "uid=" + uid + "&pwd=" + pwd + "&orderid=" + orderid
						+ "&" + mapname + "=" + m.getLng() + "," + m.getLat();
				String apiret = HttpUtils.doPost(url, param);
				Log.i(">>>>>>>>>>>>>", url);
				// 日志中不输出密码
				Log.i(">>>>>>>>>>>>>", "uid=" + uid + "&orderid=" + orderid
						+ "&" + mapname + "=" + m.getLng() + "," + m.getLat());

				try {
					JSONObject jobj = new JSONObject(apiret);
					if (jobj.getString("success").equals("101")) {
						Util.dismisDialog();
						msg.obj = jobj.getString("errormsg");
						msg.arg1 = 1;
						h.sendMessage(msg);
						return;
					} else {
						Util.dismisDialog();
						msg.arg1 = 10;
						h.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Util.dismisDialog();
					msg.arg1 = 4;
					h.sendMessage(msg);
				}
			}

			@Override
			public synchronized void start() {
				super.start();
			}
		};
		t.start();
		return false;
	}

	/**
	 * Confirm popup that shows shopname1 and m.getAddr(). Confirm dismisses it and runs
	 * ordercontrol with the current dotype and mapname; cancel only dismisses it. The window alpha
	 * drops to 0.7 while it is open and is set back to 1 by either button.
	 */
	private void getPopwindow(String title, String name) {

		if (isFinishing()) {
			return;
		}
		// Dismissing the older popup first keeps only one on screen before popWin is reassigned.
		if (popWin != null) {
			popWin.dismiss();
		}

		// 设置背景颜色变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		popView = LayoutInflater.from(this).inflate(R.layout.ali_orderitem1,
				null);
		popView.setBackgroundColor(Color.WHITE);
		popWin = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popWin.setFocusable(true);
		Util.lightenOnDismiss(popWin, getWindow());
		final TextView title1 = (TextView) popView.findViewById(R.id.title);
		final TextView shopname = (TextView) popView.findViewById(R.id.name);
		final TextView no = (TextView) popView.findViewById(R.id.no);
		final TextView sure = (TextView) popView.findViewById(R.id.sure);
		final TextView orderaddres = (TextView) popView
				.findViewById(R.id.content);
		title1.setText(title);
		shopname.setText(shopname1);
		orderaddres.setText(m.getAddr());
		sure.setText(name);
		popWin.showAtLocation(llpop, Gravity.CENTER, 0, 0);

		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				popWin.dismiss();
				ordercontrol();
				// 关闭button
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popWin.dismiss();
				// 还原背景的颜色值
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Same flow as getPopwindow, but the body text comes from type: "1" grab, "2" accept, "3"
	 * bought, "4" picked up, "5" arrived at the shop, "6" delivered. Any other type leaves the
	 * layout's own text.
	 */
	private void getPopwindow2(String title, String name, String type) {

		if (isFinishing()) {
			return;
		}
		if (popWin != null) {
			popWin.dismiss();
		}

		// 设置背景颜色变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		popView = LayoutInflater.from(mcontext).inflate(R.layout.ali_orderitem1,
				null);
		popWin = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popWin.setFocusable(true);
		Util.lightenOnDismiss(popWin, getWindow());
		final TextView title1 = (TextView) popView.findViewById(R.id.title);
		final TextView no = (TextView) popView.findViewById(R.id.no);
		final TextView sure = (TextView) popView.findViewById(R.id.sure);
		final TextView orderaddres = (TextView) popView
				.findViewById(R.id.content);
		title1.setText(title);
		if (type.equals("1")) {
			orderaddres.setText("抢单后请按照平台规定完成配送");
		} else if (type.equals("2")) {
			orderaddres.setText("接单后请按照平台规定完成配送");
		} else if (type.equals("3")) {
			orderaddres.setText("请在购买订单商品后点击确认");
		} else if (type.equals("4")) {
			orderaddres.setText("请在取到订单商品后点击确认");
		} else if (type.equals("5")) {
			orderaddres.setText("请在到达取货商家后点击确认");
		} else if (type.equals("6")) {
			orderaddres.setText("请在成功送达商品后点击确认");
		}
		sure.setText(name);
		popWin.showAtLocation(llpop, Gravity.CENTER, 0, 0);

		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				popWin.dismiss();
				// ordercontrol returns at once, since its request runs on its own thread, so the
				// alpha is restored right after the tap.
				ordercontrol();
				// 关闭button
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;/* 取消背景颜色变暗 */
				getWindow().setAttributes(lp);
			}
		});
		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popWin.dismiss();
				// 还原背景的颜色值
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Starts an asynchronous driving search from mStartPoint to mEndPoint, or returns without
	 * searching when the start is null. The result arrives later in onDriveRouteSearched.
	 */
	public void searchRouteResult(int routeType, int mode) {
		if (mStartPoint == null) {
			return;
		}
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				mStartPoint, mEndPoint);
		if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, mode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		} 
	}
	/**
	 * Same as searchRouteResult, but it also returns when mEndPoint is null.
	 */
	public void searchRouteResult2(int routeType, int mode) {
		if (mStartPoint == null) {
			return;
		}
		if (mEndPoint == null) {
			return;
		}
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				mStartPoint, mEndPoint);
		if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, mode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		}
	}

	/**
	 * 驾车算路回调函数
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// 1000 is the route service's success code. Only then, and with at least one path, is the
		// first path drawn, the camera moved and the markers added; any other code goes to
		// ToastUtil.showerror.
		if (errorCode == 1000) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					mDriveRouteResult = result;
					final DrivePath drivePath = mDriveRouteResult.getPaths()
							.get(0);
					DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
							mcontext, aMap, drivePath,
							mDriveRouteResult.getStartPos(),
							mDriveRouteResult.getTargetPos(), null);
					// Hides the turn-node icons so that only the route line is drawn.
					drivingRouteOverlay.setNodeIconVisibility(false);//隐藏转弯的节点
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
				
					LatLng latOrLngTwo=null;
					// The camera centers on the shop, or on the customer when lat is "0", so both
					// results of a two-route order settle on the same point.
					if (!lat.equals("0")) { 
						latOrLngTwo=new LatLng(Double.valueOf(lat),Double.valueOf(this.lng));
					}else {
						latOrLngTwo=new LatLng(Double.valueOf(clat),Double.valueOf(clng));
					}
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(latOrLngTwo));
					// Applied after zoomToSpan, these fixed moves replace its framing with zoom
					// level 13.
					aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
					setfromandtoMarker();
				} else if (result != null) {
					result.getPaths();
				}
			}

		} else {
			ToastUtil.showerror(this.getApplicationContext(), errorCode);
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {

	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public void onMapClick(LatLng latLng) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * Shows a dialog with a single 确定 button that just closes it; case 4 uses it.
	 */
	public static void alertdialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}


	/**
	 * phonenumber is the number CallPhone dials; bizphone and receiver_phone are filled in by case
	 * 3.
	 */
	private String phonenumber, title, orderstatus, content,
			receiver_phone, BuyerPhone = "", SellerPhone = "", flag = "0", compy = "",
			bizphone, dno,bt,is_make,is_ping,psstatus;
	private ScrollView scrollview;
	/**
	 * Request code that onRequestPermissionsResult matches to tell the CALL_PHONE prompt apart.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE=1;
	@Override
	protected void onRestart() {
		// Reloads the order each time the activity comes back from being stopped, for example
		// after the dialer or RouteActivity2.
		getorder();
		super.onRestart();
	}
	/**
	 * Set once a login screen has been launched, and not reset anywhere in this class.
	 */
	private boolean dologin =false;
	/****
	 * 手机拨打电话功能的实现 ...
	 */
	private void CallPhone() {

		// An empty or null phonenumber shows a toast instead of calling. Otherwise ACTION_CALL
		// dials directly, which needs CALL_PHONE to be granted.
		if (TextUtils.isEmpty(phonenumber)) {
			Toast.makeText(OrderShowActivity.this, "号码为空！", Toast.LENGTH_SHORT)
					.show();

		} else {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.CALL");
			intent.setData(Uri.parse("tel:" + phonenumber));
			startActivity(intent);
		}

	}


	// 申请权限返回方法
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the CALL_PHONE request is handled. An empty grantResults, as when the prompt is
		// interrupted, counts as denied and shows the failure toast.
		if(requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE){
			if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
				CallPhone();
			}else{
				Toast.makeText(this,"授权失败！",Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Divides v1 by v2 as BigDecimal values built from their toString forms, so 0.1 stays exactly
	 * 0.1, and rounds half up to scale places: div(10.0, 3.0, 2) is 3.33 and div(2.0, 3.0, 2) is
	 * 0.67. A negative scale throws IllegalArgumentException, and a zero divisor makes divide
	 * throw ArithmeticException.
	 */
	@SuppressWarnings("deprecation")
	public static Double div(Double v1,Double v2,int scale){
		 if(scale<0){
		    throw new IllegalArgumentException("The scale must be a positive integer or zero");
		 }
		 BigDecimal b1 = new BigDecimal(v1.toString());
		 BigDecimal b2 = new BigDecimal(v2.toString());
		 return new Double(b1.divide(b2,scale,BigDecimal.ROUND_HALF_UP).doubleValue());
	}
	
	 @Override 
	 protected void onNewIntent(Intent intent) { 
	 	// Only replaces what getIntent returns; orderid and the coordinates read in onCreate keep
	 	// their values.
	 	Log.e("orderShowActiviity()", "onNewIntent");
		super.onNewIntent(intent); 
		setIntent(intent);  
	 }
	 @Override
		protected void onResume() {
			super.onResume();
			mapView.onResume();
		}

	 @Override
		protected void onPause() {
			super.onPause();
			mapView.onPause();
		}

	 @Override
		protected void onDestroy() {
			super.onDestroy();
			mapView.onDestroy();
			if(h!=null) {
				h.removeCallbacksAndMessages(null);//防止其它消息
			}
			
		}
	
}
