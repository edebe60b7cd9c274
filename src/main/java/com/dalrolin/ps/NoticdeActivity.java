/*
 * Shows one news item chosen by the "id" intent extra. getorder starts a worker thread that reads
 * uid and pass from the "userInfo" preferences and posts them with the id to the news endpoint. It
 * parses title, addtime and content into fields, then sends arg1 2 to noticeHandler. The handler
 * runs on the UI thread and fills the two TextViews and the WebView from those fields. A server
 * code of "101" sends arg1 1 so the server's errormsg is toasted, and a JSON parse error sends
 * arg1 4 for a generic failure toast.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class NoticdeActivity extends Activity {

	private Context context;
	MyApp myApp = null;
	String id;
	private LinearLayout closeLayout;
	ListView noticeListView;
	String title;
	String time;
	String content;
	public Handler noticeHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticdetail);
		context = this;
		myApp = (MyApp) getApplicationContext();
		// Registers this activity in the collection returned by myApp.getActivity().
		myApp.getActivity().add(this);
		Intent mintent = getIntent();
		 id = mintent.getStringExtra("id");


		closeLayout = (LinearLayout) findViewById(R.id.closebtn);
		closeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Built in onCreate on the main thread, so handleMessage runs on the UI thread. It must
		// exist before getorder starts, because the worker thread posts to it.
		noticeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
					case 1:
						Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					// The worker thread writes title, time and content before it sends arg1 2, so
					// the values read here are already set.
					case 2:
							((TextView) findViewById(R.id.title)).setText(title);
						((TextView) findViewById(R.id.time)).setText(time);
					WebView webView=(WebView) findViewById(R.id.con);

						webView.getSettings().setDefaultTextEncodingName("UTF-8");
						// A null base URL loads the server's content string directly as an HTML
						// document.
						webView.loadDataWithBaseURL(null, content, "text/html",
								"utf-8", null);
						webView.setWebViewClient(new WebViewClient());
						break;
					case 10:
						Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(context, "数据获取失败,将检查网络连接或者联系客服", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};
		getorder();
		getorder();
	}
	private  void getorder(){
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();

				SharedPreferences sharedPreferences = context
						.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				String uid = sharedPreferences.getString("uid", "");
				// The password is URL-encoded because it is placed inside the form-encoded POST
				// body below.
				String pwd = myApp.UrlEncode(sharedPreferences.getString("pass", ""));


				// The uid is appended straight after versioncode in the URL, while pwd and id
				// travel in the POST body.
				String url = myApp.getWebConfig()+"/news/json/one"+myApp.versioncode+uid;
				String param = "&pwd=" + pwd+"&id="+id;
				String result = HttpUtils.doPost(url, param);
				Message msg = new Message();
				try {
					System.out.println(result);
					JSONObject jo = new JSONObject(result);
					// Only "101" counts as a server error. Any other value falls through to parse
					// data.info.
					if (jo.getString("success").equals("101")) {
						Util.dismisDialog();
						msg.obj = jo.getString("errormsg");
						msg.arg1 = 1;
						noticeHandler.sendMessage(msg);
						return;
					}
					// A missing data, info or field key throws JSONException and ends up in the
					// arg1 4 branch.
					JSONObject info = jo.getJSONObject("data").getJSONObject("info");
					title=info.getString("title");
					time=info.getString("addtime");
					content=info.getString("content");
					msg.arg1 = 2;
					noticeHandler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 4;
					noticeHandler.sendMessage(msg);

				}

			}

			@Override
			public synchronized void start() {
				super.start();
			}
		};
		thread.start();
	}

}
