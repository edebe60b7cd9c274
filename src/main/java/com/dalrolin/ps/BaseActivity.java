/*
 * A base activity. On each creation it starts GhNoticeService if ActivityManager does not list it
 * as running, loads the saved uid, password and theme colour from preferences into static fields,
 * and tints the status bar with that colour. Subclasses build a shared header with the setHeader
 * helpers, each of which looks up fixed view ids inside the layout it is given. getResources
 * resets the configuration to defaults on every call. Because the fields are static, every
 * subclass instance sees the values loaded by the most recent onCreate.
 */
package com.dalrolin.ps;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.gh.ts.GhNoticeService;

import java.util.List;

import myapp.MyApp;

import utils.DensityUtil;
import utils.StatusBarUtil;

/**
 * 父类
 */
public class BaseActivity extends FragmentActivity {
	public SharedPreferences preferences1 = null;
	public SharedPreferences colorPreferences1 = null;
	/**
	 * These statics are overwritten by each new BaseActivity for all the others, so read them only
	 * after some onCreate has run.
	 */
	public static String account1 = "";
	public static String password1 = "";
	/**
	 * onCreate replaces this with the stored colour, or with an empty string when none is saved,
	 * so this initial value applies only before the first onCreate.
	 */
	public static String color1 = "#ff6e6e";
	public static String colorName1 = "";
	public static MyApp myApp = null;
	public static Context context = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp)getApplicationContext();
		context = this;
		// The service is matched by its fully qualified class name and started only when it is
		// absent from the running list, so creating more activities does not request it again
		// while it runs.
		boolean serviceWork1 = isServiceWork(context, "com.gh.ts.GhNoticeService");
		Log.e("服务是否开启onCreate", serviceWork1+"   服务");
		if (!serviceWork1) {
			Log.e("开启服务onCreate", "   开启服务");
			Intent intent = new Intent();
			intent.setClass(context, GhNoticeService.class);
			startService(intent);
		}

		preferences1 = getSharedPreferences("userInfo", MODE_PRIVATE);
		colorPreferences1 = getSharedPreferences("colors", MODE_PRIVATE);
		account1 = preferences1.getString("uid", "");
		password1 = preferences1.getString("pass", "");
		color1 = colorPreferences1.getString("color", "");
		colorName1 = colorPreferences1.getString("colorName", "");
		// 全局设置状态栏颜色
		StatusBarUtil.setWindowStatusBarColor(this, color1);
	}

	/**
	 * 设置标题
	 *
	 * @param layout
	 * @param title
	 */
	public void setHeaderTitle(View layout, String title) {
		TextView textView = (TextView) layout.findViewById(R.id.tv_title);
		// A null title shows an empty label instead of leaving the previous text.
		if (null == title) {
			textView.setText("");
		} else {
			textView.setText(title);
		}
		textView.setGravity(Gravity.CENTER);
	}

	/**
	 * 设置Header 左侧图片
	 *
	 * @param layout
	 * @param listener
	 */
	public void setHeaderLeftImage(View layout, OnClickListener listener) {
		ImageView imageView = (ImageView) layout.findViewById(R.id.imv_back);
		// A null listener leaves any click handler already on the back image in place.
		if (null != listener) {
			imageView.setOnClickListener(listener);
		}
	}

	/**
	 * 隐藏返回按钮
	 *
	 * @param layout
	 */
	public void setHeaderLeftImageDismiss(View layout) {
		ImageView imageView = (ImageView) layout.findViewById(R.id.imv_back);
		imageView.setVisibility(View.GONE);
	}

	/**
	 * 设置Header 左侧图片
	 *
	 * @param layout
	 * @param resid
	 * @param listener
	 */
	public void setHeaderLeftImage(View layout, int resid,
								   OnClickListener listener) {
		ImageView imageView = (ImageView) layout.findViewById(R.id.imv_back);
		imageView.setImageResource(resid);
		if (null != listener) {
			imageView.setOnClickListener(listener);
		}
	}

	/**
	 * 设置Header 右侧图片
	 *
	 * @param layout
	 * @param resid
	 * @param listener
	 */
	public void setHeaderRightImage(View layout, int resid,
									OnClickListener listener) {
		LinearLayout buttonLayout = (LinearLayout) layout
				.findViewById(R.id.llay_more);
		// The width and height are then overwritten with 24 dp converted to pixels, so each added
		// icon is a fixed 24 dp square.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.height = DensityUtil.dip2px(this, 24);
		lp.width = DensityUtil.dip2px(this, 24);
		ImageView image = new ImageView(this);
		image.setImageResource(resid);
		image.setLayoutParams(lp);
		if (null != listener) {
			image.setOnClickListener(listener);
		}

		// This appends rather than replaces, so calling it twice on one header adds two icons to
		// llay_more.
		buttonLayout.addView(image);
	}

	/**
	 * 设置Header 右侧文本
	 *
	 * @param layout
	 * @param listener
	 */
	public void setHeaderRightText(View layout, String string,
								   OnClickListener listener) {
		LinearLayout buttonLayout = (LinearLayout) layout
				.findViewById(R.id.llay_more);
		TextView textView = new TextView(this);

		textView.setText(string);
		textView.setTextSize(14);
		textView.setTextColor(Color.WHITE);
		if (null != listener) {
			textView.setOnClickListener(listener);
		}
		// Like the icon helper, this appends a view to llay_more; the text is 14 sp and white.
		buttonLayout.addView(textView);
	}

	/**
	 * 设置Header 右侧文本(显示颜色)
	 *
	 * @param layout
	 * @param ids
	 * @param listener
	 */
	public void setHeaderRightText(View layout, int ids, String string,
								   OnClickListener listener) {
		LinearLayout buttonLayout = (LinearLayout) layout
				.findViewById(R.id.llay_more);
		TextView textView = new TextView(this);

		textView.setText(string);
		textView.setTextSize(14);
		// ids is a colour resource id resolved through ContextCompat, not a view id.
		textView.setTextColor(ContextCompat.getColor(this,ids));
		if (null != listener) {
			textView.setOnClickListener(listener);
		}
		buttonLayout.addView(textView);
	}



	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Every lookup applies a default Configuration to the shared Resources, so values such as font
	 * scale go back to their defaults whatever the device settings say.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * 用来判断服务是否运行.
	 * 
	 * @param context
	 * @param serviceName
	 *            判断的服务名字
	 * @return true 在运行 false 不在运行
	 */
	public boolean isServiceWork(Context context, String serviceName) {
		// 获取ActivityManager
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获取正在运行的服务(最多100个)
		List<RunningServiceInfo> runningServices = am
				.getRunningServices(100);
		// 循环遍历可用的服务
		if (runningServices.size() <= 0) {
			return false;// 没有运行service直接返回false(不用再去遍历)
		}
		// Only the first 100 entries requested above are scanned, so a matching service beyond
		// that cap counts as not running.
		for (int i = 0; i < runningServices.size(); i++) {
			// 获取运行的服务类名
			String mClassName = runningServices.get(i).service.getClassName()
					.toString();
			// 判断获取运行的className是否等于想开启的servieclassName
			if (mClassName.equals(serviceName)) {
				// 说明服务已经开启
				return true;
			}
		}
		return false;
	}
	/**
	 * The same check as isServiceWork, but static so it can be called without an activity
	 * instance, and capped at 40 running services.
	 */
	public static boolean isServiceRun(Context context, String ServiceName) {
		boolean isRun = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = manager
				.getRunningServices(40);
		int size = serviceList.size();
		for (int i = 0; i < size; i++) {
			if (serviceList.get(i).service.getClassName().equals(ServiceName)) {
				isRun = true;
				break;
			}
		}
		return isRun;
	}
}
