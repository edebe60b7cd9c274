/*
 * Sets a new password for the clerk whose id arrives as the "clerkid" intent extra. Both text
 * fields must be filled before the commit button turns green, and commit() sends both values to
 * the server on a worker thread. Results come back as Handler messages keyed by arg1. On success
 * the screen opens LoginActivity and finishes, while the worker stores the returned clerkid as uid
 * and the new password in "userInfo".
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class ResetPwdActivity extends Activity implements View.OnClickListener {
	private ImageView close;
	private TextView newpwd,renewpwd,commit;
	private Context context;
	private MyApp app,m;
	private String psyid;
	private String clerkid;
	/**
	 * Unlike the toasts in the other cases, case 4 shows the server's errormsg in a dialog.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1){
				case 3://http返回值为空
					Toast.makeText(context, R.string.http_isNull, Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Util.alertdialog(ResetPwdActivity.this,"提示",msg.obj.toString());
					break;
				case 5:
					Toast.makeText(context, R.string.http_Exception, Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Intent intent=new Intent(context,LoginActivity.class);
					startActivity(intent);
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
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		m = (MyApp) getApplicationContext();
		// If the extra is absent this is null, which the string concatenation in commit() writes
		// as "null".
		clerkid=getIntent().getStringExtra("clerkid");
		initData();
		close= (ImageView) findViewById(R.id.close);
		newpwd= (TextView) findViewById(R.id.tv_newpwd);
		renewpwd=(TextView) findViewById(R.id.et_renewpwd);
		commit=(TextView) findViewById(R.id.commit);
		initListener();
		
	}
	private void initData() {
		context=this;
		app = (MyApp) getApplicationContext();
	}

	private void initListener() {
		close.setOnClickListener(this);
		commit.setOnClickListener(this);
		// 两个输入框任一改动都重新判断提交按钮
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// newpwd is trimmed before the emptiness test and renewpwd is not, so spaces alone
				// count as input only in renewpwd.
				if(!renewpwd.getText().toString().equals("")&&!newpwd.getText().toString().trim().equals("")){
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
		};
		// A single watcher serves both fields, since its test reads both views rather than s.
		renewpwd.addTextChangedListener(watcher);
		newpwd.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.close:
				finish();
				break;
			case R.id.commit:
				commit();
				break;
		}
	}

	/**
	 * Both values are trimmed and URL-encoded. The two fields are not compared on the device; a
	 * rejection's errormsg is shown in a dialog.
	 */
	public void commit() {
		final String url = app.getWebConfig() + "/appuser/json/setnewpwd"+app.versioncode+"1&clerkid="+clerkid+
				"&password="+app.UrlEncode(newpwd.getText().toString().trim())+"&repassword="+app.UrlEncode(renewpwd.getText().toString().trim());
		// 日志中不输出密码
		Util.isOutLog("提交新密码密码", url.substring(0, url.indexOf("&password=")),m.isLogOut);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String  userdata = HttpUtils.doGet(url);
				try {
					JSONObject json=new JSONObject(userdata);
					if(json.getInt("success")==200){
						if(json.isNull("data")){
							Message msg= new Message();
							msg.arg1=3;
							handler.sendMessage(msg);
						}else{
							JSONObject dA=json.getJSONObject("data");
							// Written on the worker thread and then saved as uid together with the
							// trimmed new password.
							psyid=dA.getString("clerkid");
							Message msg= new Message();
							msg.arg1=6;
							handler.sendMessage(msg);
							SharedPreferences userInfo = getSharedPreferences("userInfo",MODE_PRIVATE);
							userInfo.edit().putString("uid", psyid).commit();
							userInfo.edit().putString("pass",newpwd.getText().toString().trim()).commit();
						}
					}else{
						Message msg= new Message();
						msg.arg1=4;
						msg.obj=json.getString("errormsg");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg= new Message();
					msg.arg1=5;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
}
