/*
 * Lets the user top up a deposit amount (bzm) with a payment method from a server-supplied list.
 * onCreate reads the amount, rules text, status and button label from the intent; status "1" locks
 * the button and shows Bond_text. Otherwise a tap runs getPayList on a worker thread, which fills
 * paylistbeans and sends arg1 6 so the UI thread opens a selection popup. The popup's pay button
 * calls goPay, which posts the chosen code to the paydata endpoint and routes the reply by code.
 * Alipay replies go through PayTask on another thread and return as talderel_flag; WeChat replies
 * become a PayReq sent through IWXAPI. Every background result reaches the UI only through
 * handler, keyed by arg1.
 */
package com.dalrolin.ps;

import adapter.PayListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import talderel.TalderelConfig;
import talderel.PayResult;

import bean.PayListBean;

import com.alipay.sdk.app.PayTask;
import com.brirorex.wxapi.Constants;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class RechargeActivity extends Activity implements View.OnClickListener {



    private Context context;
    MyApp myApp = null;
    /**
     * arg1 value used to bring the Alipay PayTask result string back to handler.
     */
    public static final int talderel_flag = 99;
    public static final int acoutpay_flag = 100;

    private ImageView close;
    private TextView needrecharge;
    private TextView baozhengmoney;//包正金总额
    private TextView recharge;
    private LinearLayout baozhengjinrule;


    /**
     * Deposit amount string from the intent. It is shown in the labels and sent unchanged as the
     * cost parameter in both payment requests.
     */
    private String bzm;
    private String bzguize;
    private String Bond_status;
    private String Bond_text;
    /**
     * Written by getPayList's worker thread, then read on the UI thread by the popup adapter, the
     * item click listener and goPay. Each bean's checked flag is "1" or "0", and after loading or
     * a click exactly one entry is "1" if the list is non-empty.
     */
    private List<PayListBean> paylistbeans;
    private View popView;
    private PopupWindow popWin;
    private String uid;
    private String pwd;
    /**
     * Created and registered for each WeChat payment in handler case 32.
     */
    IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        myApp = (MyApp) getApplicationContext();
        context = this;
        initView();
        SharedPreferences sharedPreferences = myApp
                .getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", "");
        pwd = sharedPreferences.getString("pass", "");

        bzm = getIntent().getStringExtra("bzm");
        bzguize = getIntent().getStringExtra("bzguize");//保证金规则
        Bond_status = getIntent().getStringExtra("Bond_status");//状态："1"=不可充值
        Bond_text = getIntent().getStringExtra("Bond_text");

        paylistbeans =new ArrayList<>();

        // Requires the Bond_status extra. Only "1" locks the button; any other value enables it.
        if (Bond_status.equals("1")) {
            // No click listener is attached in this branch, so the disabled button shows only the
            // server-supplied label.
            recharge.setClickable(false);
            recharge.setText(Bond_text);
            recharge.setBackgroundResource(R.drawable.line_graiy_rect2);
        } else {
            recharge.setClickable(true);
            recharge.setText("充值");
            recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tap only starts the network fetch. The popup opens later, when handler
                    // receives arg1 6.
                    getPayList();

                }
            });


        }


        initListener();
        // For example, a bzm of "200" puts 200 into this label between the fixed prefix and suffix
        // text.
        needrecharge.setText("还需要充值" + bzm + "元");

    }

    private void initView() {
        close = (ImageView) findViewById(R.id.close);
        needrecharge = (TextView) findViewById(R.id.tv_needrecharge);
        baozhengmoney = (TextView) findViewById(R.id.tv_allbaozhengmoney);
        recharge = (TextView) findViewById(R.id.recharge);
        baozhengjinrule = (LinearLayout) findViewById(R.id.ll_baozhengjinrule);

    }

    /**
     * Only the close icon and the rules row are routed through onClick; the recharge button has
     * its own listener set in onCreate.
     */
    private void initListener() {
        close.setOnClickListener(this);
        baozhengjinrule.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.ll_baozhengjinrule:
                // Passes the rules text received from the caller on to MyBondRules unchanged.
                Intent intent = new Intent(RechargeActivity.this, MyBondRules.class);
                intent.putExtra("bzguize", bzguize);
                startActivity(intent);
                break;
        }
    }

    private void goRecharge() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = myApp.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String uid = sharedPreferences.getString("uid", "");
                String pwd = myApp.UrlEncode(sharedPreferences.getString("pass", ""));
                String url = myApp.getWebConfig() + "/appuser/json/bondRecharge" + myApp.versioncode + uid + "&pwd=" + pwd;


                // the password is masked in the log
                Util.isOutLog("充值接口", url.replace("&pwd=" + pwd, "&pwd=***"), myApp.isLogOut);
                String result = HttpUtils.doGet(url);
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

                    msg.arg1 = 2;
                    handler.sendMessage(msg);


                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.arg1 = 3;
                    handler.sendMessage(msg);
                }
            }
        });
        t.start();


    }

    /**
     * Fetches the available payment methods for this deposit. On success it rebuilds paylistbeans
     * and asks handler to show the popup.
     */
    private void getPayList() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = MyApp.mainurl + myApp.versioncode + "/index.php?c=pay&act=apppaylist&datatype=json";
                // The amount and the deposit pay type go in the POST body, so the server can
                // tailor the list to this payment.
                String adr = "&uid=" + uid + "&cost=" + bzm + "&dopaytype=deposit&source=app";
                String result = HttpUtils.doPost(url, adr);
                Util.isOutLog("获取支付列表接口", url + adr, myApp.isLogOut);

                try {
                    Message msg = new Message();
                    JSONObject jo = new JSONObject(result);
                    // The server reports failure with the string "true" in "error" and puts a text
                    // in "msg". arg1 1 lets handler check that text for "nologin".
                    if (jo.getString("error").equals("true")) {
                        msg.obj = jo.getString("msg");
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                        return;
                    } else {
                        JSONArray ja = jo.getJSONObject("msg").getJSONArray("paylist");
                        PayListBean paylistbean;
                        // Cleared before refilling, so repeated taps on the button do not
                        // duplicate methods.
                        paylistbeans.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            paylistbean = new PayListBean();
                            paylistbean.setName(ja.getJSONObject(i).getString("name"));
                            paylistbean.setId(ja.getJSONObject(i).getString("id"));
                            paylistbean.setCode(ja.getJSONObject(i).getString("code"));
                            paylistbean.setOrderid(ja.getJSONObject(i).getString("orderid"));
                            paylistbean.setInstall(ja.getJSONObject(i).getString("install"));
                            paylistbean.setPayto(ja.getJSONObject(i).getString("payto"));
                            paylistbean.setImgurl(ja.getJSONObject(i).getString("imgurl"));
                            paylistbean.setChecked("0");
                            // The first method is preselected, so goPay finds a code even if the
                            // user never taps a row.
                            if (i == 0) {
                                paylistbean.setChecked("1");
                            }

                            // After the clear, inserting at index i is the same as appending in
                            // server order.
                            paylistbeans.add(i, paylistbean);
                        }

                        // Sent only after the whole list is built, so the popup adapter sees the
                        // complete list.
                        msg.arg1 = 6;
                        handler.sendMessage(msg);


                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing key falls back to the generic network-error
                    // toast via arg1 3.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.arg1 = 3;
                    handler.sendMessage(msg);
                }

            }
        });
        t.start();

    }

    /**
     * Field initializer, so the handler is created when the activity is constructed on the main
     * thread. All worker threads report here, and the arg1 value selects the UI action.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                case 11://获取支付数据失败
                    // A "nologin" error opens LoginActivity instead of showing a toast; this
                    // screen stays open underneath.
                    if (msg.obj.toString().equals("nologin")) {
                        System.out.println("未登陆处");
                        Intent login = new Intent();
                        login.setClass(myApp, LoginActivity.class);//重新登录获取数据
                        startActivity(login);
                        return;
                    }
                    Toast.makeText(myApp, msg.obj.toString(), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2:
                    Toast.makeText(myApp, "充值成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 3:
                // 3 comes from a getPayList parse failure and 12 from a goPay parse failure; both
                // show the same string resource.
                case 12:
                    Toast.makeText(myApp, R.string.http_Exception,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    String errorText = (String) msg.obj;
                    Toast.makeText(myApp, errorText, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(myApp, R.string.http_isNull,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    getPopwindowforpay();//弹出支付弹窗
                    break;
                case 22://支付宝充值
                    // msg.obj is the "info" object from the paydata reply, sent by goPay for the
                    // alipayapp code.
                    JSONObject alipayOrderObj = (JSONObject) msg.obj;
                    // the private key is left out of the log
                    Object privateKey = alipayOrderObj.remove("RSA_PRIVATE");
                    Util.isOutLog("支付宝返回", alipayOrderObj.toString(), myApp.isLogOut);
                    String alipayOrderStr = "";
                    try {
                        if (privateKey != null) {
                            // The key is put back after logging so the getString call below can
                            // still read it. If it was absent, getString throws and alipayOrderStr
                            // stays "".
                            alipayOrderObj.put("RSA_PRIVATE", privateKey);
                        }
                        String alipayId = alipayOrderObj.getString("orderid");
                        String alipay_type = alipayOrderObj.getString("paytype");
                        String rsa_pri = alipayOrderObj.getString("RSA_PRIVATE");
                        String rsa_pub = alipayOrderObj.getString("RSA_PUBLIC");
                        String seller = alipayOrderObj.getString("SELLER");
                        String partner = alipayOrderObj.getString("PARTNER");
                        String notify = alipayOrderObj.getString("Notify_Url");
                        String cost = alipayOrderObj.getString("cost");
                        // The partner, seller, keys and notify URL from the server configure the
                        // object that builds the Alipay order string.
                        TalderelConfig aplicationConfig = new TalderelConfig();
                        aplicationConfig.setPARTNER(partner, seller, rsa_pri, rsa_pub, notify);
                        Util.isOutLog("支付宝返回信息", alipayId + "--" + alipay_type + "--" + cost + "--", myApp.isLogOut);
                        try {
                            // If building fails, the exception is swallowed and payInfo is the
                            // empty string.
                            alipayOrderStr = aplicationConfig.OrderStr(alipayId, alipay_type, cost);
                        } catch (Exception e1) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String payInfo = alipayOrderStr;
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(RechargeActivity.this);
                            // Blocks this worker thread until the Alipay flow returns its raw
                            // result string, which is then posted back as talderel_flag.
                            String result = alipay.pay(payInfo, true);

                            Message msg = new Message();
                            msg.arg1 = talderel_flag;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                    break;
                case talderel_flag: //支付宝支付结果返回
                    // PayResult parses the raw string, and only its resultStatus decides the
                    // branch below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    Util.isOutLog("支付结果code值", resultInfo, myApp.isLogOut);

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();

                    } else if (TextUtils.equals(resultInfo, "8000")) {
                        // 支付结果确认中
                        Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any status other than 9000 or 8000 counts as failure and closes the
                        // screen, while 8000 leaves it open.
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;

                case 32://微信支付请求返回
                    // The WeChat fields come from the server's info object. If any key is missing,
                    // the JSONException is caught with no message and no payment is launched.
                    JSONObject jo = (JSONObject) msg.obj;
                    try {
                        PayReq request = new PayReq();
                        request.appId = jo.getString("appid");
                        request.partnerId = jo.getString("partnerid");
                        request.prepayId = jo.getString("prepayid");
                        request.nonceStr = jo.getString("noncestr");
                        request.timeStamp = jo.getString("timestamp");
                        request.packageValue = jo.getString("package");
                        request.sign = jo.getString("sign");
                        Toast.makeText(RechargeActivity.this,"正在调起支付...",Toast.LENGTH_SHORT).show();
                        // Stores the server's appid in the shared static Constants.APP_ID before
                        // the request is sent.
                        Constants.APP_ID = jo.getString("appid");
                        // The API is created and registered with the same appid carried by the
                        // request, before sendReq hands the payment to WeChat.
                        api = WXAPIFactory.createWXAPI(RechargeActivity.this, request.appId);
                        api.registerApp(request.appId);
                        WXTextObject textObj = new WXTextObject();
                        textObj.text = "fdsfdf";
                        api.sendReq(request);
                    } catch (JSONException e) {

                    }

                    break;
            }
        }
    };


    /**
     * Builds and shows the payment-method popup over a window dimmed to alpha 0.7. The pay and
     * close buttons each dismiss it and set alpha back to 1.0.
     */
    private void getPopwindowforpay() {


        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        //加载布局
        LayoutInflater inflater = LayoutInflater.from(this);
        popView = inflater.inflate(R.layout.activity_waitpay, null);
        popView.setBackgroundColor(Color.WHITE);
        popWin = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);
        Util.lightenOnDismiss(popWin, getWindow());

        ImageView close = (ImageView) popView.findViewById(R.id.img_close);
        TextView pay = (TextView) popView.findViewById(R.id.tv_pay);
        TextView paymoney = (TextView) popView.findViewById(R.id.tv_paymoney);

        ListView listView = (ListView) popView.findViewById(R.id.listview);
        // The adapter shares the paylistbeans list, so flag changes made in the click listener
        // show after notifyDataSetChanged.
        final PayListAdapter adapter = new PayListAdapter(context, paylistbeans);
        listView.setAdapter(adapter);
        paymoney.setText(bzm);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Single selection: every flag is cleared, then the tapped row is set. With three
                // methods, tapping position 2 leaves the flags as "0","0","1".
                for (int i = 0; i < paylistbeans.size(); i++) {
                    paylistbeans.get(i).setChecked("0");
                }

                paylistbeans.get(position).setChecked("1");
                adapter.notifyDataSetChanged();
            }
        });

        // Anchored to the activity's own close icon (this.close, not the popup's local close) and
        // placed at the bottom of the screen.
        popWin.showAtLocation(this.close, Gravity.BOTTOM, 0, 0);

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // goPay reads the current selection before the popup is dismissed; the network
                // call then runs on its own thread.
                goPay();
                popWin.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWin.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * Sends the selected method and amount to the paydata endpoint and routes the reply to handler
     * by payment code.
     */
    private void goPay() {

        String allmoney = bzm;

        String code = null;

        // The loop keeps the last entry marked "1"; the single-selection listener keeps this to
        // one.
        for (int i = 0; i < paylistbeans.size(); i++) {
            if (paylistbeans.get(i).getChecked().equals("1")) {
                code = paylistbeans.get(i).getCode();

            }
        }
        // code stays null only when no entry is checked, for example when the list came back
        // empty.
        if (code == null) {
            Toast.makeText(context, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }


        //获取支付数据
        final String url = MyApp.mainurl + myApp.versioncode + "index.php?c=pay&act=paydata&datatype=json";
        final String pram = "&uid=" + uid + "&code=" + code + "&cost=" + allmoney + "&dopaytype=deposit";

        // The code is copied into a final variable so the anonymous Runnable can read it.
        final String code2 = code;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtils.doPost(url, pram);
                Util.isOutLog("确认支付", url + pram, myApp.isLogOut);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Server errors use arg1 11, which handler treats like arg1 1, including the
                    // "nologin" redirect.
                    if (jsonObject.getString("error").equals("true")) {
                        Message message = new Message();
                        message.obj = jsonObject.getString("msg");
                        message.arg1 = 11;
                        handler.sendMessage(message);
                        return;
                    } else {

                        JSONObject msg = jsonObject.getJSONObject("msg").getJSONObject("info");

                        // Each known payment code sends the info object under its own arg1; any
                        // other code sends no message.
                        if (code2.equals("alipayapp")) {
                            Message message = new Message();
                            message.arg1 = 22;
                            message.obj = msg;
                            handler.sendMessage(message);
                        }

                        if (code2.equals("weixinapp")){

                            Message message = new Message();
                            message.arg1 = 32;
                            message.obj = msg;
                            handler.sendMessage(message);

                        }
                        if (code2.equals("open_acout")){
                            Message message = new Message();
                            message.arg1 = 42;
                            message.obj = msg;
                            handler.sendMessage(message);
                        }


                    }

                } catch (JSONException e) {
                    // A parse failure sends arg1 12, which shows the generic network-error toast.
                    e.printStackTrace();
                    Message message = new Message();
                    message.arg1 = 12;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }
}
