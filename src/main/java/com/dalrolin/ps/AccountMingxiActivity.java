/*
 * Shows two fragment pages in a ViewPager, income at index 0 and withdrawal at index 1, under a
 * header of two text tabs, each with an underline view. Tapping a tab and swiping a page both call
 * resetColor, which greys and hides both tabs, and then highlight the chosen tab. This keeps the
 * header in step with the page either way. onCreate must bind the views before initData and
 * initListener run, because both use the fields that initView looks up.
 */
package com.dalrolin.ps;

import adapter.CommonPSTAdapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fragment.IncomeFragment;
import fragment.TixianFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户明细的
 */
public class AccountMingxiActivity extends FragmentActivity implements View.OnClickListener{
	private ImageView close;
	private LinearLayout ll1;
	private TextView tv1;
	private View line1;
	private LinearLayout ll2;
	private TextView tv2;
	private View line2;
	private ViewPager viewpager;
	/**
	 * The order in which pages are added fixes index 0 as income and index 1 as withdrawal, which
	 * the switch cases in onPageSelected and onClick rely on.
	 */
	private List<Fragment> fragments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountmingxi);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		close = (ImageView) findViewById(R.id.close);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		tv1 = (TextView) findViewById(R.id.tv1);
		line1 = findViewById(R.id.line1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		tv2 = (TextView) findViewById(R.id.tv2);
		line2 = findViewById(R.id.line2);
		viewpager = (ViewPager) findViewById(R.id.view_pager);
	}
	private void initData() {
		fragments = new ArrayList<>();
		IncomeFragment incomeFragment = new IncomeFragment();
		TixianFragment tixianFragment = new TixianFragment();

		fragments.add(incomeFragment);
		fragments.add(tixianFragment);
		CommonPSTAdapter adapter = new CommonPSTAdapter(getSupportFragmentManager(), this, fragments);
		// Setting the offscreen limit to the page count keeps both fragments alive, so switching
		// tabs never recreates either one.
		viewpager.setOffscreenPageLimit(fragments.size());
		viewpager.setAdapter(adapter);
	}
	private void initListener() {
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		close.setOnClickListener(this);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * 当新的页面被选中时调用
			 */
			@Override
			public void onPageSelected(int position) {
				// Only positions 0 and 1 exist; any other position would leave the header
				// unchanged.
				switch (position) {
					case 0:
						resetColor();
						line1.setVisibility(View.VISIBLE);
						tv1.setTextColor(0xff01cd88);
						line1.setBackgroundColor(0xff01cd88);
						break;
					case 1:
						resetColor();
						tv2.setTextColor(0xff01cd88);
						line2.setVisibility(View.VISIBLE);
						line2.setBackgroundColor(0xff01cd88);
						break;

				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
				finish();
				break;
			case R.id.tv1:
				resetColor();
				line1.setVisibility(View.VISIBLE);
				tv1.setTextColor(0xff01cd88);
				line1.setBackgroundColor(0xff01cd88);
				// When the page actually changes, setCurrentItem also fires onPageSelected, which
				// applies the same highlight again; the repeat does no harm because both paths
				// reset first.
				viewpager.setCurrentItem(0);
				break;
			case R.id.tv2:
				resetColor();
				tv2.setTextColor(0xff01cd88);
				line2.setVisibility(View.VISIBLE);
				line2.setBackgroundColor(0xff01cd88);
				viewpager.setCurrentItem(1);
				break;

		}
	}
	/**
	 * Puts both tabs in the idle state, with grey text and underlines and both lines GONE, so a
	 * caller can then highlight exactly one tab.
	 */
	public void resetColor() {
		tv1.setTextColor(Color.rgb(56, 56, 56));
		tv2.setTextColor(Color.rgb(56, 56, 56));
		line1.setBackgroundColor(Color.rgb(56, 56, 56));
		line2.setBackgroundColor(Color.rgb(56, 56, 56));
		line2.setVisibility(View.GONE);
		line1.setVisibility(View.GONE);
	}
}
