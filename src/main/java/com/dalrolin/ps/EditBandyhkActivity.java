/*
 * Shows the user's bound bank card and opens the card editing screen with its values. On create
 * and on every restart, a background thread posts the stored uid and URL-encoded password to the
 * bankinfo endpoint. It parses the reply into a BankInfoBean and reports to the handler through
 * Message.arg1 codes 1, 3 or 4. The handler runs on the main thread, fills the three text views
 * and keeps the bean, which onClick later reads to build the Bundle for BangyhkActivity.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.BankInfoBean;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class EditBandyhkActivity extends Activity implements View.OnClickListener{
	/**
	 * Application object, cast in onCreate, that supplies the server base URL, the version path
	 * segment, URL encoding and the log flag, and serves as the Context for toasts and intents.
	 */
	MyApp m = null;
	/** 初始化布局对象*/
	private ImageView close;
	private TextView bankname,banknum,banktype,edit;
	
	/**
	 * Stays null until a reply with success 200 is handled, which lets onClick ignore the edit
	 * button before loading.
	 */
	private BankInfoBean bankinfobean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editbangdingyhk);
		m = (MyApp) getApplicationContext();
		initView();
		// Must follow initView, because the handler writes into the views that initView looks up.
		getCardType();
		initListener();
		initData();
	}
	
	/**没用*/
	private void initData() {
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		/**没问题直接刷新*/
		getCardType();
		
	}
	private void getCardType() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = EditBandyhkActivity.this.getSharedPreferences("userInfo", MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pwd = m.UrlEncode(preferences.getString("pass", ""));
				String url = m.getWebConfig() + "/appuser/json/bankinfo" + m.versioncode + uid;
				String parram = "&pwd="+pwd;
				// 日志中不输出密码
				Util.isOutLog("绑定的银行卡信息", url, m.isLogOut);
				// Blocking network call, which is why this runs on its own thread rather than the
				// UI thread.
				String string = HttpUtils.doPost(url, parram);
				Message msg = new Message();
				try {
					JSONObject json = new JSONObject(string);
					// Code 101 carries its message in errormsg; it is sent as arg1 1 and the
					// thread stops before the success branch.
					if(json.getString("success").equals("101")){
						Util.dismisDialog();
						msg.obj = json.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
						return;
					}
					// Only success 200 fills the bean; any other value sends no message, so the
					// screen keeps what it showed before.
					if(json.getString("success").equals("200")){
						JSONObject dataobj = json.getJSONObject("data");
						JSONObject obj = dataobj.getJSONObject("info");
						BankInfoBean bean = new BankInfoBean();
						bean.setId(obj.getString("id"));
						bean.setUserid(obj.getString("userid"));
						bean.setUsertype(obj.getString("usertype"));
						bean.setBankname(obj.getString("bankname"));
						bean.setCardnum(obj.getString("cardnum"));
						bean.setBankaccount(obj.getString("bankaccount"));
						bean.setShowbankinfo(obj.getString("showbankinfo"));
						bean.setShowtxinfo(obj.getString("showtxinfo"));
						bean.setShowtip(obj.getString("showtip"));
						bean.setShowcardnum(obj.getString("showcardnum"));
						msg.obj = bean;
						msg.arg1 = 4;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON, or a missing field in data or info, lands here and shows the
					// generic HTTP error toast.
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/** 初始化监听*/
	private void initListener() {
		close.setOnClickListener(this);
		edit.setOnClickListener(this);
	}
	/**
	 * Created as a field on the main thread, so handleMessage runs there and can touch the views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				// The errormsg value nologin sends the user to LoginActivity instead of showing a
				// toast.
				if(msg.obj.toString().equals("nologin")){
					System.out.println("未登陆处");
					//跳转到登陆页
					Intent intent = new Intent();
					intent.setClass(m, LoginActivity.class);
					startActivity(intent);
					return;
				}
				Toast.makeText(m, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(m, R.string.http_Exception, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				/**数据拿到赋值给加载*/
				// 填好的银行卡信息在主线程上交给页面，点修改时不会读到一半
				bankinfobean = (BankInfoBean) msg.obj;
				bankname.setText(bankinfobean.getBankname());
				// The screen shows showcardnum, while the full cardnum is kept in the bean for the
				// edit screen.
				banknum.setText(bankinfobean.getShowcardnum());
				banktype.setText(bankinfobean.getBankaccount());
				break;

			default:
				break;
			}
		};
	};
	/** 初始化布局对象*/
	private void initView() {
		close = (ImageView) findViewById(R.id.close);
		bankname = (TextView) findViewById(R.id.tv_bankname);
		banknum = (TextView) findViewById(R.id.tv_banknum);
		banktype = (TextView) findViewById(R.id.tv_banktype);
		edit = (TextView) findViewById(R.id.tv_edit);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.tv_edit://修改	
			// 银行卡信息尚未加载成功时不跳转
			if (bankinfobean == null) {
				break;
			}
			// The edit screen gets the bank name, full card number and bankaccount in a Bundle
			// under the key bundle, plus flag 0.
			Intent intent = new Intent(m,BangyhkActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("name", bankinfobean.getBankname());
			bundle.putString("num", bankinfobean.getCardnum());
			bundle.putString("type", bankinfobean.getBankaccount());
			intent.putExtra("bundle", bundle);
			intent.putExtra("flag", "0");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
