/*
 * Handles the forgot-password step: the user types a phone number, requests a verification code,
 * enters it and submits both. Text watchers enable the get-code button once a phone number is
 * present, and enable the submit button only while both fields are non-empty. Network replies
 * arrive on callback or worker threads and are turned into Messages whose arg1 picks the UI action
 * in the one Handler. That Handler runs the resend countdown, shows errors and, once the code is
 * verified, opens ResetPwdActivity with the returned clerk id.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gh.ts.DeviceUuidFactory;

import java.util.HashMap;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.MD5;
import utils.RequestManager;
import utils.Util;

public class ForgetPwdActivity extends Activity implements View.OnClickListener{
	private ImageView close;
	private TextView phonum,code,getcode,commit;
	private Context context;
	/**
	 * Both fields end up holding the same MyApp application object, one set here in onCreate and
	 * the other in initData.
	 */
	private MyApp app,m;
	/**
	 * Countdown length in seconds; HttpGetYanCode2 overwrites it with the server's verifitime, but
	 * limitTime only picks up the new value when a countdown ends.
	 */
	private int Time = 60;
	/**
	 * Seconds left on the current countdown; handler case 2 decrements it and case 1 resets it to
	 * Time once it drops below zero.
	 */
	private int limitTime = Time;
	/**
	 * Written by the Next worker thread from data.info.clerkid before it posts arg1 6, and read by
	 * that handler case to pass on to ResetPwdActivity.
	 */
	private String clerkid;
	private String deviceid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwdforyannum);
		m = (MyApp) getApplicationContext();
		DeviceUuidFactory c = new DeviceUuidFactory(getApplicationContext());
		// Device id sent with the code request and also hashed into its token.
		deviceid = c.getDeviceUuid().toString();
		// Sets context and app, which the watchers and the request methods read later.
		initData();
		close = (ImageView) findViewById(R.id.close);
		phonum = (TextView) findViewById(R.id.tv_phonenum);
		code = (TextView) findViewById(R.id.et_yancode);
		getcode = (TextView) findViewById(R.id.tv_getyan);
		commit = (TextView)findViewById(R.id.commit);
		initListener();
	}
	private void initData(){
		context = this;
		app = (MyApp) getApplicationContext();
	}
	private void initListener(){
		close.setOnClickListener(this);
		getcode.setOnClickListener(this);
		commit.setOnClickListener(this);
		phonum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A non-empty phone number is enough to enable the get-code button; clearing the
				// field disables and greys the button again.
				if(!s.toString().equals("")){
					getcode.setClickable(true);
					getcode.setBackgroundResource(R.drawable.line_green_getcode);
					getcode.setTextColor(context.getResources().getColor(R.color.white));
				}else{
					getcode.setClickable(false);
					getcode.setTextColor(context.getResources().getColor(R.color.c7c7c7));
					getcode.setBackgroundResource(R.drawable.line_wilhtbold_rect);
				}
				
				// Submit needs both phone and code; the code field's watcher repeats this test, so
				// editing either field re-evaluates it.
				if(!code.getText().toString().equals("") && !s.toString().equals("")){
					commit.setClickable(true);
					commit.setBackgroundResource(R.drawable.line_green_getcode);
				}else{
					commit.setClickable(false);
					commit.setBackgroundResource(R.drawable.line_graiy_rect2);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!phonum.getText().toString().equals("") && !s.toString().equals("")){
					commit.setClickable(true);
					commit.setBackgroundResource(R.drawable.line_green_getcode);
				}else{
					commit.setClickable(false);
					commit.setBackgroundResource(R.drawable.line_graiy_rect2);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.tv_getyan:
			HttpGetYanCode();
			break;
		case R.id.commit:
			Next();
			break;
		default:
			break;
		}
	}
	public void HttpGetYanCode(){
		String phone = phonum.getText().toString().trim();
		
		// The code request goes through RequestManager with phone, device id and a token that is
		// the MD5 of the device id followed by the phone.
		String url2 = app.getWebConfig() + "/appuser/json/forgetsendPhone" + app.versioncode + "1";
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("phone", phone);
		params.put("deviceid", deviceid);
		params.put("token", MD5.MD5Encode(deviceid+phone));
		RequestManager.getInstance(context).requestAsyn(url2, 2, params, new RequestManager.ReqCallBack() {
			
			@Override
			public void onReqSuccess(Object result) {
				Log.e("code--result",result.toString() );
				
				Message message = new Message(); 
				try {
					JSONObject obj = new JSONObject(result.toString());
					String success = obj.getString("success");
					// success is compared as a string here: "200" starts the countdown via arg1 1,
					// anything else shows errormsg in a dialog via arg1 4; a JSON parse failure
					// only prints the stack trace and sends no message.
					if(success.equals("200")){
						message.arg1 = 1;
						handler.sendMessage(message);
					}else{
						message.obj = obj.getString("errormsg");
						message.arg1 = 4;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onReqFailed(String errorMsg) {
				
			}
		});
	}
	public void HttpGetYanCode2(){
		String phone = phonum.getText().toString().trim();
		
		// This variant sends the phone as a GET query parameter from its own thread and, on
		// success with data, adopts the server's verifitime as the countdown length.
		final String url = app.getWebConfig() + "/appuser/json/forgetsendPhone" + app.versioncode + "1"+"&phone="+phone;
		Util.isOutLog("忘记密码的获取验证码",url,m.isLogOut);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result = HttpUtils.doGet(url);
				try {
					JSONObject root = new JSONObject(result);
					int SUCCESS = root.getInt("success");
					if(SUCCESS == 200){
						// A 200 reply without data shows the empty-response toast (arg1 3) instead
						// of starting the countdown.
						if(!root.isNull("data")){
							JSONObject data = root.getJSONObject("data");
							Time = data.getInt("verifitime");
							Message message = new Message(); 
							message.arg1 = 1;
							handler.sendMessage(message);
						}else{
							Message message = new Message(); 
							message.arg1 = 3;
							handler.sendMessage(message);
						}
					}else{
						Message message = new Message(); 
						message.arg1 = 4;
						message.obj = root.getString("errormsg");
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					// Unparseable replies show the generic failure toast via arg1 5.
					e.printStackTrace();
					Message message = new Message(); 
					message.arg1 = 5;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	// arg1 1 and 2 drive the resend countdown on the get-code button
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; arg1 codes come from the request methods or from the
			// countdown re-posting itself.
			switch (msg.arg1) {
			case 1:
				// Countdown with limitTime 60: case 1 shows 60s, case 2 drops it to 59 and
				// re-posts case 1 after 1000 ms, and so on down to 0s; the next decrement gives
				// -1, so one second later the text resets, the button becomes clickable and
				// limitTime returns to Time.
				if(limitTime<0){
					getcode.setText("重新获取验证码"); 
					getcode.setClickable(true); 
					limitTime = Time; 
				}else{
					getcode.setClickable(false); 
					getcode.setText(limitTime+"s重发"); 
					Message message = new Message(); 
					message.arg1 = 2; 
					handler.sendMessage(message);
				}
				break;
			case 2:
				limitTime--; 
				getcode.setClickable(false); 
				Message message = new Message(); 
				message.arg1 = 1; 
				handler.sendMessageDelayed(message, 1000);
				break;
			case 3:
				Toast.makeText(context, R.string.http_isNull, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(context, R.string.http_Exception, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Util.alertdialog(ForgetPwdActivity.this, "提示",msg.obj.toString());
				break;
			case 6:
				// Reached after a verified code; finish closes this screen so back does not return
				// to it.
				Intent i = new Intent(context,ResetPwdActivity.class);
				i.putExtra("clerkid", clerkid);
				startActivity(i);
				finish();
				break;
			case 7:
				finish();
				break;
			case 8:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	public void Next(){
		
		// Phone and code are trimmed and appended to the query string as typed.
		final String url = app.getWebConfig() + "/appuser/json/forgetpwd" + app.versioncode + "1"+"&phone="+phonum.getText().toString().trim()+"&code="+code.getText().toString().trim();
		Util.isOutLog("找回密码的下一步",url,m.isLogOut);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result = HttpUtils.doGet(url);
				try {
					JSONObject root = new JSONObject(result);
					int SUCCESS = root.getInt("success");
					if(SUCCESS == 200){
						// The clerk id is taken from data.info; a missing data object gives the
						// empty-response toast instead.
						if(!root.isNull("data")){
							JSONObject data = root.getJSONObject("data");
							JSONObject info = data.getJSONObject("info");
							clerkid = info.getString("clerkid");
							Message message = new Message(); 
							message.arg1 = 6;
							handler.sendMessage(message);
						}else{
							Message message = new Message(); 
							message.arg1 = 3;
							handler.sendMessage(message);
						}
					}else{
						Message message = new Message(); 
						message.arg1 = 4;
						message.obj = root.getString("errormsg");
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message message = new Message(); 
					message.arg1 = 5;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
}
