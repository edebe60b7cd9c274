/*
 * Shows the value passed in the "bzm" extra and offers three actions: close the screen, ask the
 * server to return the money through the bondReturn endpoint, or open MyBondRules with the
 * "bzguize" extra. The return request runs on a worker thread. That thread parses the JSON reply
 * and reports back only through the handler field, using msg.arg1 as a code: 1 carries the
 * server's errormsg, 2 means success and 3 means the reply could not be parsed. The handler then
 * shows a toast, opens LoginActivity, or finishes the screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class ReturnbzmActivity extends Activity implements View.OnClickListener {

    private LinearLayout baozhengjinrule;
    private TextView returnbaozhengmoney;
    private TextView baozhengmoney;
    private ImageView close;
    MyApp myApp = null;
    /**
     * Both extras are read once in onCreate; bzm is only displayed, and bzguize is only forwarded
     * to MyBondRules.
     */
    private String bzm;
    private String bzguize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returnmoney);
        myApp = (MyApp) getApplicationContext();
        // initView must run before initListener and the setText call below, because both use the
        // view fields it assigns.
        initView();
        bzm = getIntent().getStringExtra("bzm");
        bzguize = getIntent().getStringExtra("bzguize");
        initListener();
        baozhengmoney.setText(bzm);
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.close);
        baozhengmoney = (TextView) findViewById(R.id.tv_allbaozhengmoney);
        returnbaozhengmoney = (TextView) findViewById(R.id.returnbaozhengmoney);
        baozhengjinrule = (LinearLayout) findViewById(R.id.ll_baozhengjinrule);
    }

    private void initListener() {
        close.setOnClickListener(this);
        returnbaozhengmoney.setOnClickListener(this);
        baozhengjinrule.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.returnbaozhengmoney:
                goReturn();
                break;
            case R.id.ll_baozhengjinrule:
                Intent intent = new Intent(this,MyBondRules.class);
                intent.putExtra("bzguize",bzguize);
                startActivity(intent);
                break;
        }
    }

    private void goReturn() {
        // Results return only as handler messages, so all Toast and view calls stay on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取登录信息userinfo
                SharedPreferences sharedPreferences = myApp.getSharedPreferences(
                        "userInfo", MODE_PRIVATE);
                // A missing uid defaults to an empty string, so the URL then ends right after
                // versioncode; the stored password is URL-encoded by MyApp before it goes into the
                // form body.
                String uid = sharedPreferences.getString("uid", "");
                String pass = myApp.UrlEncode(sharedPreferences.getString("pass", ""));

                String value = "&pwd="+pass;
                // The uid is appended straight after versioncode with no separator, while pwd
                // travels in the POST body rather than the URL.
                String urlString = myApp.getWebConfig() + "/appuser/json/bondReturn"
                        + myApp.versioncode + uid;
                // 日志中不输出密码
                Util.isOutLog("退押金",myApp.getWebConfig() + "/appuser/json/bondReturn"
                        + myApp.versioncode + uid,myApp.isLogOut);
                String result = null;
                result = HttpUtils.doPost(urlString, value);
                Message msg = new Message();
                try {
                    JSONObject js = new JSONObject(result);
                    // Only the literal "101" counts as failure; any other value, e.g. "200" or
                    // "0", falls through to arg1 2 and the success toast. A missing "success" or
                    // "errormsg" key throws JSONException and leads to arg1 3.
                    if (js.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = js.getString("errormsg");
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                        return;
                    }
                    msg.arg1 = 2;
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
     * Built during field initialization on the main thread, so handleMessage runs there; arg1
     * picks the branch and obj carries the server text for branch 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String r = null;
            Intent intent = null;
            switch (msg.arg1) {
                case 1:
                    r = msg.obj.toString();
                    // An errormsg of "nologin" opens LoginActivity on top of this screen instead
                    // of showing a toast.
                    if (r.equals("nologin")) {
                        // 这里 使用Intent 跳转到登录页面。
                        System.out.println("未登陆处");
                        intent = new Intent();
                        intent.setClass(myApp, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(myApp, msg.obj.toString(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case 2:
                    Toast.makeText(myApp,"申请已提交",Toast.LENGTH_SHORT).show();
                    // Finishing after the toast returns to the previous screen; the toast still
                    // shows because it uses the application context.
                    finish();
                    break;
                case 3:
                    Toast.makeText(myApp, R.string.http_Exception,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    r = (String) msg.obj;
                    Toast.makeText(myApp, r, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(myApp, R.string.http_isNull,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
