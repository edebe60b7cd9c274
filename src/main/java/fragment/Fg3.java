/*
 * Shows the user's revenue and order-count totals, or a status panel when the account cannot take
 * orders or the network is down. checkStatus picks the visible panel from MainActivity's values
 * and the network type. getSource and search POST the stored uid and password on worker threads,
 * keep the parsed strings in fields, and post an arg1 code to the static handler h, which updates
 * the views. Both fetch methods share lasttime, so they throttle each other. onCreateView must run
 * first, since it creates h and looks up every view those methods touch.
 */
package fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolin.ps.LoginActivity;
import com.dalrolin.ps.MainActivity;
import com.dalrolin.ps.MyxxxListener;
import com.dalrolin.ps.R;

import java.util.Calendar;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class Fg3 extends BaseFragment {
	private View view;
	private TextView tv_reload;

	private TextView statustv1, statustv2;
	private Button statusbt;
	private ImageView img;

	private LinearLayout data;
	private LinearLayout renzheng;
	private LinearLayout ll4;
	private LinearLayout ll_sb;

	private TextView tv_start, tv_end, tv_day, tv_week, tv_mon, tv_daynum,
			tv_weeknum, tv_monnum, tv_daydet;
	private LinearLayout ll2, ll3;
	private ImageView search;
	int RED = 0xffff0000;
	MyApp m = null;
	int GRAY = 0xffa5a5a5;
	int i = 0;
	public static Handler h;
	public String message = "";
	/**
	 * Set in onAttach from the host activity. Status buttons call it to start verification,
	 * contact support or start work.
	 */
	private MyxxxListener mListener;

	private String daycost, daycount, weekcost, weekcount, monthcost,
			monthcount, searchcost, searchcount, starttime = "", endtime = "";
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	private int minute;

	/**
	 * Start (…one) and end (…two) dates picked in the two dialogs, with zero-based months as
	 * Calendar and DatePicker use them. search reads the dates from the TextViews, not from these
	 * fields.
	 */
	public int yearone, monthone, dayone, yeartwo, monthtwo, daytwo;
	private String canuse = "";
	private boolean checkwork = false;
	/**
	 * Time in milliseconds of the last getSource or search call, including calls that were
	 * dropped, so the two methods throttle each other.
	 */
	private long lasttime = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast is the only check that the host provides the callbacks. A host without it
			// fails at attach time instead of on a later button press.
			mListener = (MyxxxListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().getClass().getName()
					+ " must implements interface MyListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.statistics, container, false);
		// A new MyApp instance is kept in m and supplies the server base URL, versioncode,
		// UrlEncode and the log flag for the fetches.
		m = new MyApp();
		initLayout();
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		monthOfYear = cal.get(Calendar.MONTH);
		dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		// The hour is read but not stored; only year, month, day and minute are kept.
		cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		yearone = year;
		monthone = monthOfYear;
		dayone = dayOfMonth;
		yeartwo = year;
		monthtwo = monthOfYear;
		daytwo = dayOfMonth;// 定位当前时间
		// Calendar months are zero-based, so 1 is added for display. For example, month index 2 is
		// shown as 3, with no zero padding. search later sends this text as the range bound.
		tv_start.setText(year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth));
		tv_end.setText(year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth));
		Log.e("Foot3-----", "onCreateView");

		tv_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				if (Util.isFastDoubleClick()) {
					return;
				}
				// Each dialog opens at the date from onCreateView, not at the last pick, because
				// year, monthOfYear and dayOfMonth never change afterwards.
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						getActivity(), new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view,
									int yearone, int monthone, int dayone) {
								tv_start.setText(yearone + "-" + (monthone + 1)
										+ "-" + (dayone));
								// The listener's parameters shadow the fields of the same names,
								// so Fg3.this is needed to store the pick.
								Fg3.this.yearone = yearone;
								Fg3.this.monthone = monthone;
								Fg3.this.dayone = dayone;

							}
						}, year, monthOfYear, dayOfMonth);
				datePickerDialog.show();
			}
		});
		tv_end.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				if (Util.isFastDoubleClick()) {
					return;
				}
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						getActivity(), new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int yeartwo,
									int monthtwo, int daytwo) {
								tv_end.setText(yeartwo + "-" + (monthtwo + 1)
										+ "-" + (daytwo));
								Fg3.this.yeartwo = yeartwo;
								Fg3.this.monthtwo = monthtwo;
								Fg3.this.daytwo = daytwo;
							}
						}, year, monthOfYear, dayOfMonth);
				datePickerDialog.show();
			}
		});

		tv_reload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				if (Util.isFastDoubleClick()) {
					return;
				}
				// Hides the offline panel before checkStatus redraws; if the network is still
				// down, checkStatus shows it again.
				ll4.setVisibility(View.GONE);
				checkStatus();

				Message msg = new Message();
				// Code 5 goes to Fg1's handler, not to h, and has no case here.
				msg.arg1 = 5;
				Fg1.h.sendMessage(msg);

			}
		});

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Util.isFastDoubleClick()) {
					return;
				}

				Log.e("yearone", yearone + "");
				Log.e("monthone", monthone + "");
				Log.e("dayone", dayone + "");
				Log.e("yeartwo", yeartwo + "");
				Log.e("monthtwo", monthtwo + "");
				Log.e("daytwo", daytwo + "");

				search();
			}
		});

		ll_sb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Util.isFastDoubleClick()) {
					return;
				}
				// Leaves search-result mode. It shows the week and month rows again, restores the
				// daily label and refetches the daily figures. Case 20 of h undoes these four view
				// changes.
				ll2.setVisibility(View.VISIBLE);
				ll3.setVisibility(View.VISIBLE);
				ll_sb.setVisibility(View.GONE);
				tv_daydet.setText("今日收入");
				getSource();
			}
		});

		// Created on the main thread with no Looper argument, so it binds to the main looper and
		// its cases run on the UI thread even when worker threads send to it. It is static, so a
		// later onCreateView replaces it for every sender.
		h = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A message can arrive after the fragment has detached. Without a host activity
				// the view updates and intents below would fail, so the message is dropped.
				if (getActivity() == null) {
					return;
				}
				switch (msg.arg1) {
				case 0:
					// Case 0 carries text in msg.obj. It is either the nologin marker from the
					// fetch methods, the suspended-account marker, or the server's errormsg, which
					// is only toasted.
					if (msg.obj.toString().equals("nologin")) {
						System.out.println("未登陆处");

						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						startActivity(intent);
					} else if (msg.obj.toString().equals("停用")) {
						data.setVisibility(View.GONE);
						renzheng.setVisibility(View.VISIBLE);
						resetstatus();
						statustv1.setTextColor(getContext().getResources()
								.getColor(R.color.orangetingyong));
						statustv1.setText("您已被停用");
						statustv2.setText("请联系客服，取消停用，即可正常接单");
						statusbt.setText("联系客服");
						img.setImageResource(R.drawable.icon_stopuser);
						statusbt.setVisibility(View.VISIBLE);
						statusbt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (Util.isFastDoubleClick()) {
									return;
								}
								mListener.TelServer();
							}
						});
					} else {
						Toast.makeText(getActivity(), msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					checkStatus();
					break;
				case 2:
					Util.alertdialog(getActivity(), "登录返回信息", "登录成功");
					break;
				case 3:
					// The fetch thread assigns the six fields before sendMessage, so they are
					// filled by the time this case reads them.
					checkStatus();
					tv_day.setText("￥" + daycost);// 今日营业总额
					tv_daynum.setText(daycount);// 今日接单笔数
					tv_week.setText("￥" + weekcost);// 本周营业总额
					tv_weeknum.setText(weekcount);// 本周接单笔数
					tv_mon.setText("￥" + monthcost);// 本月营业总额
					tv_monnum.setText(monthcount);// 本月接单笔数
					break;
				case 4:
					try {
						Util.alertdialog(getActivity(), "数据获取失败",
								"将检查网络连接或者联系客服");
					} catch (Exception e) {

					}
					break;
				case 20:

					// Search results reuse the daily row: the week and month rows are hidden, and
					// ll_sb is shown so the user can return.
					ll2.setVisibility(View.GONE);
					ll3.setVisibility(View.GONE);
					ll_sb.setVisibility(View.VISIBLE);
					tv_day.setText("￥" + searchcost);// 所选时间段营业总额
					tv_daynum.setText(searchcount);// 所选时间段接单笔数
					tv_daydet.setText("收入");
					break;
				case 123:
					// Code 123 is sent only when getSource gets the string "timeout" back. It
					// swaps the data panel for the offline panel.
					data.setVisibility(View.GONE);
					ll4.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		};
		return view;
	}

	private void initLayout() {

		tv_start = (TextView) view.findViewById(R.id.tv_starttimte);
		tv_end = (TextView) view.findViewById(R.id.tv_endtimte);

		tv_day = (TextView) view.findViewById(R.id.day);
		tv_daynum = (TextView) view.findViewById(R.id.daynum);
		tv_week = (TextView) view.findViewById(R.id.week);
		tv_weeknum = (TextView) view.findViewById(R.id.weeknum);
		tv_mon = (TextView) view.findViewById(R.id.mon);
		tv_monnum = (TextView) view.findViewById(R.id.monnum);
		tv_daydet = (TextView) view.findViewById(R.id.daydet);

		search = (ImageView) view.findViewById(R.id.tv_search);

		ll2 = (LinearLayout) view.findViewById(R.id.sta_ll2);
		ll3 = (LinearLayout) view.findViewById(R.id.sta_ll3);
		ll4 = (LinearLayout) view.findViewById(R.id.ll4);
		ll_sb = (LinearLayout) view.findViewById(R.id.ll_sb);
		renzheng = (LinearLayout) view.findViewById(R.id.ll_renzheng);
		data = (LinearLayout) view.findViewById(R.id.ll_data);

		img = (ImageView) view.findViewById(R.id.img);
		statustv1 = (TextView) view.findViewById(R.id.tv1);
		statustv2 = (TextView) view.findViewById(R.id.tv2);
		statusbt = (Button) view.findViewById(R.id.btstatus);

		tv_reload = (TextView) view.findViewById(R.id.tv_reload);

	}

	/**
	 * Runs the summary fetch on a new thread and reports through h. Codes: 0 for a server error or
	 * missing uid, 123 for a timeout, 2 when data is null, 3 with the filled day, week and month
	 * fields, 4 when JSON parsing fails.
	 */
	public void getSource() {

		long time = System.currentTimeMillis();
		Log.e("lasttime4444444444444", lasttime + "");
		Log.e("time444444444444444", time + "");
		// Throttle: a call within 500 ms of the last call is dropped but still moves lasttime. For
		// example, calls at 1000 and 1300 leave only the first running, and a call at 1700 is
		// dropped too because 1700 − 1300 = 400.
		if (time - lasttime < 500) {
			Log.e("time3333333333", time + "");
			lasttime = time;
			return;
		} else {
			lasttime = time;
		}

		new Thread() {
			public void run() {

				super.run();
				Message msg = new Message();
				System.out.println("开始抓取数据---");
				// Uses the fragment's view context, so view must already be inflated when the
				// thread runs.
				SharedPreferences sp = view.getContext().getSharedPreferences(
						"userInfo", Context.MODE_PRIVATE);
				String uid = sp.getString("uid", "");
				String pass = m.UrlEncode(sp.getString("pass", ""));
				// With no stored uid, arg1 0 with "nologin" makes the handler open the login screen.
				if (uid != null && !uid.equals("")) {
					String url = m.getWebConfig() + "/appuser/json/dispatchtj"+m.versioncode+ uid;
					String post = "&pwd=" + pass;
					String result = HttpUtils.doPost(url, post);
					// the password is left out of the log
					Util.isOutLog("统计数据fragment", url, m.isLogOut);

					if ("timeout".equals(result)) {

						Message msg1 = new Message();
						msg1.arg1 = 123;
						h.sendMessage(msg1);

					} else {

						try {
							JSONObject object = new JSONObject(result);
							String code = object.getString("success");
							// A success value of "101" marks a server-side error. Its errormsg is
							// routed through case 0, which can redirect to login or show the
							// suspended panel.
							if (code.equals("101")) {
								Util.dismisDialog();
								msg.obj = object.getString("errormsg");
								msg.arg1 = 0;
								h.sendMessage(msg);

							} else {
								// A null data field returns early with code 2, before
								// getJSONObject, which would throw for it.
								if (object.isNull("data")) {

									Util.dismisDialog();
									msg.arg1 = 2;
									h.sendMessage(msg);
									return;
								}
								if (!object.isNull("data")) {
									message = object.getString("data");
								}
								System.out.println("转换数据");
								JSONObject object2 = object
										.getJSONObject("data");
								JSONObject object3 = object2
										.getJSONObject("tj");

								// A missing key in tj throws JSONException and ends in code 4,
								// leaving the earlier values of these fields in place.
								daycost = object3.getString("todaycost");
								daycount = object3.getString("todaycounts");
								weekcost = object3.getString("weekcost");
								weekcount = object3.getString("weekcounts");
								monthcost = object3.getString("yuechcost");
								monthcount = object3.getString("yuecounts");

								System.out.println("返回数据结束");
								Util.dismisDialog();
								System.out.println("关闭提示");
								msg.arg1 = 3;
								h.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Util.dismisDialog();

							msg.arg1 = 4;
							h.sendMessage(msg);
						}
					}

				} else {
					Util.dismisDialog();
					msg.obj = "nologin";
					msg.arg1 = 0;
					h.sendMessage(msg);
				}

			}

			public synchronized void start() {
				super.start();

			}
		}.start();
	}

	/**
	 * Like getSource, but it sends the two date TextViews' text as starttime and endtime and reads
	 * only the range totals, reporting code 20 on success. The "timeout" result is not checked
	 * here, so it fails JSON parsing and is reported as code 4.
	 */
	public void search() {

		long time = System.currentTimeMillis();
		Log.e("lasttime4444444444444", lasttime + "");
		Log.e("time444444444444444", time + "");
		if (time - lasttime < 500) {
			Log.e("time3333333333", time + "");
			lasttime = time;
			return;
		} else {
			lasttime = time;
		}

		new Thread() {
			public void run() {

				super.run();
				Message msg = new Message();
				System.out.println("开始抓取数据---");
				SharedPreferences sp = view.getContext().getSharedPreferences(
						"userInfo", Context.MODE_PRIVATE);
				String uid = sp.getString("uid", "");
				String pass = m.UrlEncode(sp.getString("pass", ""));
				if (uid != null && !uid.equals("")) {
					// The TextViews are read from the worker thread, and the range sent is
					// whatever text they show, such as year-month-day with unpadded fields.
					starttime = tv_start.getText().toString();
					endtime = tv_end.getText().toString();

					String url = m.getWebConfig() + "/appuser/json/dispatchtj"+m.versioncode+ uid;
					String post = "&pwd=" + pass + "&starttime=" + starttime
							+ "&endtime=" + endtime;
					// the password is left out of the log
					Util.isOutLog("统计数据fragment搜索", url + "&starttime="
							+ starttime + "&endtime=" + endtime, m.isLogOut);
					String result = HttpUtils.doPost(url, post);

					try {
						JSONObject object = new JSONObject(result);
						String code = object.getString("success");
						if (code.equals("101")) {
							Util.dismisDialog();
							msg.obj = object.getString("errormsg");
							msg.arg1 = 0;
							h.sendMessage(msg);

						} else {
							if (object.isNull("data")) {

								Util.dismisDialog();
								msg.arg1 = 2;
								h.sendMessage(msg);
								return;
							}
							if (!object.isNull("data")) {
								message = object.getString("data");
							}
							System.out.println("转换数据");
							JSONObject object2 = object.getJSONObject("data");
							JSONObject object3 = object2.getJSONObject("tj");

							searchcost = object3.getString("searchcost");
							searchcount = object3.getString("searchcounts");

							System.out.println("返回数据结束");
							Util.dismisDialog();
							System.out.println("关闭提示");
							msg.arg1 = 20;
							h.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.dismisDialog();

						msg.arg1 = 4;

						h.sendMessage(msg);
					}

				} else {
					Util.dismisDialog();
					msg.obj = "nologin";
					msg.arg1 = 0;
					h.sendMessage(msg);
				}

			}

			public synchronized void start() {
				super.start();

			}
		}.start();
	}

	/**
	 * Picks the visible panel from the network type first, then from MainActivity's getuse code
	 * "0" to "4" and its getwork flag. Any other code leaves the panels as they were. Only code
	 * "1" with work on shows the data and starts getSource.
	 */
	private void checkStatus() {
		if (MyApp.getAPNType(getActivity()) == 0) {// 网络不可用
			ll4.setVisibility(View.VISIBLE);
			data.setVisibility(View.GONE);
			renzheng.setVisibility(View.GONE);
			ll3.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);

		} else {

			// Casts the host to MainActivity here, while onAttach only requires MyxxxListener.
			canuse = ((MainActivity) getActivity()).getuse();
			checkwork = ((MainActivity) getActivity()).getwork();
			if (canuse.equals("0")) {
				data.setVisibility(View.GONE);
				ll4.setVisibility(View.GONE);
				renzheng.setVisibility(View.VISIBLE);
				// Clears the text and restores the default icon before new status text is set,
				// because the panels share the same three views.
				resetstatus();
				statustv1.setText("尚未认证身份");
				statustv2.setText("只有通过身份验证，才可进行抢单");
				statusbt.setVisibility(View.VISIBLE);
				statusbt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						if (Util.isFastDoubleClick()) {
							return;
						}
						mListener.Renzheng();
					}
				});
			} else if (canuse.equals("1")) {
				if (checkwork) {

					data.setVisibility(View.VISIBLE);
					ll4.setVisibility(View.GONE);
					renzheng.setVisibility(View.GONE);
					getSource();
				} else {
					data.setVisibility(View.GONE);
					ll4.setVisibility(View.GONE);
					renzheng.setVisibility(View.VISIBLE);
					statustv1.setText("您当前处于收工状态");
					statustv2.setText("收工时将不会收到新订单提示！");
					statusbt.setText("马上开工");
					img.setImageResource(R.drawable.iconshougong);
					statusbt.setVisibility(View.VISIBLE);
					statusbt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// The network is checked again on click, since it may have dropped
							// after the panel was shown. When offline, it shows the offline panel
							// instead of starting work.
							if (MyApp.getAPNType(getActivity()) == 0) {// 网络不可用
								ll4.setVisibility(View.VISIBLE);
								data.setVisibility(View.GONE);
								renzheng.setVisibility(View.GONE);
								ll3.setVisibility(View.GONE);
								ll2.setVisibility(View.GONE);
								return;
							}

							if (Util.isFastDoubleClick()) {
								return;
							}
							mListener.NoticeWork();
							// Fetches the statistics right after the work notice, without waiting
							// for getwork to change. The data panel becomes visible only when a
							// later checkStatus sees the work flag set.
							getSource();
						}
					});
				}
			} else if (canuse.equals("2")) {
				data.setVisibility(View.GONE);
				ll4.setVisibility(View.GONE);
				renzheng.setVisibility(View.VISIBLE);
				resetstatus();
				statustv1.setTextColor(getContext().getResources().getColor(
						R.color.orangetingyong));
				statustv1.setText("您已被停用");
				statustv2.setText("请联系客服，取消停用，即可正常接单");
				statusbt.setText("联系客服");
				img.setImageResource(R.drawable.icon_stopuser);
				statusbt.setVisibility(View.VISIBLE);
				statusbt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (Util.isFastDoubleClick()) {
							return;
						}
						mListener.TelServer();
					}
				});
			} else if (canuse.equals("3")) {
				data.setVisibility(View.GONE);
				ll4.setVisibility(View.GONE);
				renzheng.setVisibility(View.VISIBLE);
				resetstatus();
				statustv1.setText("认证中，等待审核");
				statustv2.setText("只有通过身份验证，才可进行抢单");
				statusbt.setVisibility(View.GONE);
			} else if (canuse.equals("4")) {
				SharedPreferences sp = getActivity().getSharedPreferences(
						"userInfo", Context.MODE_PRIVATE);
				// The reason is read under the key "erronreason". If nothing is stored, the empty
				// default leaves the second line blank.
				String errorreason = sp.getString("erronreason", "");
				data.setVisibility(View.GONE);
				ll4.setVisibility(View.GONE);
				renzheng.setVisibility(View.VISIBLE);
				resetstatus();
				statustv1.setText("认证失败");
				statustv2.setText(errorreason);
				// Unlike statustv1, this color is not reset by resetstatus, so it stays on the
				// view until something sets it again.
				statustv2.setTextColor(getActivity().getResources().getColor(
						R.color.orangetingyong));
				statusbt.setText("重新认证");
				statusbt.setVisibility(View.VISIBLE);
				statusbt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						if (Util.isFastDoubleClick()) {
							return;
						}
						mListener.ReRenzheng();
					}
				});
			}

		}

	}

	private void resetstatus() {
		statustv1.setText("");
		statustv2.setText("");
		img.setImageResource(R.drawable.home_icon_renz);
	}

	@Override
	public void onResume() {

		super.onResume();
		Log.e("Foot3-----", "onResume");
		// Each resume re-runs checkStatus, so status changes made in other screens show up here,
		// and with work on the figures are fetched again.
		checkStatus();
	}

}
