package com.gh.ts;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import myapp.MyApp;
import utils.HttpUtils;
import utils.Util;

/**
 * 后台服务：接收登录、开工、退出的广播；开工期间每隔 time 秒上报位置，并把位置记入 ghts
 */
public class GhNoticeService extends Service {
	private MyApp app;
	private final Handler handler = new Handler();
	private String uid = "";
	private String username = "";
	private String pwd = "";
	private long reportMillis;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			if ("login".equals(type)) {
				uid = intent.getStringExtra("useruid");
				username = intent.getStringExtra("username");
				pwd = intent.getStringExtra("userpwd");
			} else if ("forwork".equals(type)) {
				handler.removeCallbacks(report);
				reportMillis = Long.parseLong(intent.getStringExtra("time")) * 1000;
				if ("1".equals(intent.getStringExtra("iswork")) && reportMillis > 0) {
					handler.postDelayed(report, reportMillis);
				}
			} else if ("loginout".equals(type)) {
				handler.removeCallbacks(report);
				uid = "";
			}
		}
	};

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			final String lat = String.valueOf(app.getLat());
			final String lng = String.valueOf(app.getLng());
			getSharedPreferences("ghts", MODE_PRIVATE).edit().putString("lat", lat).putString("lng", lng).commit();
			final String url = app.getWebConfig() + "/appuser/json/report" + app.versioncode + uid;
			final String param = "&username=" + username + "&password=" + pwd + "&clientid=" + app.getGtId()
					+ "&posilnglat=" + lng + "," + lat;
			new Thread() {
				@Override
				public void run() {
					Util.isOutLog("定时上报位置", HttpUtils.doPost(url, param), app.isLogOut);
				}
			}.start();
			handler.postDelayed(this, reportMillis);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		app = (MyApp) getApplicationContext();
		registerReceiver(receiver, new IntentFilter(getPackageName() + "receiver.for.ts"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(report);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
