/*
 * Hosts three child pages (new tasks, to pick up, delivering) under a tab bar and keeps each tab's
 * label showing an order count. `checkStatus` reads the usable and working flags from
 * `MainActivity` and, depending on them, either shows zero counts or starts `order()`. `order()`
 * fetches the counts on a worker thread and posts the result to the static Handler `h`, which
 * updates the labels on the main thread. `h` also takes `arg1` codes from other pages, and it must
 * exist before `order()` runs because the worker posts to it.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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
import com.dalrolin.ps.MyxxxListener;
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

public class Fg1 extends BaseFragment implements View.OnClickListener{
    /**
     * Static so other pages can post to it; each `onCreateView` replaces it, and `handleMessage`
     * dispatches on `arg1`.
     */
    public static Handler h;

    View line1View,line2View,line3View;
    private View view;
    private LinearLayout lltop,tabLayout1,tabLayout2,tabLayout3;
    private TextView tv1,tv2,tv3;
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentStatePagerAdapter mAdapter;
    private FragmentManager manager;
    FootableFragment newTaskFragment;
    Foot2 pickupFragment;
    Foot3 deliveryFragment;
    private MyxxxListener mListener;
    MyApp app=null;
    /**
     * Both are yyyy-MM-dd strings that form the date range sent with the count request.
     */
    private String starttime="",endtime="";
    /**
     * order1 to order5 are written by the worker thread in `order()` and read on the main thread
     * in case 2; `currentFrag` is the index of the page `showFragment` last showed.
     */
    private int order1,order2,order3,order4,order5,currentIndex=0,hour,currentFrag = 0;
    private boolean checkwork;
    /**
     * String copies of the last shown counts, which case 3 puts back on the labels.
     */
    private String num1="0",num2="0",num3="0";
    public Context mcontext;
    /**
     * Time in milliseconds of the last `order()` call, used for its 500 ms throttle.
     */
    private long lasttime=0;
    /**
     * `historywork` holds the previous `checkwork` as "true" or "false", so `checkStatus` can tell
     * whether the working flag changed.
     */
    private String historywork="",canuse="";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
//返回Activity所实现的接口
            mListener= (MyxxxListener) activity;
        }catch (ClassCastException e){
            throw new ClassCastException(getActivity().getClass().getName() + " must implements interface MyListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fg1, container, false);
        mcontext = getActivity();

        initLayout();
        Log.e("Fg1-----","onCreateView");
        app=(MyApp)getActivity().getApplicationContext();
        // Before 09:00 the range starts one day back: at 07:30 `starttime` is yesterday and
        // `endtime` is today, while at 10:00 both are today.
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        if (hour < 9){//凌晨时分预显前一日订单
            Date date = new Date(new Date().getTime() - 24 * 3600 * 1000);
            starttime = new SimpleDateFormat("yyyy-MM-dd").format(date);
        }else {
            Date date = new Date(new Date().getTime());
            starttime = new SimpleDateFormat("yyyy-MM-dd").format(date);
        }
        Date date = new Date(new Date().getTime());
        endtime = new SimpleDateFormat("yyyy-MM-dd").format(date);

        // The adapter serves `mFragments` by position, so its count follows that list's size.
        mAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };
        h =new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops the message once the fragment is detached, because every case touches
                // views or the context.
                if(getActivity()==null) return;
                switch(msg.arg1){
                // Case 1 carries a server error text: "nologin" opens `LoginActivity`; any other
                // text is shown as a toast unless it contains 停用.
                case 1:
                    if (msg.obj.toString().equals("nologin")){
                        System.out.println("未登陆处");
                        Intent intent = new Intent();
                        intent.setClass(mcontext, LoginActivity.class);
                        startActivity(intent);
                    } else{
                        if (!msg.obj.toString().contains("停用")){
                            Toast.makeText(mcontext,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Copies the counts into num1 to num3 so case 3 can show them again later.
                case 2://获取数据并显示
                    num1=order1+"";
                    num2=order2+"";
                    num3=order3+"";
                    tv1.setText("新任务" + "(" + order1 + ")");
                    tv2.setText("待取货" + "(" + order2 + ")");
                    tv3.setText("配送中" + "(" + order3 + ")");
                    break;
                case 3:
                    tv1.setText("新任务" + "(" + num1 + ")");
                    tv2.setText("待取货" + "(" + num2 + ")");
                    tv3.setText("配送中" + "(" + num3 + ")");
                    break;
                // Sent when the response fails to parse, and it re-runs `checkStatus`, which can
                // start another fetch.
                case 4:
                    checkStatus();
                    break;
                // Refreshes the counts, then passes code 5 on to `Foot2`'s handler if that handler
                // exists.
                case 5:
                    Log.e("Fg1------","case5");
                    order();
                    if (Foot2.h != null) {
                        Message msg2 = new Message();
                        msg2.arg1 = 5;
                        Foot2.h.sendMessage(msg2);
                    }
                    break;
                }

            }
        };
        // Called only after `h` is assigned, since `order()` posts its result to `h`.
        checkStatus();



        return view;
    }
    public void initLayout(){
         lltop = (LinearLayout) view.findViewById(R.id.ll_top);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);

        line1View = view.findViewById(R.id.line1);
        line2View = view.findViewById(R.id.line2);
        line3View = view.findViewById(R.id.line3);

        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);

        // Replaces the list made at the field declaration, so indices 0 to 2 are the three pages
        // in tab order.
        mFragments = new ArrayList<Fragment>();
        newTaskFragment = new FootableFragment();
        pickupFragment=new Foot2();
        deliveryFragment = new Foot3();
        mFragments.add(0, newTaskFragment);
        mFragments.add(1, pickupFragment);
        mFragments.add(2, deliveryFragment);
        manager = getChildFragmentManager();
        // 三个页面先都添加，开工（Foot3.work）时各页的Handler均已就绪
        setChooseFragment(2);
        // Pages are added in the order 2, 1, 0; `showFragment(0)` then leaves page 0 visible and
        // hides the other two.
        setChooseFragment(1);
        showFragment(0);
        setChooseFragment(0);
    }
    //切换到对应fragment，未添加时先添加
    private void setChooseFragment(int index) {

        Fragment fragment = mFragments.get(index);
        FragmentTransaction transaction = manager.beginTransaction();

        // Calls `onPause` by hand on the page at `currentFrag`, which is 0 during the first setup.
        mFragments.get(currentFrag).onPause(); // 暂停当前tab
        // A page is added to `fl_main_content` only once; after that it is just shown.
        if (fragment.isAdded() ) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_main_content, fragment);
        }
        transaction.commit();

    }


    //显示选中fragment
    private void showFragment(int index) {

        // Commits one transaction per page, showing only `index` and hiding the rest, then records
        // `index` so the next `setChooseFragment` pauses the right page.
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            FragmentTransaction transaction = manager.beginTransaction();
            if (index == i) {
                transaction.show(fragment);
            }else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }

        this.currentFrag = index;

    }

    //重置tab的颜色
    public void resetColor() {
        //重置TextView颜色
        tv1.setTextColor(Color.rgb(56, 56, 56));
        // All three labels go back to gray (56,56,56) and their underlines are hidden, so
        // `onClick` can then highlight just one tab.
        tv2.setTextColor(Color.rgb(56, 56, 56));
        tv3.setTextColor(Color.rgb(56, 56, 56));

       //重置视线
        line1View.setBackgroundColor(Color.rgb(56, 56, 56));
        line2View.setBackgroundColor(Color.rgb(56, 56, 56));
        line3View.setBackgroundColor(Color.rgb(56, 56, 56));
//重置视线显示
        line1View.setVisibility(View.GONE);
        line2View.setVisibility(View.GONE);
        line3View.setVisibility(View.GONE);
    }

/*TextViewOnClick点击事件，要设置，显示对应的页面*/
    @Override
    public void onClick(View v) {

        // Each tab highlights its label and underline in 0xff01cd88, switches the page and sets
        // `currentIndex`. Tab 1 also refreshes the counts and sends 8 to `FootableFragment`; tabs
        // 2 and 3 send 16 to `Foot2` and `Foot3` when their handler exists.
        switch (v.getId()) {
            case R.id.tv1:
                resetColor();
                line1View.setVisibility(View.VISIBLE);
                tv1.setTextColor(0xff01cd88);
                line1View.setBackgroundColor(0xff01cd88);
                setChooseFragment(0);
                showFragment(0);
                currentIndex = 0;
                order();
                Message msg3=new Message();
                msg3.arg1=8;
                FootableFragment.h.sendMessage(msg3);
                break;
            case R.id.tv2:
                resetColor();
                tv2.setTextColor(0xff01cd88);
                line2View.setVisibility(View.VISIBLE);
                line2View.setBackgroundColor(0xff01cd88);
                setChooseFragment(1);
                showFragment(1);
                currentIndex = 1;
                if (Foot2.h != null) {
                    Message msg2 = new Message();
                    msg2.arg1 = 16;
                    Foot2.h.sendMessage(msg2);
                }
                break;
            case R.id.tv3:
                resetColor();
                tv3.setTextColor(0xff01cd88);
                line3View.setVisibility(View.VISIBLE);
                line3View.setBackgroundColor(0xff01cd88);
                setChooseFragment(2);
                showFragment(2);
                currentIndex = 2;
                if (Foot3.h != null) {
                    Message msg2 = new Message();
                    msg2.arg1 = 16;
                    Foot3.h.sendMessage(msg2);
                }
                break;
        }
    }

    public void order() {
        long time = System.currentTimeMillis();
        Log.e("lasttime4444444444444",""+lasttime);
        Log.e("time444444444444444",""+time);
        // 500毫秒内的重复请求忽略
        if (time - lasttime < 500) {
            Log.e("time3333333333",""+time);
            lasttime = time;
            return;
        } else {
            lasttime = time;
        }

        // Runs the network call off the main thread; the result goes back only through `h`.
        Thread thread = new Thread() {
            @Override
            public synchronized void start() {
                super.start();
            }

            @Override
            public void run() {
                super.run();
                // `uid` and the saved password come from the "userInfo" preferences, and the
                // password is URL-encoded by `app.UrlEncode` before it is put in the body.
                SharedPreferences prefs = mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String uid = prefs.getString("uid", "");
                String pwd = app.UrlEncode(prefs.getString("pass", ""));

                // The URL is the web config, the path, `versioncode` and `uid` joined with no
                // separator; the body carries `type=1`, the password and the date range.
                String url = app.getWebConfig() + "/appuser/json/ordertj" + app.versioncode+uid;
                String str = "&type=1&pwd=" + pwd + "&starttime=" + starttime + "&endtime=" + endtime;
                // Same parameters as the request body but with the password masked, so only this
                // string is logged.
                String logStr = "&type=1&pwd=***&starttime=" + starttime + "&endtime=" + endtime;
                Util.isOutLog("Fg1统计", url + logStr, app.isLogOut);
                String result = HttpUtils.doPost(url, str);
                Message msg = new Message();
                try {
                    JSONObject resultjson = new JSONObject(result);
                    // A `success` value of "101" sends `errormsg` to case 1; any other value reads
                    // the five counts from `data` and sends case 2.
                    if (resultjson.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = resultjson.getString("errormsg");
                        msg.arg1 = 1;
                        h.sendMessage(msg);
                    } else {
                        JSONObject json = resultjson.getJSONObject("data");
                        order1 = json.getInt("newtaskCount");
                        order2 = json.getInt("topickupCount");
                        order3 = json.getInt("sendingCount");
                        order4 = json.getInt("orderCount");
                        order5 = json.getInt("cancelCount");

                        Util.dismisDialog();
                        msg.arg1 = 2;
                        h.sendMessage(msg);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    Util.dismisDialog();
                    msg.arg1=4;
                    h.sendMessage(msg);

                }
            }
        };
        thread.start();
    }
    private void checkStatus(){
        // Saves the old flag as text before reading the new one. On the first call `checkwork` is
        // still false, so a working `MainActivity` counts as a change.
        historywork=checkwork+"";
        canuse=((MainActivity) getActivity()).getuse();
        checkwork=((MainActivity) getActivity()).getwork();
        Log.e("Fg1---checkStatus()",""+checkwork);
        // When `canuse` is not "1", only code 14 is sent to `FootableFragment`, and the top bar
        // and labels are left as they are.
        if(!canuse.equals("1")){
            if(FootableFragment.h!=null) {
                Message msg = new Message();
                msg.arg1 = 14;
                FootableFragment.h.sendMessage(msg);
            }
        }else{
            lltop.setVisibility(View.VISIBLE);
            // A switch to working fetches the counts. A switch to not working shows zeros, with
            // the labels 待完成 and 进行中 in place of the 待取货 and 配送中 that case 2 uses.
            if(!historywork.equals(checkwork+"")){
                if (checkwork) {
                    order();//更新订单数量
                    if(FootableFragment.h!=null) {
                        Message msg = new Message();
                        msg.arg1 = 14;
                        FootableFragment.h.sendMessage(msg);
                    }
                }else{
                    if(FootableFragment.h!=null) {
                        Message msg = new Message();
                        msg.arg1 = 14;
                        FootableFragment.h.sendMessage(msg);
                    }
                    tv1.setText("新任务" + "(" + 0 + ")");
                    tv2.setText("待完成" + "(" + 0 + ")");
                    tv3.setText("进行中" + "(" + 0 + ")");
                }

            }else if(historywork.equals(checkwork+"")){
                if(historywork.equals("false")){
                    tv1.setText("新任务" + "(" + 0 + ")");
                    tv2.setText("待完成" + "(" + 0 + ")");
                    tv3.setText("进行中" + "(" + 0 + ")");
                    if(FootableFragment.h!=null) {
                        Message msg = new Message();
                        msg.arg1 = 14;
                        FootableFragment.h.sendMessage(msg);
                    }
                }else{
                    order();//刷新数据
                    if(FootableFragment.h!=null) {
                        Message msg = new Message();
                        msg.arg1 = 14;
                        FootableFragment.h.sendMessage(msg);
                    }
                }

            }
        }
    }

    @Override
    public void onResume() {
        // Re-checks on each resume, so a start or stop of work made in `MainActivity` shows up
        // when the user comes back.
        super.onResume();
        Log.e("Fg1---checkStatus()","检查两次开工"+historywork);
        Log.e("Fg1---checkStatus()","检查两次开工"+checkwork);
        checkStatus();
    }
}
