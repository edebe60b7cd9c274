/*
 * Settings screen that adds itself to MyApp's shared activity list and keeps a slide switch in
 * step with the "flag" entry of the "blueInfo" preferences ("1" on, "0" off). It also shows the
 * installed versionName. Its rows call the stored station phone, open CustomLocationActivity,
 * close the screen, or start logout through a confirm popup. Confirming logout does two things.
 * loginout posts to the loginout endpoint on its own thread and then opens LoginActivity.
 * Meanwhile the UI thread sends a logout broadcast, calls myApp.onTerminate and removes the popup
 * dimming.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import myapp.MyApp;

import utils.HttpUtils;
import utils.Util;

import view.SlideSwitch;

/**
 *
 * 设置界面
 */
public class SetActivity extends Activity implements SlideSwitch.SlideListener {
	MyApp myApp = null;
	private TextView tv1;
	private View popView;
	private PopupWindow popWin;
	private LinearLayout ll, lladdr,llphone,llout,llset;
	public static Handler h;
	private Context context;
	SlideSwitch switch_btn;
	/**
	 * Shared list obtained from MyApp; this activity appends itself to it in onCreate.
	 */
	private ArrayList<Activity> activityList;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		context = this;
		myApp = (MyApp) getApplicationContext();
		// 此类用来添加activity
		activityList = myApp.getActivity();
		activityList.add(this);
		switch_btn = (SlideSwitch) findViewById(R.id.switch_btn);
		switch_btn.setSlideListener(this);
		SharedPreferences bs = getSharedPreferences("blueInfo",
				MODE_PRIVATE);
		if(bs!=null){
			// Only a stored "1" turns the switch on. On first launch no flag exists, so getString
			// returns the default "" and the switch starts off; open and close below record later
			// toggles.
			String flag = bs.getString("flag","");
			if(flag!=null){
				if(flag.equals("1")){
					switch_btn.setState(true);
				}else{
					switch_btn.setState(false);
				}
			}else{
				switch_btn.setState(true);
			}
		}else{
			switch_btn.setState(true);
		}
		ll = (LinearLayout) findViewById(R.id.closebtn);
		lladdr = (LinearLayout) findViewById(R.id.ll_myping);
		llphone = (LinearLayout) findViewById(R.id.ll_help);
		llout = (LinearLayout) findViewById(R.id.ll_out);
		llset = (LinearLayout) findViewById(R.id.ll_set);
		llphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取登录信息userinfo
				SharedPreferences sp = getSharedPreferences(
						"userInfo", MODE_PRIVATE);
				// Read on every click, so a stationphone saved after this screen opened is still
				// used; an empty value makes the click do nothing.
				phone = sp.getString("stationphone", "");
				if(phone.equals("")){
					return;
				}
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +phone));
				startActivity(intent);
			}
		});
		lladdr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,CustomLocationActivity.class));
			}
		});
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPopwindow("提示","确定");
			}
		});
		tv1 = (TextView) findViewById(R.id.sersion);
		// Shows the installed versionName; if the package lookup fails, the exception is only
		// printed and the text view keeps its layout text.
		try {
			PackageInfo packageInfo = getApplicationContext()
					.getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			tv1.setText(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * SlideSwitch callback for switching on; commit writes synchronously, so the flag is stored
	 * before this returns.
	 */
	@Override
	public void open() {
		SharedPreferences gs = getSharedPreferences(
				"blueInfo", MODE_PRIVATE);
		SharedPreferences.Editor ed = gs.edit();
		ed.putString("flag", "1");
		ed.commit();

	}

	@Override
	public void close() {
		SharedPreferences gs = getSharedPreferences(
				"blueInfo", MODE_PRIVATE);
		SharedPreferences.Editor ed = gs.edit();
		ed.putString("flag", "0");
		ed.commit();

	}
	/**
	 * Posts to the loginout endpoint on a new thread and, once the reply arrives, opens
	 * LoginActivity from that thread. It returns false at once, before the request finishes, so
	 * the return value says nothing about the outcome.
	 */
	public boolean loginout() {
		Thread t1 = new Thread() {

			@Override
			public void run() {
				super.run();
//获取登录信息userinfo
				SharedPreferences sp = context.getSharedPreferences(
						"userInfo", MODE_PRIVATE);
				String uid = sp.getString("uid", "");
				String pass = myApp.UrlEncode(sp.getString("pass", ""));
				String value = "&pwd="+pass;
				String result = null;
				// Same uid-after-versioncode URL and "&pwd=" body as the other account requests.
				result = HttpUtils.doPost(myApp.getWebConfig() +
						"/appuser/json/loginout"+myApp.versioncode+uid, value);
				Log.i(">>>>>>>>>>>>>",result);
				Intent it = new Intent(context, LoginActivity.class);
				startActivity(it);

			}

			@Override
			public synchronized void start() {
				super.start();

			}
		};
		t1.start();

		return false;
	}

	// 获得弹出框的实例
	private void getPopwindow(String title,String value) {
		// Dims the whole window to 0.7 alpha while the confirm popup is open; both buttons set it
		// back to 1.0 after dismissing.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 使背景变暗
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		popView = LayoutInflater.from(this).inflate(R.layout.ali_orderitem3,
				null);
		 popView.setBackgroundColor(Color.WHITE);
		// The content view is inflated fresh on every call, so each logout click builds a new
		// focusable popup that takes touch and key input.
		popWin = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popWin.setFocusable(true);
		Util.lightenOnDismiss(popWin, getWindow());

		RelativeLayout ll_content = (RelativeLayout) popView.findViewById(R.id.ll_content);
		TextView tvtitle = (TextView) popView.findViewById(R.id.title);
		TextView tvname = (TextView) popView.findViewById(R.id.name);
		TextView tvno = (TextView) popView.findViewById(R.id.no);
		TextView tvyes = (TextView) popView.findViewById(R.id.sure);
		tvtitle.setText(title);
		tvname.setText("您确定要退出吗？");
		tvyes.setText(value);

		// Anchored to the logout row but centred in the window by Gravity.CENTER with zero
		// offsets.
		popWin.showAtLocation(llout, Gravity.CENTER, 0, 0);
		tvyes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//确定操作
				loginout();
				// uid is read here on the UI thread for the broadcast, separately from the read
				// inside loginout's thread.
				String uid = getSharedPreferences(
						"userInfo", MODE_PRIVATE).getString("uid", "");
				Intent i = new Intent();
				// The action is the package name with "receiver.for.ts" appended and no dot
				// between; a receiver must register that exact string, and it gets type "loginout"
				// plus the uid.
				i.setAction(getPackageName() + "receiver.for.ts");
				i.putExtra("type", "loginout");
				i.putExtra("useruid", uid);
				sendBroadcast(i);
				// Runs after the broadcast and before the popup is dismissed; the LoginActivity
				// launch comes later, from loginout's thread.
				myApp.onTerminate();
				popWin.dismiss();
				WindowManager.LayoutParams lp = getWindow()
						.getAttributes();
				// 使背景变亮
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		tvno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取消操作
				popWin.dismiss();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// 使背景变亮
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}
}
