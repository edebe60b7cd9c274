/*
 * Shows two child tabs, Foot4 and Foot5, and keeps their labels showing the delivered and
 * cancelled order counts for a date range. order() fetches the counts on a background thread,
 * stores them in fields and posts an arg1 code to the static handler h, which updates the labels
 * on the main thread. checkStatus(), run on every resume or on message 4, compares the work state
 * from MainActivity with the one seen last time. From that it either requests fresh counts or
 * shows zeros. h must exist (created in onCreateView) before order() runs, because the worker
 * posts to it unconditionally.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolin.ps.LoginActivity;
import com.dalrolin.ps.MainActivity;
import com.dalrolin.ps.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class Fg2 extends BaseFragment implements View.OnClickListener {
    private View view;
    private LinearLayout topLayout, ll1, ll2;
    // 底部菜单按钮相关参数
    private TextView tv1, tv2;
    View line1, line2;
    private int currentIndex = 0;
    MyApp app = null;
    // 用于存放Fragment
    private List<Fragment> mFragments;
    private FragmentManager manager;
    private FragmentPagerAdapter mAdapter;
    private Foot4 foot4;
    private Foot5 foot5;

    public Context mcontext;

    /**
     * Static so other classes can post codes to it; each onCreateView replaces it with a handler
     * bound to the newest instance.
     */
    public static Handler h;

    /**
     * Dates in yyyy-MM-dd form, sent as the starttime and endtime parameters of the count request;
     * a tab click resets both to today.
     */
    private String starttime = "", endtime = "";
    /**
     * Last counts committed to the labels, as strings; code 3 shows these again when a request
     * times out or returns unparsable JSON.
     */
    private String num4 = "0", num5 = "0";
    /**
     * Index into mFragments of the child last passed to showFragment.
     */
    private int currentFrag = 0;
    String type = "0";
    // 历史是否工作（任务状态）
    private String historywork = "";
    // 是否有权限（任务状态）
    private String canuse = "";
    /**
     * Work state read from MainActivity in the latest checkStatus; while false, tab clicks don't
     * request counts.
     */
    private boolean checkwork;
    private int hour;
    private String time;
    /**
     * Written by the worker thread in order() and read on the main thread when h handles codes 2,
     * 6 or 7; only order4 and order5 reach the labels.
     */
    private int order1;
    private int order2;
    private int order3;
    private int order4;
    private int order5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 引入布局
        view = inflater.inflate(R.layout.fg2, container, false);
        // 初始化界面布局
        initLayout();
        app = ((MyApp) (getActivity().getApplicationContext()));
        mcontext = getActivity();
        Log.e("Foot2-----", "onCreateView");
        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Today's date in the same yyyy-MM-dd form the server request uses.
        time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Date().getTime()));
        // Both ends are today, so the first request covers a single day.
        endtime = starttime = time;
        // 设置adapter
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        // Created on the main thread in onCreateView, so handleMessage runs there and may touch
        // views, while order() posts to it from its worker thread.
        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // After the fragment is detached there is no activity for toasts or intents, so
                // late messages are dropped.
                if (getActivity() == null) {
                    return;
                }
                switch (msg.arg1) {
                    case 1:
                        // Code 1 carries the server's errormsg. "nologin" opens the login screen,
                        // text containing 停用 is ignored, and anything else is shown as a toast.
                        if (msg.obj.toString().equals("nologin")) {
                            System.out.println("未登陆处");
                            Intent intent = new Intent();
                            intent.setClass(mcontext, LoginActivity.class);
                            startActivity(intent);
                        } else if (msg.obj.toString().contains("停用")) {
                            return;
                        } else {
                            Toast.makeText(mcontext, msg.obj.toString(), Toast.LENGTH_SHORT).show();

                        }
                        break;
                    case 2:
                        // Commits both fresh counts, so a later failure (code 3) shows these
                        // values again.
                        num4 = order4 + "";
                        num5 = order5 + "";
                        tv1.setText("已送达(" + order4 + ")");
                        tv2.setText("已取消(" + order5 + ")");
                        break;
                    case 3:
                        tv1.setText("已送达(" + num4 + ")");
                        tv2.setText("已取消(" + num5 + ")");
                        break;
                    case 4:
                        checkStatus();
                        break;
                    case 5:// 按传入的日期范围重新统计
                        // Reads the keys "endtime", "stardtime" and "type", each defaulting to
                        // empty. A type other than "0", "1" or "2" stores the counts but posts no
                        // update.
                        Bundle bundle = (Bundle) msg.obj;
                        endtime = bundle.getString("endtime", "");
                        starttime = bundle.getString("stardtime", "");
                        type = bundle.getString("type", "");
                        order(type);
                        break;
                    case 6:// 更新订单完成状态
                        // Only the delivered count is committed; the cancelled label keeps its old
                        // value. Example: order4=7, order5=2, num5="1" gives 已送达(7) and 已取消(1).
                        num4 = order4 + "";
                        tv1.setText("已送达(" + order4 + ")");
                        tv2.setText("已取消(" + num5 + ")");
                        break;
                    case 7:// 更新订单取消状态
                        // Mirror of code 6: only the cancelled count is committed and shown fresh.
                        num5 = order5 + "";
                        tv1.setText("已送达(" + num4 + ")");
                        tv2.setText("已取消(" + order5 + ")");
                        break;
                    case 18:// 刷新订单统计
                        order("0");
                        break;
                }
            }
        };
        return view;
    }

    /**
     * 初始化界面布局
     */
    public void initLayout() {
        topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        // 注册底部按钮的监听
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        // List order fixes the indexes that onClick, showFragment and setChooseFragment use: 0 is
        // Foot4, 1 is Foot5.
        mFragments = new ArrayList<Fragment>();
        foot4 = new Foot4();
        foot5 = new Foot5();
        mFragments.add(0, foot4);
        mFragments.add(1, foot5);
        manager = getChildFragmentManager();
        // Starts with the first tab selected, matching currentFrag's initial 0.
        showFragment(0);
        setChooseFragment(0);
    }

    private void setChooseFragment(int index) {
        Fragment fragment = mFragments.get(index);
        FragmentTransaction transaction = manager.beginTransaction();
        mFragments.get(currentFrag).onPause();
        // A child is added to fl_main_content the first time it is chosen and only shown after
        // that.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_main_content, fragment);
        }
        transaction.commit();
    }

    private void showFragment(int frag) {
        // One transaction per child: the chosen index is shown and every other child is hidden,
        // then currentFrag records the choice.
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            FragmentTransaction transaction = manager.beginTransaction();
            if (frag == i) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
        currentFrag = frag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv1:
                // Clears both tabs first so only the tapped tab ends up highlighted.
                resetColor();
                line1.setVisibility(View.VISIBLE);
                tv1.setTextColor(0xff01cd88);
                line1.setBackgroundColor(0xff01cd88);
                showFragment(0);
                setChooseFragment(0);
                // Each tab click narrows the range back to today; a range set earlier through code
                // 5 is discarded.
                endtime = starttime = time;// 日期范围是今天
                if (checkwork) {// checkwork表示当前是否在工作
                    order("0");
                }
                // Foot4.h is static and stays null until Foot4 assigns it, hence the check before
                // posting.
                if (Foot4.h != null) {
                    Message message = new Message();
                    message.arg1 = 6;
                    Foot4.h.sendMessage(message);
                }
                break;
            case R.id.tv2:
                resetColor();
                tv2.setTextColor(0xff01cd88);
                line2.setVisibility(View.VISIBLE);
                line2.setBackgroundColor(0xff01cd88);
                showFragment(1);
                setChooseFragment(1);
                endtime = starttime = time;// 日期范围是今天
                if (checkwork) {
                    order("0");
                }
                if (Foot5.h != null) {
                    Message message = new Message();
                    // Foot5 receives code 16 here, where Foot4 receives 6.
                    message.arg1 = 16;
                    Foot5.h.sendMessage(message);
                }
                break;

            default:
                break;
        }
    }

    // 重置底部按钮颜色
    public void resetColor() {
        tv1.setTextColor(Color.rgb(56, 56, 56));
        tv2.setTextColor(Color.rgb(56, 56, 56));
        line1.setBackgroundColor(Color.rgb(56, 56, 56));
        line2.setBackgroundColor(Color.rgb(56, 56, 56));
        line2.setVisibility(View.GONE);
        line1.setVisibility(View.GONE);
    }

    /**
     * 任务统计
     */
    public void order(final String type) {
        // The blocking POST runs off the main thread; results reach the UI only through messages
        // to h. The type parameter hides the field of the same name.
        new Thread() {
            @Override
            public synchronized void start() {
                super.start();
            }

            @Override
            public void run() {

                super.run();
                // Credentials come from the "userInfo" preferences; missing entries become empty
                // strings. The uid is appended straight after versioncode in the URL path.
                SharedPreferences sharedPreferences = mcontext.getSharedPreferences("userInfo",
                        Context.MODE_PRIVATE);
                String uid = sharedPreferences.getString("uid", "");
                String pass = app.UrlEncode(sharedPreferences.getString("pass", ""));
                String url = app.getWebConfig()
                        + "/appuser/json/ordertj" + app.versioncode + uid;
                // POST body holds the URL-encoded password and the current date range as form
                // parameters.
                String val = "&pwd=" + pass + "&starttime=" + starttime + "&endtime=" + endtime;


                Util.isOutLog("Fg2统计", url + "&starttime=" + starttime + "&endtime=" + endtime, app.isLogOut);
                String result = HttpUtils.doPost(url, val);
                // A timed-out request posts code 3, which shows the previously committed counts
                // again.
                if ("timeout".equals(result)) {
                    Message message = new Message();
                    message.arg1 = 3;
                    h.sendMessage(message);
                    return;
                }
                if ("timeout".equals(result)) {
                    return;
                }
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A success value of "101" is an error carrying errormsg (code 1); any other
                    // value is read as data.
                    if (jsonObject.getString("success").equals("101")) {
                        message.obj = jsonObject.getString("errormsg");
                        message.arg1 = 1;
                        h.sendMessage(message);
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Missing keys or non-integer values throw JSONException and fall into the
                        // catch below, leaving earlier fields already overwritten.
                        order1 = data.getInt("newtaskCount");
                        order2 = data.getInt("topickupCount");
                        order3 = data.getInt("sendingCount");
                        order4 = data.getInt("orderCount");
                        order5 = data.getInt("cancelCount");
                        // The type picks which labels refresh: "0" sends code 2 (both), "1" sends
                        // 6 (delivered), "2" sends 7 (cancelled).
                        if (type.equals("0")) {
                            message.arg1 = 2;
                            h.sendMessage(message);
                        } else if (type.equals("1")) {
                            message.arg1 = 6;
                            h.sendMessage(message);
                        } else if (type.equals("2")) {
                            message.arg1 = 7;
                            h.sendMessage(message);
                        }
                    }
                } catch (JSONException e1) {
                    Util.isOutLog("异常Fg2", "" + e1, app.isLogOut);
                    // 同超时：显示已有的数字（4 会再检查状态、再请求，一直循环）
                    message.arg1 = 3;
                    h.sendMessage(message);
                }

            }
        }.start();
    }

    /**
     * 更新任务状态
     */
    private void checkStatus() {
        Log.e("Fg2-----", "checkStatus");
        // The previous state is captured before checkwork is overwritten; on the first call
        // checkwork still has its default, so historywork is "false".
        historywork = checkwork + "";// 历史工作状态
        canuse = ((MainActivity) getActivity()).getuse();
        checkwork = ((MainActivity) getActivity()).getwork();
        // Without permission only Foot4 is notified; the labels and the visibility of topLayout
        // are left as they were.
        if (!canuse.equals("1")) {// 不能出单
            if (Foot4.h != null) {
                Message message = new Message();
                message.arg1 = 6;
                Foot4.h.sendMessage(message);
            }
        } else {
            topLayout.setVisibility(View.VISIBLE);// 显示数据区域
            if (!historywork.equals(checkwork + "")) {// 历史/当前差异
                // A change to working triggers a count request. A change to not working shows
                // zeros without contacting the server.
                if (checkwork) {// 状态从不接单到接单重新加载数据
                    order("0");
                    Message message = new Message();
                    message.arg1 = 6;
                    Foot4.h.sendMessage(message);
                } else {
                    if (Foot4.h != null) {
                        Message message = new Message();
                        message.arg1 = 6;
                        Foot4.h.sendMessage(message);
                    }
                    tv1.setText("已送达(0)");
                    tv2.setText("已取消(0)");
                }
            } else {// 历史/当前无差异
                // The state is unchanged here, so "false" means still not working: zeros are shown
                // and nothing is fetched.
                if (historywork.equals(checkwork + "") && historywork.equals("false")) {// 不接单
                    tv1.setText("已送达(0)");
                    tv2.setText("已取消(0)");
                    if (Foot4.h != null) {
                        Message message = new Message();
                        message.arg1 = 6;
                        Foot4.h.sendMessage(message);
                    }
                } else {// 接单或者忙碌
                    // Still working: counts are fetched again on each resume or code 4.
                    order("0");
                    Message message = new Message();
                    message.arg1 = 6;
                    Foot4.h.sendMessage(message);
                }
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Fg2-----", "onResume");
        checkStatus();
    }
}
