/*
 * Runs the login screen. It refills the saved username and password, starts continuous AMap
 * location updates into the shared MyApp object, and asks the server whether to show the register
 * link. The login button runs login() on a worker thread, which stores the user's profile in the
 * "userInfo" preferences and posts arg1 2 to the static handler h. That case broadcasts a "login"
 * intent and calls work(), which fetches the duty flag and report interval and posts arg1 3. Case
 * 3 broadcasts "forwork" and opens MainActivity. Worker threads never touch views; they report
 * back only through h, keyed on msg.arg1.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.gh.ts.DeviceUuidFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class LoginActivity extends Activity {
    public Context mcontext;
    /**
     * Assigned in every onCreate, so the worker threads, which post to LoginActivity.h, reach the
     * most recently created instance.
     */
    public static Handler h;
    EditText et1 = null;
    EditText et2 = null;
    MyApp m = null;
    /**
     * 0 means idle and 1 means a login request is in flight. The button sets it to 1, and it
     * returns to 0 in handler cases 1, 3, 4 and 123, or in login() when there is no network.
     */
    private int loginflag = 0;
    /**
     * Set from clerkid by login() on a worker thread, then appended to the work() and upwork()
     * URLs.
     */
    String uid;
    String id;
    /**
     * time and iswork are filled by work() from report_time and is_work, then forwarded in the
     * handler's case 3 broadcast.
     */
    String time;
    String iswork;
    String adminuid;
    private LinearLayout LayoutName;
    private LinearLayout Layoutpassword;
    private ImageView imageName;
    private ImageView imagePass;
    private TextView forgetpwd;
    private TextView register;
    private TextView yinsi;
    /**
     * Holds ANDROID_ID, which is only written to the log in onCreate.
     */
    private String mDeviceID;

    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //定位参数
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    //定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        // Runs on each fix from the AMap client; the address and coordinates go into MyApp, where
        // work() and upwork() read them back as "lng,lat".
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {

            if (aMapLocation != null) {
                m.setAddr(aMapLocation.getAddress());
                m.setLat(aMapLocation.getLatitude());
                m.setLng(aMapLocation.getLongitude());

            }
        }
    };


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_login);
        mcontext = this;
        // The cast requires the application object to be a MyApp, otherwise it throws
        // ClassCastException.
        m = (MyApp) getApplicationContext();
        et1 = (EditText) this.findViewById(R.id.editText1);
        et2 = (EditText) this.findViewById(R.id.editText2);

        LayoutName = (LinearLayout) findViewById(R.id.linear_name);
        Layoutpassword = (LinearLayout) findViewById(R.id.linear_pass);
        imageName = (ImageView) findViewById(R.id.image_name);
        imagePass = (ImageView) findViewById(R.id.image_pass);
        forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);
        register = (TextView) findViewById(R.id.tv_register);
        yinsi = (TextView) findViewById(R.id.yinsi);

        // Registers this activity in the app-wide list so that the back-key handler can finish it
        // together with the others.
        m.getActivity().add(this);
        startLocation();

        mDeviceID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.i("<<<>>>>", mDeviceID);
        // read() returns "" when nothing has been saved, so on first launch both fields start
        // empty; onStop() writes these values.
        String name=read("loginInfo", "username");
        String pass=read("loginInfo", "password");
        et1.setText(name);
        et2.setText(pass);

        // Created on the main thread in onCreate, so handleMessage runs on the UI thread and may
        // change views. It must be assigned before isShowregister() starts its thread, which posts
        // to h.
        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 comes only from ThreadShow and triggers a periodic upwork(). The arg1
                // switch below still runs for every message.
                if (msg.what == 1) {
                    upwork();
                }

                // arg1 codes: 0 sets register visibility, 1 shows a server error, 2 means login
                // succeeded, 3 means the duty status was fetched, 123 is a timeout, and 4 is a
                // parse failure. 5, 6, 77 and 78 are received and ignored.
                switch (msg.arg1) {
                    case 0:
                        // Only the server value "2" shows the register link; any other string
                        // hides it.
                        if (((String) msg.obj).equals("2")) {
                            register.setVisibility(View.VISIBLE);
                        } else {
                            register.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        loginflag = 0;
                        Toast.makeText(mcontext, "登录失败:" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Reads back the values login() just committed; note that the password
                        // sits under the key "pass".
                        SharedPreferences s = getSharedPreferences("userInfo",
                                Context.MODE_PRIVATE);
                        String uid = s.getString("uid", "");
                        String username = s.getString("username", "");
                        String pwd = s.getString("pass", "");
                        String workflag = s.getString("workflag", "0");
                        String stationid = s.getString("stationid", "");
                        String psgroupid = s.getString("psgroupid", "");

                        // The action is the package name plus "receiver.for.ts", and setPackage
                        // keeps delivery inside this app.
                        Intent t = new Intent();
                        t.setAction(LoginActivity.this.getPackageName()
                                + "receiver.for.ts");
                        t.setPackage(LoginActivity.this.getPackageName());
                        t.putExtra("type", "login");
                        t.putExtra("useruid", uid);
                        t.putExtra("username", username);
                        t.putExtra("userpwd", pwd);
                        t.putExtra("workflag", workflag);
                        t.putExtra("stationid", stationid);
                        t.putExtra("psgroupid", psgroupid);
                        sendBroadcast(t);

                        // work() must follow a successful login, because its URL ends with the uid
                        // field that login() set.
                        work();

                        break;
                    case 3:
                        loginflag = 0;

                        boolean work = m.work;
                        // Forwards the time and iswork values from work(), then opens MainActivity
                        // and finishes this one so that back does not return here.
                        Intent in = new Intent();

                            in.setAction(LoginActivity.this.getPackageName()
                                    + "receiver.for.ts");
                            in.setPackage(LoginActivity.this.getPackageName());
                            in.putExtra("type", "forwork");
                            in.putExtra("time", time);
                            in.putExtra("iswork", iswork);
                            sendBroadcast(in);

                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this,
                                    MainActivity.class);
                            startActivity(intent);
                            finish();

                        break;

                    // Posted by login() when HttpUtils.doPost returns the string "timeout".
                    case 123:
                        loginflag = 0;
                        Toast.makeText(mcontext, "请求网络超时，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        loginflag = 0;
                        break;
                    case 5:
                        break;
                    case 6:
                        break;
                    case 77:
                        break;
                    case 78:
                        break;
                }
            }
        };
        // Must run after h is assigned, since its thread posts its result to h.
        isShowregister();

        // 正常登陆按钮
        ((Button) this.findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFastDoubleClick drops rapid repeat taps, and loginflag then blocks further
                // requests until the handler resets it.
                if (Util.isFastDoubleClick()) {
                    return;
                }
                if (loginflag == 0) {
                    loginflag = 1;
                    login();
                }
            }
        });

        yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.isFastDoubleClick()) {
                    return;
                }
                Intent in = new Intent();
                in.setClass(LoginActivity.this,
                        XieYiActivity.class);

                startActivity(in);
            }
        });
        //忘记密码
        forgetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  intent = new Intent(LoginActivity.this,ForgetPwdActivity.class);
                startActivity(intent);
            }
        });

        //注册
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);

                startActivity(intent);
            }
        });
    }

    /**
     * Sends a GET to validateClerk. A success other than 200 posts arg1 4; present data posts arg1
     * 0 with part_regester; null data posts 6; any JSON error posts 5.
     */
    private void isShowregister() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String po = m.getWebConfig() + "/appuser/json/validateClerk"
                        + m.versioncode + "1&type=1";

                String res = HttpUtils.doGet(po);

                Util.isOutLog("是否显示注册按钮", res, m.isLogOut);

                try {
                    JSONObject jb = new JSONObject(res);
                    // Here success is read as an integer and compared with 200, while login() and
                    // work() compare it as a string against "101".
                    int code = jb.getInt("success");
                    if (code != 200) {
                        Message message = new Message();
                        message.arg1 = 4;
                        message.obj = jb.getString("errormsg");
                        LoginActivity.h.sendMessage(message);
                        return;
                    } else {
                        if (!jb.isNull("data")) {
                            JSONObject jbdata = jb
                                    .getJSONObject("data");
                            String url = jbdata
                                    .getString("part_regester");

                            Message message = new Message();
                            message.arg1 = 0;
                            message.obj = url;
                            LoginActivity.h.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.arg1 = 6;
                            LoginActivity.h.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.arg1 = 5;
                    LoginActivity.h.sendMessage(message);
                }

            }
        }).start();
    }

    private void login() {

        // getAPNType 0 is taken as no network. Resetting loginflag lets the button be pressed
        // again.
        if (MyApp.getAPNType(this.mcontext) == 0) {
            Toast.makeText(this.mcontext, "请检查网络状态", Toast.LENGTH_SHORT).show();
            loginflag = 0;
            return;
        }

        String clid = "";

        // Any failure to build the device UUID is swallowed, so clientId stays "" and the request
        // is still sent.
        try {
            DeviceUuidFactory df = new DeviceUuidFactory(
                    getApplicationContext());
            clid = df.getDeviceUuid().toString();

            m.setGtId(clid);
        } catch (Exception e) {

        }

        final String clientId = clid;
        Thread thread = new Thread() {
            public void run() {
                super.run();

                // Trims the username, deletes every "%" and then every space; for example " a b%c
                // " becomes "abc". The password is only trimmed.
                String user = et1.getText().toString().trim()
                        .replaceAll("%", "");

                user = user.replace(" ", "");

                String pwd = et2.getText().toString().trim();

                String po = m.getWebConfig() + "/index.php?c=appuser" + "&act=get&uid=" + "1"
                        + "&do=login&datatype=json";

                // Form body for the POST; only the password goes through UrlEncode.
                String po1 = "&username=" + user + "&password=" + m.UrlEncode(pwd)
                        + "&clientid=" + clientId + "&xmuserid=" + "";

                // This URL is the one actually posted to: webConfig + "/appuser/json/login" +
                // versioncode + "1".
                po = m.getWebConfig() + "/appuser/json/login"
                        + m.versioncode + "1";

                String res = HttpUtils.doPost(po, po1);

                Message message = new Message();
                // "timeout" is HttpUtils' sentinel for a timed-out request, checked before any
                // JSON parsing.
                if ("timeout".equals(res)) {
                    Message messageF = new Message();
                    messageF.arg1 = 123;
                    LoginActivity.h.sendMessage(messageF);
                    return;
                }

                // 日志中不输出密码
                Util.isOutLog("登录", m.getWebConfig() + "/appuser/json/login"
                        + m.versioncode + "1" + po1.replace("&password=" + m.UrlEncode(pwd), "&password=***"), m.isLogOut);
                try {

                    JSONObject jb = new JSONObject(res);
                    // Only "101" counts as rejection; any other value goes on to data.userinfo,
                    // where a missing key throws JSONException and ends in arg1 4.
                    String code = jb.getString("success");
                    if (code.equals("101")) {
                        Util.dismisDialog();
                        //登陆失败
                        message.obj = jb.getString("errormsg");
                        message.arg1 = 1;
                        LoginActivity.h.sendMessage(message);
                        return;
                    }

                    JSONObject a = jb.getJSONObject("data").getJSONObject("userinfo");

                    SharedPreferences s = getSharedPreferences("userInfo",
                            Context.MODE_PRIVATE);
                    // Every key is committed on its own, so if a later field is missing, the
                    // earlier ones are already saved before the exception.
                    s.edit().putString("uid", a.getString("clerkid")).commit();
                    s.edit().putString("username", a.getString("clerkname"))
                            .commit();
                    s.edit().putString("stationphone", a.getString("stationphone"))
                            .commit();
                    s.edit().putString("pass", pwd).commit();
                    s.edit()
                            .putString("stationid", a.getString("stationid"))
                            .commit();
                    s.edit().putString("psgroupid", a.getString("psgroupid"))
                            .commit();

                    s.edit().putString("ghtsmusic", a.getString("ghtsmusic"))
                            .commit();

                    // Set on this worker thread; read by work() only after the handler has
                    // processed arg1 2.
                    uid = a.getString("clerkid");

                    message.arg1 = 2;
                    Util.dismisDialog();
                    LoginActivity.h.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();

                    message.arg1 = 4;
                    Util.dismisDialog();
                    LoginActivity.h.sendMessage(message);

                }
            }

            // Only delegates to Thread.start.
            public synchronized void start() {
                super.start();
            }

        };

        thread.start();
    }

    /**
     * Posts pwd, the device clientid and the current "lng,lat" to /appuser/json/iswork +
     * versioncode + uid. It reports back through h: arg1 1 on "101", 3 on success, 4 on JSON
     * errors.
     */
    public void work() {
        Thread thread = new Thread() {
            public void run() {
                super.run();

                String user = et1.getText().toString().trim()
                        .replaceAll("%", "");

                user = user.replace(" ", "");

                String pwd = et2.getText().toString().trim();

                // Builds the device UUID again and stores it in MyApp, overwriting the value
                // login() set.
                DeviceUuidFactory df = new DeviceUuidFactory(
                        getApplicationContext());
                id = df.getDeviceUuid().toString();

                m.setGtId(id);

                String po = m.getWebConfig() + "/appuser/json/iswork"
                        + m.versioncode + uid;

                String po1 = "&pwd=" + m.UrlEncode(pwd) + "&clientid=" + id
                        + "&posilnglat=" + m.getLng() + "," + m.getLat();

                String res = HttpUtils.doPost(m.getWebConfig() + "/appuser/json/iswork"
                        + m.versioncode + uid, po1);

                Message message = new Message();
                Log.i(">>>>>>>>>>>>>>", res);
                try {
                    System.out.println(res);

                    JSONObject jb = new JSONObject(res);
                    String code = jb.getString("success");
                    // Uses the same "101" rejection rule as login(); arg1 1 resets loginflag and
                    // toasts the server's errormsg.
                    if (code.equals("101")) {
                        Util.dismisDialog();
                        //登陆失败
                        message.obj = jb.getString("errormsg");
                        message.arg1 = 1;
                        LoginActivity.h.sendMessage(message);
                        return;
                    }

                    JSONObject a = jb.getJSONObject("data");

                    // is_work "1" sets MyApp's work flag to true, and any other value sets it to
                    // false. report_time is also saved as "time" in userInfo.
                    iswork = a.getString("is_work");
                    time = a.getString("report_time");

                    SharedPreferences s = getSharedPreferences("userInfo",
                            Context.MODE_PRIVATE);
                    s.edit().putString("time", time).commit();

                    if ("1".equals(iswork)) {
                        m.setWork(true);
                    } else {
                        m.setWork(false);
                    }

                    message.arg1 = 3;
                    Util.dismisDialog();
                    LoginActivity.h.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();

                    message.arg1 = 4;
                    Util.dismisDialog();
                    LoginActivity.h.sendMessage(message);

                }
            }

            public synchronized void start() {
                super.start();
            }

        };

        thread.start();
    }

    /**
     * Loops forever: it sleeps time seconds, then posts what 1 so the handler calls upwork(). For
     * example, time "60" gives 60 × 1000 = 60000 ms. If time is null or not a number,
     * Integer.valueOf throws, the exception is printed and the loop continues.
     */
    class ThreadShow implements Runnable {
        public void run() {
            while (true) {
                try {
                    Thread.sleep(Integer.valueOf(time) * 1000);
                    Message message = new Message();
                    message.what = 1;
                    h.sendMessage(message);

                    System.out.println("send...");
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("thread error...");
                }
            }

        }
    }

    /**
     * Sends username, encoded password, clientid and "lng,lat" for the current uid, and reports
     * back through h.
     */
    public void upwork() {
        Thread thread = new Thread() {
            public void run() {
                super.run();

                String user = et1.getText().toString().trim()
                        .replaceAll("%", "");

                user = user.replace(" ", "");

                String pwd = et2.getText().toString().trim();

                DeviceUuidFactory df = new DeviceUuidFactory(
                        getApplicationContext());
                id = df.getDeviceUuid().toString();

                m.setGtId(id);

                String po = m.getWebConfig() + "/appuser/json/report"
                        + m.versioncode + uid;

                String po1 = "&username=" + user + "&password=" + m.UrlEncode(pwd)
                        + "&clientid=" + id + "&posilnglat=" + m.getLng() + ","
                        + m.getLat();

                String res = HttpUtils.doPost(m.getWebConfig() + "/appuser/json/iswork"
                        + m.versioncode + uid, po1);

                Message message = new Message();
                try {
                    System.out.println(res);

                    JSONObject jb = new JSONObject(res);
                    String code = jb.getString("success");
                    // Here a success value of "true" is routed through arg1 1, which resets
                    // loginflag and toasts the server's msg. Any other value posts arg1 5, which
                    // the handler ignores.
                    if (code.equals("true")) {
                        Util.dismisDialog();
                        message.obj = jb.getString("msg");

                        message.arg1 = 1;
                        LoginActivity.h.sendMessage(message);
                        return;
                    }

                    message.arg1 = 5;
                    Util.dismisDialog();
                    LoginActivity.h.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();

                    message.arg1 = 4;
                    Util.dismisDialog();
                    LoginActivity.h.sendMessage(message);

                }
            }

            public synchronized void start() {
                super.start();
            }

        };

        thread.start();
    }

    /**
     * On the first back press (repeat count 0), finishes every activity registered in MyApp and
     * then ends the process with System.exit(0). Every other key returns false, leaving it to
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            MyApp application = (MyApp) this.getApplication();
            ArrayList<Activity> list = application.getActivity();
            if (list.size() > 0) {
                for (Activity activity : list) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
            System.exit(0);
        }
        return false;
    }
    //定位
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 默认的定位参数
     *
     */
    private AMapLocationClientOption getDefaultOption() {
        // Uses high-accuracy mode without GPS-first, a 30 s network timeout and continuous updates
        // with reverse-geocoded addresses. The interval of 9000000 ms is 9000000 / 60000 = 150
        // minutes between fixes.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置不优先使用gps
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(9000000);//设置定位间隔
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(false);//设置为持续定位
        mOption.setOnceLocationLatest(false);
        // A static setter, so the HTTP protocol applies to location requests in general, not just
        // to the mOption object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//设置不使用传感器
        return mOption;
    }

    //开始定位
    private void startLocation(){
        // 设置定位参数
        initLocation();
        // Replaces the option set inside initLocation with the locationOption field, a
        // default-constructed AMapLocationClientOption, before starting.
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }



    /**
     * Saves the untrimmed field text under "loginInfo" each time the screen stops, so the next
     * onCreate can refill both fields.
     */
    @Override
    protected void onStop() {
        //保存用户名密码
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", et1.getText().toString());
        map.put("password", et2.getText().toString());
        write("loginInfo", map);
        super.onStop();
    }

    //定义保存数据方法;
    public void write(String fileName, Map<String, String> map) {
        SharedPreferences s = getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = s.edit();
        Set<String> keySet = map.keySet();

        for (String key : keySet) {
            // Every value here comes from getText().toString(), so map.get never returns null for
            // these keys.
            editor.putString(key, map.get(key).toString());
        }
        // commit writes synchronously, so the data is on disk before onStop returns.
        editor.commit();
    }

    //定义读取数据方法;
    public String read(String fileName, String key) {
        // Returns "" when the preferences file or the key does not exist yet.
        SharedPreferences s = getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return s.getString(key, "");
    }
}
