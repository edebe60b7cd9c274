/*
 * Shows help notices in two tabs and opens a notice's detail screen on tap. Each tab sets cate to
 * "2" or "3" and refetches. getorder posts the stored uid and URL-encoded password to the news
 * list endpoint on a worker thread, then parses each entry's id and title into a Notic. Results
 * reach the UI through the static Handler h, which must be created before the first fetch; its
 * arg1 picks a toast or a list refresh.
 */
package com.dalrolin.ps;

import adapter.HelpAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.Notic;

import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class HelpActivity extends Activity implements View.OnClickListener{

	private Context context;
	private TextView tv1;
	private TextView tv2;
	private LinearLayout ll;
	View v1;

	View v2;
	ListView lv;
	/**
	 * Category sent with each fetch; starts at "2", matching the first tab.
	 */
	private String cate="2";
	MyApp m=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		context=this;
		m =  (MyApp) getApplicationContext();
		// Registers this activity in the application's activity list.
		m.getActivity().add(this);
		templs=new ArrayList<Notic>();
		initLayout();
		ll=(LinearLayout) findViewById(R.id.closebtn);
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();


			}
		});
		// h must exist before getorder runs, because the worker thread posts to it.
		h=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 1:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					// 列表只在主线程上换成子线程取到的新列表
					templs = (List<Notic>) msg.obj;
					// Each fetch builds a new adapter over the replaced list, and the click
					// listener reads templs, so positions map to the list just shown.
					HelpAdapter mAdapter=new HelpAdapter(context, templs);
					lv.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long rowId) {
							Intent i = new Intent(context,NoticdeActivity.class);
							i.putExtra("id", templs.get(position).getId());
							startActivity(i);

						}
					});



					break;

				case 4:
					Toast.makeText(context, "数据获取失败,将检查网络连接或者联系客服", Toast.LENGTH_SHORT).show();
					break;
				case 10:
					Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();

					break;
				default:
					break;
				}
			}
		};
		getorder();



	}
	public void initLayout(){
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		ll=(LinearLayout) findViewById(R.id.closebtn);
		v1 = findViewById(R.id.line1);
		v2 = findViewById(R.id.line2);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		lv = (ListView)findViewById(R.id.listView);
	}
	/**
	 * Greys both tabs and hides both underlines; the caller then highlights the chosen tab.
	 */
	public void resetColor(){
		tv1.setTextColor(Color.rgb(56, 56, 56));
		tv2.setTextColor(Color.rgb(56, 56, 56));
		v1.setBackgroundColor(Color.rgb(56, 56, 56));
		v2.setBackgroundColor(Color.rgb(56, 56, 56));
		v2.setVisibility(View.GONE);
		v1.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closebtn:
			finish();
			break;
		case R.id.tv1:
			resetColor();
			v1.setVisibility(View.VISIBLE);
			tv1.setTextColor(Color.rgb(1, 205, 136));
			v1.setBackgroundColor(Color.rgb(1, 205, 136));
			cate="2";
			getorder();
			break;
		case R.id.tv2:
			resetColor();
			tv2.setTextColor(Color.rgb(1, 205, 136));
			v2.setVisibility(View.VISIBLE);
			v2.setBackgroundColor(Color.rgb(1, 205, 136));
			cate="3";
			getorder();

			break;
		default:
			break;
		}

	}
	public static Handler h;
	/**
	 * Starts as an empty list in onCreate and is replaced only on the main thread by handler case
	 * 2.
	 */
	private List<Notic> templs=null;
	private void getorder(){
		Thread t=new Thread(){
			@Override
			public void run() {
				super.run();
				List<Notic> list = new ArrayList<Notic>();
				SharedPreferences userInfo = context.getSharedPreferences("userInfo", MODE_PRIVATE);
				String uid = userInfo.getString("uid", "");
				String pass = m.UrlEncode(userInfo.getString("pass", ""));

				// uid goes into the URL path after the version code, while cate and the password
				// travel in the form body.
				String result=HttpUtils.doPost(m.getWebConfig() + "/news/json/lists" + m.versioncode+uid, "&cate="+cate+"&pwd="+pass);
				Message msg=new Message();

				try {
					System.out.println(result);
					JSONObject root=new JSONObject(result);
					// A "101" code carries a server error shown as a toast (arg1 1); any other
					// code is parsed as a list, and a missing data or lists field lands in the
					// catch as arg1 4.
					if(root.getString("success").equals("101")){
						Util.dismisDialog();
						msg.obj=root.getString("errormsg");
						msg.arg1=1;
						h.sendMessage(msg);
					}else{
						JSONObject data = root.getJSONObject("data");
						JSONArray jarr=data.getJSONArray("lists");
						// Only id and title are copied into each Notic; an empty array yields an
						// empty list and an empty adapter.
						for (int i = 0; i < jarr.length(); i++) {
							Notic n=new Notic();


							n.setId(jarr.getJSONObject(i).getString("id"));
							n.setTitle(jarr.getJSONObject(i).getString("title"));


							list.add(n);
						}
						msg.obj=list;
						msg.arg1=2;
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1=4;
					h.sendMessage(msg);
				}
			}

			@Override
			public synchronized void start() {
				super.start();

			}


		};t.start();
	}


}
