/*
 * Shows a rating summary and a paged list of comments for the logged-in user. onCreate starts two
 * background requests: getorder fetches the summary figures into string fields, and getorder2
 * fetches one page into templs. Each thread reports through the handler h with arg1 codes. On the
 * main thread, the handler writes the summary views or copies templs into orderls behind the
 * EvaAdapter. Pull-down and pull-up on the XListView change page and call getorder2 again, while
 * is_loading blocks a second request until onLoad clears it.
 */
package com.dalrolin.ps;

import adapter.EvaAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.Evabean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

import view.XListView;

public class EvaluateActivity extends Activity implements XListView.IXListViewListener {
	public static Handler h;
	MyApp m = null;
	public Context mcontext;
	XListView lv1;
	EvaAdapter oa;
	private View view2;
	/**
	 * Summary values written by the getorder thread and read by handler case 3, which is sent only
	 * after all six are set.
	 */
	private String comp,allp,comcou,psd,pser,pbz;
	private TextView tv1,tv2,tv3,tv4,tv5,tv6;
	private List<Evabean> orderls;//评价列表（主）参数存储
	/**
	 * Holds only the most recently fetched page; getorder2 clears it at the start of each request
	 * and case 2 appends it to orderls.
	 */
	private List<Evabean> templs;//评价列表（辅）参数存储
	/**
	 * Page number sent to commentlist, starting at 1; it is advanced before a load-more request
	 * and stepped back when that request fails.
	 */
	private int page = 1;
	/**
	 * Set by onRefresh and onLoadMore and cleared only in onLoad, so a second gesture while a
	 * request runs does nothing.
	 */
	private boolean is_loading = false;//是否正在加载
	private boolean pulldown = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate);
		m = (MyApp) getApplicationContext();
		init();
		ImageView close = (ImageView)this.findViewById(R.id.title_bar_menu_btn);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mcontext = this;
		templs = new ArrayList<Evabean>();
		orderls = new ArrayList<Evabean>();
		lv1 = (XListView) this.findViewById(R.id.listview);
		lv1.setPullLoadEnable(true);
		lv1.setXListViewListener(this);
		h = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 0:

					break;
				case 1:
					Toast.makeText(mcontext, msg.obj.toString(),Toast.LENGTH_SHORT).show();
					onLoad();
					// For example, load-more moves page from 2 to 3; if that request fails, page
					// returns to 2, so the next pull asks for page 3 again.
					if(page>1){//没取到的一页下次再取
						page--;
					}
					break;
				case 2: //评论列表	
					// Page 1 replaces the list, whether on first load or on refresh; later pages
					// append to it.
					if(page==1){
						orderls.clear();
					}
					for(int i=0;i<templs.size();i++){
						Evabean od = templs.get(i);
						orderls.add(od);
					}
					if(page==1){
						// A new adapter is built for page 1 only; later pages reuse it and just
						// notify it.
						oa = new EvaAdapter(mcontext,orderls);
						lv1.setAdapter(oa);
						lv1.setPullLoadEnable(true);
					}else{
						oa.notifyDataSetChanged();
					}
					// A first page with fewer than 10 items, say 7, means there is nothing more to
					// fetch, so pull-up is turned off.
					if(page==1&&orderls.size()<10){
						lv1.setPullLoadEnable(false);
					}
					else {
						lv1.setPullLoadEnable(true);
					}
					
					// An empty later page marks the end: a no-more footer is added and pull-up is
					// disabled, and onRefresh removes this footer again.
					if(page!=1&&templs.size()==0){
						view2 = View.inflate(mcontext, R.layout.item_nodata, null);
						TextView tv = (TextView) view2.findViewById(R.id.tv_city);
						tv.setText("没有更多了~");
						lv1.addFooterView(view2);
						lv1.setPullLoadEnable(false);
						lv1.setFooterDividersEnabled(false);
					}
					onLoad();
					break;
				case 3://成功获取的数据
					tv1.setText(comp);
					tv2.setText("/"+allp+"分");
					tv3.setText(psd);
					tv4.setText(pser);
					tv5.setText(pbz);
					tv6.setText("共"+comcou+"条评价");
					break;
				// Both getorder and getorder2 report errors through cases 1 and 4, so a failure of
				// either ends any running refresh and may step page back.
				case 4: //JSON异常
					Toast.makeText(mcontext, "数据获取失败,将检查网络连接或者联系客服",Toast.LENGTH_SHORT).show();
					onLoad();
					if(page>1){
						page--;
					}
					break;
				default:
					break;
				}
			}
		};
		getorder();//评价头部
		getorder2();//评价列表
	}
	/*** 获取布局里的对象*/
	private void init() {
		tv1 = (TextView) findViewById(R.id.tv);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv6 = (TextView) findViewById(R.id.tv6);
	}
	/**下拉，上拉加载停止*/
	private void onLoad() {
		lv1.stopRefresh();
		lv1.stopLoadMore();
		lv1.setRefreshTime(GetTime());
		is_loading = false;
	}
	/**时间设置格式*/
	@SuppressLint("SimpleDateFormat")
	public String GetTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		return format.format(date);
	}
	/**下拉刷新*/
	@Override
	public void onRefresh() {
		if (!is_loading) {
			is_loading = true;
			page = 1;
			// Pull-up stays off during a refresh until case 2 decides again from the size of the
			// new first page.
			lv1.setPullLoadEnable(false);
			// The request is posted on h with a 500 ms delay, so getorder2 is called from the main
			// thread and then starts its own network thread.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					getorder2();
				}
			}, 500);
			lv1.removeFooterView(view2);//去掉底部布局
		}
	}
	/**上拉加载*/
	@Override
	public void onLoadMore() {
		if (!is_loading) {
			is_loading = true;
			// page advances before the request so that getorder2 sends the next number; the
			// handler undoes this on failure.
			page = page + 1;
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					getorder2();
				}
			}, 500);
		}
	}

	private void getorder() {
		// 获取评价头部数据
		Thread mThread = new Thread() {
			@Override
			public void run() {
				super.run();
				String code=null;
				SharedPreferences preferences = mcontext.getSharedPreferences("userInfo", MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pwd = m.UrlEncode(preferences.getString("pass", ""));
				String pageurl = m.getWebConfig()+"/appuser/json/commenttj"+m.versioncode+uid;
				String parram = "&type=1&pwd="+pwd;
				// 日志中不输出密码
				Util.isOutLog("评价头部", pageurl, m.isLogOut);
				code = HttpUtils.doPost(pageurl, parram);
				Message msg = new Message();
				try {
					System.out.println(code);
					JSONObject pagefor = new JSONObject(code);
					// Any success value other than 101 counts as success here; a missing data or
					// tj object throws JSONException and leads to code 4.
					if ((pagefor.getString("success")).equals("101")) {
						Util.dismisDialog();
						msg.obj = pagefor.getString("errormsg");
						msg.arg1 = 1;
						h.sendMessage(msg);
						return;
					}else {   
						JSONObject dateobj = pagefor.getJSONObject("data");
						JSONObject  pageob = dateobj.getJSONObject("tj");
						comp = pageob.getString("compoint");
						allp = pageob.getString("comallpoint");
						comcou = pageob.getString("commentcounts");
						psd = pageob.getString("point_sudu");
						pser = pageob.getString("point_service");
						pbz = pageob.getString("point_baozhuang");
						msg.arg1 = 3;
						h.sendMessage(msg);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					msg.arg1=4;
					h.sendMessage(msg);		
				}
			}
			// Only calls super, so the thread starts as an ordinary Thread.start would.
			public synchronized void start() {
				  super.start();
				 } 
		};
		mThread.start();
	}
	private void getorder2() {
		// 获取评价列表数据
		Thread mThread = new Thread() {
			@Override
			public void run() {
				super.run();
				String code=null;
				// Cleared and refilled on this background thread; the handler reads it only after
				// code 2 is sent.
				templs.clear();
				SharedPreferences preferences = mcontext.getSharedPreferences("userInfo", MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pwd = m.UrlEncode(preferences.getString("pass", ""));
				String pageurl = m.getWebConfig()+"/appuser/json/commentlist"+m.versioncode+uid;
				// page is read when the thread runs, so it sends the value that onRefresh or
				// onLoadMore set before the delayed call.
				String parram = "&type=1&pwd="+pwd+"&page="+page;
				// 日志中不输出密码
				Util.isOutLog("评价列表", pageurl, m.isLogOut);
				code = HttpUtils.doPost(pageurl, parram);
				Message msg = new Message();
				try {
					System.out.println(code);
					JSONObject pagefor = new JSONObject(code);
					if ((pagefor.getString("success")).equals("101")) {
						Util.dismisDialog();
						msg.obj = pagefor.getString("errormsg");
						msg.arg1 = 1;
						h.sendMessage(msg);
						return;
					}else {
						JSONObject dateobj = pagefor.getJSONObject("data");
						JSONArray   com = dateobj.getJSONArray("commentlist");	
					    for(int i=0;i<com.length();i++){
					    	Evabean  item = new Evabean();
								item.setTitle(com.getJSONObject(i).getString("receiver_name"));
								item.setTime(com.getJSONObject(i).getString("point_addtime"));
								// Each score is stored with its label already prefixed, so the
								// stored strings carry their own caption.
								item.setPseva("配送:"+com.getJSONObject(i).getString("point_sudu"));
								item.setFwueva("服务:"+com.getJSONObject(i).getString("point_service"));
								item.setGoodeva("商品:"+com.getJSONObject(i).getString("point_baozhuang"));
								//point_system用户评分
								item.setRat(com.getJSONObject(i).getString("point_system"));
								item.setContent(com.getJSONObject(i).getString("point_content"));
								templs.add(item);
						}
						msg.arg1 = 2;
						h.sendMessage(msg);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					msg.arg1=4;
					h.sendMessage(msg);		
				}
			}
			public synchronized void start() {
				  super.start();
				 } 
		};
		mThread.start();
	}
}
