/*
 * Shows the user agreement. onCreate adds the activity to the application's list, shows a loading
 * dialog and starts getXieyi, whose background thread posts to the getxieyi endpoint. The thread
 * stores the agreement HTML in content and signals Handler h with arg1 2, which dismisses the
 * dialog and renders content in the WebView; failures arrive as arg1 1 with text to toast. content
 * is the state the worker and the UI thread share, and h must exist before getXieyi starts, which
 * onCreate ensures by creating it first.
 */
package com.dalrolin.ps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class XieYiActivity extends Activity {
	public static XieYiActivity shopshow;
	MyApp m = null;
	public Handler h = null;
	LinearLayout shoplayout = null;
	ProgressDialog pd = null;
	private Context mcontext;

	private static final int GO_SHOP = 99;
	private String id = "";
	private String zhuantiname = "";
	private WebView mWebView;
	private String shopstr = "";
	private String pingstr = "";
	private String WebLink = "";
	private String zdylink = "";
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xieyi);
		Log.e("Activity:", getClass().getName().toString());
		m = (MyApp) getApplicationContext();
		initColor();
		m.getActivity().add(XieYiActivity.this);
		mcontext = this;

		// It is created on the main thread, so handleMessage runs there and may touch views; arg1
		// selects the action, and case 0 does nothing.
		h = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
					case 0:

						break;
					case 1:
						Util.dismisDialog();
						Toast.makeText(XieYiActivity.this, "失败:" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Util.dismisDialog();
						WebView mWebView = (WebView) findViewById(R.id.webView1);
						mWebView.getSettings().setDefaultTextEncodingName("UTF-8") ;
						// The appended style rule scales images to at most the WebView's width and
						// height.
						mWebView.loadDataWithBaseURL(null, content + "<style> img{max-width:100%;max-height:100%} </style>", "text/html", "utf-8", null);
						mWebView.setWebViewClient(new WebViewClient());
						break;

				}
			}
		};
		ImageView closebtn = (ImageView) findViewById(R.id.closebtn);
		closebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XieYiActivity.this.finish();
			}
		});
        TextView titlename = (TextView)findViewById(R.id.titlename);
        titlename.setText("配送用户协议（含隐私政策）");
		// The dialog stays up until h handles arg1 1 or 2, and both of those cases dismiss it.
		Util.showDialog(this, "请求配送用户协议", "加载中...");
		getXieyi();

	}

	private void getXieyi() {
		new Thread() {
			@Override
			public void run() {
				super.run();

				String url = m.getWebConfig() + "/appuser/json/getxieyi"+m.versioncode+"1";
				Log.e("url:" , url+"");
				String extra = "";
				String result = HttpUtils.doPost(url, extra);

				Message msg = new Message();
				// A literal timeout result is reported as a link timeout and returns before any
				// JSON parsing.
				if("timeout".equals(result)){
					Message msg2 = new Message();
					msg2.obj = "链接超时";
					msg2.arg1 = 1;
					h.sendMessage(msg2);
					return;
				}
				try {
					JSONObject jo1 = new JSONObject(result);
					String success = jo1.getString("success");
					if (success.equals("101")) {
						Util.dismisDialog();
						String errormsg = jo1.getString("errormsg");
						msg.obj = errormsg;
						msg.arg1 = 1;
						h.sendMessage(msg);
					} else {
						JSONObject jo2  = jo1.getJSONObject("data");
						JSONObject info = jo2.getJSONObject("info");
						// It is written on the worker thread before the message is sent, so case 2
						// renders the new value.
						content = info.getString("yhxieyi");
						msg.arg1 = 2;
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The exception message becomes the toast text after the 失败: prefix.
					msg.obj = e.getMessage().toString();
					msg.arg1 = 1;
					h.sendMessage(msg);
				}

			}

			@Override
			public synchronized void start() {
				super.start();
			}
		}.start();

	}

	public void onStart() {
		super.onStart();

	}

	// Holds methods exposed to WebView JavaScript; most of them only log or have empty bodies,
	// while delonecart and goCtrl signal h or switch activities and call shows a toast.
	private final class Waimairenjsobj {

		@JavascriptInterface
		public void loadurl(String str) {
			Log.e("loadurl", "调用js数据:" + str);
		}

		@JavascriptInterface
		public void dolink(String str) {
			Log.e("PayACtivity", "调用js数据:" + str);
		}

		@JavascriptInterface
		public void dolink() {
			Log.e("PayACtivity", "调用js数据:");
		}

		@JavascriptInterface
		public void delonecart(String str) {
			// Forwards the JavaScript string to h under arg1 20.
			Message msg = new Message();
			msg.obj = str;
			msg.arg1 = 20;

			h.sendMessage(msg);
		}

		@JavascriptInterface
		public void goshop(String shopid, String title, String name, String url){

		}

		@JavascriptInterface
		public void remind(String msg,String content,String btn,String link){

		}

		@JavascriptInterface
		public void alert(String str){

		}

		@JavascriptInterface
		public void goCtrl(String name, String jsondata) {
			// orderdet finishes before starting the intent; postmsg only signals h with arg1 55;
			// any other name builds the intent, finishes, then starts it.
			if (name.equals("orderdet")) {
				XieYiActivity.this.finish();
				Intent intent = new Intent();
				XieYiActivity.this.startActivity(intent);
			} else if (name.equals("postmsg")) {
				Message msg = new Message();
				msg.arg1 = 55;
				h.sendMessage(msg);
			} else {
				Intent intent = new Intent();
				XieYiActivity.this.finish();
				XieYiActivity.this.startActivity(intent);
			}
		}

		@JavascriptInterface
		public void gotizhi() {

		}

		@JavascriptInterface
		public void call(String str) {
			Toast.makeText(XieYiActivity.this, str, Toast.LENGTH_LONG).show();
		}

		@JavascriptInterface
		public void loading(String str){

		}

		@JavascriptInterface
		public void loading(){

		}

		@JavascriptInterface
		public void hideloading(String url){

		}

	}

	public void loadUrl(String url) {

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the activity, and returning false reports every key
		// as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * set translucent status
	 */
	public void setTranslucentStatus() {

		// FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions leave the window
		// unchanged.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
		}
	}

	private void initColor() {


	}


}
