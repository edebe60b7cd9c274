/*
 * Shows one delivery order to a courier and lets the courier move it to its next step. onCreate
 * reads the order id from the intent, and getorder fetches the order on a worker thread. The
 * worker stores the JSON in dataarray and posts an arg1 code to handler. Case 3 of handler fills
 * the views, places the shop marker and starts a driving route search from the courier's position
 * through the shop to the receiver. The order's status decides which buttons show: an action
 * button sets dotype and mapname and opens a confirm popup, and the confirm runs ordercontrol,
 * whose success reloads the order and messages Foot4.h and Fg2.h.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.amap.api.services.route.WalkRouteResult;
import com.amap.map3d.demo.util.AMapUtil;
import com.amap.map3d.demo.util.ToastUtil;

import fragment.Fg2;
import fragment.Foot4;

import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DrivingRouteOverlay;
import utils.HttpUtils;
import utils.Util;

/**
 * Besides the activity, this class is the AMap listener set and the route search listener;
 * mRouteSearch calls back into onDriveRouteSearched here.
 */
public class OrderShowActivity2 extends Activity implements   AMap.OnMapClickListener,
        AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,
        AMap.InfoWindowAdapter,RouteSearch.OnRouteSearchListener {

    /**
     * Application object; supplies the activity list, server base URL, version code, URL encoding
     * and the courier's current lat, lng and address.
     */
    MyApp m = null;
	private  AMap aMap;
    private PopupWindow popWin;
    private View popView;
    /**
     * Holds the last successful driving result so its first path and end points can be read when
     * building the overlay.
     */
    private DriveRouteResult mDriveRouteResult;
    private MapView mapView;
	/**
	 * ***************************** 网络部分
	 * **************************************
	 */
	public Context mcontext;
	/**
	 * Set in the instance initializer further down, which runs before onCreate, so worker threads
	 * started from onCreate always find it non-null.
	 */
	private Handler handler;
	/**
	 * *************************** 控件部分
	 * ************************************
	 */
    ImageView btn_login,btnreg,back_btn;
    LinearLayout ll,llpop;

	/**
	 * ********************************** 数据部分
	 * ***********************************
	 */
	JSONObject dataarray = null;
	/**
	 * lat/lng hold the shop coordinates and clat/clng the receiver's, all kept as the server's
	 * strings; dis1/dis2 are the rounded distances shown in km. mapname is the POST key for the
	 * reported position, chosen by the button that opened the popup.
	 */
	String lat,lng,clat,clng,dis1,dis2,mapname,shopname1;
	private String orderid,BuyerPhone = "",SellerPhone = "",flag = "0",compy = "";
    private String psstatus,orderstatus,title,content,dno,bt;
    private String is_ping,is_make;
    private Button sure,sure1,sure2,sure3;

    private LatLng latlng;

    /**
     * Server action path segment (goshop, getgoods or receive), set by a button before the popup
     * and read by ordercontrol's thread when the request URL is built.
     */
    String dotype;

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, and mapView.onCreate must run
		// before init1 asks it for the map.
		setContentView(R.layout.orderdetail);
		mcontext = this;
        m =(MyApp)getApplicationContext();
        m.getActivity().add(this);
		orderid = getIntent().getStringExtra("orderid");
		// Starting the fetch before init1 and init is still fine: the worker's message is queued
		// on the main thread and is handled only after onCreate returns, so aMap, ll and the
		// buttons are set by then.
		getorder();// 获取订单信息
        mapView = (MapView) this.findViewById(R.id.route_map);
        mapView.onCreate(savedInstanceState);
        init1();
		init();
		Log.i("11111111111111111", orderid);

        back_btn = (ImageView) findViewById(R.id.title_bar_menu_btn);
        llpop = (LinearLayout) findViewById(R.id.llpop);

		// 返回
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                             // Util.isFastDoubleClick decides whether this tap follows another too
                             // closely; if it does, the tap is ignored and the activity stays
                             // open.
                             if (Util.isFastDoubleClick()) {
				            return;
			         	   }
			    finish();
			}
		});
	}
	/**
	 * Route start (courier position) and end (receiver), set in handler case 3; searchRouteResult
	 * does nothing while mStartPoint is still null.
	 */
	private LatLonPoint mStartPoint;
	private LatLonPoint mEndPoint;
    private RouteSearch mRouteSearch;
    /**
     * Shop position; it gets the pickup marker and is also the single waypoint in lp.
     */
    LatLonPoint pPoint;
    /**
     * Places the pickup icon at pPoint; pPoint must already be set, so this is only called from
     * handler case 3.
     */
    private void setfromandtoMarker() {
        aMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(pPoint))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.lorder_icon_qu)));
    }

    /**
	 * 初始化
	 */
    private void init1() {
        // Reuses an existing map object; the route search is created anew and reports to this
        // activity.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);

    }

    /**
     * Fetches the order on a new thread each call (onCreate, onRestart and after a successful
     * action). The POST carries the stored uid in the URL and the URL-encoded password and orderid
     * in the body. A success value of "101" sends the server's msg as code 1; anything else is
     * taken as data and sends code 3; a parse failure, including a missing success, data or
     * orderinfo key, sends code 4.
     */
    private void getorder() {
		new Thread() {

			@Override
			public synchronized void start() {
				super.start();
			}

			@Override
			public void run() {
				super.run();
				SharedPreferences share = mcontext.getSharedPreferences(
						"userInfo", Context.MODE_PRIVATE);
				String uid = share.getString("uid", "");
				String pass = m.UrlEncode(share.getString("pass", ""));

				String back = HttpUtils.doPost(
                        m.getWebConfig() + "/appuser/json/oneorder" + m.versioncode + uid, "&pwd=" + pass
								+ "&orderid=" + orderid);
				// A fresh Message per request; arg1 carries the outcome code that handler switches
				// on, and obj only carries text for code 1.
				Message msg1 = new Message();
				try {
					System.out.println(back);
					JSONObject all = new JSONObject(back);

					if (all.getString("success").equals("101")) {
						Util.dismisDialog();
						msg1.obj = all.getString("msg");
						msg1.arg1 = 1;
						handler.sendMessage(msg1);
					} else {
						JSONObject data = all.getJSONObject("data");
						// Written from this worker thread; the handler reads it only after
						// receiving code 3 below.
						dataarray = data.getJSONObject("orderinfo");
						msg1.arg1 = 3;
						handler.sendMessage(msg1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg1.arg1 = 4;
					handler.sendMessage(msg1);
				}

			}

		}.start();

	}

	/**
	 * 初始化
	 */
	private void init() {
		ll = (LinearLayout) this.findViewById(R.id.ll);
		sure = (Button) findViewById(R.id.btsure);
		sure1 = (Button) findViewById(R.id.bt1);
		sure2 = (Button) findViewById(R.id.bt2);
		sure3 = (Button) findViewById(R.id.bt3);

	}
	// 订单操作
	public boolean ordercontrol() {
		new Thread() {
			@Override
			public synchronized void start() {
				super.start();
			}

			@Override
			public void run() {
				super.run();
				SharedPreferences share = mcontext.getSharedPreferences(
						"userInfo", Context.MODE_PRIVATE);
				String uid = share.getString("uid", "");
				String pass = m.UrlEncode(share.getString("pass", ""));

                // Both dotype and mapname must have been set by a button click before this runs,
                // or "null" ends up in the URL and the body.
                String urls = m.getWebConfig() + "/appuser/json/"+dotype + m.versioncode + uid;
				String postData = "&pwd=" + pass + "&orderid=" + orderid + "&" + mapname +"=" + m.getLng() + "," + m.getLat();
				  Log.i(">>>>>>>>>>>>>", urls);
				  // The password is masked in the log copy only; postData itself still carries the
				  // real value.
				  Log.i(">>>>>>>>>>>>>", postData.replace("&pwd=" + pass, "&pwd=***"));
				String back = HttpUtils.doPost(urls, postData);
				Message msg1 = new Message();
				try {
					JSONObject all = new JSONObject(back);

					if (all.getString("success").equals("101")) {

						msg1.obj = all.getString("errormsg");
						msg1.arg1 = 1;
						handler.sendMessage(msg1);

					} else {

						msg1.arg1 = 10;
						handler.sendMessage(msg1);

					}

				} catch (JSONException e) {
					e.printStackTrace();
					msg1.arg1 = 4;
					handler.sendMessage(msg1);
				}

			}
		}.start();
		return false;
	}

	/**
	 * 根据给定的两个点获取路径规划
	 */
	public void searchRouteResult(int routeType, int mode) {
        if (mStartPoint == null) {
            return;
        }
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                    fromAndTo, mode, lp, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }

    }

    /**
     * Waypoint list shared with searchRouteResult; handler case 3 keeps it at exactly one entry,
     * the shop.
     */
    List<LatLonPoint> lp = new ArrayList<LatLonPoint>();// 途经点
    /**
     * Compared against routeType in searchRouteResult; case 3 passes it to request a driving
     * route.
     */
    private final int ROUTE_TYPE_DRIVE = 2;

	/**
	 * ***************************** 网络部分
	 * **************************************
	 */

	/**
	 * 消息分发
	 */
	{
		// The no-argument Handler binds to the looper of the thread that creates the activity, the
		// main thread, so every case below touches views safely even though the messages come from
		// worker threads.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				// Server-side refusal. A message of exactly "nologin" also sends the user to
				// LoginActivity and closes this screen; any other text is only shown.
				case 1:
					Util.alertdialog(mcontext, "提示信息", msg.obj.toString());
					if (msg.obj.toString().equals("nologin")) {
						Intent login = new Intent();
						login.setClass(OrderShowActivity2.this, LoginActivity.class);
						startActivity(login);
						finish();
					}
					break;
				// Alerts that the order data came back empty.
				case 2:
					Util.alertdialog(mcontext, "订单数据为空", "订单数据获取为空");
					break;
				// Fills the whole screen from dataarray. Any missing key or non-numeric coordinate
				// throws and jumps to the catch at the end, leaving every view after that point
				// unset.
				case 3:
					try {

						lat = dataarray.getString("bizlat");
						lng = dataarray.getString("bizlng");
						clat = dataarray.getString("receiver_lat");
						clng = dataarray.getString("receiver_lng");

						// Straight-line distances from the courier to the shop and to the
						// receiver, in km, through getDistanceFromXtoY.
						double juli = getDistanceFromXtoY(m.getLat(), m.getLng(), Double.valueOf(lat), Double.valueOf(lng));
						double juli1 = getDistanceFromXtoY(m.getLat(), m.getLng(), Double.valueOf(clat), Double.valueOf(clng));

						// Rounds to two decimals: 3.14159 km gives round(314.159) = 314, then 314
						// / 100.0 = 3.14.
						dis1 = Math.round(juli * 100) / 100.0 + "";
						dis2 = Math.round(juli1 * 100) / 100.0 + "";

                            mStartPoint = new LatLonPoint(m.getLat(), m.getLng());
                            mEndPoint = new LatLonPoint(Double.valueOf(clat), Double.valueOf(clng));

                            pPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lng));
                        // 重新载入订单时先清掉上一次的途经点、标记和路线
                        aMap.clear();
                        lp.clear();
                        // The shop must be in lp before searchRouteResult builds its query, which
                        // reads lp.
                        lp.add(pPoint);
                        setfromandtoMarker();
                        searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);


                        System.out.println("---> 开始显示数据");
						((TextView) findViewById(R.id.discusqqq))
								.setText(dis1 + "km");
						((TextView) findViewById(R.id.cusdiscus))
								.setText(dis2 + "km");
						((TextView) findViewById(R.id.dno))
								.setText(dataarray.getString("bizdaycode"));
						((TextView) findViewById(R.id.dostatus))
								.setText(dataarray.getString("statusname"));
						((TextView) findViewById(R.id.addtime))
								.setText("送达时间:"+dataarray.getString("time_waitpost"));
						TextView tagre = (TextView) findViewById(R.id.tagre);
						// Order type "2" reveals the tagre label; other types leave it as the
						// layout set it.
						if (dataarray.getString("ordertype").equals("2")) {
							tagre.setVisibility(View.VISIBLE);
						}
						TextView tagre2 = (TextView) findViewById(R.id.tagre2);
						// A non-empty time_send reveals the tagre2 label.
						if (!dataarray.getString("time_send").equals("")) {

							tagre2.setVisibility(View.VISIBLE);
						}
						((TextView) findViewById(R.id.tagre3))
								.setText(dataarray.getString("sourcename"));
						((TextView) findViewById(R.id.shopname))
								.setText(dataarray.getString("bizname"));
						((TextView) findViewById(R.id.shopaddress))
								.setText(dataarray.getString("bizaddress"));

						((TextView) findViewById(R.id.cusaddr))
								.setText(dataarray.getString("receiver_address"));
						((TextView) findViewById(R.id.num))
								.setText(dataarray.getString("bizdno"));
						((TextView) findViewById(R.id.note))
								.setText(dataarray.getString("other"));
						TextView cost = (TextView) findViewById(R.id.cost);
						TextView cost3 = (TextView) findViewById(R.id.cost3);
						((TextView) findViewById(R.id.yjcost))
								.setText("¥"+dataarray.getString("clerk_cost"));
						TextView zhifu1 = (TextView) findViewById(R.id.zhifu1);
						TextView zhifu2 = (TextView) findViewById(R.id.zhifu2);
						TextView fu = (TextView) findViewById(R.id.fu);
						TextView paytoshang = (TextView) findViewById(R.id.tv_paytoshang);
						// Pay type "2" shows goodsfee and goodscost; any other type hides cost,
						// paytoshang and fu and shows only goodscost.
						if (dataarray.getString("goodspaytype").equals("2")) {
							cost.setText(dataarray.getString("goodsfee")+"元");
							cost3.setText(dataarray.getString("goodscost")+"元");
						} else {
							cost.setVisibility(View.GONE);
							paytoshang.setVisibility(View.GONE);
							fu.setVisibility(View.GONE);
							cost3.setText(dataarray.getString("goodscost")+"元");
						}
						TextView bagcost = (TextView) findViewById(R.id.bagcost);
						TextView pscost = (TextView) findViewById(R.id.pscost);
						TextView youhuicost = (TextView) findViewById(R.id.youhuicost);
						TextView goodallcost = (TextView) findViewById(R.id.goodallcost);
						TextView allcost = (TextView) findViewById(R.id.allcost);

						// isNull is true for an absent key as well as a JSON null, so each of
						// these fields shows "0" instead of throwing.
						if (dataarray.isNull("bagcost")) {
							bagcost.setText("0");
						} else {
							bagcost.setText(dataarray.getString("bagcost"));
						}

						if (dataarray.isNull("clerk_cost")) {
							pscost.setText("0");
						} else {
							pscost.setText(dataarray.getString("clerk_cost"));
						}

						if (dataarray.isNull("cxcost")) {
							youhuicost.setText("0");
						} else {
							youhuicost.setText(dataarray.getString("cxcost"));
						}

						if (dataarray.isNull("goodsfee")) {
							goodallcost.setText("0");
						} else {
							goodallcost
                              .setText(dataarray.getString("goodsfee"));
						}
						if (dataarray.isNull("goodscost")) {
							allcost.setText("0");
						} else {
							allcost
                              .setText(dataarray.getString("goodscost"));
						}
						TextView time1 = (TextView) findViewById(R.id.time1);
						// getString throws when the key is missing, which ends case 3 at the outer
						// catch; an empty time leaves the view's existing text in place.
						if (dataarray.getString("time_accept") != null
								&& !dataarray.getString("time_accept").equals(""))
							time1.setText(dataarray.getString("time_accept"));
						TextView time2 = (TextView) findViewById(R.id.time2);
						if (dataarray.getString("time_goshop") != null
								&& !dataarray.getString("time_goshop").equals(""))
							time2.setText(dataarray.getString("time_goshop"));
						TextView time3 = (TextView) findViewById(R.id.time3);
						if (dataarray.getString("time_get") != null
								&& !dataarray.getString("time_get").equals(""))
							time3.setText(dataarray.getString("time_get"));
						TextView time4 = (TextView) findViewById(R.id.time4);
						if (dataarray.getString("time_receive") != null
								&& !dataarray.getString("time_receive").equals(""))
							time4.setText(dataarray.getString("time_receive"));
						LinearLayout goodlist = (LinearLayout) findViewById(R.id.goodlist);
						// Cleared first because this case runs again on every reload, which would
						// otherwise append duplicate goods rows.
						goodlist.removeAllViews();
						// Inner catch: a bad goods row stops the list but not the rest of case 3.
						try {

							if (!dataarray.isNull("orderdet")) {
								JSONArray orderdetall = dataarray.getJSONArray("orderdet");
								for (int i = 0; i < orderdetall.length(); i++) {
									View view = View.inflate(mcontext,
											R.layout.ordergoositem, null);
									TextView goodsname = (TextView) view
											.findViewById(R.id.goodsname);
									TextView goodscount = (TextView) view
											.findViewById(R.id.goodscount);
									TextView goodscosts = (TextView) view
											.findViewById(R.id.goodscost);

									goodsname.setText(orderdetall.getJSONObject(i).getString("goodname"));
									goodscount.setText("*"
											+ orderdetall
                                              .getJSONObject(i)
                                              .getString(
													"goodcount"));
									// An empty unit gives a price such as "￥12"; a unit of "kg"
									// with a cost of "12" gives "￥12/kg".
									if (orderdetall.getJSONObject(i)
                                              .getString("goodunit")
                                              .equals("")) {
										goodscosts
												.setText("￥"
														+ orderdetall
                                                          .getJSONObject(
																i)
                                                          .getString(
																"goodcost")
														+ orderdetall
                                                          .getJSONObject(
																i)
                                                          .getString(
																"goodunit"));
									} else {
										goodscosts
												.setText("￥"
														+ orderdetall
                                                          .getJSONObject(
																i)
                                                          .getString(
																"goodcost")
														+ "/"
														+ orderdetall
                                                          .getJSONObject(
																i)
                                                          .getString(
																"goodunit"));
									}
									goodlist.addView(view);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						TextView bttv = (TextView) findViewById(R.id.bttv);
						// status and phone are final so the click listeners below can capture this
						// load's values.
						final String status = dataarray.getString("status");
                        final String phone = dataarray.getString("bizphone");
                        shopname1 = dataarray.getString("bizname");

                        // Registering a new listener on each load replaces the previous one, so a
                        // map tap opens RouteActivity2 with the current shop, receiver and status.
                        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

                            @Override
                            public void onMapClick(LatLng arg0) {
                                Intent intent = new Intent(mcontext,RouteActivity2.class);
                                intent.putExtra("shoplat",lat);
                                intent.putExtra("shoplng",lng);
                                intent.putExtra("shopname1",shopname1);
                                intent.putExtra("cuslat",clat);
                                intent.putExtra("cuslng",clng);
                                intent.putExtra("orderid",orderid);
                                intent.putExtra("orderstatus",status);
                                startActivity(intent);
                            }
                        });
                        // Status "0" changes no buttons. Views changed by an earlier load keep
                        // their state, since no branch resets what another branch set; ll is made
                        // visible only in the "4" branch.
                        if (status.equals("0")) {

                        } else if (!status.equals("") && status.equals("4")) {
                            ll.setVisibility(View.VISIBLE);
                            sure.setVisibility(View.GONE);
                            sure1.setVisibility(View.VISIBLE);
                            sure1.setText("上报到店");
                            sure2.setVisibility(View.VISIBLE);
                            sure3.setVisibility(View.VISIBLE);

                            sure1.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    // Each action button only chooses dotype and mapname and opens
                                    // the confirm popup; the request is sent from the popup's
                                    // confirm button.
                                    dotype = "goshop";
                                    mapname = "map_goshop";
                                    getPopwindow("已取货并上报当前位置", "已取货");

                                }
                            });

                            sure2.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    dotype = "getgoods";
                                    mapname = "map_get";
                                    getPopwindow("已取货并上报当前位置", "已取货");
                                }
                            });
                            sure3.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // ACTION_CALL dials at once and needs the CALL_PHONE
                                    // permission.
                                    Intent in = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + phone));
                                    mcontext.startActivity(in);
                                }
                            });

                        } else if (status.equals("5")) {
                            sure1.setVisibility(View.VISIBLE);
                            sure1.setText("已到店");
                            sure2.setVisibility(View.VISIBLE);
                            sure3.setVisibility(View.VISIBLE);

                            sure1.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {

                                    dotype = "goshop";
                                    mapname = "map_goshop";
                                    getPopwindow("已到商家店铺并上报位置", "已到店");

                                }
                            });

                            sure2.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    dotype = "getgoods";
                                    mapname = "map_get";
                                    getPopwindow("已取货并上报当前位置", "已取货");
                                }
                            });
                            sure3.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    Intent in = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + phone));
                                    mcontext.startActivity(in);
                                }
                            });

                        } else if (status.equals("6")) {
                            // Status "6" turns sure1 into a call button and sure2 into the
                            // delivered action; sure3 is hidden.
                            sure1.setVisibility(View.VISIBLE);
                            sure1.setText("联系商家");
                            sure2.setVisibility(View.VISIBLE);
                            sure2.setText("确认已送达");
                            sure3.setVisibility(View.GONE);

                            sure1.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    Intent in = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + phone));
                                    mcontext.startActivity(in);
                                }
                            });
                            sure2.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    dotype = "receive";
                                    mapname = "map_receive";
                                    getPopwindow("已送达并上报当前位置", "已送达");
                                }
                            });

                        } else if (status.equals("7") || status.equals("8")) {
                            sure1.setVisibility(View.VISIBLE);
                            sure1.setText("联系商家");
                            sure2.setVisibility(View.VISIBLE);
                            sure2.setText("订单已完成");
                            sure3.setVisibility(View.GONE);
                            sure1.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    Intent in = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + phone));
                                    mcontext.startActivity(in);
                                }
                            });
                            // For statuses "7" and "8", sure2 only shows that the order is
                            // finished and does not respond to taps.
                            sure2.setClickable(false);
                        }
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
					}

					break;
				// Response could not be parsed as the expected JSON.
				case 4:

					Util.alertdialog(OrderShowActivity2.this, "提示信息",
                        "将检查网络连接或者联系客服");
					break;
				// The action went through: reload this order and send code 18 to the static
				// handlers of Foot4 and Fg2.
				case 10:

					getorder();

					Message msg1 = new Message();
					msg1.arg1 = 18;
					Foot4.h.sendMessage(msg1);
					Message msg2 = new Message();
					msg2.arg1 = 18;
					Fg2.h.sendMessage(msg2);
					break;
				default:
					break;
				}

			};
		};
	}

	/**
	 * 获取距离
	 */

	public static double getDistanceFromXtoY(double lat_a, double lng_a,
			double lat_b, double lng_b) {
		double pk = 180 / Math.PI;
		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;
		double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
		double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
		double t3 = Math.sin(a1) * Math.sin(b1);
		double tt = Math.acos(t1 + t2 + t3);
		return tt * 6366.0;
	}

	@Override
	protected void onRestart() {
		// Reloads the order each time the activity comes back from being stopped, such as after a
		// phone call or RouteActivity2, so status changes show.
		getorder();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs these lifecycle calls forwarded to manage its rendering.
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
     * 方法必须重写
     */
    @Override
    public void onMapClick(LatLng latLng) {


    }
    /**
     * 监听点击infowindow窗口事件回调
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * 监听点击marker事件回调
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }


    /**
     * Dims the activity window to alpha 0.7 and shows a focusable confirm popup centred on llpop,
     * with the shop name and the courier's current address. Confirm runs ordercontrol using the
     * dotype and mapname already set, then closes and restores full alpha; the other button only
     * closes and restores.
     */
    private void getPopwindow(String titles,String buttons) {
        // This local lp is the window's attributes and hides the waypoint list field of the same
        // name inside this method.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        popView = LayoutInflater.from(this)
                .inflate(R.layout.ali_orderitem1, null);
        popView.setBackgroundColor(Color.WHITE);
        popWin = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);
        Util.lightenOnDismiss(popWin, getWindow());
        TextView title = (TextView) popView.findViewById(R.id.title);
        TextView name = (TextView) popView.findViewById(R.id.name);
        TextView no = (TextView) popView.findViewById(R.id.no);
        TextView sure = (TextView) popView.findViewById(R.id.sure);
        TextView nowaddr = (TextView) popView.findViewById(R.id.content);

        title.setText(titles);
        name.setText(shopname1);
        nowaddr.setText(m.getAddr());
        sure.setText(buttons);
        popWin.showAtLocation(llpop, Gravity.CENTER, 0, 0);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ordercontrol( );
                popWin.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popWin.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Only errorCode 1000 with at least one path draws a route; any other code goes to
        // ToastUtil.showerror, and an empty result does nothing.
        if (errorCode ==1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mDriveRouteResult = result;
                    // Only the first returned path is drawn.
                    final DrivePath drivePath = mDriveRouteResult.getPaths()
                            .get(0);
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                            mcontext, aMap, drivePath, mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(), null);
                    // Hides the node markers along the route, so the map shows the pickup marker
                    // and the route line.
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                    // Runs after zoomToSpan, so the final zoom level is 13 whatever span the route
                    // covers.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(13f));
                }

            }
        } else {
            ToastUtil.showerror(this.getApplicationContext(), errorCode);
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }
}
