/*
 * Turns push broadcasts into notifications or in-app messages. onReceive accepts the two actions
 * only when the intent's userid extra equals this package's ghtskey meta-data. It then passes the
 * message extra, a JSON text with title, content, task_extra and taskid, to one of two senders.
 * sendNotification can drop a message because of an enable flag, empty content or a location
 * radius; it then hands the message to MainActivity.handler or posts a notification, with a sound
 * chosen by title on its fallback path. sendNotificationother acts only on check_acc.
 */
package com.gh.ts;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalrolin.ps.MainActivity;
import com.dalrolin.ps.R;

import fragment.FootableFragment;

import java.util.List;

import myapp.MyApp;

import org.json.JSONObject;

public class GhReceiverDo extends BroadcastReceiver {
	/**
	 * Set on each onReceive. sendNotification reads its getCanUse flag, so it must run after
	 * onReceive.
	 */
	private MyApp myapp;
	/**
	 * Context of the current broadcast, used by sendNotification to open the ghts and userInfo
	 * preferences.
	 */
	private Context mycontext;
	private static final String TAG = "GhReceiverDo";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, intent.getAction());
		mycontext = context;
		myapp = (MyApp) mycontext.getApplicationContext();
		String action = intent.getAction();
		if (action.equals("com.gh.ts.getmessage")) {
			String userid="";
			try {
				Bundle b = mycontext.getPackageManager().getApplicationInfo(
						mycontext.getPackageName(),
						PackageManager.GET_META_DATA).metaData;
				// If the key is absent, userid becomes null, so no intent userid can equal it and
				// nothing is sent.
				userid = b.getString("ghtskey");
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
			try {
				// A missing userid extra leaves checkuserid null. The equals call then throws, and
				// the catch drops the broadcast.
				String checkuserid=intent.getStringExtra("userid");
				if(checkuserid.equals(userid)){
		        	 sendNotification(context, intent.getStringExtra("message"));
		         }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else if (action.equals("com.gh.ts.getmessagexxx")) {
				String userid="";
				try {
					Bundle b = mycontext.getPackageManager().getApplicationInfo(
							mycontext.getPackageName(),
							PackageManager.GET_META_DATA).metaData;
					userid = b.getString("ghtskey");
				} catch (NameNotFoundException e1) {
					e1.printStackTrace();
				}
				try {
					String checkuserid=intent.getStringExtra("userid");
					Log.e("___________checkuser", checkuserid+"_______________"+userid);
					if(checkuserid.equals(userid)){
			        	 sendNotificationother(context, intent.getStringExtra("message"));
			         }
				} catch (Exception e) {
					e.printStackTrace();
				}
		
		}
	}
	/**
	 * Handles the check_acc kind only. It sends arg1 6 to MainActivity.h and posts a notification
	 * that opens MainActivity. A missing JSON field ends in the outer catch with nothing shown.
	 */
	private void sendNotificationother(Context context, String str) {
		try {
			Log.e("推送通知json", str);
			JSONObject obj = new JSONObject(str);
			String title = obj.getString("title");
			String content = obj.getString("content");
			String task_extra = obj.getString("task_extra");
			int taskid = 0;
			try {
				String taskidA=obj.getString("taskid");
				// The notification id is the last three characters of taskid read as a number. For
				// example, A7005 gives 5, so ids with the same last three digits replace each
				// other's notification. A taskid shorter than three characters, or one not ending
				// in digits, leaves 0.
				taskid = Integer.parseInt(taskidA.substring(taskidA.length()-3, taskidA.length()));
			} catch (Exception e) {
			}
			Log.e("taskid==========", taskid+"");
			
			MyApp application = (MyApp) context.getApplicationContext();
			if(task_extra.equals("check_acc")){
				boolean isAppRunningForeground=isAppOnForeground(context);
				Log.e("应用是在后台",isAppRunningForeground+"");
				String packg=context.getPackageName();
				Intent intent2 = new Intent("android.intent.action.MAIN");
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(context, MainActivity.class);
				intent2.setComponent(cn);
				try {
					if (MainActivity.h != null) {
						Log.e("应用是在后台",isAppRunningForeground+"");
						Message msg = new Message();
						msg.arg1=6;
						MainActivity.h.sendMessage(msg);
					} 
				} catch (Exception e) {
				}
				// Request code 0 and an identical intent make every notification from this class
				// share one PendingIntent, which is updated in place.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = null;
				builder = new NotificationCompat.Builder(context);
				builder.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setAutoCancel(true) 
				.setOngoing(true)//true，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.drawable.ic_launcher);
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = builder.build();
				// Assigning flags and defaults after build replaces what the builder set. The
				// result is auto-cancel only, not ongoing, with sound instead of vibration.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.when=System.currentTimeMillis();
				notification.defaults=Notification.DEFAULT_SOUND;
				manager.notify(taskid, notification);
			}

		} catch (Exception e) {
			e.getStackTrace();
		}

	}

	/**
	 * Without a ghtsmusic preference, or on an error in the first path, the catch below posts a
	 * notification with a sound chosen by title. With the preference set, the message goes to
	 * MainActivity.handler when the app is in the foreground, and to a plain notification
	 * otherwise.
	 */
	private void sendNotification(Context context, String str) {
		if(myapp.getCanUse().equals("2"))return;
		try {
			Log.e("获取信息", str);
			JSONObject obj = new JSONObject(str);
			String title = obj.getString("title");
			String content = obj.getString("content");
			String task_extra = obj.getString("task_extra");
			int taskid=0;
			try {
				// Here taskid is parsed whole. A missing or non-numeric value leaves 0, so such
				// notifications share id 0.
				taskid=Integer.parseInt(obj.getString("taskid"));
			} catch (Exception e) {
			}
			boolean isUsable=true;//是否可用
			if (!task_extra.equals("")) {
				String []sss=task_extra.split("\\|");
				for(int j=0;j<sss.length;j++){
					Log.e("shujuneirong", sss[j]);
				}
				// A location rule has the form locat|radius km|lat,lng and starts out rejected.
				// For example, locat|5|30.5,114.3 gives dis 5000 m and passes only if the stored
				// position lies closer than that to 30.5,114.3. A radius of 0 or less, or any
				// parse error, keeps the rule rejected. Any other task_extra leaves the message
				// usable.
				if(sss.length==3&&sss[0].equals("locat")){
					//请处于范围内通告
					isUsable=false;
					Log.e("美好的一天",isUsable+"");
					int dis = 0;
					try {
						dis = Integer.parseInt(sss[1])*1000;
						if (dis > 0) {
							String []xxx = sss[2].split(",");
							if (xxx.length==2) {
								double fwlat = Double.valueOf(xxx[0]);
								double fwlng = Double.valueOf(xxx[1]);
								SharedPreferences sp = mycontext.getSharedPreferences("ghts",
										mycontext.MODE_PRIVATE);
								// Missing stored values default to 0, so the distance is then
								// measured from latitude 0, longitude 0. The call below passes
								// longitude first, matching getDistance.
								String Latitude=sp.getString("lat", "0");
								String longitude=sp.getString("lng", "0");
								double Ilongitude=Double.valueOf(longitude);
								double Ilatitude=Double.valueOf(Latitude);
								double actDis=getDistance(Ilongitude, Ilatitude, fwlng, fwlat);
								if (dis > actDis) {
									isUsable=true;
									Log.e("yayya",isUsable+"");
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
			Log.e("上班喽",isUsable+"");
			if(!isUsable)return;
			// 通用铃声
			try {
				// Empty content, or the literal text null, ends the method here on both paths.
				if(content.equals("")||content.equals("null"))return;
				SharedPreferences musicsp=mycontext.getSharedPreferences("userInfo",mycontext.MODE_PRIVATE);
				String select_music=musicsp.getString("ghtsmusic","");
				// An unset preference is thrown on purpose so that control reaches the fallback
				// catch.
				if(select_music.equals("")){throw new Exception("aaa");}
				content=content+"";
				if(isAppOnForeground(context)){
					Message msg = new Message();
					msg.arg1 = 600;
					msg.obj = str;
					if (MainActivity.handler != null) {
						MainActivity.handler.sendMessage(msg);
					}
				}else{
					Intent intent2 = new Intent("android.intent.action.MAIN");
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent2.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName cn = new ComponentName(context, MainActivity.class);
					intent2.setComponent(cn);
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder builder = null;
					builder = new NotificationCompat.Builder(context);
					builder.setContentTitle(title)
					.setContentText(content)
					.setContentIntent(pendingIntent)
					.setWhen(System.currentTimeMillis())
					.setPriority(Notification.PRIORITY_DEFAULT)
					.setAutoCancel(true) 
					.setOngoing(true)//true，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
					.setDefaults(Notification.DEFAULT_VIBRATE)
					.setSmallIcon(R.drawable.ic_launcher);
					NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = builder.build();
					manager.notify(taskid, notification);
				}
				try {
					// The message is sent to FootableFragment.h. Any exception from it is caught
					// and logged here, so it never reaches the fallback.
					if (MainActivity.h != null) {
						Message msg = new Message();
						msg.arg1=6;
						FootableFragment.h.sendMessage(msg);
					} 
				} catch (Exception e) {
					Log.e("1===========","haha");
					e.printStackTrace();
				}
				Log.e("语音播报", "语音播报");
			} catch (Exception e) {
				
				// 普通通知
				String pkgName=context.getPackageName();
				Intent intent2 = new Intent("android.intent.action.MAIN");
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(context, MainActivity.class);
				intent2.setComponent(cn);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = null;
				builder = new NotificationCompat.Builder(context);
				builder.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setAutoCancel(true) 
				.setOngoing(true)//true，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.drawable.ic_launcher);
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = builder.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.when=System.currentTimeMillis();
				// 根据标题选择提示音
				if(title.contains("退款")||title.contains("取消")){
					// Titles mentioning refund or cancellation, assignment or reassignment each
					// get their own sound resource of this package; every other title gets a
					// fourth one. The first matching test wins.
					notification.sound = Uri.parse("android.resource://" + pkgName + "/2131427329");
				}else if(title.contains("指派")){
					notification.sound = Uri.parse("android.resource://" + pkgName + "/2131427331");
				}else if(title.contains("改派")){
					notification.sound = Uri.parse("android.resource://" + pkgName + "/2131427328");
				}
				else{
				    notification.sound = Uri.parse("android.resource://" + pkgName + "/2131427330");
				}
				manager.notify(taskid, notification);
				Intent intentreceiver = new Intent();
				intentreceiver.setAction("receiver.for.main");
				// A receiver.for.main broadcast follows the notification. Only refund or cancel
				// titles are also passed to MainActivity.handler, with arg1 600, when the app is
				// in the foreground.
				context.sendBroadcast(intentreceiver);
				if(isAppOnForeground(context)){
					Log.e("铃声", "铃声");
					if(title.contains("退款")||title.contains("取消")){
						Message msg = new Message();
						msg.arg1 = 600;
						msg.obj = str;
						if (MainActivity.handler != null) {
							MainActivity.handler.sendMessage(msg);
						}
					}
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}

	}
	public static boolean isAppOnForeground(Context context) {  
	    // 本应用的进程正显示在前台时视为在前台（最近任务列表只列本应用自己的任务，看不出前后台）
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    String packageName = context.getPackageName();  
	      
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
	    if (appProcesses == null || appProcesses.isEmpty())  
	        return false;  
	      
	    // Only the first entry of the list is examined. If this app's process is listed later, the
	    // result is false.
	    if (appProcesses.get(0).processName.equals(packageName)
	            && appProcesses.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
	        return true;  
	    }  
	  
	    return false;  
	}
	/**
	 * 根据两点间经纬度坐标（double值）计算两点间距离，结果为米数（千米数乘以1000后取整）
	 */
	public static double getDistance(double lng1, double lat1, double lng2,
			double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula on a sphere of radius 6378.137 km: a and b are the latitude and
		// longitude differences in radians, and s is the central angle.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * 6378.137;// 地球半径
		// For example, two points one degree of latitude apart on the same meridian give s =
		// 0.0174533 rad. Times 6378.137 that is 111.3195 km, so 111319 m is returned.
		s = Math.round(s * 1000);
		return s;
	}
}
