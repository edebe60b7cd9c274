/*
 * Shows the account screen (today's income, total income and balance) and routes taps to the
 * withdrawal, bank-card, detail, rule and deposit screens. onCreate starts two background
 * requests. getHttpData fetches the account figures and deposit settings, and getIsBang decides
 * whether a bank card is bound. Results return to the UI thread through the handler. Only its
 * success case (arg1 2) calls initListener, so no tap is handled before the balance, minimum
 * withdrawal and deposit fields are filled. onRestart and the withdrawal screen's result repeat
 * the requests to refresh the figures.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

/**
 * 我的账户
 */
public class MyAccountActivity extends Activity implements View.OnClickListener{

	private ImageView close; // 返回按钮
	private TextView todaymoney;// 今日收入
	private TextView allmoney;// 总共收入
	private TextView accountmoney;// 账户余额
	private LinearLayout bangyhk;// 绑定银行卡
	private LinearLayout seemingxi;// 查看明细
	private LinearLayout tixiangz;// 提现规则
	private LinearLayout mybaozhengjin;// 我的保证金
	private TextView commit;// 申请提现
	
	/**
	 * Both are written by the worker thread in getHttpData and read on the UI thread when the
	 * handler or onClick runs.
	 */
	private String part_deposit,part_withdrawals;//part_deposit为“1”时显示保证金入口；part_withdrawals为最低提现额度
	
	MyApp myApp = null;
	
	/**
	 * Deposit fields from the account response. When is_Bond is "0" the deposit tap opens
	 * RechargeActivity with all four values; any other value opens ReturnbzmActivity with only
	 * cost and rule.
	 */
	private String is_Bond,bond_cost,bond_rule,Bond_status,Bond_text;
	
	/**
	 * Set on the UI thread from the handler's Bundle rather than by the worker thread; onClick
	 * parses it as a double for the withdrawal check.
	 */
	private String clerkcost;// 账户余额
	
	private String uid;  // 用户ID
	private String canuse;// 认证状态
	
	/**
	 * Volatile because the worker thread in getIsBang writes it while onClick reads it on the UI
	 * thread. The empty start value makes the withdrawal and bank-card taps do nothing until the
	 * check has finished.
	 */
	private volatile String bang = ""; //是否绑定了银行卡 0绑定  1 未绑定  ""尚未查到
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);
		myApp = (MyApp)getApplicationContext();
		initView();
		SharedPreferences sp = myApp.getSharedPreferences("userInfo", MODE_PRIVATE);
		uid = sp.getString("uid", "");
		// The two requests run on separate threads with no fixed order between them; onClick copes
		// with getIsBang finishing late by ignoring those taps while bang is still empty.
		getHttpData();//调用网络请求，并获取数据
		getIsBang();//判断是否绑定银行卡
		initData();
	}
	/**
	 * 判断是否绑定了银行卡
	 */
	private void getIsBang() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				String uid = sp.getString("uid", "");
				// The password is URL-encoded because it is appended to a form-style parameter
				// string.
				String pass = myApp.UrlEncode(sp.getString("pass", ""));
				String url = myApp.getWebConfig() + "/appuser/json/bankinfo"
						+ myApp.versioncode + uid;
				String parameters = "&pwd=" + pass;
				String result = HttpUtils.doPost(url, parameters);
				Util.isOutLog("判断是否绑定过银行卡", url,
						myApp.isLogOut);
				Message msg = new Message();
				try {
					JSONObject json = new JSONObject(result);
					// "101" is the server's error reply. Its errormsg goes to the handler as arg1
					// 1, where "nologin" opens LoginActivity and any other text is shown as a
					// toast. bang stays empty in this case.
					if (json.getString("success").equals("101")) {
						Util.dismisDialog();
						msg.obj = json.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
						return;
					}else if(json.getString("success").equals("200")){
						// This lookup throws JSONException when data.info is absent, which drops
						// to the catch and marks the card unbound. When it succeeds, or when
						// success is neither "101" nor "200", bang becomes "0".
						json.getJSONObject("data").getJSONObject("info");
					}
					bang = "0";
				} catch (JSONException e) {
					e.printStackTrace();
					// Any JSON error, including a reply that cannot be parsed or lacks a success
					// key, marks the card as unbound.
					bang = "1";
				}
			}
		}).start();
	}
	/**
	 * 初始化View
	 */
	private void initView() {
		close = (ImageView) this.findViewById(R.id.close);
		todaymoney = (TextView)findViewById(R.id.tv_todaymoney);
		allmoney = (TextView)findViewById(R.id.tv_allmoney);
		accountmoney = (TextView)findViewById(R.id.tv_accountmoney);
		bangyhk = (LinearLayout)findViewById(R.id.ll_bangyhk);
		seemingxi = (LinearLayout)findViewById(R.id.ll_seemingxi);
		tixiangz = (LinearLayout)findViewById(R.id.ll_tixiangz);
		mybaozhengjin = (LinearLayout)findViewById(R.id.ll_mybaozhengjin);
		commit = (TextView)findViewById(R.id.commit);
	}

	/**
	 * 设置监听
	 */
	private void initListener() {
		close.setOnClickListener(this);
		bangyhk.setOnClickListener(this);
		seemingxi.setOnClickListener(this);
		tixiangz.setOnClickListener(this);
		commit.setOnClickListener(this);
		mybaozhengjin.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		Intent intent = null;
		// canuse is read again on every tap. The values "0" (not verified), "3" (under review) and
		// "4" (rejected) block the withdrawal, bank-card, detail and rule entries with a toast.
		canuse = myApp.getCanUse();
		switch (arg0.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.commit:
			if(canuse.equals("0")){
				Toast.makeText(myApp, "您尚未进行身份验证！", Toast.LENGTH_SHORT).show();
				return;
			}else if (canuse.equals("3")) {
				Toast.makeText(myApp, "认证信息正在审核中", Toast.LENGTH_SHORT).show();
				return;
			} else if (canuse.equals("4")) {
				Toast.makeText(myApp, "认证信息审核失败", Toast.LENGTH_SHORT).show();
				return;
			}else if (bang.isEmpty()) {
				// 尚未查到是否绑定银行卡时不跳转
				return;
			}else if (bang.equals("1")) {
				Toast.makeText(myApp, "您还未绑定银行卡！", Toast.LENGTH_SHORT).show();
				return;
			}else {
				// Withdrawal needs the balance to be at least the minimum. With part_withdrawals
				// "50" and clerkcost "80.5", 80.5 - 50 = 30.5 >= 0 opens ShenqingTiXianActivity;
				// with a balance of "20" the toast reports the minimum as 50.0.
				double c = Double.parseDouble(part_withdrawals);
				double d = Double.parseDouble(clerkcost);
				if(d-c >= 0){
					//申请提现界面
					Intent yIntent = new Intent(this,ShenqingTiXianActivity.class);
					Log.e("开启调用回调提现", "xxxxxxxxx");
					// Request code 119 is matched in onActivityResult, which refetches account
					// data when this screen returns, whatever its result code.
					startActivityForResult(yIntent, 119);
				}else {
					Toast.makeText(myApp, "最低提现额度"+c+"元", Toast.LENGTH_SHORT).show();	
				}
			}
			break;
		case R.id.ll_bangyhk:
			//绑定银行卡提现
			if(canuse.equals("0")){
				Toast.makeText(myApp, "您尚未进行身份验证！", Toast.LENGTH_SHORT).show();
				return;
			}else if (canuse.equals("3")) {
				Toast.makeText(myApp, "认证信息正在审核中", Toast.LENGTH_SHORT).show();
				return;
			} else if (canuse.equals("4")) {
				Toast.makeText(myApp, "认证信息审核失败", Toast.LENGTH_SHORT).show();
				return;
			}else if (bang.isEmpty()) {
				// 尚未查到是否绑定银行卡时不跳转
				return;
			}else if (bang.equals("1")) {
				// 绑定银行卡
				intent = new Intent(this,BangyhkActivity.class);
				intent.putExtra("flag", "1");
				startActivity(intent);
			}else{
				// 修改银行卡
				intent = new Intent(MyAccountActivity.this,EditBandyhkActivity.class);
				// bang "0" means a card is on file, so the tap opens the edit screen instead of
				// the binding screen.
				startActivity(intent);
			}
			break;
		case R.id.ll_seemingxi:
			//查看明细
			if(canuse.equals("0")){
				Toast.makeText(myApp, "您尚未进行身份验证！", Toast.LENGTH_SHORT).show();
				return;
			} else if (canuse.equals("3")) {
				Toast.makeText(myApp, "认证信息正在审核中", Toast.LENGTH_SHORT).show();
				return;
			} else if (canuse.equals("4")) {
				Toast.makeText(myApp, "认证信息审核失败", Toast.LENGTH_SHORT).show();
				return;
			}else{
				intent = new Intent(MyAccountActivity.this,AccountMingxiActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_tixiangz:
			//提现规则
			if(canuse.equals("0")){
				Toast.makeText(myApp, "您尚未进行身份验证！", Toast.LENGTH_SHORT).show();
				return;
			} else if (canuse.equals("3")) {
				Toast.makeText(myApp, "认证信息正在审核中", Toast.LENGTH_SHORT).show();
				return;
			} else if (canuse.equals("4")) {
				Toast.makeText(myApp, "认证信息审核失败", Toast.LENGTH_SHORT).show();
				return;
			}else{
				intent = new Intent(MyAccountActivity.this,TixianGuizeActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_mybaozhengjin:
			//我的保证金
			if(is_Bond.equals("0")){
				// The deposit entry is not gated by verification status; is_Bond is already set
				// because listeners are attached only after getHttpData succeeds.
				intent = new Intent(MyAccountActivity.this,RechargeActivity.class);
				intent.putExtra("bzm", bond_cost);
				intent.putExtra("bzguize", bond_rule);
				intent.putExtra("Bond_status", Bond_status);
				intent.putExtra("Bond_text", Bond_text);
				startActivity(intent);
			}else {
				intent = new Intent(MyAccountActivity.this,ReturnbzmActivity.class);
				intent.putExtra("bzm", bond_cost);
				intent.putExtra("bzguize", bond_rule);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the account figures on a worker thread. The deposit fields and the minimum
	 * withdrawal are assigned to fields directly here. The three displayed amounts travel in a
	 * Bundle, so the views and the clerkcost field are updated on the UI thread. A "101" reply is
	 * sent as arg1 1 and any JSON error as arg1 3.
	 */
	private void getHttpData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
			    String uid = sp.getString("uid", ""); 
			    String pass = myApp.UrlEncode(sp.getString("pass", ""));
				String url = myApp.getWebConfig() + "/appuser/json/myaccount"
						+ myApp.versioncode + uid;
				String parameters = "&pwd=" + pass;
				String result = HttpUtils.doPost(url, parameters);
				Util.isOutLog("请求我的账户数据", url,
						myApp.isLogOut);
				Message msg = new Message();
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getString("success").equals("101")) {
						Util.dismisDialog();
						msg.obj = jo.getString("errormsg");
						msg.arg1 = 1;
						handler.sendMessage(msg);
						return;
					}
					JSONObject data = jo.getJSONObject("data");
					String todayincome = data.getString("todayIncome");//今日收入
					String allIncome = data.getString("allIncome");//总共收入
					// This local shadows the clerkcost field; the field is set later by the
					// handler from the Bundle.
					String clerkcost = data.getString("clerkcost");//账号余额
					is_Bond = data.getString("is_Bond");//是否缴纳保证金
					bond_cost = data.getString("Bond_cost");//保证金金额
					bond_rule = data.getString("Bond_rule");//保证金规则
					
					part_deposit = data.getString("part_deposit");//“1”时显示保证金入口
					Bond_status = data.getString("Bond_status");//保证金状态
					Bond_text = data.getString("Bond_text");//保证金提示语
					
					part_withdrawals = data.getString("part_withdrawals");//最低提现额度
					
					Bundle bundle = new Bundle();
					bundle.putString("todayincome", todayincome);
					bundle.putString("allIncome", allIncome);
					bundle.putString("clerkcost", clerkcost);
					msg.arg1 = 2;
					msg.obj = bundle;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may update
	 * views; arg1 selects the case.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				if(msg.obj.toString().equals("nologin")){
					System.out.println("未登陆处");
					Intent intent = new Intent();
					intent.setClass(myApp, LoginActivity.class);
					startActivity(intent);
				}else {
					Toast.makeText(myApp, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				Bundle data = (Bundle) msg.obj;
				String todayincome = data.getString("todayincome");//今日收入
				String allIncome = data.getString("allIncome");//总共收入
				clerkcost = data.getString("clerkcost");//账号余额
				
				todaymoney.setText(todayincome);
				allmoney.setText(allIncome);
				accountmoney.setText(clerkcost);
				
				// part_deposit was assigned by the worker thread before this message was sent, so
				// it is already set here.
				if(part_deposit.equals("1")){
					mybaozhengjin.setVisibility(View.VISIBLE);
				}else {
					mybaozhengjin.setVisibility(View.GONE);
				}
				
				// 数据加载完成后才设置监听
				initListener();
				break;
			case 3:
				Toast.makeText(myApp, R.string.http_Exception, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(myApp, R.string.http_isNull, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				String rr = (String) msg.obj;
				Toast.makeText(myApp, rr, Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("xxx", "回调函数"+requestCode+"____"+resultCode);
		if(requestCode == 119){
			Log.e("xxx", "回调通知更新界面");
			// Reloads balance and totals after the withdrawal screen closes.
			getHttpData();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the bank-card screens can change the binding and the balance, so both
		// checks run again; bang keeps its old value until getIsBang overwrites it.
		getIsBang();
		getHttpData();

	}

	private void initData() {
		
		
	}
}
