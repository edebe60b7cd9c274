/*
 * Shows a rules page fetched from the server's regulation endpoint. onCreate binds the views, then
 * getGuize posts the stored uid and password on a background thread and hands the outcome to the
 * main-thread handler. The handler routes by msg.arg1: 1 opens login or toasts the server error, 2
 * renders the returned HTML in the WebView, and 3 toasts a network error.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class TixianGuizeActivity extends Activity implements View.OnClickListener {
	private ImageView close;
	private WebView wb;
	MyApp m = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixianguize);
		m = (MyApp) getApplicationContext();
		initView();
		// getGuize runs before initListener, but its result only reaches the UI later through
		// handler, so the close button is wired before any content appears.
		getGuize();
		initListener();
		initData();

	}




	private void initView() {
		close = (ImageView) findViewById(R.id.close);
		wb = (WebView) findViewById(R.id.con);
	}


	private void getGuize(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences pref = getSharedPreferences("userInfo",
						Context.MODE_PRIVATE);
				// Missing preferences fall back to empty strings, so the request is still sent
				// with an empty uid and password.
				String uid = pref.getString("uid", "");
				String pwd = m.UrlEncode(pref.getString("pass", ""));
				//前缀
				String url = m.getWebConfig() + "/appuser/json/regulation"+m.versioncode+uid;
				String extra = "&pwd="+pwd;
				// This network call blocks until it returns, which is why the whole method runs
				// off the main thread.
				String result = HttpUtils.doPost(url, extra);
				Util.isOutLog("提现规则",url,m.isLogOut);
				Message msg = new Message();
				try {
					JSONObject jo1 = new JSONObject(result);
					String success = jo1.getString("success");
					// Only codes 101 and 200 send a message; any other success value leaves the
					// page unchanged.
					if (success.equals("101")) {// 没有登录

						Util.dismisDialog();
						String errormsg = jo1.getString("errormsg");
						msg.obj = errormsg;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}else if(success.equals("200")){
						JSONObject json = jo1.getJSONObject("data");
						String con = json.getString("content");
						Log.e("xxx_psb", con);
                        msg.arg1 = 2;
                        msg.obj = con;
                        handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * It is created as a field during construction on the main thread, so it binds to that looper
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 1:
					// The literal nologin opens LoginActivity; any other errormsg text is shown as
					// a toast.
					if(msg.obj.toString().equals("nologin")){
						System.out.println("未登陆处");
						Intent intent = new Intent();
						intent.setClass(m, LoginActivity.class);
						startActivity(intent);
					}else{
						Toast.makeText(m, msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
					}

					break;
				case 2:
					String con = (String)msg.obj;
					wb.getSettings().setDefaultTextEncodingName("UTF-8") ;
					wb.loadDataWithBaseURL(null,con, "text/html", "utf-8", null);
					wb.setWebViewClient(new WebViewClient());
					break;
				case 3:
					Toast.makeText(m, R.string.http_Exception,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}

	};

	private void initData() {
	}

	private void initListener() {
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.close:
				finish();
				break;


			default:
				break;
		}
	}

}
