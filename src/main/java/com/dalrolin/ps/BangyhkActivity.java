/*
 * Lets the user bind a bank card: it fills in the holder name from the server, takes a card
 * number, gets the opening bank from a picker activity, and posts the binding. Two background
 * threads, getPsInfo and commitInfo, read the uid and password from the userInfo preferences, POST
 * to the server, and pass the parsed outcome to the main-thread handler as an msg.arg1 code. The
 * handler shows errors, opens login on a nologin reply, fills in the name, or on success opens
 * EditBandyhkActivity and finishes.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import utils.HttpUtils;
import utils.Util;

/**
 * 绑定银行卡
 */
public class BangyhkActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for the bank picker; onActivityResult compares it with requestCode, not with
	 * the result code.
	 */
	public static final int RESULTCODE = 100;
	private ImageView close;
	private TextView pername;
	private EditText bankcard;
	private TextView cardtype;
	private LinearLayout banktype; // 开户行

	private TextView commit;          //确定

	private String name;
	private String num;
	private String type;
	/**
	 * Launch mode read from the intent extra "flag"; "0" means the intent carries a bundle of
	 * earlier card values used to prefill the form.
	 */
	private String flag;

	MyApp m = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangdingyhk);
		m = (MyApp)getApplicationContext();
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		initView();
		// Callers must always pass the flag extra, because it is dereferenced here with no null
		// check.
		if(flag.equals("0")){
			Bundle bundle = intent.getBundleExtra("bundle");
			name = bundle.getString("name", "");
			num = bundle.getString("num", "");
			type = bundle.getString("type", "");
			initData();
		}
		// The holder name is fetched even when the form was prefilled, so the server value from
		// handler case 4 replaces the bundle name once it arrives.
		getPsInfo();
		initListener();
	}

	private void getPsInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = getSharedPreferences("userInfo",
						MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pass = encodeParam(preferences.getString("pass", ""));
				// The URL joins the configured base, the endpoint path, the app's versioncode
				// field and the uid; the URL-encoded password goes in the POST body.
				String urlPath = m.getWebConfig() +"/appuser/json/userinfo"+m.versioncode+ uid;
				String param = "&pwd="+pass;
				String result = HttpUtils.doPost(urlPath, param);
				Log.e(getClass().getName(), "getPsInfo"+urlPath);
				Message msg = new Message();
				try {
					JSONObject object = new JSONObject(result);
					// Code 101 sends the server's errormsg as case 1, and 200 sends clerkname as
					// case 4; any other code sends nothing, and unparsable JSON sends case 3.
					if (object.getString("success").equals("101")) {
						Util.dismisDialog();
						msg.obj = object.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
						return;
					} else if (object.getString("success").equals("200")) {
						JSONObject jsonObj = object.getJSONObject("data");
						JSONObject userinfo = jsonObj.getJSONObject("userinfo");
						String clerkname = userinfo.getString("clerkname");
						msg.arg1 =4;
						msg.obj = clerkname;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void initView() {
		close = (ImageView) findViewById(R.id.close);
		pername= (TextView) findViewById(R.id.et_pername);
		bankcard = (EditText) findViewById(R.id.et_bankcard);
		cardtype = (TextView) findViewById(R.id.tv_cardtype);
		banktype = (LinearLayout) findViewById(R.id.ll_banktype);
		commit = (TextView) findViewById(R.id.commit);
	}

	private void initData() {
		pername.setText(name);
		bankcard.setText(num);
		cardtype.setText(type);
	}

	private void initListener() {
		close.setOnClickListener(this);
		banktype.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
				finish();
				break;
			case R.id.ll_banktype:
				Intent chooseIntent = new Intent(this, CheckKaihuhActivity.class);
				startActivityForResult(chooseIntent, RESULTCODE);
				break;
			case R.id.commit:

				if (bankcard.getText().toString().trim().equals("")) {
					Toast.makeText(BangyhkActivity.this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
					return;
				}
				// A card number shorter than 16 characters after trimming is rejected here; no
				// other format check is made.
				if (bankcard.getText().toString().trim().length() < 16) {
					Toast.makeText(BangyhkActivity.this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show();
					return;
				}

				if (cardtype.getText().toString().trim().equals("")) {
					Toast.makeText(BangyhkActivity.this, "请选择开户行", Toast.LENGTH_SHORT).show();
					return;
				}


				// Reaching this point means the number is non-empty, has at least 16 characters,
				// and a bank has been picked.
				commitInfo();

				break;
		}
	}

	private void commitInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = getSharedPreferences("userInfo",
						MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pass = encodeParam(preferences.getString("pass", ""));
				String urlPath = m.getWebConfig() +"/appuser/json/bindbank"+m.versioncode+ uid;
				// The card number and bank name are each URL-encoded, so characters such as & or
				// non-ASCII bank names stay inside their own form field.
				String param = "&pwd="+pass+"&cardnum="+encodeParam(bankcard.getText().toString().trim())+
						"&bankaccount=" + encodeParam(cardtype.getText().toString().trim());
				Util.isOutLog("绑定yinhang卡", urlPath,m.isLogOut);
				String result = HttpUtils.doPost(urlPath, param);
				Message msg = new Message();
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("success").equals("101")) {
						Util.dismisDialog();
						msg.obj = object.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
						return;
					} else if (object.getString("success").equals("200")) {
						msg.arg1 =2;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Form-encodes a value as UTF-8. The checked exception is rethrown unchecked because every
	 * Java platform is required to support UTF-8.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULTCODE) {
			// A null intent means the picker closed without a choice, so the current bank text is
			// kept.
			if (data == null) {
				return;
			}
			String bankaccount = data.getStringExtra("kaihuhang");
			cardtype.setText(bankaccount);
		}
	}
	/**
	 * Created during activity construction on the main thread, so its messages run there and may
	 * touch views. arg1 codes are 1 for a server error, 2 for a successful binding, 3 for an
	 * unreadable response and 4 for the holder name.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 1:
					String s = msg.obj.toString();
					// An errormsg of "nologin" opens the login screen, and this activity stays on
					// the back stack beneath it; any other message is shown as a toast.
					if(s.equals("nologin")){
						System.out.println("未登录处");
						Intent intent = new Intent();
						intent.setClass(m, LoginActivity.class);
						BangyhkActivity.this.startActivity(intent);
					}else{
						Toast.makeText(m, msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
					}

					break;
				case 2:
					Toast.makeText(m, "绑定成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(BangyhkActivity.this, EditBandyhkActivity.class);
					startActivity(intent);
					// Finishing after starting EditBandyhkActivity keeps this form off the back
					// stack.
					finish();
					break;
				case 3:
					Toast.makeText(m, R.string.http_Exception, Toast.LENGTH_SHORT).show();
					break;
				case 4:
					String clerkname = msg.obj.toString();
					pername.setText(clerkname);
					break;
			}
		};
	};
}
