/*
 * Shows the signed-in user's list of orders awaiting pickup, fetched page by page from the server
 * into an XListView with pull-to-refresh and load-more. A static Handler h is the hub. Background
 * threads in getorder, ordercontrol and ordercontrol2 post their results to it as arg1 codes, and
 * it swaps the visible panel, feeds the adapter and posts to the sibling handlers Fg1.h and
 * Foot3.h. checkStatus, run on every onResume, picks a panel from the account state kept in MyApp.
 * It fetches only when that state is "1" and work is on. The loginflag field keeps a second list
 * fetch from starting while one is pending.
 */
package fragment;

import adapter.OrderAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.BillBean;

import com.dalrolin.ps.LoginActivity;
import com.dalrolin.ps.MainActivity;
import com.dalrolin.ps.MyxxxListener;
import com.dalrolin.ps.OrderShowActivity;
import com.dalrolin.ps.R;
import com.dalrolin.ps.RouteActivity2;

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

/**
 * Registers itself as the XListView listener in onCreateView, so a pull-down calls onRefresh and a
 * pull-up calls onLoadMore.
 */
public class Foot2 extends BaseFragment implements XListView.IXListViewListener {

	XListView lv1;

	/**
	 * Host activity, cast in onAttach; the status panel and the work button call its notice,
	 * verification and contact actions.
	 */
	private MyxxxListener mListener;
	public Context mcontext;
	private View view;

	MyApp m = null;
	OrderAdapter oa;

	/**
	 * shopname is set by handler case 13 and shown by getPopwindow.
	 */
	public String content, title, bt, orderCc, shopname, message="";

	/**
	 * Static, so it can be reached without a Foot2 instance; each onCreateView replaces it, and
	 * the page-1 adapter is handed this handler.
	 */
	public static Handler h;

	/**
	 * Panels shown in place of lv1, one at a time: ll2 holds the no-order image, ll3 is shown with
	 * the status texts, ll4 after a timeout or when getAPNType reports 0, and ll when the account
	 * is usable but work is off.
	 */
	LinearLayout ll, ll2, ll3, ll4;
	/**
	 * templs receives one page parsed on the worker thread; handler case 2 appends it to orderls,
	 * which backs the adapter and the item clicks.
	 */
	private List<BillBean> templs, orderls;
	/**
	 * position is set by handler case 11; hour is read once in onCreateView to choose starttime.
	 */
	private int position,hour;
	private View view2;
	Button btt;
	String dataurl;
	private TextView statustv1,statustv2;
	private Button statusbt;
	private android.widget.ImageView iv,imgnoorder;
	AnimationDrawable rocketAnimation;
	private LinearLayout llloading;
	private ImageView img;
	private PopupWindow popWin;
	private View popView;
	int  ORA=0xffff9500;
	int GRA=0xff4cd964;
	int flag=0;
	/**
	 * 1-based page number sent to the server; set to 1 for every full reload, incremented by
	 * onLoadMore, and stepped back when getorder decides not to send.
	 */
	private int page=1;
	/**
	 * Set by onRefresh and onLoadMore and cleared only in onLoad, so a second pull gesture is
	 * ignored until the current one ends.
	 */
	private boolean is_loading=false;
	private boolean pulldown=true;
	/**
	 * Date window sent with each list request, formatted yyyy-MM-dd; canuse caches
	 * MyApp.getCanUse() for checkStatus.
	 */
	private  String starttime="",endtime="",canuse="";
	/**
	 * loginflag is true when no list fetch is pending; every caller of getorder tests it and
	 * clears it first.
	 */
	private boolean checkwork=false,loginflag=true;
	/**
	 * Time in milliseconds of the last getorder call that passed the network check; used for the
	 * 500 ms throttle.
	 */
	private long lasttime=0;

	/**
	 * The host activity must implement MyxxxListener; otherwise attaching fails with a
	 * ClassCastException naming the activity class.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mListener = (MyxxxListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().getClass().getName()
					+ " must implements interface MyListener");
		}

	}

	/**
	 * Builds the view, wires the buttons and creates the handler; every later method relies on the
	 * view fields found here.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_footable, container, false);
		m=(MyApp) getActivity().getApplicationContext();
		// Resets the order type in MyApp to "0" each time the view is built.
		m.setOrdertype("0");
		mcontext = getActivity();
		Log.e("Foot2","onCreateView");
		llloading=(LinearLayout) view.findViewById(R.id.ll_loading);
		iv=(ImageView) view.findViewById(R.id.iv);
		iv.setBackgroundResource(R.drawable.loading_img);
		// The background set just above is an animation list, so this cast gives the drawable that
		// the code starts and stops around each load.
		rocketAnimation=(AnimationDrawable) iv.getBackground();


		ll2=(LinearLayout) view.findViewById(R.id.ll2);
		imgnoorder=(ImageView) view.findViewById(R.id.img_noorder);
		ll3=(LinearLayout) view.findViewById(R.id.ll3);
		ll4=(LinearLayout) view.findViewById(R.id.ll4);
		templs = new ArrayList<BillBean>();
		orderls=new ArrayList<BillBean>();
		lv1 = (XListView) view.findViewById(R.id.listview);
		lv1.setXListViewListener(this);
		lv1.setFooterDividersEnabled(false);

		tv_reload = (TextView) view.findViewById(R.id.tv_reload);
		ll=(LinearLayout) view.findViewById(R.id.ll);
		img=(ImageView) view.findViewById(R.id.img);
		statustv1 = (TextView) view.findViewById(R.id.tv1);
		statustv2 = (TextView) view.findViewById(R.id.tv2);
		statusbt = (Button) view.findViewById(R.id.btstatus);
		// Before 09:00 the window starts at the previous day's date (now minus 86,400,000 ms),
		// otherwise at today's. endtime is always today, so at 08:30 the request covers two days
		// and at 10:00 only one.
		hour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if(hour<9){
			Date today = new Date();//当前时间
			Date yesterday = new Date(today.getTime() - 24 * 60 * 60 * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			this.starttime = sdf.format(yesterday);
		}else{
			Date today = new Date();//当前时间
			Date yesterday = new Date(today.getTime());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			this.starttime = sdf.format(yesterday);
		}
		Date today = new Date();//当前时间
		Date yesterday = new Date(today.getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		this.endtime = sdf.format(yesterday);
		btt=(Button) view.findViewById(R.id.bt);
		// Acts only when MainActivity.getwork() is false. With getAPNType 0 it shows ll4 and
		// stops; otherwise it notifies the host, fetches page 1 if none is pending and posts arg1
		// 5 to Fg1.h.
		btt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isFastDoubleClick()) {
					return;
				}
				boolean getwork=((MainActivity)getActivity()).getwork();

				page=1;
				if(!getwork){
					if(MyApp.getAPNType(mcontext)==0){
						llloading.setVisibility(View.GONE);
						rocketAnimation.stop();
						ll4.setVisibility(View.VISIBLE);
						lv1.setVisibility(View.GONE);
						ll.setVisibility(View.GONE);
						ll3.setVisibility(View.GONE);
						ll2.setVisibility(View.GONE);
						return;
					}
					mListener.NoticeWork();
					page=1;
					if(loginflag){
						loginflag=false;
						getorder();
					}
					Message m=new Message();
					m.arg1=5;
					Fg1.h.sendMessage(m);
				}

			}
		});

		// Retry action: hides every panel, runs the loading animation, reruns checkStatus and
		// posts arg1 5 to Fg1.h.
		tv_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isFastDoubleClick()) {
					return;
				}
				ll4.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);
				ll2.setVisibility(View.GONE);
				ll3.setVisibility(View.GONE);
				lv1.setVisibility(View.GONE);
				llloading.setVisibility(View.VISIBLE);
				rocketAnimation.start();
				checkStatus();
				Message m=new Message();
				m.arg1=5;
				Fg1.h.sendMessage(m);
			}
		});

		// Runs on the main thread and dispatches on msg.arg1. Messages that arrive after the
		// fragment has lost its activity are dropped here.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (getActivity() == null) {
					return;
				}
				switch (msg.arg1) {
					// Cases 4, 1, 2 and 123 end a list fetch, so each sets loginflag back to true
					// and calls onLoad to stop the refresh spinners.
					case 4:// 刷新单子列表错误
						loginflag=true;
						onLoad();
						Toast toast44 = Toast.makeText(mcontext, "数据获取失败,将检查网络连接或者联系客服",
								Toast.LENGTH_SHORT);
						toast44.show();
						break;
					case 5:// 刷新订单列表
						Log.e("getorder(------","220");
						page=1;if(loginflag){
							loginflag=false;
							getorder();
						}
						break;
					case 6:// 打开路线页面
						Intent intent1=new Intent(mcontext,RouteActivity2.class);
						startActivity(intent1);
						break;

					// Marks work as on in MyApp, shows the list and fetches page 1.
					case 8:// 抢单列表刷新
						lv1.setVisibility(View.VISIBLE);
						ll.setVisibility(View.GONE);
						ll2.setVisibility(View.GONE);
						ll3.setVisibility(View.GONE);
						ll4.setVisibility(View.GONE);
						m.setWork(true);
						page=1;
						Log.e("getorder(------","244");
						if(loginflag){
							loginflag=false;
							getorder();
						}

						break;
					case 9:// 刷新订单列表
						Log.e("getorder(------","233");
						page=1;if(loginflag){
							loginflag=false;
							getorder();
						}
						break;
					case 10:// 点了确认到达
						Toast.makeText(mcontext, "提交成功", Toast.LENGTH_SHORT).show();

                        // Row p of the adapter sits at list position p + 1 because the header
                        // occupies position 0.
                        Foot2 f2= Foot2.this;
                        TextView goshop=(TextView) f2.getViewByPosition(f2.position+1, lv1).findViewById(R.id.goshop);

						break;
					case 11:// 按钮操作的position
						position = (Integer) msg.obj;
						Log.i("----------------", position + "");
						break;
					case 13:// 弹出确认已购买或已取货的窗口
						// Expects a Bundle carrying orderid and shopname. The name "帮我买" picks the
						// purchase wording (type "1"); any other name picks the pickup wording
						// (type "2"). Both confirm through ordercontrol2.
						Bundle bundle = (Bundle) msg.obj;
						orderid = (String) bundle.get("orderid");
						shopname = (String) bundle.get("shopname");
						if(shopname.equals("帮我买")){
							getPopwindow2("确认已购买？", "确认","1");
						}else{
							getPopwindow2("确认已取货？", "确认","2");
						}
						break;
					case 12:// 检查状态
						Log.e("checkStatus-----------","393checkStatus");
						checkStatus();
						break;
					// Sent by getorder's worker when HttpUtils.doPost returns "timeout"; shows ll4
					// in place of the list.
					case 123:
						loginflag=true;
						onLoad();
						llloading.setVisibility(View.GONE);
						rocketAnimation.stop();
						lv1.setVisibility(View.GONE);
						ll2.setVisibility(View.GONE);
						ll.setVisibility(View.GONE);
						ll3.setVisibility(View.GONE);
						ll4.setVisibility(View.VISIBLE);
						break;
					case 14:// 点击确认已取货之后，刷新单子列表
						Log.e("getorder(------","413");
						page=1;
						if(loginflag){
							loginflag=false;
							getorder();
						}
						// After a confirmed pickup, reloads this list and also posts arg1 5 to
						// Fg1.h.
						Message mb=new Message();
						mb.arg1=5;
						Fg1.h.sendMessage(mb);
						break;
					case 15:// 通知Foot3刷新
						Message foot3msg=new Message();
						foot3msg.arg1=17;
						Foot3.h.sendMessage(foot3msg);
						break;
					case 16:// 显示加载动画并检查状态
						llloading.setVisibility(View.VISIBLE);
						rocketAnimation.start();
						Log.e("checkStatus","226行");
						checkStatus();
						break;

					// msg.obj carries the server's errormsg. "nologin" opens LoginActivity. Text
					// containing "停用" shows the same disabled panel that checkStatus shows for
					// canuse "2" and posts arg1 6 to Fg1.h. Any other text appears as a toast.
					case 1:// 服务器返回的错误信息
						if(msg.obj.toString().equals("nologin")){
							System.out.println("未登陆处");
							Intent intent5 = new Intent();
							intent5.setClass(mcontext, LoginActivity.class);
							startActivity(intent5);
						}else if(msg.obj.toString().contains("停用")){
							llloading.setVisibility(View.GONE);
							rocketAnimation.stop();
							Log.e("停用配送员----23-------","000000000000");
							lv1.setVisibility(View.GONE);
							ll.setVisibility(View.GONE);
							ll2.setVisibility(View.GONE);
							ll4.setVisibility(View.GONE);
							ll3.setVisibility(View.VISIBLE);
							Log.e("listview是否显示",""+lv1.getVisibility());

							resetstatus();
							statustv1.setTextColor(m.getResources().getColor(R.color.orangetingyong));
							statustv1.setText("您已被停用");
							statustv2.setText("请联系客服，取消停用，即可正常接单");
							statusbt.setText("联系客服");
							img.setImageResource(R.drawable.icon_stopuser);
							statusbt.setVisibility(View.VISIBLE);
							statusbt.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (Util.isFastDoubleClick()) {
										return;
									}
									mListener.TelServer();
								}
							});
							if(Fg1.h != null) {
								Message m6=new Message();
								m6.arg1=6;
								Fg1.h.sendMessage(m6);
							}
						}else{
							Toast.makeText(mcontext, msg.obj.toString(),
									Toast.LENGTH_SHORT).show();
						}
						loginflag=true;
						onLoad();

						break;
					case 2:// 抢单列表内容刷新
						llloading.setVisibility(View.GONE);
						rocketAnimation.stop();
						// Page 1 replaces the list; later pages append to it.
						if (page == 1) {
							orderls.clear();
						}

						for (int i = 0; i < templs.size(); i++) {
							orderls.add(templs.get(i));
						}
						// On page 1, fewer than 10 rows turns load-more off: 7 rows turns it off,
						// 10 leaves it on. Later pages turn it on here, and it is turned off below
						// only when such a page comes back empty.
						if(page==1&&templs.size()<10){
							lv1.setPullLoadEnable(false);
						}else{
							lv1.setPullLoadEnable(true);
						}
						if(page==1&&orderls.size()==0){
							lv1.setVisibility(View.GONE);
							ll.setVisibility(View.GONE);
							ll3.setVisibility(View.GONE);
							ll4.setVisibility(View.GONE);
							ll2.setVisibility(View.VISIBLE);
							imgnoorder.setImageResource(R.drawable.icon_wurenwu);

						}else{

							lv1.setVisibility(View.VISIBLE);
							ll.setVisibility(View.GONE);
							ll2.setVisibility(View.GONE);
							ll3.setVisibility(View.GONE);
							ll4.setVisibility(View.GONE);

						}


						// A new adapter is built only for page 1. Later pages reuse it and only
						// notify it, because orderls was appended in place.
						if(page==1){
							oa = new OrderAdapter(mcontext, h, orderls);
							lv1.setAdapter(oa);
							oa.notifyDataSetChanged();
						}else{

							oa.notifyDataSetChanged();
						}

						// An empty later page adds the "没有更多了~" footer and keeps it in view2, so
						// onRefresh can remove it.
						if (page!=1&&templs.size() == 0) {
							view2 = View.inflate(mcontext, R.layout.item_nodata, null);
							TextView tv = (TextView) view2.findViewById(R.id.tv_city);
							tv.setText("没有更多了~");
							lv1.addFooterView(view2);
							lv1.setPullLoadEnable(false);
							lv1.setFooterDividersEnabled(false);
						}
						// Position 0 is the header; any other position maps to orderls index
						// position - 1, so position 1 opens the first order with its ids,
						// coordinates, distances and shop name.
						lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
													int position, long id) {
								// 跳过headerview和footerview
								if(position==0||position==orderls.size()+2){
								}else{

									Intent intent = new Intent(mcontext,OrderShowActivity.class);
									intent.putExtra("orderid", orderls.get(position-1).getOrderid());
									intent.putExtra("shopdis", orderls.get(position-1).getShopdis());
									intent.putExtra("cusdis", orderls.get(position-1).getComdis());
									intent.putExtra("shoplat", orderls.get(position-1).getLat());
									intent.putExtra("shoplng", orderls.get(position-1).getLng());
									intent.putExtra("cuslat", orderls.get(position-1).getRlat());
									intent.putExtra("cuslng", orderls.get(position-1).getRlng());
									intent.putExtra("flag", orderls.get(position-1).getShopname());
									startActivity(intent);

								}



							}
						});
						onLoad();
						loginflag=true;
						break;
				}

			}
		};

		return view;
	}

	public Foot2() {
	}

	public XListView Getshowview() {
		return this.lv1;
	}
	/**
	 * Returns the on-screen child when the position is visible, otherwise a fresh view from the
	 * adapter. Example: first visible 5 with 4 children covers 5 to 8, so pos 7 gives child 2 and
	 * pos 9 an adapter view.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition ) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	/**
	 * Stops both pull animations, stamps the refresh time and clears is_loading; called whenever a
	 * fetch ends or is skipped.
	 */
	private void onLoad() {
		lv1.stopRefresh();
		lv1.stopLoadMore();
		lv1.setRefreshTime(GetTime());

		is_loading = false;
	}

	/**
	 * Current local time in the pattern yyyy-MM-dd HH:mm:ss, keeping the pattern's extra spaces;
	 * shown as the last refresh time.
	 */
	@SuppressLint("SimpleDateFormat")
	public String GetTime(){
		SimpleDateFormat    format    =    new    SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
		Date currentTime = new Date();
		String  time    =    format.format(currentTime);
		return time;
	}
	/**
	 * Pull-down: goes back to page 1, turns load-more off until the result decides, removes the
	 * "no more" footer and fetches after 2000 ms through h.
	 */
	@Override
	public void onRefresh() {
		if (!is_loading) {
			is_loading = true;
			page = 1;
			lv1.setPullLoadEnable(false);
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(loginflag){
						loginflag=false;
						getorder();
					}

				}
			}, 2000);
			lv1.removeFooterView(view2);
		}
	}

	/**
	 * Pull-up: advances the page and fetches after 10 ms; getorder steps the page back if it then
	 * declines to send.
	 */
	@Override
	public void onLoadMore() {
		if (!is_loading) {
			is_loading = true;
			page++;
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(loginflag){
						loginflag=false;
						getorder();
					}

				}
			}, 10);

		}
	}
	private TextView tv_reload;
	/**
	 * Fetches page `page` on a new thread and reports through h with arg1 2 (rows in templs), 1
	 * (server error text), 4 (parse failure) or 123 (timeout). Callers clear loginflag first, and
	 * each early return here sets it back.
	 */
	private void getorder() {

		if(MyApp.getAPNType(mcontext)==0){
			llloading.setVisibility(View.GONE);
			rocketAnimation.stop();
			ll4.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.GONE);
			lv1.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			ll3.setVisibility(View.GONE);
			loginflag=true;
			// 没有发出请求：结束刷新，加载更多的页码退回（其他请求都从第1页取）
			if(page>1){
				page--;
			}
			onLoad();
			return;
		}
		// A call within 500 ms of the last one sends nothing: a second trigger 200 ms after the
		// first is absorbed. It shows ll2 when lv1 counts only its two extra rows (count 2) and
		// the list otherwise. lasttime still moves forward, so a burst of quick calls keeps
		// extending the window.
		long time_now=System.currentTimeMillis();
		Log.e("lasttime4444444444444",""+lasttime);
		Log.e("time444444444444444",""+time_now);
		// 两次请求间隔过短时不再请求，只恢复列表显示
		if(time_now-lasttime<500){
			Log.e("time3333333333",""+time_now);
			Log.e("listview的条目总数",lv1.getCount()+"长度");
			if(lv1.getCount()==2){
				ll2.setVisibility(View.VISIBLE);
				lv1.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);
				ll3.setVisibility(View.GONE);
				ll4.setVisibility(View.GONE);
			}else{
				lv1.setVisibility(View.VISIBLE);
				ll.setVisibility(View.GONE);
				ll2.setVisibility(View.GONE);
				ll3.setVisibility(View.GONE);
				ll4.setVisibility(View.GONE);
			}
			llloading.setVisibility(View.GONE);
			rocketAnimation.stop();
			lasttime=time_now;
			loginflag=true;
			if(page>1){
				page--;
			}
			onLoad();
			return;
		}
		lasttime=time_now;

		Thread thread = new Thread() {

			@Override
			public void run() {
				super.run();
				// templs is emptied on the worker thread and filled below before message 2 is
				// posted, so the handler reads a complete page.
				templs.clear();
				SharedPreferences sp = mcontext.getSharedPreferences(
						"userInfo", Context.MODE_PRIVATE);// 获取(或创建)一个sp文件
				String uid = sp.getString("uid", "");
				String pass = m.UrlEncode(sp.getString("pass", ""));
				String dataurl = m
						.getWebConfig()
						+ "/appuser/json/orderlist" + m.versioncode + uid;
				// Form body for the URL ending in uid. The password arrives URL-encoded and is
				// replaced by *** before the request is logged.
				String data2 = "&type=1&pwd=" + pass+"&page="+page+"&starttime="+starttime+"&endtime="+endtime;
				String result = HttpUtils.doPost(dataurl, data2);
				if("timeout".equals(result)){
					Message m=new Message();
					m.arg1=123;
					h.sendMessage(m);
					return;
				}
				Util.isOutLog("待取货",dataurl+data2.replace("&pwd=" + pass, "&pwd=***"),m.isLogOut);
				Util.isOutLog("待取货",result,m.isLogOut);
				Message msg5 = new Message();
				try {
					JSONObject jo = new JSONObject(result);
					// A success value of "101" means the server refused the request; its errormsg
					// goes to handler case 1.
					if (jo.getString("success").equals("101")) {
						Util.dismisDialog();
						msg5.obj = jo.getString("errormsg");
						msg5.arg1 = 1;
						h.sendMessage(msg5);
						return;
					}
					JSONObject datajo = jo.getJSONObject("data");
					JSONArray templist = datajo.getJSONArray("templist");
					for (int i = 0; i < templist.length(); i++) {
						BillBean tbl = new BillBean();
						tbl.setFrag("1");
						tbl.setOrderid(templist.getJSONObject(i).getString(
								"orderid"));
						tbl.setId(templist.getJSONObject(i).getString(
								"number"));
						tbl.setSdTime(templist.getJSONObject(i).getString(
								"time_waitpost"));
						tbl.setTargeyu(templist.getJSONObject(i).getString(
								"ordertype"));
						tbl.setTargepai(templist.getJSONObject(i).getString(
								"time_send"));
						tbl.setTargeping(templist.getJSONObject(i).getString(
								"sourcename"));
						tbl.setLat(templist.getJSONObject(i).getString(
								"bizlat"));
						tbl.setLng(templist.getJSONObject(i).getString(
								"bizlng"));
						tbl.setShopname(templist.getJSONObject(i).getString(
								"bizname"));
						tbl.setShopaddr(templist.getJSONObject(i).getString(
								"bizaddress"));
						tbl.setReceivername(templist.getJSONObject(i).getString(
								"receiver_name"));
						tbl.setComaddr(templist.getJSONObject(i).getString(
								"receiver_address"));
						tbl.setRlat(templist.getJSONObject(i).getString(
								"receiver_lat"));
						tbl.setRlng(templist.getJSONObject(i).getString(
								"receiver_lng"));
						tbl.setFukuan(templist.getJSONObject(i).getString(
								"goodspaytype"));
						tbl.setCost(templist.getJSONObject(i).getString(
								"goodscost"));
						tbl.setCostyong(templist.getJSONObject(i).getString(
								"clerk_cost"));
						tbl.setShopphone(templist.getJSONObject(i).getString(
								"bizphone"));
						tbl.setComphone(templist.getJSONObject(i).getString(
								"receiver_phone"));
						tbl.setIs_shoporder(templist.getJSONObject(i).getString(
								"is_shoporder"));
						tbl.setPing(templist.getJSONObject(i).getString(
								"is_ping"));
						tbl.setStatus(templist.getJSONObject(i).getString(
								"status"));
						tbl.setOther(templist.getJSONObject(i).getString(
								"other"));
						tbl.setTipcost(templist.getJSONObject(i).getString(
								"tipcost"));
						tbl.setPaystatus(templist.getJSONObject(i).getString(
								"paystatus"));
						tbl.setOrderdet(templist.getJSONObject(i).getString(
								"orderdet"));
						// goodsfee is optional and skipped when null or absent. Every other key
						// read with getString must be present, or the whole page fails as code 4.
						if(!templist.getJSONObject(i).isNull("goodsfee")){
							tbl.setGoodsfee(templist.getJSONObject(i).getString(
									"goodsfee"));
						}
						tbl.setGoodscost(templist.getJSONObject(i).getString(
								"goodscost"));
						// An empty map_goshop string gives goshop "0"; any other value gives "1".
						if("".equals(templist.getJSONObject(i).getString("map_goshop"))){
							tbl.setGoshop("0");
						}else{
							tbl.setGoshop("1");
						}

						// Distances from MyApp's current position to the shop and to the receiver,
						// rounded to two decimals: 3.14159 becomes round(314.159) = 314, then
						// 3.14. A non-numeric coordinate throws NumberFormatException, which the
						// catch below reports as code 4.
						double shopdis=getDistanceFromXtoY(m.getLat(), m.getLng(), Double.valueOf(tbl.getLat()), Double.valueOf(tbl.getLng()));
						double doublevalue=(double)Math.round(shopdis*100)/100;
						tbl.setShopdis(doublevalue+"");
						double comdis=getDistanceFromXtoY(m.getLat(), m.getLng(), Double.valueOf(tbl.getRlat()), Double.valueOf(tbl.getRlng()));
						double doubleval=(double)Math.round(comdis*100)/100;
						tbl.setComdis(doubleval+"");
						templs.add(tbl);
					}
					msg5.arg1 = 2;
					h.sendMessage(msg5);
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					msg5.arg1 = 4;
					h.sendMessage(msg5);
				}
			}

			@Override
			public synchronized void start() {
				super.start();
			}
		};
		thread.start();
	}

	/**
	 * Posts the go-to-shop action for orderid with the current lng,lat. Success posts 10, a server
	 * refusal posts 1 and bad JSON posts 4; each of these paths dismisses the progress dialog. It
	 * returns false at once, and the outcome arrives only through h.
	 */
	public boolean ordercontrol() {
		Util.showDialog(mcontext, "请稍后", "数据处理中请稍后...");
		Thread thread = new Thread() {

			@Override
			public void run() {
				super.run();
				SharedPreferences sp = mcontext.getSharedPreferences(
						"userInfo", Context.MODE_PRIVATE);// 获取(或创建)一个sp文件
				String uid = sp.getString("uid", "");
				String pass = m.UrlEncode(sp.getString("pass", ""));
				String dataurl = m
						.getWebConfig()
						+ "/appuser/json/goshop" + m.versioncode + uid;
				String data2 = "&pwd=" + pass + "&orderid=" + orderid+"&map_goshop="+m.getLng()+","+m.getLat();
				String result = HttpUtils.doPost(dataurl, data2);
				Message msg5 = new Message();
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getString("success").equals("101")) {
						Util.dismisDialog();
						msg5.obj = jo.getString("errormsg");
						msg5.arg1 = 1;
						h.sendMessage(msg5);
						return;
					}

					Util.dismisDialog();
					msg5.arg1 = 10;
					h.sendMessage(msg5);
				} catch (JSONException e) {
					e.printStackTrace();
					Util.dismisDialog();
					msg5.arg1 = 4;
					h.sendMessage(msg5);
				}
			}
			@Override
			public synchronized void start() {
				super.start();
			}
		};
		thread.start();

		return false;

	}

	// 按球面余弦公式计算两点间的距离
	public static double getDistanceFromXtoY(double latx, double lngx,
											 double laty, double lngy) {
		// Divides each degree value by 180/π to get radians, then scales the acos of the two
		// points' unit-vector dot product by 6366.0. Identical points give acos(1) = 0.
		double radlatx = latx / (180 / Math.PI);
		double radlngx = lngx / (180 / Math.PI);
		double radlaty = laty / (180 / Math.PI);
		double radlngy = lngy / (180 / Math.PI);
		return Math.acos(Math.cos(radlatx) * Math.cos(radlngx) * Math.cos(radlaty) * Math.cos(radlngy)
				+ Math.cos(radlatx) * Math.sin(radlngx) * Math.cos(radlaty) * Math.sin(radlngy)
				+ Math.sin(radlatx) * Math.sin(radlaty)) * 6366.0;
	}
	/**
	 * Same pattern as ordercontrol, for the purchased or picked-up confirmation (getgoods with
	 * map_get). Success posts 14, which reloads the list and notifies Fg1.h.
	 */
	public boolean ordercontrol2() {
		Thread thread = new Thread() {

			@Override
			public void run() {
				super.run();
				SharedPreferences sp = mcontext.getSharedPreferences(
						"userInfo", Context.MODE_PRIVATE);// 获取(或创建)一个sp文件
				String uid = sp.getString("uid", "");
				String pass = m.UrlEncode(sp.getString("pass", ""));
				String dataurl = m
						.getWebConfig()
						+ "/appuser/json/getgoods" + m.versioncode + uid;
				String data2 = "&pwd=" + pass + "&orderid=" + orderid+"&map_get="+m.getLng()+","+m.getLat();
				String result = HttpUtils.doPost(dataurl, data2);
				Util.isOutLog("Foot2操作按钮",dataurl+data2.replace("&pwd=" + pass, "&pwd=***"),m.isLogOut);
				Message msg5 = new Message();
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getString("success").equals("101")) {
						Util.dismisDialog();
						msg5.obj = jo.getString("errormsg");
						msg5.arg1 = 1;
						h.sendMessage(msg5);
						return;
					}

					msg5.arg1 = 14;
					h.sendMessage(msg5);
				} catch (JSONException e) {
					e.printStackTrace();
					msg5.arg1 = 4;
					h.sendMessage(msg5);
				}
			}
			@Override
			public synchronized void start() {
				super.start();
			}
		};
		thread.start();

		return false;

	}
	/**
	 * Set by handler case 13 and read when ordercontrol and ordercontrol2 build their request
	 * bodies.
	 */
	public String orderid;

	/**
	 * Dims the window to alpha 0.7 and shows a centred confirmation with shopname and MyApp's
	 * address. Confirm calls ordercontrol2, and both buttons restore alpha 1.
	 */
	private void getPopwindow(String str1, String str2) {
		android.view.WindowManager.LayoutParams params = getActivity().getWindow()
				.getAttributes();
		params.alpha = 0.7f;
		getActivity().getWindow().setAttributes(params);

		popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.ali_orderitem1, null);
		popView.setBackgroundColor(0xffffffff);
		popWin = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popWin.setFocusable(true);
		Util.lightenOnDismiss(popWin, getActivity().getWindow());
		TextView mtitle=(TextView) popView.findViewById(R.id.title);
		TextView mname=(TextView) popView.findViewById(R.id.name);
		TextView mno=(TextView) popView.findViewById(R.id.no);
		TextView msure=(TextView) popView.findViewById(R.id.sure);
		TextView content=(TextView) popView.findViewById(R.id.content);
		mtitle.setText(str1);
		mname.setText(shopname);
		content.setText(m.getAddr());
		msure.setText(str2);
		popWin.showAtLocation(lv1, Gravity.CENTER, 0, 0);
		// 确定
		msure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						popWin.dismiss();
						ordercontrol2();
						android.view.WindowManager.LayoutParams params = getActivity().getWindow()
								.getAttributes();
						params.alpha = 1f;
						getActivity().getWindow().setAttributes(params);

			}
		});
		// 取消
		mno.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWin.dismiss();
				android.view.WindowManager.LayoutParams params = getActivity().getWindow()
						.getAttributes();
				params.alpha = 1f;
				getActivity().getWindow().setAttributes(params);
			}
		});

	}
	/**
	 * Same dimmed popup with instructions chosen by type: "1" for a purchase, anything else for a
	 * pickup.
	 */
	private void getPopwindow2(String str1, String str2 ,String mtype) {

		android.view.WindowManager.LayoutParams params = getActivity().getWindow()
				.getAttributes();
		params.alpha = 0.7f;
		getActivity().getWindow().setAttributes(params);
		popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.ali_orderitem1, null);
		popWin = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popWin.setFocusable(true);
		Util.lightenOnDismiss(popWin, getActivity().getWindow());
		TextView mtitle=(TextView) popView.findViewById(R.id.title);
		TextView mno=(TextView) popView.findViewById(R.id.no);
		TextView msure=(TextView) popView.findViewById(R.id.sure);
		TextView content=(TextView) popView.findViewById(R.id.content);
		mtitle.setText(str1);
		if(mtype.equals("1"))content.setText("请在购买订单商品后点击确认");
		else content.setText("请在取到订单商品后点击确认");

		msure.setText(str2);
		popWin.showAtLocation(lv1, Gravity.CENTER, 0, 0);
		// 确定
		msure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWin.dismiss();
				ordercontrol2();
				android.view.WindowManager.LayoutParams params = getActivity().getWindow()
						.getAttributes();
				params.alpha = 1f;
				getActivity().getWindow().setAttributes(params);
			}
		});
		// 取消
		mno.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWin.dismiss();
				android.view.WindowManager.LayoutParams params = getActivity().getWindow()
						.getAttributes();
				params.alpha = 1f;
				getActivity().getWindow().setAttributes(params);
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Every resume goes back to page 1, hides all panels behind the loading animation and reruns
	 * checkStatus, so the panel follows the current account state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e("Foot2","onResume()");
		page=1;
		lv1.setVisibility(View.GONE);
		ll.setVisibility(View.GONE);
		ll2.setVisibility(View.GONE);
		ll3.setVisibility(View.GONE);
		ll4.setVisibility(View.GONE);
		llloading.setVisibility(View.VISIBLE);


		rocketAnimation.start();
			checkStatus();




	}

	/**
	 * With getAPNType 0 it shows ll4. Otherwise it picks a panel from canuse: "0" unverified, "1"
	 * usable, "2" disabled, "3" under review, "4" verification failed with a stored reason. Only
	 * "1" with work on fetches orders, and "1" with work off shows ll. Any other value leaves the
	 * views as they were.
	 */
	private void checkStatus() {
		if(MyApp.getAPNType(mcontext)==0){
			llloading.setVisibility(View.GONE);
			rocketAnimation.stop();
			ll4.setVisibility(View.VISIBLE);
			lv1.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			ll3.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			return;
		}


		canuse=m.getCanUse();//账号可用状态
		checkwork=m.work;//是否上班
		if(canuse.equals("0")){
			lv1.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			ll4.setVisibility(View.GONE);
			ll3.setVisibility(View.VISIBLE);
			resetstatus();
			statustv1.setText("尚未认证身份");
			statustv2.setText("只有通过身份验证，才可进行抢单");
			statusbt.setVisibility(View.VISIBLE);
			statusbt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Util.isFastDoubleClick()) {
						return;
					}
					mListener.Renzheng();
				}
			});
			}else if(canuse.equals("1")){
			if(checkwork){
				page=1;
				Log.e("getorder(------","934checksattus");
				lv1.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);
				ll2.setVisibility(View.GONE);
				ll3.setVisibility(View.GONE);
				ll4.setVisibility(View.GONE);
				if(loginflag){
					loginflag=false;
					getorder();
				}

			}else{
				llloading.setVisibility(View.GONE);
				rocketAnimation.stop();
				lv1.setVisibility(View.GONE);
				ll.setVisibility(View.VISIBLE);
				ll2.setVisibility(View.GONE);
				ll3.setVisibility(View.GONE);
				ll4.setVisibility(View.GONE);
			}

		}else if(canuse.equals("2")){
			llloading.setVisibility(View.GONE);
			rocketAnimation.stop();
			lv1.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			ll4.setVisibility(View.GONE);
			ll3.setVisibility(View.VISIBLE);
			// Clears the texts and the icon left by an earlier state before this branch writes its
			// own.
			resetstatus();
			statustv1.setTextColor(m.getResources().getColor(R.color.orangetingyong));
			statustv1.setText("您已被停用");
			statustv2.setText("请联系客服，取消停用，即可正常接单");
			statusbt.setText("联系客服");
			img.setImageResource(R.drawable.icon_stopuser);
			statusbt.setVisibility(View.VISIBLE);
			statusbt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (Util.isFastDoubleClick()) {
						return;
					}
					mListener.TelServer();
				}
			});
		}else if(canuse.equals("3")){
			llloading.setVisibility(View.GONE);
			rocketAnimation.stop();
			lv1.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			ll4.setVisibility(View.GONE);
			ll3.setVisibility(View.VISIBLE);
			resetstatus();
			statustv1.setText("认证中，等待审核");
			statustv2.setText("只有通过身份验证，才可进行抢单");
			statusbt.setVisibility(View.GONE);
		}else if(canuse.equals("4")){
			// Reason text saved under "erronreason" in the userInfo preferences; empty when
			// missing.
			SharedPreferences sp = mcontext.getSharedPreferences(
					"userInfo", Context.MODE_PRIVATE);// 获取(或创建)一个sp文件
			String eroon = sp.getString("erronreason", "");
			llloading.setVisibility(View.GONE);
			rocketAnimation.stop();
			lv1.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			ll4.setVisibility(View.GONE);
			ll3.setVisibility(View.VISIBLE);
			resetstatus();
			statustv1.setText("认证失败");
			statustv2.setText(eroon);
			statustv2.setTextColor(m.getResources().getColor(R.color.orangetingyong));
			statusbt.setText("重新认证");
			statusbt.setVisibility(View.VISIBLE);
			statusbt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Util.isFastDoubleClick()) {
						return;
					}
					mListener.ReRenzheng();
				}
			});
		}

	}
	/**
	 * Clears both status texts and restores the default status icon.
	 */
	private void resetstatus() {
		statustv1.setText("");
		statustv2.setText("");
		img.setImageResource(R.drawable.home_icon_renz);
	}


}
