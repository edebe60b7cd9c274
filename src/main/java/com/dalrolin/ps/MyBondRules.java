/*
 * Displays deposit rules, passed in as HTML in the "bzguize" extra, inside a WebView, with a close
 * button that finishes the activity.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class MyBondRules extends Activity implements View.OnClickListener{

	private ImageView close; // 返回按钮
	private WebView webview;
	private String bzguize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bondrules);
		initview();
		bzguize = getIntent().getStringExtra("bzguize");
		initListener();
		webview.getSettings().setDefaultTextEncodingName("UTF-8") ;
		webview.loadDataWithBaseURL(null, bzguize,"text/html", "utf-8",null);
		// Setting a plain WebViewClient keeps link taps inside this WebView instead of handing
		// them to another app.
		webview.setWebViewClient(new WebViewClient());

	}
	/**
	 * 设置监听
	 */
	private void initListener() {
		close.setOnClickListener(this);
	}
	/**
	 * 初始化View
	 */
	private void initview() {
		close = (ImageView) this.findViewById(R.id.close);
		webview = (WebView) this.findViewById(R.id.con);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:// 关闭
			finish();
			break;
		}
	}
}
