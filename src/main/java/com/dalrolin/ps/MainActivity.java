/*
 * Hosts three pages in one container and switches between them by hiding and showing them. It
 * fetches the courier's status on a worker thread and hands the result back through the static
 * handler h, which asks each page to re-check itself. A second static handler speaks pushed text
 * aloud. The status fetch also passes the report interval and the work flag to the background
 * service by broadcast. The MyxxxListener callbacks let pages go to login, show the verification
 * dialog, call the station or start work.
 */
package com.dalrolin.ps;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.OrderAdapter;
import fragment.Fg1;
import fragment.Fg2;
import fragment.Fg3;
import fragment.Foot3;
import fragment.FootableFragment;
import myapp.MyApp;
import utils.AmapTTSController;
import utils.HttpUtils;
import utils.Util;

/**
 * 首页：任务页（Fg1）、历史页（Fg2）、统计页（Fg3）
 */
public class MainActivity extends BaseActivity implements MyxxxListener {
	/**
	 * Main-thread handler keyed by arg1. 1 fans a refresh out to the three pages; 2 shows msg.obj
	 * as a toast, or goes to login when it is "nologin"; 3 and 6 fetch the status again. It is
	 * static and is replaced on each onCreate.
	 */
	public static Handler h;
	/**
	 * Static main-thread handler for pushes. Only arg1 600 is handled: msg.obj is a JSON string
	 * whose "content" field is spoken.
	 */
	public static Handler handler;
	private MyApp m;
	private SharedPreferences sp;
	private Fg1 fg1;
	private Fg2 fg2;
	private Fg3 fg3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		m = (MyApp) getApplicationContext();
		// Registers with MyApp so that onTerminate can finish this activity; MyApp removes it
		// again when it is destroyed.
		m.getActivity().add(this);
		// userInfo supplies uid, username, pass and stationphone, and receives erronreason from
		// the status fetch.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		View header = findViewById(R.id.header);
		setHeaderLeftImageDismiss(header);
		setHeaderRightText(header, "账户", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MyAccountActivity.class));
			}
		});
		setHeaderRightText(header, "评价", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, EvaluateActivity.class));
			}
		});
		// 服务区域（标题）、公告、帮助、设置
		header.findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, CityActivity.class));
			}
		});
		setHeaderRightText(header, "公告", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, NoticActivity.class));
			}
		});
		setHeaderRightText(header, "帮助", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, HelpActivity.class));
			}
		});
		setHeaderRightText(header, "设置", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SetActivity.class));
			}
		});
		// 任务页先添加：其他页面会向 Fg1.h 发消息
		fg1 = new Fg1();
		fg2 = new Fg2();
		fg3 = new Fg3();
		// All three pages are added in one transaction, with the history and count pages hidden.
		// Switching tabs then only hides and shows, so each page keeps its state.
		getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fg1).add(R.id.fl_content, fg2).hide(fg2)
				.add(R.id.fl_content, fg3).hide(fg3).commit();
		// 底部页签：任务 / 历史 / 统计
		final ViewGroup tabs = (ViewGroup) findViewById(R.id.ll_tabs);
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks the page by the clicked tab's id: tab_history gives fg2, tab_count gives
				// fg3, and any other tab, including tab_task, gives fg1.
				Fragment page = v.getId() == R.id.tab_history ? fg2 : v.getId() == R.id.tab_count ? fg3 : fg1;
				getSupportFragmentManager().beginTransaction().hide(fg1).hide(fg2).hide(fg3).show(page).commit();
				// 该页按当前状态重新加载（同 h 的 case 1）
				Handler pageHandler = page == fg2 ? Fg2.h : page == fg3 ? Fg3.h : Fg1.h;
				// The page's handler can still be null, for example before that page has set it
				// up; the refresh is then skipped.
				if (pageHandler != null) {
					Message refresh = new Message();
					refresh.arg1 = page == fg3 ? 1 : 4;
					pageHandler.sendMessage(refresh);
				}
				// Only the clicked tab ends up selected.
				for (int i = 0; i < tabs.getChildCount(); i++) {
					tabs.getChildAt(i).setSelected(tabs.getChildAt(i) == v);
				}
			}
		};
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setOnClickListener(tabListener);
		}
		// Matches the first shown page, fg1, since no click has happened yet.
		findViewById(R.id.tab_task).setSelected(true);

		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
					case 1:// 状态已更新，各页重新检查
						if (Fg1.h != null) {
							Message check = new Message();
							check.arg1 = 4;
							Fg1.h.sendMessage(check);
						}
						if (Fg2.h != null) {
							Message check = new Message();
							check.arg1 = 4;
							Fg2.h.sendMessage(check);
						}
						if (Fg3.h != null) {
							Message check = new Message();
							check.arg1 = 1;
							Fg3.h.sendMessage(check);
						}
						break;
					case 2:
						// The server's error text "nologin" means the saved credentials failed, so
						// the user is sent to login.
						if ("nologin".equals(msg.obj)) {
							NoLogin();
						} else {
							Toast.makeText(MainActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						}
						break;
					case 3:// 已开工
					case 6:// 账号审核有结果
						getpsyinfo();
						break;
				}
			}
		};
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any other arg1 is ignored.
				if (msg.arg1 == 600) {// 推送：语音播报内容
					try {
						// A payload that is not JSON or lacks "content" throws JSONException,
						// which is swallowed, so nothing is spoken.
						String content = new JSONObject(msg.obj.toString()).getString("content");
						AmapTTSController.getInstance(MainActivity.this).onGetNavigationText(content);
					} catch (JSONException e) {
					}
				}
			}
		};
		// Each "receiver.for.main" broadcast becomes an arg1 6 message to FootableFragment.h. The
		// receiver is unregistered in onDestroy.
		registerReceiver(refreshReceiver, new IntentFilter("receiver.for.main"));
		// First status fetch; its result arrives later through h.
		getpsyinfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 选定的商圈（BizDistrictActivity 写入），未选时显示应用名
		String area = getSharedPreferences("defultaddress", MODE_PRIVATE).getString("bizdistrictname", "");
		// An empty or missing district name falls back to the app name.
		setHeaderTitle(findViewById(R.id.header), area.equals("") ? getString(R.string.app_name) : area);
	}

	/**
	 * 推送到达：刷新新任务列表
	 */
	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (FootableFragment.h != null) {
				Message msg = new Message();
				msg.arg1 = 6;
				FootableFragment.h.sendMessage(msg);
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	/**
	 * 取配送员状态：认证状态、是否开工
	 */
	private void getpsyinfo() {
		// versioncode ends with "uid=", so the saved uid completes the query string. The
		// credentials travel URL-encoded in the POST body.
		final String url = m.getWebConfig() + "/appuser/json/psystatus" + m.versioncode + sp.getString("uid", "");
		final String param = "&username=" + m.UrlEncode(sp.getString("username", "")) + "&pwd=" + m.UrlEncode(sp.getString("pass", ""));
		// The request blocks, so it runs off the main thread; every outcome is posted to h, which
		// touches the UI on the main thread.
		new Thread() {
			@Override
			public void run() {
				String res = HttpUtils.doPost(url, param);
				Util.isOutLog("配送员状态", res, m.isLogOut);
				Message msg = new Message();
				try {
					JSONObject jb = new JSONObject(res);
					// Any success code other than 200 reports the server's errormsg through case 2
					// of h.
					if (jb.getInt("success") != 200) {
						msg.arg1 = 2;
						msg.obj = jb.getString("errormsg");
					} else {
						JSONObject data = jb.getJSONObject("data");
						JSONObject userinfo = data.getJSONObject("userinfo");
						m.setCanUse(userinfo.getString("canuse"));
						// Only the string "1" counts as working; anything else sets work to false.
						m.setWork("1".equals(data.getString("is_work")));
						sp.edit().putString("erronreason", userinfo.getString("erronreason")).commit();
						// 开工状态告知后台服务（按 report_time 上报位置）
						Intent forwork = new Intent(getPackageName() + "receiver.for.ts");
						forwork.setPackage(getPackageName());
						forwork.putExtra("type", "forwork");
						forwork.putExtra("time", data.getString("report_time"));
						forwork.putExtra("iswork", data.getString("is_work"));
						sendBroadcast(forwork);
						// Case 1 of h then asks every page to re-check the new status.
						msg.arg1 = 1;
					}
				} catch (JSONException e) {
					// This also covers the "timeout" text HttpUtils returns on network failure,
					// since it is not a JSON object.
					msg.arg1 = 2;
					msg.obj = getString(R.string.http_Exception);
				}
				h.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Both getters read the values stored in MyApp by getpsyinfo.
	 */
	public String getuse() {
		return m.getCanUse();
	}

	public boolean getwork() {
		return m.work;
	}

	@Override
	public void NoLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		// Finished so that Back from login does not return here.
		finish();
	}

	@Override
	public void Renzheng() {
		// An empty stationphone shows the message without a number.
		new AlertDialog.Builder(this).setTitle("身份认证")
				.setMessage("请联系站点完成身份认证，站点电话：" + sp.getString("stationphone", ""))
				.setPositiveButton("确定", null).show();
	}

	@Override
	public void ReRenzheng() {
		Renzheng();
	}

	@Override
	public void TelServer() {
		String phone = sp.getString("stationphone", "");
		// With no saved station phone nothing happens. Otherwise ACTION_CALL places the call
		// directly instead of opening the dialer.
		if (phone.equals("")) {
			return;
		}
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}

	@Override
	public void NoticeStopWork() {
	}

	/**
	 * 任务行上电话的授权结果：交给当前任务页列表的适配器拨打
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the visible child page of fg1 gets the result. Its list is expected to carry header
		// or footer views, so getAdapter returns a HeaderViewListAdapter wrapping the
		// OrderAdapter.
		for (Fragment f : fg1.getChildFragmentManager().getFragments()) {
			if (f.isVisible()) {
				ListView list = (ListView) f.getView().findViewById(R.id.listview);
				((OrderAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
						.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * 开工：由配送中页发起开工请求（Foot3.work）
	 */
	@Override
	public void NoticeWork() {
		// Every Foot3 among fg1's child fragments is asked to start work, whether or not it is
		// visible.
		for (Fragment f : fg1.getChildFragmentManager().getFragments()) {
			if (f instanceof Foot3) {
				((Foot3) f).work();
			}
		}
	}
}
