/*
 * Shows a paged, date-filtered list of orders for the logged-in account, and swaps between panels
 * for loading, empty result, no network, waiting and account status. Buttons, date pickers,
 * pull-to-refresh, load-more and messages posted to the static handler h all lead to getorder.
 * getorder is guarded by loginflag and a 500 ms throttle, and runs a background thread that posts
 * to the server and parses the JSON into templs. It then sends a Message whose arg1 picks a branch
 * of h on the UI thread. Branch 2 merges templs into orderls and rebinds or refreshes the adapter.
 * loginflag is cleared before each fetch and set again by the result branches, and onLoad clears
 * is_loading.
 */
package fragment;

import adapter.OrderAdapter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.BillBean;

import com.dalrolin.ps.LoginActivity;
import com.dalrolin.ps.MainActivity;
import com.dalrolin.ps.MyxxxListener;
import com.dalrolin.ps.OrderShowActivity;
import com.dalrolin.ps.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

import view.XListView;

public class Foot4 extends BaseFragment implements XListView.IXListViewListener{
	private View view;
	XListView orderListView;
	/**
	 * Static, so any class can post to it; it is replaced on every onCreateView, and its arg1
	 * codes are the cases of the switch built there.
	 */
	public static Handler h;
	public Context mcontext;
	MyApp app = null;
	LinearLayout date;
	LinearLayout waitingLayout;
	LinearLayout emptyLayout;
	LinearLayout statusLayout;
	LinearLayout noNetworkLayout;// 断网无网络的显示页面
	private LinearLayout llloading;
	public String title;
	public String orderid;
	public String bt;
	private View view2;
	/**
	 * Holds only the page currently being fetched; the worker thread clears it first, fills it,
	 * and branch 2 copies it into orderls.
	 */
	private List<BillBean> templs;
	public String orderCc;
	/**
	 * Accumulated rows backing the adapter; emptied only when a page 1 result arrives, so later
	 * pages append.
	 */
	private List<BillBean> orderls;
	private TextView result;
	private ImageView imgnoorder;// 无任务的图标
	public String message = "";
	int orangeColor = 0xFFFF9500;
	int greenColor = 0xFF4CD964;
	OrderAdapter2 orderAdapter;
	int flag = 0;
	/**
	 * One-based page number sent as the page parameter; reset to 1 by refresh, search, the work
	 * button and message 18, and incremented only by onLoadMore.
	 */
	private int page = 1;
	/**
	 * True from the moment a pull-to-refresh or load-more is accepted until onLoad runs, so
	 * repeated pulls in that window are ignored.
	 */
	private boolean is_loading = false;
	private boolean pulldown = true;
	private String starttime = "";
	private String endtime = "";
	Button workButton;
	String dataurl;
	/**
	 * Account state copied from the app in checkStatus; the strings "0" to "4" each select a
	 * different status panel, and any other value changes no panel.
	 */
	private String canuse = "";
	private boolean checkwork = false;
	private TextView statustv1;
	private TextView statustv2;
	private ImageView img;
	private ImageView loadingImage;
	private ImageView search;
	private TextView tv_reload;
	private Button statusbt;
	private TextView tv_start;
	private TextView tv_end;
	private String uid;
	/**
	 * Today's date, captured once in onCreateView; it seeds both date pickers and is written back
	 * to the date texts by message 6.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	private int minute;
	/**
	 * 拉单规则 当 requestorsearch == 1 时通过Foot4下拉刷新和上拉加载，requestorsearch == 2
	 * 时通过该页面的搜索图标
	 */
	private int requestorsearch = -1;
	public String content;
	private PopupWindow popWin;
	private View popView;
	/**
	 * Set to false just before getorder runs and back to true by the result branches of h (1, 2,
	 * 4, 123) or by the early returns in getorder, so a call made meanwhile starts no second
	 * request.
	 */
	private boolean loginflag = true;// 为了防止出现重复点击页面按钮，重复获取订单的问题
	/**
	 * Starts at 0, so the first getorder call always passes the 500 ms throttle.
	 */
	private long lasttime = 0;// 记录执行getorder（）的时间

	/**
	 * The host activity, cast in onAttach; used for support calls, authentication callbacks and
	 * NoticeWork.
	 */
	private MyxxxListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement MyxxxListener fails here with a message naming the
		// activity class instead of failing later on first use.
		try {
			mListener = (MyxxxListener) activity;
		} catch (ClassCastException ex) {
			throw new ClassCastException(getActivity().getClass().getName()
					+ " must implements interface MyListener");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_footable2, container, false);
		app = (MyApp) getActivity().getApplicationContext();
		app.setOrdertype("0");
		mcontext = getActivity();
		Log.e("Foot4", "onCreateView");
		tv_start = (TextView) view.findViewById(R.id.tv_starttimte);
		tv_end = (TextView) view.findViewById(R.id.tv_endtimte);
		templs = new ArrayList<BillBean>();
		orderls = new ArrayList<BillBean>();
		orderListView = (XListView) view.findViewById(R.id.listview);
		orderListView.setXListViewListener(this);
		orderListView.setFooterDividersEnabled(false);
		// 表单状态
		date = (LinearLayout) view.findViewById(R.id.ll_date);// 时间搜索
		waitingLayout = (LinearLayout) view.findViewById(R.id.ll);
		emptyLayout = (LinearLayout) view.findViewById(R.id.ll2);// 无任务
		result = (TextView) view.findViewById(R.id.tv_searchresult);// 无任务显示
		imgnoorder = (ImageView) view.findViewById(R.id.img_noorder);
		statusLayout = (LinearLayout) view.findViewById(R.id.ll3);// 各种状态
		// 加载中动画界面
		llloading = (LinearLayout) view.findViewById(R.id.ll_loading);
		noNetworkLayout = (LinearLayout) view.findViewById(R.id.ll4);// 无网加载页面
		tv_reload= (TextView) view.findViewById(R.id.tv_reload);
		loadingImage = (ImageView) view.findViewById(R.id.iv);
		loadingImage.setBackgroundResource(R.drawable.loading_img);
		// The loading image background is an AnimationDrawable; each place that shows or hides
		// llloading also starts or stops it.
		rocketAnimation = (AnimationDrawable) loadingImage.getBackground();
		// Start animation
		llloading.setVisibility(View.VISIBLE);
		rocketAnimation.start();
		// 各种状态加载图片和文字
		img = (ImageView) view.findViewById(R.id.img);
		statustv1 = (TextView) view.findViewById(R.id.tv1);
		statustv2 = (TextView) view.findViewById(R.id.tv2);
		statusbt = (Button) view.findViewById(R.id.btstatus);
		Calendar mycalendar = Calendar.getInstance();// 获取系统当前时间
		year = mycalendar.get(Calendar.YEAR);
		monthOfYear = mycalendar.get(Calendar.MONTH);
		dayOfMonth = mycalendar.get(Calendar.DAY_OF_MONTH);
		mycalendar.get(Calendar.HOUR_OF_DAY);
		minute = mycalendar.get(Calendar.MINUTE);
		// Calendar months are zero-based, hence the +1, and parts are not zero-padded: month 2,
		// day 5 gives a text ending in "-3-5". getorder sends these texts as starttime and
		// endtime.
		tv_start.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		tv_end.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		search = (ImageView) view.findViewById(R.id.tv_search);
		// Reload after a network failure: hides every panel, shows the loader, re-runs checkStatus
		// and posts arg1 18 to Fg2.h.
		tv_reload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Util.isFastDoubleClick()) {
					return;
				}
				noNetworkLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.GONE);
				waitingLayout.setVisibility(View.GONE);
				orderListView.setVisibility(View.GONE);
				llloading.setVisibility(View.VISIBLE);
				rocketAnimation.start();
				checkStatus();
				Message m = new Message();
				m.arg1=18;
				Fg2.h.sendMessage(m);
			}
		});
		workButton = (Button) view.findViewById(R.id.bt);
		workButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用MainActivity的getwork()
				boolean work = ((MainActivity) getActivity()).getwork();
				if (Util.isFastDoubleClick()) {
					return;
				}
				// An APN type of 0 is treated as offline: only the no-network panel is shown and
				// no request is made.
				if (MyApp.getAPNType(mcontext) == 0) {
					llloading.setVisibility(View.GONE);
					rocketAnimation.stop();
					noNetworkLayout.setVisibility(View.VISIBLE);
					orderListView.setVisibility(View.GONE);
					waitingLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					return;
				}
				// When not yet working: notify the host, show the list and date bar, fetch page 1,
				// then post arg1 5 to Fg1.h and arg1 18 to Fg2.h. Otherwise a fetch is still
				// started but the waiting panel replaces the list.
				if (!work) {
					mListener.NoticeWork();
					page = 1;
					orderListView.setVisibility(View.VISIBLE);
					date.setVisibility(View.VISIBLE);
					waitingLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					noNetworkLayout.setVisibility(View.GONE);
					requestorsearch = 1;
					if (loginflag) {
						loginflag = false;
						getorder();
					}
					Message msg2=new Message();
					msg2.arg1 = 5;
					Fg1.h.sendMessage(msg2);
					Message m = new Message();
					m.arg1=18;
					Fg2.h.sendMessage(m);
				} else {
					page = 1;
					requestorsearch = 1;
					if (loginflag) {
						loginflag = false;
						getorder();
					}
					orderListView.setVisibility(View.GONE);
					waitingLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					noNetworkLayout.setVisibility(View.GONE);
				}
			}
		});
		// 时间选择设置
		tv_start.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (Util.isFastDoubleClick()) {
					return;
				}
				// The picker always opens on the date captured in onCreateView, not on the date
				// last chosen; the choice is written to tv_start, which is what getorder actually
				// sends.
				DatePickerDialog datepicker = new DatePickerDialog(
						getActivity(), new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								tv_start.setText(year + "-" + (monthOfYear + 1)
										+ "-" + dayOfMonth);
								starttime = year + "-" + (monthOfYear + 1) + "-"
										+ dayOfMonth;
								Log.i(">>>>sssssssssss", starttime);
							}
						}, year, monthOfYear, dayOfMonth);
				datepicker.show();
			};
		});
		tv_end.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (Util.isFastDoubleClick()) {
					return;
				}
				DatePickerDialog datepicker = new DatePickerDialog(
						getActivity(), new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								tv_end.setText(year + "-" + (monthOfYear + 1)
										+ "-" + dayOfMonth);
								endtime = year + "-" + (monthOfYear + 1) + "-"
										+ dayOfMonth;
							}
						}, year, monthOfYear, dayOfMonth);
				datepicker.show();
			};
		});
		// Date search: forwards both date texts and type "1" to Fg2.h as arg1 5 (the start key is
		// spelled "stardtime"), then fetches page 1 with requestorsearch 2 so an empty result
		// shows the no-search-result text.
		search.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (Util.isFastDoubleClick()) {
					return;
				}
				Message msg = new Message();
				msg.arg1 = 5;
				Bundle bundle = new Bundle();
				bundle.putString("endtime", tv_end.getText().toString().trim());
				bundle.putString("stardtime", tv_start.getText().toString()
						.trim());
				bundle.putString("type", "1");
				msg.obj = bundle;
				Fg2.h.sendMessage(msg);
				requestorsearch = 2;// 通过时间搜索时该参数为2
				page = 1;
				if (loginflag) {
					loginflag = false;
					getorder();
				}
			}

		});

		// Created on the UI thread in onCreateView, so the worker thread's messages are handled
		// there and may touch views.
		h = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// 容错
				if (getActivity() == null)
					return;

				switch (msg.arg1) {
				// Server-reported error (success "101"): "nologin" opens the login screen, a text
				// containing the disabled-account word shows the disabled panel with a
				// call-support button, and anything else is shown as a toast.
				case 1:
					String str = msg.obj.toString();
					if (str.equals("nologin")) {
						System.out.println("未登陆处");
						Intent intent = new Intent();
						intent.setClass(mcontext, LoginActivity.class);
						startActivity(intent);
					} else if (msg.obj.toString().contains("停用")) {// 停用
						llloading.setVisibility(View.GONE);
						rocketAnimation.stop();
						Log.e("停用配送员----23-------", "000000000000");
						date.setVisibility(View.GONE);
						orderListView.setVisibility(View.GONE);
						waitingLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.GONE);
						noNetworkLayout.setVisibility(View.GONE);
						statusLayout.setVisibility(View.VISIBLE);
						Log.e("listview是否显示", "" + orderListView.getVisibility());
						resetstatus();
						statustv1.setTextColor(app.getResources().getColor(
								R.color.orangetingyong));
						statustv1.setText("您已被停用");
						statustv2.setText("请联系客服，取消停用，即可正常接单");
						statusbt.setText("联系客服");
						img.setImageResource(R.drawable.icon_stopuser);
						statusbt.setVisibility(View.VISIBLE);
						statusbt.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (Util.isFastDoubleClick()) {
									return;
								}
								mListener.TelServer();
							}
						});
						// Fg2.h is static and may be unset, hence the null check before telling it
						// (arg1 8) about the disabled account.
						if (Fg2.h != null) {
							Message msg2 = new Message();
							msg2.arg1 = 8;
							Fg2.h.sendMessage(msg2);
						}

					} else {
						Toast.makeText(mcontext, msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
					}
					loginflag = true;
					onLoad();
					break;
				// Successful fetch: templs is appended to orderls, after clearing it when this is
				// page 1.
				case 2:
					llloading.setVisibility(View.GONE);
					rocketAnimation.stop();
					if (page == 1) {
						// 第一页时清空旧数据
						orderls.clear();
					}
					for (int i = 0; i < templs.size(); i++) {
						BillBean n = templs.get(i);
						orderls.add(n);
					}
					// A short page ends loading only on page 1: 7 rows on page 1 disable pull-up,
					// 7 rows on page 3 keep it on, and only a later empty page adds the end
					// footer. Exactly 10 rows keep it enabled.
					if (templs.size() < 10) {
						// 第一页数据不足10条时说明数据全部加载完成了，因此上拉要容许为false
						if (page == 1) {
							orderListView.setPullLoadEnable(false);
						}else {
							orderListView.setPullLoadEnable(true);
						}
					} else {
						orderListView.setPullLoadEnable(true);
					}
					// 如果从网络加载完的数据总量为0则显示搜索空
					if (page == 1 && orderls.size() == 0) {
						// 根据请求方式判断搜索空或者没有数据
						orderListView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						noNetworkLayout.setVisibility(View.GONE);
						statusLayout.setVisibility(View.GONE);
						waitingLayout.setVisibility(View.GONE);
						if (requestorsearch == 1) {
							result.setText("暂时没有此任务");
						} else if (requestorsearch == 2) {
							result.setText("未搜到相关结果");
						}
						imgnoorder.setImageResource(R.drawable.icon_wurenwu);
					} else {
						orderListView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
						noNetworkLayout.setVisibility(View.GONE);
						statusLayout.setVisibility(View.GONE);
						waitingLayout.setVisibility(View.GONE);
					}
					// Page 1 builds a new adapter over orderls and hands it h so the adapter can
					// post back here; later pages reuse the same list object, so notifying is
					// enough.
					if (page == 1) {
						orderAdapter = new OrderAdapter2(mcontext, h, orderls);
						orderListView.setAdapter(orderAdapter);
						orderAdapter.notifyDataSetChanged();
					} else {
						orderAdapter.notifyDataSetChanged();
					}
					// 加载更多时没有新数据，添加显示“没有更多了”
					if (page != 1 && templs.size() == 0) {
						view2 = View
								.inflate(mcontext, R.layout.item_nodata, null);

						TextView tv = (TextView) view2
								.findViewById(R.id.tv_city);
						tv.setText("没有更多了~");
						orderListView.addFooterView(view2);// 列表尾
						orderListView.setPullLoadEnable(false);
						orderListView.setFooterDividersEnabled(false);// 尾部不显示分割线
					}

					/*
					 * 跳转到详情页面
					 */
					orderListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> arg0,
										View view, int position, long id) {
									if (position == 0
											|| position == orderls.size() + 2) {
										return;
									} else {
										Intent i = new Intent(mcontext,
												OrderShowActivity.class);
										i.putExtra("orderid",
												orderls.get(position - 1)
														.getOrderid());
										i.putExtra("shopdis",
												orderls.get(position - 1)
														.getShopdis());
										i.putExtra("cusdis",
												orderls.get(position - 1)
														.getComdis());
										i.putExtra("shoplat",
												orderls.get(position - 1)
														.getLat());
										i.putExtra("shoplng",
												orderls.get(position - 1)
														.getLng());
										i.putExtra("cuslat",
												orderls.get(position - 1)
														.getRlat());
										i.putExtra("cuslng",
												orderls.get(position - 1)
														.getRlng());
										i.putExtra("flag", orderls.get(position - 1).getShopname());
										startActivity(i);
									}
								}
							});
					onLoad();
					loginflag = true;
					break;
				// Only stores the order id; nothing else in this class reads it.
				case 3:
					orderid = msg.obj.toString();
					break;
				// Sent when the response could not be parsed; stops the refresh spinners and
				// allows the next fetch.
				case 4:
					loginflag = true;
					onLoad();
					Toast.makeText(mcontext, "数据获取失败,将检查网络连接或者联系客服",
							Toast.LENGTH_SHORT).show();
					break;
				// Fetches again with the current page, which is not reset here, and counts as a
				// normal list request for the empty text.
				case 5:
					requestorsearch = 1;
					Log.e("getorder()", "331行");
					if (loginflag) {
						loginflag = false;
						getorder();
					}
					break;
				// Full reload: shows only the loader, resets both date texts to the captured date
				// and lets checkStatus decide which panel follows.
				case 6:
					// 重新加载页面
					noNetworkLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					waitingLayout.setVisibility(View.GONE);
					orderListView.setVisibility(View.GONE);
					llloading.setVisibility(View.VISIBLE);
					rocketAnimation.start();
					Log.e("checkStatus()", "342行");
					tv_start.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
					tv_end.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
					checkStatus();
					break;
				case 10:
					Toast.makeText(mcontext, "提交成功", Toast.LENGTH_SHORT).show();
					break;
				// Marks the app as working and fetches page 1 behind the loader; branch 2 later
				// hides the loader.
				case 18:
					orderListView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					noNetworkLayout.setVisibility(View.GONE);
					waitingLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					llloading.setVisibility(View.VISIBLE);
					rocketAnimation.start();
					app.setWork(true);
					page = 1;
					requestorsearch = 1;
					Log.e("getorder()", "519行");
					if (loginflag) {
						loginflag = false;
						getorder();
					}
					break;

				// The HTTP call returned "timeout": the no-network panel is shown and loginflag is
				// released so reload can fetch again.
				case 123:
					loginflag = true;
					onLoad();
					llloading.setVisibility(View.GONE);
					rocketAnimation.stop();
					orderListView.setVisibility(View.GONE);
					waitingLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					noNetworkLayout.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
		return view;
	}

	// 动画加载中
	AnimationDrawable rocketAnimation;

	/**
	 * Exposes the list view so the caller can act on its pull-down and pull-up headers.
	 */
	public XListView Getshowview() {
		// 这种写法获取到即时显示上拉或下拉页面
		return orderListView;
	}

	/**
	 * Called after every result or abort: ends both list animations, stamps the refresh time and
	 * re-enables onRefresh and onLoadMore.
	 */
	private void onLoad() {
		orderListView.stopRefresh();
		orderListView.stopLoadMore();
		orderListView.setRefreshTime(GetTime());
		is_loading = false;
	}

	@SuppressLint("SimpleDateFormat")
	public String GetTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = format.format(curDate);
		return str;
	}

	@Override
	public void onRefresh() {
		if (!is_loading) {
			is_loading = true;
			page = 1;
			requestorsearch = 1;
			orderListView.setPullLoadEnable(false);
			h.postDelayed(new Runnable() {

				@Override
				public void run() {

					if (loginflag) {
						loginflag = false;
						getorder();
					}
				}
			}, 2000);
			orderListView.removeFooterView(view2);
		}

	}

	@Override
	public void onLoadMore() {
		if (!is_loading) {

			is_loading = true;
			page = page + 1;
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (loginflag) {
						loginflag = false;
						getorder();
					}
				}
			}, 2000);
		}
	}

	/**
	 * Entry point for every fetch. Offline, it shows the no-network panel; inside the throttle
	 * window, it only re-shows the current list. Otherwise it starts a worker thread that reports
	 * back through h.
	 */
	private void getorder() {
		// 断网时页面的显示
		if (MyApp.getAPNType(mcontext) == 0) {
			llloading.setVisibility(View.GONE);
			rocketAnimation.stop();
			noNetworkLayout.setVisibility(View.VISIBLE);
			orderListView.setVisibility(View.GONE);
			waitingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			statusLayout.setVisibility(View.GONE);
			loginflag = true;
			onLoad();
			return;
		}

		// 防止短时间内多次更新订单
		long currtime = System.currentTimeMillis();
		Log.e("lasttime4444444444444", "" + lasttime);
		Log.e("time444444444444444", "" + currtime);
		// The throttle compares with the last call, accepted or not: lasttime 1000 and currtime
		// 1300 give 300 < 500, so the call is skipped and lasttime becomes 1300, and a steady run
		// of calls 300 ms apart never fetches.
		if (currtime - lasttime < 500) {
			Log.e("time3333333333", "" + currtime);
			llloading.setVisibility(View.GONE);
			rocketAnimation.stop();
			lasttime = currtime;
			// 列表只有头尾两项时显示为空页面
			Log.e("listview的条目总数", orderListView.getCount() + "长度");
			// A count of 2 means the list holds only its header and footer, i.e. no orders, so the
			// empty panel is shown instead.
			if (orderListView.getCount() == 2) {
				emptyLayout.setVisibility(View.VISIBLE);
				orderListView.setVisibility(View.GONE);
				waitingLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.GONE);
				noNetworkLayout.setVisibility(View.GONE);
			} else {
				orderListView.setVisibility(View.VISIBLE);
				waitingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.GONE);
				noNetworkLayout.setVisibility(View.GONE);
			}
			loginflag = true;
			onLoad();
			return;
		}
		lasttime = currtime;// 设置本地更新订单事件
		Thread order = new Thread() {

			@Override
			public void run() {
				super.run();
				// Cleared on the worker thread before the request, so templs never mixes rows from
				// two pages.
				templs.clear();
				SharedPreferences sp = mcontext.getSharedPreferences(
						"userInfo", Context.MODE_PRIVATE);
				String userid = sp.getString("uid", "");
				// The stored password is URL-encoded because it goes straight into the form body.
				String pwd = app.UrlEncode(sp.getString("pass", ""));

				// The user id is appended directly after the version code with no separator; the
				// dates come from the text views, not from starttime and endtime.
				String url = app.getWebConfig() + "/" + "appuser/json/orderlist"
						+ app.versioncode + userid;
				String param = "&type=3" + "&pwd=" + pwd + "&page=" + page
						+ "&starttime=" + tv_start.getText().toString()
						+ "&endtime=" + tv_end.getText().toString();
				// 日志中不输出密码
				Util.isOutLog("已完成", url + param.replace("&pwd=" + pwd, "&pwd=***"), app.isLogOut);
				String data = HttpUtils.doPost(url, param);
				// HttpUtils reports a timeout as the literal string "timeout", which is routed to
				// branch 123 rather than parsed.
				if ("timeout".equals(data)) {
					Message error = new Message();
					error.arg1 = 123;
					h.sendMessage(error);
					return;
				}
				Message loginedmsg = new Message();
				JSONObject jo1;
				try {
					System.out.println(data);
					JSONObject jObject = new JSONObject(data);
					JSONArray templsDate = null;
					String success = jObject.getString("success");
					// Only "101" is treated as an error; any other success value goes on to read
					// data.templist.
					if (success.equals("101")) {
						Util.dismisDialog();
						loginedmsg.obj = jObject.getString("errormsg");
						loginedmsg.arg1 = 1;
						h.sendMessage(loginedmsg);
						return;
					}
					jo1 = jObject.getJSONObject("data");
					templsDate = jo1.getJSONArray("templist");
					// getString throws if a key is missing, so one malformed entry makes the whole
					// page go to branch 4 and nothing is appended.
					for (int i = 0; i < templsDate.length(); i++) {

						BillBean n = new BillBean();
						n.setFrag("3");
						n.setOrderid(templsDate.getJSONObject(i).getString(
								"orderid"));
						n.setId(templsDate.getJSONObject(i).getString("number"));
						n.setSdTime(templsDate.getJSONObject(i).getString(
								"time_waitpost"));
						n.setTargeyu(templsDate.getJSONObject(i).getString(
								"ordertype"));
						n.setTargepai(templsDate.getJSONObject(i).getString(
								"time_send"));
						n.setTargeping(templsDate.getJSONObject(i).getString(
								"sourcename"));
						n.setLat(templsDate.getJSONObject(i).getString(
								"bizlat"));// 商家纬度
						n.setLng(templsDate.getJSONObject(i).getString(
								"bizlng"));
						n.setShopname(templsDate.getJSONObject(i).getString(
								"bizname"));
						n.setShopaddr(templsDate.getJSONObject(i).getString(
								"bizaddress"));
						n.setReceivername(templsDate.getJSONObject(i)
								.getString("receiver_name"));
						n.setComaddr(templsDate.getJSONObject(i).getString(
								"receiver_address"));
						n.setRlat(templsDate.getJSONObject(i).getString(
								"receiver_lat"));
						n.setRlng(templsDate.getJSONObject(i).getString(
								"receiver_lng"));
						n.setFukuan(templsDate.getJSONObject(i).getString(
								"goodspaytype"));// 付款类型
						n.setCost(templsDate.getJSONObject(i).getString(
								"goodscost"));// 未分成金额
						n.setCostyong(templsDate.getJSONObject(i).getString(
								"clerk_cost"));// 分成金额
						n.setShopphone(templsDate.getJSONObject(i).getString(
								"bizphone"));
						n.setComphone(templsDate.getJSONObject(i).getString(
								"receiver_phone"));
						n.setGoodsfee(templsDate.getJSONObject(i).getString(
								"goodsfee"));
						n.setPing(templsDate.getJSONObject(i).getString(
								"is_ping"));
						n.setStatus(templsDate.getJSONObject(i).getString(
								"status"));
						n.setStatusname(templsDate.getJSONObject(i).getString(
								"statusname"));// 完成的状态名称
						n.setOther(templsDate.getJSONObject(i).getString(
								"other"));
						n.setTipcost(templsDate.getJSONObject(i).getString(
								"tipcost"));
						n.setPaystatus(templsDate.getJSONObject(i).getString(
								"paystatus"));
						n.setOrderdet(templsDate.getJSONObject(i).getString(
								"orderdet"));// 订单的详细商品信息
						//设置商家距离和客户的距离
						double shopdis = Math.round(getDistanceFromXtoY(
								app.getLat(), app.getLng(),
								Double.valueOf(n.getLat()),
								Double.valueOf(n.getLng())) * 100) / 100.0;
						n.setShopdis(shopdis + "");
						double comdis = Math.round(getDistanceFromXtoY(
								app.getLat(), app.getLng(),
								Double.valueOf(n.getRlat()),
								Double.valueOf(n.getRlng())) * 100) / 100.0;
						n.setComdis(comdis + "");
						templs.add(n);
					}
					// Sent only after every entry parsed; branch 2 reads templs on the UI thread.
					loginedmsg.arg1 = 2;
					h.sendMessage(loginedmsg);
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					loginedmsg.arg1 = 4;
					h.sendMessage(loginedmsg);
				}
			}

			@Override
			public synchronized void start() {
				super.start();
			}

		};
		order.start();
	}

	/**
	 * Spherical law of cosines: the angles are turned into radians by dividing by 180/π, t1 + t2 +
	 * t3 is the cosine of the central angle, and acos gives that angle, which is scaled by 6366.
	 * Example: (0, 0) to (0, 1) gives t1 ≈ 0.99985, t2 = t3 = 0, acos ≈ 0.017453, times 6366 ≈
	 * 111.1.
	 */
	public static double getDistanceFromXtoY(final double lat1,
			final double lng1, final double lat2, final double lng2) {
		double radLat1 = lat1 / (180 / Math.PI);
		double radLng1 = lng1 / (180 / Math.PI);
		double radLat2 = lat2 / (180 / Math.PI);
		double radLng2 = lng2 / (180 / Math.PI);
		double t1 = Math.cos(radLat1) * Math.cos(radLng1) * Math.cos(radLat2)
				* Math.cos(radLng2);
		double t2 = Math.cos(radLat1) * Math.sin(radLng1) * Math.cos(radLat2)
				* Math.sin(radLng2);
		double t3 = Math.sin(radLat1) * Math.sin(radLat2);
		double temp = Math.acos(t1 + t2 + t3);
		return 6366 * temp;
	}

	/**
	 * 检测账号状态并显示对应页面
	 */
	private void checkStatus() {
		if (MyApp.getAPNType(mcontext) == 0) {
			llloading.setVisibility(View.GONE);
			rocketAnimation.stop();
			noNetworkLayout.setVisibility(View.VISIBLE);
			orderListView.setVisibility(View.GONE);
			waitingLayout.setVisibility(View.GONE);
			statusLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
		} else {
			canuse = app.getCanUse();
			checkwork = app.work;
			if (canuse.equals("0")) {
				llloading.setVisibility(View.GONE);
				rocketAnimation.stop();
				date.setVisibility(View.GONE);
				orderListView.setVisibility(View.GONE);
				waitingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				noNetworkLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				resetstatus();
				statustv1.setText("尚未认证身份");
				statustv2.setText("只有通过身份验证，才可进行抢单");
				statusbt.setVisibility(View.VISIBLE);
				statusbt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (Util.isFastDoubleClick()) {
							return;
						}
						mListener.Renzheng();
					}
				});
			} else if (canuse.equals("1")) {
				// 对是否接单状态判断是否显示日期选择栏
				if (checkwork) {
					orderListView.setVisibility(View.GONE);
					date.setVisibility(View.VISIBLE);
					waitingLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					noNetworkLayout.setVisibility(View.GONE);
					requestorsearch = 1;// 当加载列表的时候以及更新列表的时候都是requestorsearch
										// == 1
					Log.e("loginflag-------", loginflag + "");
					if (loginflag) {
						loginflag = false;
						getorder();
					}
				} else {
					llloading.setVisibility(View.GONE);
					rocketAnimation.stop();
					orderListView.setVisibility(View.GONE);
					date.setVisibility(View.GONE);
					waitingLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					noNetworkLayout.setVisibility(View.GONE);
				}

			} else if (canuse.equals("2")) {
				llloading.setVisibility(View.GONE);
				rocketAnimation.stop();
				date.setVisibility(View.GONE);
				orderListView.setVisibility(View.GONE);
				waitingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				noNetworkLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				resetstatus();
				statustv1
						.setTextColor(app.getResources().getColor(
								R.color.orangetingyong));
				statustv1.setText("您已被停用");
				statustv2.setText("请联系客服，取消停用，即可正常接单");
				statusbt.setText("联系客服");
				img.setImageResource(R.drawable.icon_stopuser);
				statusbt.setVisibility(View.VISIBLE);
				statusbt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (Util.isFastDoubleClick()) {
							return;
						}
						mListener.TelServer();
					}
				});
			} else if (canuse.equals("3")) {
				llloading.setVisibility(View.GONE);
				rocketAnimation.stop();
				date.setVisibility(View.GONE);
				orderListView.setVisibility(View.GONE);
				waitingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				noNetworkLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				resetstatus();
				statustv1.setText("认证中，等待审核");
				statustv2.setText("只有通过身份验证，才可进行抢单");
				statusbt.setVisibility(View.GONE);
			} else if (canuse.equals("4")) {
				// The rejection reason comes from the shared preferences and is shown as the
				// second status line.
				SharedPreferences sp = mcontext.getSharedPreferences(
						"userInfo", Context.MODE_PRIVATE);
				String erronreason = sp.getString("erronreason", "");
				llloading.setVisibility(View.GONE);
				rocketAnimation.stop();
				date.setVisibility(View.GONE);
				orderListView.setVisibility(View.GONE);
				waitingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				noNetworkLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				resetstatus();
				statustv1.setText("认证失败");
				statustv2.setText(erronreason);
				statustv2.setTextColor(app.getResources().getColor(
						R.color.orangetingyong));
				statusbt.setText("重新认证");
				statusbt.setVisibility(View.VISIBLE);
				statusbt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (Util.isFastDoubleClick()) {
							return;
						}
						mListener.ReRenzheng();
					}
				});
			}
		}

	}

	/**
	 * Clears both status texts and restores the default icon, so text or the disabled-account icon
	 * left from an earlier status does not leak into the next one.
	 */
	private void resetstatus() {
		statustv1.setText("");
		statustv2.setText("");
		img.setImageResource(R.drawable.home_icon_renz);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("Foot4", "onResume");
		orderListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		waitingLayout.setVisibility(View.GONE);
		statusLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.GONE);
		llloading.setVisibility(View.VISIBLE);
		rocketAnimation.start();
	}

}
