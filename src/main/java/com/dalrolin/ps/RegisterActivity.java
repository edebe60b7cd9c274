/*
 * Runs the sign-up screen: the user enters a phone number, requests an SMS code, types the code
 * and a password, then registers and is logged in without a second step. Worker threads and a
 * RequestManager callback make the network calls and report back by posting messages whose arg1
 * selects a branch in one main-thread Handler. A successful registration stores the uid and
 * password in the "userInfo" preferences and posts 10, which runs login(). A successful login
 * posts 6, which broadcasts the login and opens MainActivity. The fields flag and limitTime are
 * shared by the click handler, the callbacks and the Handler, and drive the resend countdown.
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
import android.util.Log;
import android.view.KeyEvent;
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

/**
 * Serves as the click listener for the close icon, the login link, the code button and the
 * register button, dispatching on the view id in onClick.
 */
public class RegisterActivity extends Activity implements View.OnClickListener{

    private ImageView close;
    private TextView tv_title,tv_login,tv_phone,tv_yancode,tv_getyan,tv_code,tv_goregister,yinsi;

    private Context context;
    private MyApp app;
    /**
     * Length in seconds of the resend countdown, and the value limitTime is reset to when the
     * countdown ends.
     */
    private int Time=60;
    /**
     * Seconds left on the countdown; case 2 of the handler lowers it by one per tick.
     */
    private int limitTime=Time;
    /**
     * 0 lets a tap on the code button send a request. onClick sets it to 1, and it goes back to 0
     * when a request fails or the countdown ends, so one tap starts at most one request per
     * countdown.
     */
    private int flag=0;
    private MyApp m;


    private Handler handler;
    /**
     * Device UUID, sent with the code request and also hashed into its token.
     */
    private String deviceid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerlayout);
        m = (MyApp) getApplicationContext();
        // Read once here because HttpGetYanCode needs it both as the deviceid parameter and inside
        // the token.
        deviceid = new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();
        // initData sets context, which the text watchers and the Handler read, so it runs before
        // any listener is attached.
        initData();
        initView();
        // Runs on the main thread and is where views change in response to network results; arg1
        // picks the action and obj carries the server text where one is shown.
        handler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.arg1){
                    case 1://等待，已经发送短信
                        // Countdown trace with Time 60: the button shows 60秒, 59秒 … 0秒, and on the
                        // next tick limitTime is -1. It is then reset to 60, flag is cleared and
                        // the button becomes tappable again, so the display lasts about 61
                        // seconds.
                        if(limitTime<0){
                            limitTime=Time;
                            flag=0;
                            tv_getyan.setText("重新获取验证码");
                            tv_getyan.setClickable(true);
                        }else{
                            tv_getyan.setClickable(false);
                            tv_getyan.setText(limitTime+"秒");
                            // Hands off at once to case 2, which does the decrement and the
                            // one-second delay.
                            Message msg1= new Message();
                            msg1.arg1=2;
                            handler.sendMessage(msg1);
                        }
                        break;
                    case 2:
                        // Cases 1 and 2 alternate, each pair taking one second, until limitTime
                        // drops below zero.
                        limitTime--;
                        tv_getyan.setClickable(false);
                        Message msg1= new Message();
                        msg1.arg1=1;
                        handler.sendMessageDelayed(msg1, 1000);
                        break;
                    case 3://http返回值为空
                        // The server reported success but sent no data.
                        Toast.makeText(context, R.string.http_isNull, Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // obj holds the server's errormsg.
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        // Posted when the JSON cannot be parsed or the request itself failed.
                        Toast.makeText(context, R.string.http_Exception, Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        // Follows a successful login: reads the saved account fields, using the
                        // defaults where a key is absent. It sends them in a broadcast restricted
                        // to this app's package, then opens MainActivity and closes this screen.
                        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
                        String userid = sp.getString("uid", "");
                        String username = sp.getString("username", "");
                        String password = sp.getString("pass", "");
                        String workflag =sp.getString("workflag", "0");
                        String stationid =sp.getString("stationid", "");
                        String psyid =sp.getString("psgroupid", "");
                        Intent intent=new Intent();
                        intent.setAction(getPackageName()+"receiver.for.ts");
                        intent.setPackage(getPackageName());
                        intent.putExtra("type","login");
                        intent.putExtra("useruid",userid);
                        intent.putExtra("username",username);
                        intent.putExtra("userpwd",password);
                        intent.putExtra("workflag",workflag);
                        intent.putExtra("stationid",stationid);
                        intent.putExtra("psgroupid",psyid);
                        sendBroadcast(intent);
                        Intent haintent=new Intent(context,MainActivity.class);
                        startActivity(haintent);
                        finish();
                        break;
                    case 8:
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 9:
                        // The server's errormsg is shown after the failure prefix.
                        Toast.makeText(context, "登陆失败:"+msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 10:
                        // Follows a successful registration; login() starts its own thread, so the
                        // Handler returns at once.
                        login();
                        break;
                    default:
                        break;
                }
            };
        };

        yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fast-double-click check keeps a quick second tap from opening XieYiActivity
                // twice.
                if (Util.isFastDoubleClick()) {
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity.this, XieYiActivity.class);
                    startActivity(intent);
                }
            }
        });
        setmcliclister();

    }

    private void setmcliclister() {
        close.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_getyan.setOnClickListener(this);
        tv_goregister.setOnClickListener(this);
        // setOnClickListener marks a view clickable, so both buttons are disabled only after it
        // runs. The text watchers enable them once their fields are filled.
        tv_getyan.setClickable(false);
        tv_goregister.setClickable(false);
        tv_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code button depends on the phone field alone: it is green and clickable when
                // the field has text and greyed when it is empty. During a countdown this can make
                // it clickable again, but flag still blocks a second request.
                if(!s.toString().equals("")){
                    tv_getyan.setClickable(true);
                    tv_getyan.setBackgroundResource(R.drawable.line_green_getcode);
                    tv_getyan.setTextColor(context.getResources().getColor(R.color.white));
                }else{
                    tv_getyan.setClickable(false);
                    tv_getyan.setTextColor(context.getResources().getColor(R.color.c7c7c7));
                    tv_getyan.setBackgroundResource(R.drawable.line_wilhtbold_rect);
                }
                // The register button needs phone, code and password all non-empty. Each of the
                // three watchers repeats this test, taking its own field from s, which holds that
                // field's new text.
                if(!tv_yancode.getText().toString().equals("")&&!s.toString().equals("")&&!tv_code.getText().toString().equals("")){
                    tv_goregister.setClickable(true);
                    tv_goregister.setBackgroundResource(R.drawable.line_green_getcode);
                }else {
                    tv_goregister.setClickable(false);
                    tv_goregister.setBackgroundResource(R.drawable.line_graiy_rect2);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tv_yancode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!tv_phone.getText().toString().equals("")&&!s.toString().equals("")&&!tv_code.getText().toString().equals("")){
                    tv_goregister.setClickable(true);
                    tv_goregister.setBackgroundResource(R.drawable.line_green_getcode);
                }else {
                    tv_goregister.setClickable(false);
                    tv_goregister.setBackgroundResource(R.drawable.line_graiy_rect2);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tv_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same three-field rule, with s as the password text.
                if(!tv_phone.getText().toString().equals("")&&!s.toString().equals("")&&!tv_yancode.getText().toString().equals("")){
                    tv_goregister.setClickable(true);
                    tv_goregister.setBackgroundResource(R.drawable.line_green_getcode);
                }else {
                    tv_goregister.setClickable(false);
                    tv_goregister.setBackgroundResource(R.drawable.line_graiy_rect2);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initView() {
        close= (ImageView) findViewById(R.id.close);
        tv_title=(TextView) findViewById(R.id.tv_title);
        tv_login= (TextView) findViewById(R.id.tv_login);
        tv_phone=(TextView) findViewById(R.id.tv_phone);
        tv_yancode=(TextView) findViewById(R.id.tv_yancode);
        tv_getyan=(TextView) findViewById(R.id.tv_getyan);
        tv_code=(TextView) findViewById(R.id.tv_code);
        tv_goregister=(TextView) findViewById(R.id.tv_goregister);
        yinsi = (TextView) findViewById(R.id.yinsi);
    }

    /**
     * context is set here and read later by the watchers and the Handler.
     */
    private void initData() {
        context=this;
        app = (MyApp) getApplicationContext();
    }

    /**
     * GET variant of the code request, with the phone in the query string. It starts the countdown
     * only when data is present and posts 3 when data is null.
     */
    public void HttpGetYanCode2() {//获取验证码
        final String url = app.getWebConfig() + "/appuser/json/regVerifi"+app.versioncode+"1&clerkphone=" + tv_phone.getText().toString().trim();
        Util.isOutLog("注册获取验证码", url,m.isLogOut);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String  userdata = HttpUtils.doGet(url);
                Util.isOutLog("注册获取验证码", userdata,m.isLogOut);
                try {
                    JSONObject json=new JSONObject(userdata);
                    if(json.getInt("success")==200){
                        if(json.isNull("data")){
                            Message msg= new Message();
                            msg.arg1=3;
                            handler.sendMessage(msg);
                        }else{
                            Message msg= new Message();
                            msg.arg1=1;
                            handler.sendMessage(msg);
                        }
                    }else{
                        Message msg= new Message();
                        msg.arg1=4;
                        msg.obj=json.getString("errormsg");
                        handler.sendMessage(msg);
                        // Clearing flag on a server error lets the user request a code again.
                        flag=0;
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
    /**
     * Posts the phone, the device id and a token through RequestManager; the token is the MD5 of
     * the device id followed by the phone. A success posts 1 to start the countdown, and any
     * failure posts 4 or 5 and clears flag.
     */
    public void HttpGetYanCode() {//获取验证码
        String phone = tv_phone.getText().toString().trim();
        String token = deviceid + phone;
        String url = app.getWebConfig() + "/appuser/json/regVerifi"+app.versioncode+"1";
        HashMap<String, String> param = new HashMap<>();
        param.put("clerkphone", phone);
        param.put("deviceid",deviceid);
        param.put("token", MD5.MD5Encode(token));//deviceid+phone
        RequestManager.getInstance(context).requestAsyn(url, 2, param, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("code--result",result.toString());
                Message msg = new Message();
                try {
                    org.json.JSONObject json = new org.json.JSONObject(result.toString());
                    // getString also accepts a numeric 200, which it returns as "200".
                    if (json.getString("success").equals("200")) {
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    } else {
                        msg.obj = json.getString("errormsg");
                        msg.arg1 = 4;
                        flag = 0;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.arg1 = 5;
                    flag = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Message msg = new Message();
                msg.arg1 = 5;
                flag = 0;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Registers with a GET whose phone, code and password are URL-encoded. On success it saves
     * uid, phone and password to "userInfo" and posts 10, so login() then runs with the same phone
     * and password fields.
     */
    public  void commitRegister(){
        final String url = app.getWebConfig() + "/appuser/json/regester"+app.versioncode+"1&clerkphone=" +
                app.UrlEncode(tv_phone.getText().toString())
                +"&code="+app.UrlEncode(tv_yancode.getText().toString())+"&password="+app.UrlEncode(tv_code.getText().toString());
        // 日志中不输出密码
        Util.isOutLog("注册账号", url.substring(0, url.indexOf("&password=")),m.isLogOut);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network calls cannot run on the Android main thread, hence the worker thread;
                // results reach the UI only through handler messages.
                String  userdata = HttpUtils.doGet(url);
                try {
                    JSONObject json=new JSONObject(userdata);
                    if(json.getInt("success")==200){
                        if(json.isNull("data")){
                            Message msg= new Message();
                            msg.arg1=3;
                            handler.sendMessage(msg);
                        }else{
                            JSONObject da=json.getJSONObject("data");
                            String uid=da.getString("uid");
                            SharedPreferences userInfo = getSharedPreferences("userInfo",MODE_PRIVATE);
                            // Each value is committed synchronously before message 10 is sent, so
                            // login() and later screens see the stored entries.
                            userInfo.edit().putString("uid", uid).commit();
                            userInfo.edit().putString("userphone", tv_phone.getText().toString().trim()).commit();
                            userInfo.edit().putString("pass",tv_code.getText().toString().trim()).commit();
                            Message msg= new Message();
                            msg.arg1=10;
                            handler.sendMessage(msg);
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
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close://关闭
                // Blanks only the saved uid, leaving other userInfo entries as they are, then
                // closes the screen.
                getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString("uid", "").commit();
                finish();
                break;
            case R.id.tv_getyan://获取验证码
                if(flag==0) {
                    HttpGetYanCode();
                    flag=1;
                }
                break;
            case R.id.tv_login://已有账号
                startActivity(new Intent(context,LoginActivity.class));
                finish();
                break;
            case R.id.tv_goregister://注册
                Log.e("register","register");
                if (Util.isFastDoubleClick()) {
                    return;
                } else {
                    // Only the password length is checked locally; with fewer than 6 characters
                    // nothing is sent.
                    if(tv_code.getText().toString().length()<6){
                        Toast.makeText(this,"密码不能低于6位",Toast.LENGTH_SHORT).show();
                    }else{
                        commitRegister();
                    }
                }
                break;
        }
    }
    /**
     * Back opens LoginActivity and closes this screen. Returning true for every key code also
     * reports all other keys as handled here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            startActivity(new Intent(context,LoginActivity.class));
            finish();
        }
        return true;
    }
    
    public  boolean checkSureCode(){
        return true;
    }

    /**
     * Logs in with the phone and password just registered, on a worker thread. It saves the
     * returned clerk details to "userInfo" and posts 6 on success, 9 when the server answers 101,
     * or 5 on a parse error.
     */
    private void login() {
        String withuid = "";
        String clientid = "";
        try {
            // The device UUID is sent as clientid and also stored through setGtId; any exception
            // leaves clientid empty and the login still proceeds.
            clientid = new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();
            m.setGtId(clientid);
        } catch (Exception e) {

        }
        final String finalclient;
        finalclient = clientid;
        Thread thread1 = new Thread() {
            @Override
            public void run() {
                super.run();
                // Example: " 138 0000 0000" is trimmed, then its inner spaces are removed to give
                // "13800000000"; any % signs are dropped too. Only the password is URL-encoded.
                String clerkphone = tv_phone.getText().toString().trim().replaceAll("%", "").replace(" ", "");
                String clerkpwd = tv_code.getText().toString().trim();
                String param = "&username=" + clerkphone + "&password=" + m.UrlEncode(clerkpwd) + "&clientid=" + finalclient + "&xmuserid=" + withuid;
                String url = m.getWebConfig() + "/appuser/json/login" + m.versioncode + "1";
                String content = HttpUtils.doPost(url, param);
                Message msg = new Message();
                Util.isOutLog("登录接口", url, m.isLogOut);
                try {
                    System.out.println(content);
                    JSONObject json = new JSONObject(content);
                    JSONObject clerkinfo;
                    // Only 101 counts as failure here. Any other value is read as success, and if
                    // data or userinfo is missing a JSONException is thrown, which posts 5.
                    if (json.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = json.getString("errormsg");
                        msg.arg1 = 9;
                        handler.sendMessage(msg);
                        return;
                    } else {
                        clerkinfo = json.getJSONObject("data").getJSONObject("userinfo");
                        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
                        userInfo.edit().putString("uid", clerkinfo.getString("clerkid")).commit();
                        userInfo.edit().putString("username", clerkinfo.getString("clerkname")).commit();
                        userInfo.edit().putString("stationphone", clerkinfo.getString("stationphone")).commit();
                        // The password stored is the trimmed text from the field, not the encoded
                        // form sent in the request.
                        userInfo.edit().putString("pass", clerkpwd).commit();
                        userInfo.edit().putString("ghtsmusic", clerkinfo.getString("ghtsmusic")).commit();
                        clerkinfo.getString("clerkid");
                        msg.arg1 = 6;
                        Util.dismisDialog();
                        handler.sendMessage(msg);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.arg1 = 5;
                    Util.dismisDialog();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public synchronized void start() {
                super.start();
            }


        };
        thread1.start();
    }

}
