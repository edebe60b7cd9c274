/*
 * Confirmation screen that shows the "name" and "money" extras, with 元 appended to the amount. The
 * close icon, the commit button and the back key each set result code 5 with an empty Intent and
 * then finish, so a caller cannot tell these exits apart by the result.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import myapp.MyApp;

public class TiXianSuccessActivity extends Activity implements View.OnClickListener {
    MyApp myApp = null;
    private String name;
    private String money;
    private TextView tixianaccount;
    private TextView tixianmoney;
    private TextView commit;
    private ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_committixian);
        myApp = (MyApp) getApplicationContext();
        initView();
        Intent intent = getIntent();
        // Extras are read once here, after initView and before initData, which shows them.
        name = intent.getStringExtra("name");
        money = intent.getStringExtra("money");
        initListener();
        initData();
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.close);
        tixianaccount = (TextView) findViewById(R.id.tv_tixianaccount);
        tixianmoney = (TextView) findViewById(R.id.tv_tixianmoney);
        commit = (TextView) findViewById(R.id.commit);
    }

    private void initData() {
        tixianaccount.setText(name);
        // Plain concatenation, so "100" shows as "100元" and a missing money extra shows as
        // "null元".
        tixianmoney.setText(money + "元");
    }

    private void initListener() {
        close.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                Intent intent1 = new Intent();
                setResult(5, intent1);
                finish();
                break;
            case R.id.commit:
                Intent intent2 = new Intent();
                setResult(5, intent2);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event of BACK sets the result; it is set before finish so the caller
        // receives it, and the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            setResult(5, intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
