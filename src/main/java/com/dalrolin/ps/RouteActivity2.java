/*
 * Shows a courier's route for one order on an AMap map and lets the courier move that order to its
 * next status. onCreate reads the shop coordinates, the customer coordinates and the order status
 * from the Intent. It then asks RouteSearch for a driving route: two legs (courier to shop, then
 * shop to customer) when the shop latitude is not "0", otherwise one leg straight to the customer.
 * Results arrive asynchronously in onDriveRouteSearched or onWalkRouteSearched, which draw the
 * path and the markers. The bottom button's label follows orderstatus; tapping it sets dotype and
 * mapname and opens a confirmation popup, and confirming calls ordercontrol on a worker thread.
 * Worker threads report back through Handler h using msg.arg1 codes, and code 10 triggers
 * getorder, which reloads orderstatus and relabels the button.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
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
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.map3d.demo.util.AMapUtil;
import com.amap.map3d.demo.util.ToastUtil;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DrivingRouteOverlay;
import utils.HttpUtils;
import utils.Util;
import utils.WalkRouteOverlay;

/**
 * 显示公交、驾车、步行三种路径规划的结果
 * 
 */
public class RouteActivity2 extends Activity implements AMap.OnMapClickListener,
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter, RouteSearch.OnRouteSearchListener {
	/**
	 * Order kind label from the Intent; the value "帮我买" switches the button texts, the popup hint
	 * and the shop marker icon.
	 */
	String shopname1;
	private AMap aMap;
	private MapView mapView;
	private Context mContext;
	private RouteSearch mRouteSearch;
	private DriveRouteResult mDriveRouteResult;
	private BusRouteResult mBusRouteResult;
	private WalkRouteResult mWalkRouteResult;
	private Button sure;
	/**
	 * Customer coordinates as strings from the Intent; they are parsed with Double.valueOf each
	 * time a route point or camera target is built.
	 */
	String clat ;
	String clng ;
	/**
	 * Set by the button click just before the popup opens, and read by ordercontrol as the action
	 * segment of the request path.
	 */
	String dotype;//the operation to perform
	/**
	 * Form key under which ordercontrol sends the courier's current position; for example map_get
	 * is used for status 4 or 5.
	 */
	String mapname;//the key for the current location
	private RelativeLayout mBottomLayout;
	private LinearLayout mBusResultLayout;
	private ListView mBusResultList;
	private TextView mRotueTimeDes, mRouteDetailDes;
	private ImageView mDrive, mBus, mWalk;
	private LatLonPoint mStartPoint;
	private LatLonPoint mEndPoint;
	/**
	 * Fixed endpoints read only by the crosstown bus query, which ignores mStartPoint and
	 * mEndPoint.
	 */
	private LatLonPoint mStartPoint_bus = new LatLonPoint(40.818311, 111.670801);
	private LatLonPoint mEndPoint_bus = new LatLonPoint(44.433942, 125.184449);
	/**
	 * Shop position for the middle marker; it is assigned only when lat is not "0", which is also
	 * the only case in which setfromandtoMarker reads it.
	 */
	private LatLonPoint pPoint;
	/**
	 * Courier position captured once in onCreate from MyApp and not refreshed afterwards;
	 * setfromandtoMarker draws it as the start marker.
	 */
	private LatLonPoint pPointqi;// 起点经纬度
	private LatLonPoint pPointzhong;// 终点经纬度
	private String mCurrentCityName = "北京";// 默认服务城市名称
	/**
	 * Route type codes passed to searchRouteResult and searchRouteResult2 to choose the query
	 * kind; they belong to this class and are not AMap constants.
	 */
	private final int ROUTE_TYPE_BUS = 1;// 绘制路径类型——公交
	private final int ROUTE_TYPE_DRIVE = 2;// 绘制路径类型——驾车
	private final int ROUTE_TYPE_WALK = 3;// 绘制路径类型——步行
	private final int ROUTE_TYPE_CROSSTOWN = 4;// 绘制路径类型——跨城公交

	private ProgressDialog progDialog = null;// 搜索时进度条
	/**
	 * Application object that supplies the courier's current lat/lng, the server base URL, the
	 * version code and URL encoding. Inside the worker threads a local Message also named m hides
	 * it after that local's declaration.
	 */
	MyApp m = null;
	/**
	 * Built in onCreate on the UI thread, so messages sent from the threads in ordercontrol and
	 * getorder are handled on that thread; msg.arg1 selects the action.
	 */
	public Handler h = null;
	private View popView;
	private PopupWindow popWin;
	/**
	 * Dims the activity window to 70% opacity and shows a focusable popup centred over
	 * mBottomLayout, with title as the heading and stitle on the confirm button. The type code
	 * picks the hint text: 1 grab, 2 accept, 3 bought, 4 picked up, 5 arrived at the shop, 6
	 * delivered. The button handler here passes 1, 2, 3, 4 or 6, and any other code leaves the
	 * layout's own content text.
	 */
	private void getPopwindow2(String title, String stitle, String type) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.7f;
		this.getWindow().setAttributes(params);
		this.popView = LayoutInflater.from(this.mContext).inflate(
				R.layout.ali_orderitem1, null);
		this.popWin = new PopupWindow(this.popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		this.popWin.setFocusable(true);
		Util.lightenOnDismiss(this.popWin, getWindow());

		TextView item1 = (TextView) this.popView.findViewById(R.id.title);
		TextView item2 = (TextView) this.popView.findViewById(R.id.no);
		TextView item3 = (TextView) this.popView.findViewById(R.id.sure);
		final TextView tvcontxt = (TextView) this.popView.findViewById(R.id.content);

		item1.setText(title);
		if (type.equals("1")) {
			tvcontxt.setText("抢单后请按照平台规定完成配送");
		} else if (type.equals("2")) {
			tvcontxt.setText("接单后请按照平台规定完成配送");
		} else if (type.equals("3")) {
			tvcontxt.setText("请在购买订单商品后点击确认");
		} else if (type.equals("4")) {
			tvcontxt.setText("请在取到订单商品后点击确认");
		} else if (type.equals("5")) {
			tvcontxt.setText("请在到达取货商家后点击确认");
		} else if (type.equals("6")) {
			tvcontxt.setText("请在成功送达商品后点击确认");
		}
		item3.setText(stitle);
		this.popWin.showAtLocation(this.mBottomLayout, Gravity.CENTER, 0, 0);

		// Confirm closes the popup, starts the request using the dotype and mapname already set by
		// the button click, and then restores full window opacity.
		item3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWin.dismiss();
				ordercontrol();
				// 将灰暗效果移除掉！
				WindowManager.LayoutParams params = getWindow()
						.getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);

			}
		});
		// Cancel only closes the popup and restores opacity; no request is sent.
		item2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWin.dismiss();
				// 将灰暗效果移除掉！
				WindowManager.LayoutParams params = getWindow()
						.getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
	}
	/**
	 * Shop coordinates from the Intent. A lat of exactly "0" means there is no shop leg, and every
	 * route goes straight from the courier to the customer.
	 */
	String lat;
	String lng;
	String orderid;
	/**
	 * Status code as a string. The button label and the click action are both chosen from it, and
	 * getorder overwrites it with the server's value.
	 */
	String orderstatus="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_activity);
		m = (MyApp) getApplicationContext();
		mContext = this;
		((ImageView) this.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		mapView = (MapView) findViewById(R.id.route_map);
		
		// mapView.onCreate runs before init, so getMap is called on a view that has already been
		// created.
		mapView.onCreate(savedInstanceState);
		init();
		
		 Intent intent = getIntent();
		 lat = intent.getStringExtra("shoplat");
		 lng = intent.getStringExtra("shoplng");
		 clat = intent.getStringExtra("cuslat");
		 clng = intent.getStringExtra("cuslng");
		 orderid=intent.getStringExtra("orderid");
		 orderstatus=intent.getStringExtra("orderstatus");
		 shopname1=intent.getStringExtra("shopname1");
		
		// Marker positions for the start and end points; they stay fixed for the life of the
		// activity.
		pPointqi = new LatLonPoint(m.getLat(), m.getLng());
		pPointzhong=new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));
		// Two-leg case. Each searchRouteResult call builds its FromAndTo from the current
		// mStartPoint and mEndPoint before it returns. Reassigning the points between calls
		// therefore sends two separate queries: courier to shop, then shop to customer. Both
		// results arrive later in onDriveRouteSearched.
		if (!lat.equals("0")) {
			mStartPoint = new LatLonPoint(m.getLat(), m.getLng());
			mEndPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
			searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);
			mStartPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
			mEndPoint = new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));
			pPoint=new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
			searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);
		}else {
			mStartPoint = new LatLonPoint(m.getLat(), m.getLng());
			mEndPoint = new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));
			searchRouteResult2(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);
		} 
		
		sure=(Button) this.findViewById(R.id.btsure);
		LinearLayout ll=(LinearLayout) this.findViewById(R.id.ll);
		// Button mapping: 1 is grab (orange); 2 and 3 are accept dispatch (orange); 4 and 5 are
		// bought or picked up depending on shopname1 (green); 6 is delivered; 7 and 8 are
		// completed; anything above 9 is cancelled. Status 9 matches no branch. The last test
		// parses the string, so it runs only after every literal comparison has failed.
		if (orderstatus.equals("1")) {
			sure.setVisibility(View.VISIBLE);
			sure.setText("立即抢单");
			sure.setBackgroundColor(getResources().getColor(R.color.btnora));
		}
		else if (orderstatus.equals("2")||orderstatus.equals("3")) {
			sure.setVisibility(View.VISIBLE);
			sure.setText("接受派单");
			sure.setBackgroundColor(getResources().getColor(R.color.btnora));
		}
		else if (orderstatus.equals("4")||orderstatus.equals("5")) {
			sure.setVisibility(View.VISIBLE);
			Log.e("sourcename111", shopname1);
			if (shopname1.equals("帮我买")) {
				sure.setText("我已购买");
			}else {
				sure.setText("我已取货");
			}
			sure.setBackgroundColor(getResources().getColor(R.color.green2));
		}
		else if (orderstatus.equals("6")) {
			sure.setVisibility(View.VISIBLE);
			sure.setText("我已送达");
			sure.setBackgroundColor(getResources().getColor(R.color.green2));
		}
		else if (orderstatus.equals("7")||orderstatus.equals("8")) {
			sure.setVisibility(View.VISIBLE);
			sure.setText("订单已完成");
			sure.setBackgroundColor(getResources().getColor(R.color.green2));
		}else if (Integer.parseInt(orderstatus)>9)
		{
			sure.setVisibility(View.VISIBLE);
			sure.setText("订单已取消");
			sure.setBackgroundColor(getResources().getColor(R.color.green2));
		}
		// Only statuses 1 to 6 lead to an action, so a tap on a completed or cancelled order does
		// nothing. Each branch stores dotype and mapname before opening the popup, so both are set
		// before the confirm handler reads them.
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//判断是否重复点击
				if (Util.isFastDoubleClick()) {
					return;
				}
				if (orderstatus.equals("1")) {
					dotype="orderqiang";
					mapname="map_accept";
					getPopwindow2("确认抢单？", "确认", "1");
				}
				else if (orderstatus.equals("2")||orderstatus.equals("3")) {
					dotype="orderaccept";
					mapname="map_accept";
					getPopwindow2("确认接单？", "确认", "2");
				}else if (orderstatus.equals("4")||orderstatus.equals("5")) {
					dotype="getgoods";
					mapname="map_get";
					if (shopname1.equals("帮我买")) {
						getPopwindow2("确认已购买？", "确认", "3");
					}else {
						getPopwindow2("确认已取货？", "确认", "4");
					}
				}else if (orderstatus.equals("6")) {
					dotype="receive";
					mapname="map_receive";
					getPopwindow2("确认已送达？", "确认", "6");
				}
			}
		});
		h = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes: 1 shows msg.obj (server error text) as a toast; 3 relabels the button
				// from a freshly loaded orderstatus; 4 shows a toast for a network or parse
				// failure; 5 does nothing; 10 means the action succeeded, so the order is
				// reloaded.
				switch (msg.arg1) {

				case 1:
					Toast.makeText(RouteActivity2.this.mContext, msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
					break;

				// Same mapping as in onCreate, except that the completed and cancelled branches do
				// not change visibility.
				case 3:
					if (orderstatus.equals("1")) {
						sure.setVisibility(View.VISIBLE);
						sure.setText("立即抢单");
						sure.setBackgroundColor(getResources().getColor(R.color.btnora));
					}
					else if (orderstatus.equals("2")||orderstatus.equals("3")) {
						sure.setVisibility(View.VISIBLE);
						sure.setText("接受派单");
						sure.setBackgroundColor(getResources().getColor(R.color.btnora));
					}
					else if (orderstatus.equals("4")||orderstatus.equals("5")) {
						sure.setVisibility(View.VISIBLE);
						if (shopname1.equals("帮我买")) {
							sure.setText("我已购买");
						}else {
							sure.setText("我已取货");
						}
						sure.setBackgroundColor(getResources().getColor(R.color.green2));
					}
					else if (orderstatus.equals("6")) {
						sure.setVisibility(View.VISIBLE);
						sure.setText("我已送达");
						sure.setBackgroundColor(getResources().getColor(R.color.green2));
					}
					else if (orderstatus.equals("7")||orderstatus.equals("8")) {
						sure.setText("订单已完成");
						sure.setBackgroundColor(getResources().getColor(R.color.green2));
					}else if (Integer.parseInt(orderstatus)>9)
					{
						sure.setText("订单已取消");
						sure.setBackgroundColor(getResources().getColor(R.color.green2));
					}
					break;
				case 4:
					Toast.makeText(mContext, "数据获取失败,将检查网络连接或者联系客服", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					break;
				// ordercontrol sends code 10 on success; getorder then fetches the new status,
				// which comes back here as code 3.
				case 10:
					getorder();
					break;
					
				}
			}
		};
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// aMap is fetched only on the first call and reused after that; registerListener needs it
		// to be set already.
		if (aMap == null) {
			aMap = mapView.getMap();
			
		}
		registerListener();
		// Search results come back through this activity's on…RouteSearched methods.
		mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);

		mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		mBusResultLayout = (LinearLayout) findViewById(R.id.bus_result);
		mRotueTimeDes = (TextView) findViewById(R.id.firstline);
		mRouteDetailDes = (TextView) findViewById(R.id.secondline);
		mDrive = (ImageView) findViewById(R.id.route_drive);
		mBus = (ImageView) findViewById(R.id.route_bus);
		mWalk = (ImageView) findViewById(R.id.route_walk);
		mBusResultList = (ListView) findViewById(R.id.bus_result_list);
	}

	/**
	 * 注册监听
	 */
	private void registerListener() {
		aMap.setOnMapClickListener(RouteActivity2.this);
		aMap.setOnMarkerClickListener(RouteActivity2.this);
		aMap.setOnInfoWindowClickListener(RouteActivity2.this);
		aMap.setInfoWindowAdapter(RouteActivity2.this);

	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void onBusClick(View view) {
		// The bus query uses mStartPoint and mEndPoint as the last drive or walk setup left them,
		// together with mCurrentCityName. Its callback draws nothing, so this only hides the map
		// and shows the bus list area.
		searchRouteResult(ROUTE_TYPE_BUS, 0);
		mDrive.setImageResource(R.drawable.route_drive_normal);
		mBus.setImageResource(R.drawable.route_bus_select);
		mWalk.setImageResource(R.drawable.route_walk_normal);
		mapView.setVisibility(View.GONE);
		mBusResultLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void onDriveClick(View view) {
		// Removes earlier overlays and markers, then repeats the same one-leg or two-leg drive
		// setup as onCreate.
		aMap.clear();
		if (!lat.equals("0")) {
			mStartPoint = new LatLonPoint(m.getLat(), m.getLng());
			mEndPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
			searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);
			mStartPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
			mEndPoint = new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));
			pPoint=new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
			searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);
		}else {
			mStartPoint = new LatLonPoint(m.getLat(), m.getLng());
			mEndPoint = new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));
			searchRouteResult2(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);
		}

		mDrive.setImageResource(R.drawable.route_drive_select);
		mBus.setImageResource(R.drawable.route_bus_normal);
		mWalk.setImageResource(R.drawable.route_walk_normal);
		mapView.setVisibility(View.VISIBLE);
        mBusResultLayout.setVisibility(View.GONE);

	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void onWalkClick(View view) {
		aMap.clear();
		if (!lat.equals("0")) {
			Log.e("步行1", "1111111111");
			mStartPoint = new LatLonPoint(m.getLat(), m.getLng());
			mEndPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
			
			// walkflag is read in onWalkRouteSearched when each result arrives, not at the moment
			// the query is sent; markers are drawn there only if it is 1 at that time.
			walkflag=0;
			searchRouteResult(ROUTE_TYPE_WALK, 0);
			mStartPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
			mEndPoint = new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));
			walkflag=1;
			searchRouteResult(ROUTE_TYPE_WALK, 0);
			pPoint=new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
		}
		else {
			Log.e("步行2", "22222222222");
			mStartPoint = new LatLonPoint(m.getLat(), m.getLng());
			mEndPoint = new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));
			walkflag=1;
			searchRouteResult2(ROUTE_TYPE_WALK, 0);
		}
		
		mDrive.setImageResource(R.drawable.route_drive_normal);
		mBus.setImageResource(R.drawable.route_bus_normal);
		mWalk.setImageResource(R.drawable.route_walk_select);
		mapView.setVisibility(View.VISIBLE);
        mBusResultLayout.setVisibility(View.GONE);
	}

	/**
	 * 开始搜索跨城公交路径规划方案
	 */
	public void onCrosstownBusClick(View view) {

		// Ignores the order points and searches between the fixed mStartPoint_bus and
		// mEndPoint_bus.
		searchRouteResult(ROUTE_TYPE_CROSSTOWN, 0);

		mDrive.setImageResource(R.drawable.route_drive_normal);
		mBus.setImageResource(R.drawable.route_bus_normal);
		mWalk.setImageResource(R.drawable.route_walk_normal);
		mapView.setVisibility(View.GONE);
        mBusResultLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(int routeType, int mode) {
		// A missing start point stops the search with a toast. A missing end point only shows a
		// toast, and the method continues.
		if (mStartPoint == null) {
			ToastUtil.show(mContext, "起点未设置");
			return;
		}
		if (mEndPoint == null) {
			ToastUtil.show(mContext, "终点未设置");
		}
		// Shows the shared progress dialog; the matching result callback dismisses it.
		showProgressDialog();
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				mStartPoint, mEndPoint);
		if (routeType == ROUTE_TYPE_BUS) {// 公交路径规划
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
					fromAndTo, mode, mCurrentCityName, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
			mRouteSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		} else if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, mode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		} else if (routeType == ROUTE_TYPE_WALK) {// 步行路径规划
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
					fromAndTo, mode);
			mRouteSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
		} else if (routeType == ROUTE_TYPE_CROSSTOWN) {// 跨城公交路径规划
			RouteSearch.FromAndTo fromAndTo_bus = new RouteSearch.FromAndTo(
					mStartPoint_bus, mEndPoint_bus);
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
					fromAndTo_bus, mode, "呼和浩特市", 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
			query.setCityd("农安县");
			mRouteSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		}
	}
	/**
	 * Same checks and branches as searchRouteResult; the callers shown use it for the single-leg
	 * case.
	 */
	public void searchRouteResult2(int routeType, int mode) {
		if (mStartPoint == null) {
			ToastUtil.show(mContext, "起点未设置");
			return;
		}
		if (mEndPoint == null) {
			ToastUtil.show(mContext, "终点未设置");
		}
		showProgressDialog();
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				mStartPoint, mEndPoint);
		if (routeType == ROUTE_TYPE_BUS) {// 公交路径规划
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
					fromAndTo, mode, mCurrentCityName, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
			mRouteSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		} else if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, mode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		} else if (routeType == ROUTE_TYPE_WALK) {// 步行路径规划
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
					fromAndTo, mode);
			mRouteSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
		} else if (routeType == ROUTE_TYPE_CROSSTOWN) {// 跨城公交路径规划
			RouteSearch.FromAndTo fromAndTo_bus = new RouteSearch.FromAndTo(
					mStartPoint_bus, mEndPoint_bus);
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
					fromAndTo_bus, mode, "呼和浩特市", 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
			query.setCityd("农安县");
			mRouteSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		}
	}

	int walkflag=0;//1 when the walk result should also draw the markers
	/**
	 * Adds markers without removing any first. Each call stacks a start marker at pPointqi, an end
	 * marker at pPointzhong and, when there is a shop, a shop marker at pPoint. The shop icon is
	 * the buy icon for "帮我买" and the pick-up icon otherwise. aMap.clear in onDriveClick and
	 * onWalkClick removes them.
	 */
	private void setfromandtoMarker() {
		 aMap.addMarker(new MarkerOptions()
				.position(AMapUtil.convertToLatLng(pPointqi))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.qidian)));
		 aMap.addMarker(new MarkerOptions()
					.position(AMapUtil.convertToLatLng(pPointzhong))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.zhongdian)));
		 if (!lat.equals("0")) {
			 Log.e("测试logo", "00000030000000");
			 if (shopname1.equals("帮我买")) {
					 aMap.addMarker(new MarkerOptions()
							.position(AMapUtil.convertToLatLng(pPoint))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.lorder_icon_song)));
				}else {
					aMap.addMarker(new MarkerOptions()
					.position(AMapUtil.convertToLatLng(pPoint))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.lorder_icon_qu)));
				}
		}
		
	  
	}

	/**
	 * 驾车结果回调
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// The dialog is dismissed first, whatever the outcome. errorCode 1000 is AMap's success
		// code, and any other code goes to ToastUtil.showerror. A null or empty path list draws
		// nothing and shows no message.
		dissmissProgressDialog();
		if (errorCode == 1000) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					mDriveRouteResult = result;
					// Only the first suggested path is drawn, and its node icons are turned off.
					final DrivePath drivePath = mDriveRouteResult.getPaths()
							.get(0);
					DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
							this, aMap, drivePath,
							mDriveRouteResult.getStartPos(),
							mDriveRouteResult.getTargetPos(), null);
					drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
					drivingRouteOverlay.removeFromMap();// 清除其他路径规划
					drivingRouteOverlay.addToMap();// 添加用户指定的路径
					drivingRouteOverlay.zoomToSpan();// 将路径自动缩放适应屏幕
               
	
					// Centres the map on the shop when there is one, otherwise on the customer, at
					// zoom 14. These camera moves come after zoomToSpan, so they replace its
					// framing.
					LatLng l = null;
					if (!lat.equals("0")) {
						l = new LatLng(Double.valueOf(lat),Double.valueOf(lng));
					} else {
						l= new LatLng(Double.valueOf(clat),Double.valueOf(clng));
					}
					Log.e("测试帮我买路径规划", "1111111111");
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(l));//改变地图中心点
					aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
					// Runs for every drive result, so in the two-leg case the markers are added
					// once per leg.
					setfromandtoMarker();
					
				}

			}
		} else {
			ToastUtil.showerror(this.getApplicationContext(), errorCode);
		}
	}

	/**
	 * 公交结果回调
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		// Bus results are not drawn; only the dialog and the bottom layout are hidden.
		dissmissProgressDialog();
		mBottomLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 步行结果回调
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		dissmissProgressDialog();
		if (errorCode == 1000) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					mWalkRouteResult = result;
					final WalkPath walkPath = mWalkRouteResult.getPaths()
							.get(0);
					WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
							this, aMap, walkPath,
							mWalkRouteResult.getStartPos(),
							mWalkRouteResult.getTargetPos());
					walkRouteOverlay.removeFromMap();
					walkRouteOverlay.addToMap();
					walkRouteOverlay.zoomToSpan();
					// Distance and duration are cut to int before formatting. The text goes on the
					// first line, and the second line is hidden.
					int distance = (int) walkPath.getDistance();
					int duration = (int) walkPath.getDuration();
					String des = AMapUtil.getFriendlyTime(duration) + "("
							+ AMapUtil.getFriendlyLength(distance) + ")";
					mRotueTimeDes.setText(des);
					
					mRouteDetailDes.setVisibility(View.GONE);
	
					LatLng l = null;
					if (!lat.equals("0")) {
						l = new LatLng(Double.valueOf(lat),Double.valueOf(lng));
					} else {
						l= new LatLng(Double.valueOf(clat),Double.valueOf(clng));
					}
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(l));//改变地图中心点
					aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
					// Markers are added only when walkflag is 1 at the moment this result arrives.
					if (walkflag==1) {
						setfromandtoMarker();
					}
					
				}

			}
		} else {
			ToastUtil.showerror(this.getApplicationContext(), errorCode);
		}
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// One dialog is created and then reused; each search shows it again with the same
		// settings. It is cancelable, so the user can close it while a query is running.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	private void dissmissProgressDialog() {
		// Does nothing if no search has created the dialog yet.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onRideRouteSearched(RideRouteResult arg0, int arg1) {

	}

	/**
	 * Each lifecycle callback is passed on to mapView, because the AMap MapView relies on these
	 * calls to manage its map rendering.
	 */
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

	}

	/**
	 * Returning false leaves the map's default marker-click handling in place.
	 */
	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {

	}

	/**
	 * With both InfoWindowAdapter methods returning null, the map falls back to its default info
	 * window.
	 */
	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public void onMapClick(LatLng arg0) {

	}
	/**
	 * Runs the status change on a new thread and returns false at once; the result arrives later
	 * through h. Credentials come from the userInfo preferences, with the password URL-encoded by
	 * MyApp.
	 */
	public  boolean ordercontrol() {
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				SharedPreferences udata = mContext.getSharedPreferences("userInfo",
						MODE_PRIVATE);
				String uid = udata.getString("uid", "");
				String pass = m.UrlEncode(udata.getString("pass", ""));
				// The path is the dotype action followed directly by versioncode and uid. The form
				// sends the courier's position as longitude then latitude under mapname; for
				// example, dotype receive sends map_receive=lng,lat.
				String url = m.getWebConfig()+"/appuser/json/"+dotype+m.versioncode+uid;
				
				String test = "&pwd="+pass+"&orderid="+orderid+"&"+mapname+"="+m.getLng()+","+m.getLat();

				String result = HttpUtils.doPost(url, test);
				// 日志中不输出密码
				 Util.isOutLog("地图详情页操作按钮", url+test.replace("&pwd="+pass, "&pwd=***"), m.isLogOut);
				
				// From this point on, m refers to this Message, not the MyApp field.
				Message m = new Message();
				try {
					JSONObject json = new JSONObject(result);

					// Any success value other than "101" counts as done. data.success is read into
					// phone and attached to the message, but code 10 ignores it and reloads the
					// order. A "101" reply shows errormsg as a toast.
					if (!json.getString("success").equals("101")) {
						JSONObject json1 = json.getJSONObject("data");
						String phone = "";
						if (!json1.isNull("success"))
							phone = json1.getString("success");
						Util.dismisDialog();
						m.obj = phone;
						m.arg1 = 10;
						h.sendMessage(m);
					}else {
						 Util.dismisDialog();
						 m.obj = json.getString("errormsg");
						 m.arg1 = 1;
						 h.sendMessage(m);
						
					}
				} catch (JSONException e) {
					// Missing keys also throw JSONException and end up here, showing the failure
					// toast.
					e.printStackTrace();
					Util.dismisDialog();
					m.arg1 = 4;
					h.sendMessage(m);
					// 回复看不懂，操作可能已生效：重新取订单状态
					getorder();
				}

			}

			synchronized public void start() {
				super.start();
			}

		};
		t.start();
		return false;
	}
	/**
	 * Fetches the single order from oneorder with the same credentials and stores
	 * data.orderinfo.status into orderstatus on this worker thread. It then sends code 3 so the UI
	 * thread relabels the button. A "101" reply shows the msg field as a toast, and a parse
	 * failure sends code 4.
	 */
	private void getorder() {
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				SharedPreferences udata = mContext.getSharedPreferences("userInfo",
						MODE_PRIVATE);
				String uid = udata.getString("uid", "");
				String pass = m.UrlEncode(udata.getString("pass", ""));
				
				String url = m.getWebConfig() + "/appuser/json/oneorder"+m.versioncode+uid;
				String test = "&pwd="+pass+"&orderid="+orderid;

				String result = HttpUtils.doPost(url, test);
				
				// 日志中不输出密码
				Log.e("地图详情页结果", url+"&orderid="+orderid);
				Message m = new Message();
				try {
					System.out.println(result);
					JSONObject json = new JSONObject(result);

					if (!json.getString("success").equals("101")) {
						JSONObject json1 = json.getJSONObject("data");
						JSONObject json2 = json1.getJSONObject("orderinfo");
						orderstatus=json2.getString("status");
						m.arg1 = 3;
						h.sendMessage(m);
					}else {
						 Util.dismisDialog();
						 m.obj = json.getString("msg");
						 m.arg1 = 1;
						 h.sendMessage(m);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					m.arg1 = 4;
					h.sendMessage(m);
				}

			}

			synchronized public void start() {
				super.start();
			}

		};
		t.start();
	}
}
