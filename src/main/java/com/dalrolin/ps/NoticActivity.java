/*
 * Lists announcements page by page in a pull-to-refresh XListView and opens NoticdeActivity for a
 * tapped item. getorder fetches one page (cate=1) on a worker thread into templs, then posts to
 * the handler h. The handler appends templs to orderls, binds or refreshes the adapter and
 * switches visibility. onRefresh and onLoadMore change page and schedule getorder after 500 ms.
 * is_loading blocks another request until onLoad clears it. After an error reply or a JSON failure
 * the handler steps page back, so the same page is requested again next time.
 */
package com.dalrolin.ps;

import adapter.BalanceAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import bean.Notic;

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

public class NoticActivity extends Activity implements XListView.IXListViewListener{
	private Context context;
	XListView listView;
	/**
	 * Static and assigned in onCreate, so it refers to the handler of the most recently created
	 * instance.
	 */
	public static Handler h;
	/**
	 * Filled by the worker thread and read by the handler; getorder clears it at the start of each
	 * request, so it holds a single page.
	 */
	private List<Notic> templs;
	private List<Notic> orderls;
	private LinearLayout closeLayout;
	private LinearLayout noNoticeLayout;//没有公告
	MyApp myApp = null;
	/**
	 * onRefresh resets it to 1 and onLoadMore increments it before the request; error cases 1 and
	 * 4 undo that increment.
	 */
	private int page=1;//标记当前处于第几页
	private boolean is_loading = false;
	private boolean pulldown = true;
	private BalanceAdapter orderadapater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notic);
		context=this;
		myApp = (MyApp) getApplicationContext();
		myApp.getActivity().add(this);
		
		listView=(XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(false);//默认
		listView.setXListViewListener(this);
		
		templs = new ArrayList<Notic>();
		orderls = new ArrayList<Notic>();
		closeLayout=(LinearLayout) findViewById(R.id.closebtn);
		noNoticeLayout=(LinearLayout) findViewById(R.id.ll_nonotice);
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		h=new Handler(){
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 1:
					
					Toast.makeText(context,msg.obj.toString(), Toast.LENGTH_SHORT).show();
					onLoad();
					if(page>1){//没取到的一页下次再取
						page--;
					}
					break;
		   		 case 2:
		   			 onLoad();
		   			 // A first page replaces the whole list; later pages are appended to it.
		   			 if (page == 1) {
							orderls.clear();
					 }
		   			 for (int i = 0; i < templs.size(); i++) {
		   				Notic notic=templs.get(i);
		   				orderls.add(notic);
		   			 }
		   			 if (orderls.size() != 0) {
		 				listView.setVisibility(View.VISIBLE);
		 				noNoticeLayout.setVisibility(View.GONE);
		 			}else {
		 				listView.setVisibility(View.GONE);
		 				noNoticeLayout.setVisibility(View.VISIBLE);
		 			}
		   			 
					// Fewer than 10 items on the first page means there is nothing more, so
					// pull-up loading is turned off. For example, 7 items on page 1 disables it,
					// while 3 items on page 2 leaves it on.
					if(page==1 && (orderls.size()<10)){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					// Page 1 builds a new adapter over orderls; later pages only notify, since the
					// adapter already holds the same list.
					if(page==1){
						orderadapater=new BalanceAdapter(context, orderls);
						listView.setAdapter(orderadapater);
					}else{
						orderadapater.notifyDataSetChanged();
					}
					// The listener is set again on every successful load and reads orderls at tap
					// time, so it sees appended pages.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
							Intent intent=new Intent(context,NoticdeActivity.class);
							// 列表有头部，位置需减一
							intent.putExtra("id", orderls.get(arg2-1).getId());
							startActivity(intent);
						}
					});
		   			 break;
		   		 case 4:
					Toast.makeText(context, "数据获取失败,将检查网络连接或者联系客服", Toast.LENGTH_SHORT).show();
					onLoad();
					if(page>1){
						page--;
					}
					break;
				 case 10:
					Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		getorder();
	}
	private void getorder() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Cleared before the request so the handler appends only this page's items.
				templs.clear();
				SharedPreferences sp = context.getSharedPreferences("userInfo",MODE_PRIVATE);
				String uid = sp.getString("uid", "");
				String pass = myApp.UrlEncode(sp.getString("pass", ""));
				String url = myApp.getWebConfig() + "/news/json/lists"+myApp.versioncode+ uid;
				// page is read when the thread runs, after onRefresh or onLoadMore has already
				// changed it.
				String parameters = "&pwd=" + pass +"&cate=1&page="+page;  // cate=1:公告
				Util.isOutLog("帮助中心", url, myApp.isLogOut);
				String result = HttpUtils.doPost(url, parameters);
				Message msg = new Message();
				try {
					
					System.out.println(result);
					JSONObject jo = new JSONObject(result);
					if (jo.getString("success").equals("101")) {
						Util.dismisDialog();
						Message ms = new Message();
						ms.obj = jo.getString("errormsg");
						ms.arg1 = 1;
						h.sendMessage(ms);
						return;
					}
					JSONObject data=jo.getJSONObject("data");
					
					JSONArray array=data.getJSONArray("lists");
					for (int i = 0; i < array.length(); i++) {
						Notic notic=new Notic();
						notic.setId(array.getJSONObject(i).getString("id"));
						notic.setTitle(array.getJSONObject(i).getString("title"));
						// The item's addtime is stored in the Notic content field.
						notic.setContent(array.getJSONObject(i).getString("addtime"));
						templs.add(notic);
					}
		   			msg.arg1 = 2;
		   			h.sendMessage(msg);
					
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 4;
					h.sendMessage(msg);
				}
			};
			@Override
			public synchronized void start() {
				super.start();
			}
			
		}.start();	
	}
	
	// 下面是下拉刷新和上拉加载更多
		private void onLoad() {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(GetTime());
			// Every handler path for a finished request (cases 1, 2 and 4) calls this, so clearing
			// the flag lets the next refresh or load-more start.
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
				listView.setPullLoadEnable(false);
				// Posting through h with a 500 ms delay starts getorder from the UI thread, after
				// the pull animation has begun.
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						getorder();
					}
				}, 500);
			}
		}
		@Override
		public void onLoadMore() {
			if (!is_loading) {
				is_loading = true;
				// The page is incremented before the request; if the request fails, the handler
				// steps it back.
				page = page + 1;
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						getorder();
					}
				}, 500);
			}
		}
}
