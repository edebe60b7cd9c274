/*
 * Keeps GhNoticeService alive from an alarm. When the alarm fires, the receiver starts the service
 * if no running service has that class name; otherwise it re-arms its own alarm to check again in
 * 15 minutes.
 */
package com.gh.ts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.List;

public class AlarmManagerRec extends BroadcastReceiver {
	private Context mycontext;
	private static final String TAG = "AlarmManagerRec";
	@Override
	@SuppressLint("NewApi")
	@TargetApi(19)
	public void onReceive(Context context, Intent intent) {
		// 服务未运行则启动服务，否则15分钟后再次检查
		if (!isServiceWork(context, "com.gh.ts.GhNoticeService")) {
			// Only the other branch sets a new alarm. After starting the service here, this
			// receiver schedules nothing more.
			context.startService(new Intent(context, GhNoticeService.class));
		} else {
			Calendar calendar =  Calendar.getInstance();
			PendingIntent mpending1 = PendingIntent.getBroadcast(context, 1001,
					new Intent(context, AlarmManagerRec.class), 0);
			AlarmManager mam1;
			mam1 = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Calendar mcalendar = Calendar.getInstance();
			// The alarm is cancelled first through the same PendingIntent (request code 1001, same
			// target), so only one pending check is kept.
			mam1.cancel(mpending1);
			// The delay is 15*60*1000 = 900000 ms from now. API 23+ uses the variant that may fire
			// while idle, API 19-22 uses setExact, and older levels use plain set.
			if (Build.VERSION.SDK_INT >= 23) {
				mam1.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
						mcalendar.getTimeInMillis() + 15 * 60 * 1000,
						mpending1);
			} else if (Build.VERSION.SDK_INT >= 19) {
				mam1.setExact(AlarmManager.RTC_WAKEUP,
						mcalendar.getTimeInMillis() + 15 * 60 * 1000,
						mpending1);
			} else {
				mam1.set(AlarmManager.RTC_WAKEUP,
						mcalendar.getTimeInMillis() + 15 * 60 * 1000,
						mpending1);
			}
		}

	}

	/**
	 * Scans up to 100 running services for an exact class-name match. An empty list gives false.
	 */
	public boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM
				.getRunningServices(100);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}

}
