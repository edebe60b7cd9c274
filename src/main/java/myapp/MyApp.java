/*
 * Process-wide state shared by activities and the background service: the server root, the last
 * location, work and account status, and the open activities. Starting GhNoticeService at process
 * start keeps push fetching and position reporting independent of any screen. Fields are plain,
 * not synchronized, and are written both from worker threads and from the main thread.
 */
package myapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.gh.ts.GhNoticeService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 全局Application：服务器地址、当前位置、开工与账号状态、打开的页面
 */
public class MyApp extends Application {
	// 服务器地址（设置项 ps.web，默认本机），不依赖Context：Fg3 用 new MyApp() 读取
	private static final String web = System.getProperty("ps.web", "http://127.0.0.1:8080");
	// 旧版支付接口（index.php?c=pay）的根地址
	public static String mainurl = web + "/pay";
	// 接口地址中动作名之后的查询串，以uid参数名结尾
	public String versioncode = "?v=1&uid=";
	/**
	 * Passed as the last argument of each Util.isOutLog call made in these files.
	 */
	public boolean isLogOut = true;
	/**
	 * Public; getpsyinfo sets it through setWork, and MainActivity.getwork reads it directly.
	 */
	public boolean work = false;
	/**
	 * Never null: setCanUse maps null to "".
	 */
	private String canuse = "";
	/**
	 * lat and lng stay 0.0 until set, and the report loop sends whatever they hold.
	 */
	private double lat;
	private double lng;
	private String addr = "";
	private String gtId = "";
	private String ordertype = "";
	/**
	 * MainActivity adds itself on create; the lifecycle callback below removes each destroyed
	 * activity.
	 */
	private ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs on every process start, so the service comes back whenever the app process does.
		startService(new Intent(this, GhNoticeService.class));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity activity) {
				// 关闭的页面不再留在列表里
				activities.remove(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public String getWebConfig() {
		return web;
	}

	/** 网络类型：0 无网络，1 WIFI，2 移动网络 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than WIFI, not only mobile data, gives 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public String UrlEncode(String s) {
		try {
			// Form encoding, so a space becomes "+": "a b&c" gives "a+b%26c".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so this fallback of returning the text unencoded
			// does not occur in practice.
			return s;
		}
	}

	public void setWork(boolean work) {
		this.work = work;
	}

	public String getCanUse() {
		return canuse;
	}

	public void setCanUse(String canuse) {
		this.canuse = canuse == null ? "" : canuse;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getGtId() {
		return gtId;
	}

	public void setGtId(String gtId) {
		this.gtId = gtId;
	}

	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}

	/**
	 * Returns the live list, not a copy; callers add to it directly.
	 */
	public ArrayList<Activity> getActivity() {
		return activities;
	}

	/** 退出登录：关闭所有打开的页面，不结束进程 */
	@Override
	public void onTerminate() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is empty afterwards.
		activities.clear();
		super.onTerminate();
	}
}
