/*
 * Withdrawal request form. On create, and again on every restart, a worker thread fetches bank
 * info from the bankinfo endpoint into bankinfobean. Handler branch 4 then copies three display
 * strings from it into the views. A text watcher on the amount field enables the commit button
 * only while both the amount and the card text are non-blank. A click on commit, guarded by the
 * committing flag, posts the amount as withcost to the withdrawals endpoint. Handler branch 2
 * opens TiXianSuccessActivity with the amount and card text and finishes this screen; branches 1
 * and 3 report the error and clear the flag.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.BankInfoBean;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class ShenqingTiXianActivity extends Activity implements View.OnClickListener {
    MyApp myApp = null;
    private EditText tixianmoney;
    private TextView cardtype;
    private ImageView close;
    private TextView commit;
    private LinearLayout banktype;
    private TextView tixiantop;
    private TextView tixianbottom;
    /**
     * Written by the getCardType thread and read by handler branch 4; each successful fetch
     * replaces it with a new instance.
     */
    private BankInfoBean bankinfobean;
    /**
     * Set in onClick before commitInfo starts and cleared by handler branches 1 and 3; branch 2
     * finishes the activity instead of clearing it.
     */
    private boolean committing = false;// 提现申请正在提交
    /**
     * Matched against requestCode in onActivityResult.
     */
    public static final int RESULTCODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixianshenqing);
        myApp = (MyApp) getApplicationContext();
        initView();
        getCardType();
        initListener();
        initData();
    }

    @Override
    protected void onRestart() {
        // Re-fetches bank info whenever the activity comes back from being stopped, e.g. after the
        // bank-type row opened EditBandyhkActivity, so the card text shows the latest server data.
        super.onRestart();
        getCardType();
    }

    private void getCardType() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取登录信息userinfo
                SharedPreferences sp = getSharedPreferences("userInfo",
                        MODE_PRIVATE);
                String uid = sp.getString("uid", "");
                String pass = myApp.UrlEncode(sp.getString("pass", ""));
                String valueurl = myApp.getWebConfig() + "/appuser/json/bankinfo"
                        + myApp.versioncode + uid;
                String value = "&pwd="+pass;
                String result = null;
                result = HttpUtils.doPost(valueurl, value);
                // 日志中不输出密码
                Util.isOutLog("getcardtype",valueurl,myApp.isLogOut);
                Message msg = new Message();
                try {
                    JSONObject js = new JSONObject(result);
                    // "101" reports errormsg through branch 1, and "200" builds the bean and sends
                    // branch 4; any other code sends no message and leaves the views unchanged. A
                    // missing key in data or info throws JSONException and leads to branch 3.
                    if (js.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = js.getString("errormsg");
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                        return;
                    } else if (js.getString("success").equals("200")) {
                        JSONObject data = js.getJSONObject("data");
                        JSONObject info = data.getJSONObject("info");
                        // The bean is stored before its fields are filled, so if one of the nine
                        // keys is missing the part-filled bean stays in the field, but branch 4 is
                        // not sent.
                        bankinfobean = new BankInfoBean();
                        bankinfobean.setId(info.getString("id"));
                        bankinfobean.setUserid(info.getString("userid"));
                        bankinfobean.setUsertype(info.getString("usertype"));
                        bankinfobean.setBankname(info.getString("bankname"));
                        bankinfobean.setCardnum(info.getString("cardnum"));
                        bankinfobean.setBankaccount(info.getString("bankaccount"));
                        bankinfobean.setShowbankinfo(info.getString("showbankinfo"));
                        bankinfobean.setShowtxinfo(info.getString("showtxinfo"));
                        bankinfobean.setShowtip(info.getString("showtip"));
                        msg.arg1 = 4;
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
        tixianmoney = (EditText) findViewById(R.id.et_tixianmoney);
        cardtype = (TextView) findViewById(R.id.tv_cardtype);
        banktype = (LinearLayout) findViewById(R.id.ll_banktype);
        commit = (TextView) findViewById(R.id.commit);
        tixiantop = (TextView) findViewById(R.id.tv_tixiantop);
        tixianbottom = (TextView) findViewById(R.id.tv_tixianbottom);
    }

    private void initData() {

    }

    /**
     * setOnClickListener makes commit clickable whatever its layout state, so until the first text
     * change only the blank check in onClick stops an empty submit.
     */
    private void initListener() {
        close.setOnClickListener(this);
        banktype.setOnClickListener(this);
        commit.setOnClickListener(this);

        tixianmoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button needs both a non-blank amount and non-blank card text; e.g. amount
                // "50" with card text "" leaves it grey and unclickable. Card text is checked only
                // when the amount changes, so card text that arrives later does not update the
                // button until the next edit.
                if (!s.toString().trim().equals("") && !cardtype.getText().toString().trim().equals("")) {
                    commit.setBackgroundResource(R.drawable.line_green_getcode);
                    commit.setClickable(true);
                } else {
                    commit.setClickable(false);
                    commit.setBackgroundResource(R.drawable.line_graiy_rect2);
                }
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
            case R.id.ll_banktype:
                startActivity(new Intent(this, EditBandyhkActivity.class));
                break;
            case R.id.commit:
                // A blank amount gets a toast; a non-blank one is submitted only when no request
                // is in flight, otherwise the click is ignored.
                if (tixianmoney.getText().toString().trim().equals("")) {
                    Toast.makeText(myApp, "请输入要提现的金额", Toast.LENGTH_SHORT).show();
                } else if (!committing) {
                    committing = true;
                    commitInfo();
                }
                break;
        }
    }

    // 提交信息进行提现
    private void commitInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取信息
                String tixian = tixianmoney.getText().toString().trim();
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "userInfo", MODE_PRIVATE);
                String uid = sharedPreferences.getString("uid", "");
                String pass = myApp.UrlEncode(sharedPreferences.getString("pass", ""));
                String valueurl = myApp.getWebConfig() + "/appuser/json/withdrawals"
                        + myApp.versioncode + uid;
                // Form body with the encoded password and the trimmed amount, e.g. amount "100"
                // gives "&pwd=<encoded>&withcost=100".
                String value = "&pwd=" + pass + "&withcost=" + tixian;
                String result = null;
                result = HttpUtils.doPost(valueurl,value);
                // 日志中不输出密码
                Util.isOutLog("申请提现",valueurl + "&withcost=" + tixian,myApp.isLogOut);
                Message msg = new Message();
                try {
                    JSONObject js = new JSONObject(result);
                    // Same mapping as getCardType, except that "200" sends branch 2; parse errors
                    // send branch 3.
                    if (js.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = js.getString("errormsg");
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                        return;
                    } else if (js.getString("success").equals("200")) {
                        msg.arg1 = 2;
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
     * Main-thread handler shared by both requests; branch 4 comes only from getCardType and branch
     * 2 only from commitInfo.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String r = null;
            Intent intent = null;
            switch (msg.arg1) {
                case 1:
                    // Clears the in-flight flag so the user can retry after a server error.
                    committing = false;
                    r = msg.obj.toString();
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
                    // Amount and card text are read from the views at success time and passed on;
                    // this screen then finishes, so back does not return to the filled form.
                    intent = new Intent(myApp, TiXianSuccessActivity.class);
                    intent.putExtra("money", tixianmoney.getText().toString().trim());
                    intent.putExtra("name", cardtype.getText().toString().trim());
                    startActivity(intent);
                    finish();
                    break;
                case 3:
                    // Clears the in-flight flag after a parse failure so the button works again.
                    committing = false;
                    Toast.makeText(myApp, R.string.http_Exception,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Copies the three display strings from the bean fetched by getCardType.
                    cardtype.setText(bankinfobean.getShowbankinfo());
                    tixiantop.setText(bankinfobean.getShowtxinfo());
                    tixianbottom.setText(bankinfobean.getShowtip());
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only requestCode 100 with a non-null Intent updates the card text, taken from the
            // "kaihuhang" extra.
            case RESULTCODE:
                if (data == null) {
                    return;
                } else {
                    String kaihuhang = data.getStringExtra("kaihuhang");
                    cardtype.setText(kaihuhang);
                }
        }
    }
}
