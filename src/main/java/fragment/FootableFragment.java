/*
 * Shows a courier's list of new delivery orders, fetched page by page from the server, and lets
 * the courier grab or accept an order after a confirmation popup. Worker threads in getorder,
 * ordercontrol, ordercontrol2 and getpsyinfo2 report back only through the static Handler h, whose
 * arg1 code selects the next UI state: the loading animation, the order list, or the off-duty,
 * authentication or network-error layouts. checkStatus reads the account's usability code from the
 * application object to decide which of these to show before any fetch starts. The fields page,
 * is_loading, isCanGetData and lasttime are shared by the handler, the pull callbacks and the
 * worker threads to keep fetches from overlapping. Several paths also send arg1 5 or 6 to Fg1.h.
 */
package fragment;

import adapter.OrderAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.BillBean;

import com.dalrolin.ps.LoginActivity;
import com.dalrolin.ps.MainActivity;
import com.dalrolin.ps.MyxxxListener;
import com.dalrolin.ps.OrderShowActivity;
import com.dalrolin.ps.R;
import com.dalrolin.ps.RechargeActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

import view.XListView;

/**
 * Registered in onCreateView as the XListView's listener through setXListViewListener(this), so
 * the list's pull gestures arrive at onRefresh and onLoadMore.
 */
@SuppressLint("InflateParams") public class FootableFragment extends BaseFragment
        implements XListView.IXListViewListener {
    /**
     * Public and static so that other classes can post to it. It is replaced on every
     * onCreateView, so messages go to the handler of the most recently created view. It is built
     * on the main thread, so handleMessage runs on the UI thread, and worker threads use it to
     * reach the views.
     */
    public static Handler h;
    public Context mcontext;
    MyApp app = null;
    public String message = "";
    int ORA = 0xFFFF9500, GRA = 0xFF4CD964;
    /******************* 视图解析  ********************/
    private View view, view2;
    private View popView;
    private LinearLayout llloading;
    private ImageView loadingImage;
    AnimationDrawable rocketAnimation;
    int flag = 0;
    /**
     * One-based page number sent as the page request parameter. It is reset to 1 for every fresh
     * load and raised by onLoadMore. Case 2 reads it to decide whether to replace or append.
     */
    private int page = 1;
    /**
     * The bond fields below are filled by getorder's worker thread from the "data" object of each
     * order-list response. Case 2 reads them to show or hide the bond banner, and the banner click
     * passes them to RechargeActivity.
     */
    private String isBaozhengjin;
    private String part_deposit;
    private String Bond_cost;
    private String Bond_rule;
    private String Bond_status;
    private String baozhengtext;
    private LinearLayout llbaozhengjin;
    private TextView tvbaozheng;
    /**
     * Set by onRefresh and onLoadMore before they schedule a delayed fetch, and cleared only in
     * onLoad, so a second pull gesture during a pending fetch schedules nothing.
     */
    private boolean is_loading = false;
    private boolean pulldown = true;
    XListView listView;
    /**
     * Alternative state layouts shown in place of the list. Besides the off-duty state,
     * offDutyLayout is also reused by case 2 for the "no tasks nearby" message.
     */
    LinearLayout offDutyLayout, noOrderLayout, authLayout, networkErrorLayout;
    private TextView tv_reload;
    Button actionButton;
    private ImageView img;
    private TextView statustv1;
    private TextView statustv2;
    private Button statusbt;
    LoginActivity loginActivity;
    /******************* Adapter ********************/
    OrderAdapter orderAdapter;
    /******************* bean ********************/
    private List<BillBean> templs;
    /**
     * templs holds only the page most recently parsed by the worker thread. orderls accumulates
     * pages and is the list the adapter displays; case 2 copies templs into it, clearing it first
     * on page 1.
     */
    private List<BillBean> orderls;
    /******************* 变量 ********************/
    public String title;
    public String content;
    public String bt;
    /**
     * Order id taken from msg.obj in handler cases 3 and 5 and read later by the ordercontrol and
     * ordercontrol2 threads, so it must be set before the popup's confirm button is pressed.
     */
    public String orderid;
    public String orderCc;
    private int hour;
    String account;
    String dataurl;
    private PopupWindow popWin;
    /**
     * yyyy-MM-dd bounds sent with every order-list request. They are computed once in onCreateView
     * and are not refreshed when the date changes while the view exists.
     */
    private String starttime = "";
    private String endtime = "";
    private String canuse = "";
    private boolean checkwork = false;
    /**
     * Gate that keeps getorder from running twice at once. Each caller sets it false before
     * calling. It becomes true again when the handler processes a result (cases 1, 2, 4 and 123)
     * or when getorder returns early.
     */
    private boolean isCanGetData = true;
    /**
     * Time in milliseconds of the last getorder attempt, used for its 500 ms debounce.
     */
    private long lasttime = 0;
    /**
     * Account status code. Judging by the screens checkStatus shows, "0" is unverified, "1" is
     * usable, "2" is suspended, "3" is under review and "4" is failed verification. checkStatus
     * copies it from app.getCanUse(), and getpsyinfo2 writes it from the server.
     */
    private String checkcanuse = "";
    private String isworkstr = "";
    private String re_portstr = "";
    /**
     * Host activity callbacks used for going on duty, calling support and starting verification.
     * Cast in onAttach.
     */
    private MyxxxListener mListener;

    /**
     * Fails fast when the host activity does not implement MyxxxListener. It rethrows the
     * ClassCastException with the activity's class name so the cause is clear.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (MyxxxListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getName()
                    + " must implements interface MyListener");
        }
    }

    /******************* 生命周期 ********************/
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_footable, container, false);
        app = (MyApp) getActivity().getApplicationContext();
        // Marks the order type "0" on the shared application object whenever this view is created.
        app.setOrdertype("0");
        mcontext = getActivity();
        final String TAG = "FootableFragment";
        Log.e(TAG, "onCreateView");
        final Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        // Before 09:00 the range starts at yesterday, so orders from the previous evening still
        // fall inside it. At 08:30 on day D, starttime is D-1 and endtime is D. From 09:00 on,
        // both are D. The offset 3600*1000*24 is 86,400,000 ms, which fits in an int.
        if (hour < 9) {
            //  当前时间小于9点,取昨天和今天
            Date date1 = new Date(new Date().getTime() - (3600 * 1000 * 24 * 1));
            starttime = new SimpleDateFormat("yyyy-MM-dd").format(date1);
        } else {
            Date date1 = new Date(new Date().getTime());
            starttime = new SimpleDateFormat("yyyy-MM-dd").format(date1);
        }
        Date date2 = new Date(new Date().getTime());
        endtime = new SimpleDateFormat("yyyy-MM-dd").format(date2);
        Log.i("sj", starttime);
        templs = new ArrayList<BillBean>();
        orderls = new ArrayList<BillBean>();
        llloading = (LinearLayout) view.findViewById(R.id.ll_loading);
        loadingImage = (ImageView) view.findViewById(R.id.iv);
        // The loading animation is the image's background drawable. It runs while a request is in
        // flight and is stopped by each handler branch that ends in a final state.
        loadingImage.setBackgroundResource(R.drawable.loading_img);
        rocketAnimation = (AnimationDrawable) loadingImage.getBackground();
        llloading.setVisibility(View.VISIBLE);
        rocketAnimation.start();

        llbaozhengjin = (LinearLayout) view.findViewById(R.id.ll_baozhengjin);
        tvbaozheng = (TextView) view.findViewById(R.id.tv_baozheng);

        listView = (XListView) view.findViewById(R.id.listview);
        // Pull-to-load-more stays off until case 2 sees a first page large enough to suggest that
        // more pages exist.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setFooterDividersEnabled(false);

        offDutyLayout = (LinearLayout) view.findViewById(R.id.ll);
        noOrderLayout = (LinearLayout) view.findViewById(R.id.ll2);
        authLayout = (LinearLayout) view.findViewById(R.id.ll3);
        networkErrorLayout = (LinearLayout) view.findViewById(R.id.ll4);

        img = (ImageView) view.findViewById(R.id.img);
        tv_reload = (TextView) view.findViewById(R.id.tv_reload);
        statustv1 = (TextView) view.findViewById(R.id.tv1);
        statustv2 = (TextView) view.findViewById(R.id.tv2);
        statusbt = (Button) view.findViewById(R.id.btstatus);

        // The reload link on the network-error layout. It hides every state layout, shows the
        // spinner and reruns checkStatus, so the screen is rebuilt from the account status rather
        // than just refetching orders.
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (Util.isFastDoubleClick()) {
                    return;
                }
                networkErrorLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                authLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);

                llloading.setVisibility(View.VISIBLE);
                rocketAnimation.start();
                checkStatus();
                Message msg = new Message();
                msg.arg1 = 5;
                Fg1.h.sendMessage(msg);
            }
        });

        // Opens RechargeActivity with the bond details from the last parsed order-list response.
        // These extras are null until one successful response has been parsed.
        llbaozhengjin.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (Util.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mcontext, RechargeActivity.class);
                intent.putExtra("bzm", Bond_cost);
                intent.putExtra("bzguize", Bond_rule);
                intent.putExtra("Bond_status", Bond_status);
                intent.putExtra("Bond_text", baozhengtext);
                startActivity(intent);
            }
        });

        // At first this button acts only when MainActivity.getwork() returns false, and the cast
        // requires the host to be MainActivity. Case 2 replaces this listener with a refresh
        // action once a first page comes back empty.
        actionButton = (Button) view.findViewById(R.id.bt);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (Util.isFastDoubleClick()) {
                    return;
                }
                if (!((MainActivity) getActivity()).getwork()) {
                    // APN type 0 is treated as no connection: the error layout is shown and
                    // nothing is sent.
                    if (MyApp.getAPNType(mcontext) == 0) {
                        llloading.setVisibility(View.GONE);
                        rocketAnimation.stop();
                        networkErrorLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        offDutyLayout.setVisibility(View.GONE);
                        authLayout.setVisibility(View.GONE);
                        noOrderLayout.setVisibility(View.GONE);
                        return;
                    }
                    // Tells the host to go on duty, then starts a page-1 fetch if none is running.
                    // The list is made visible right away, and case 2 corrects this if the result
                    // is empty.
                    mListener.NoticeWork();
                    page = 1;
                    if (isCanGetData) {
                        isCanGetData = false;
                        getorder();
                    }
                    Log.e("listview是否显示", 221 + "行");
                    listView.setVisibility(View.VISIBLE);
                    offDutyLayout.setVisibility(View.GONE);

                    Message msg = new Message();
                    msg.arg1 = 5;
                    Fg1.h.sendMessage(msg);
                }
            }
        });

        h = new Handler() {
            @Override public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages can arrive from worker threads after the fragment has been detached.
                // Without an activity, the context-based calls below would fail, so such messages
                // are dropped.
                if (getActivity() == null) {
                    return;
                }
                switch (msg.arg1) {
                    // Server-side failure, with the message text in msg.obj. "nologin" opens the
                    // login screen. Text containing the word for "suspended" switches to the
                    // suspended screen. Any other text, including getpsyinfo2's "failed to get
                    // data" and "network error" strings, triggers a page-1 refetch and is shown as
                    // a toast.
                    case 1:
                        isCanGetData = true;
                        onLoad();
                        if (msg.obj.toString().equals("nologin")) {
                            Intent intent = new Intent();
                            intent.setClass(mcontext, LoginActivity.class);
                            startActivity(intent);
                        } else if (msg.obj.toString().contains("停用")) {
                            llloading.setVisibility(View.GONE);
                            rocketAnimation.stop();
                            Log.e("停用配送员----23-------", "000000000000");
                            listView.setVisibility(View.GONE);
                            offDutyLayout.setVisibility(View.GONE);
                            noOrderLayout.setVisibility(View.GONE);
                            networkErrorLayout.setVisibility(View.GONE);
                            authLayout.setVisibility(View.VISIBLE);
                            Log.e("listview是否显示", listView.getVisibility() + "");
                            resetstatus();
                            statustv1.setTextColor(
                                    app.getResources().getColor(R.color.orangetingyong));
                            statustv1.setText("您已被停用");
                            statustv2.setText("请联系客服，取消停用，即可正常接单");
                            statusbt.setText("联系客服");
                            img.setImageResource(R.drawable.icon_stopuser);
                            statusbt.setVisibility(View.VISIBLE);
                            statusbt.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    if (Util.isFastDoubleClick()) {
                                        return;
                                    }
                                    mListener.TelServer();
                                }
                            });
                            if (Fg1.h != null) {
                                Message msg1 = new Message();
                                msg1.arg1 = 6;
                                Fg1.h.sendMessage(msg1);
                            }
                        } else {
                            page = 1;
                            if (isCanGetData) {
                                isCanGetData = false;
                                getorder();
                            }
                            Toast.makeText(mcontext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Successful order page. templs is appended to orderls, after clearing orderls
                    // when page is 1. The list or the off-duty layout is then shown depending on
                    // whether any orders remain.
                    case 2:
                        onLoad();
                        llloading.setVisibility(View.GONE);
                        rocketAnimation.stop();
                        if (page == 1) {
                            orderls.clear();
                        }
                        for (int i = 0; i < templs.size(); i++) {
                            BillBean map = templs.get(i);
                            orderls.add(map);
                        }
                        //  如果存在符合要求的数据就显示出来
                        if (orderls.size() > 0) {
                            offDutyLayout.setVisibility(View.GONE);
                            Log.e("listview是否显示", 314 + "行");
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            offDutyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        // A first page with fewer than 10 rows is treated as the whole list, so
                        // load-more stays off. A first page of 7 rows disables it. A first page of
                        // 10 rows, or any later page, enables it, unless the empty-page branch
                        // below turns it off again.
                        if (page == 1 && orderls.size() < 10) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        // An empty first page reuses the off-duty layout with the "no tasks
                        // nearby" icon and text. It rewires actionButton to show the spinner and
                        // call onRefresh, so the button now refreshes instead of going on duty.
                        if (page == 1 && orderls.size() == 0) {
                            listView.setVisibility(View.GONE);
                            offDutyLayout.setVisibility(View.VISIBLE);
                            TextView noTv = (TextView) view.findViewById(R.id.notv1);
                            TextView noTv1 = (TextView) view.findViewById(R.id.notv2);
                            ImageView noIv = (ImageView) view.findViewById(R.id.noiv);
                            noIv.setImageResource(R.drawable.icon_wurenwu);
                            noTv.setText("当前附近没有配送任务");
                            noTv1.setText("休息一下“刷新”任务列表试试吧~");
                            actionButton.setText("点击刷新");
                            actionButton.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    if (Util.isFastDoubleClick()) {
                                        return;
                                    }
                                    listView.setVisibility(View.GONE);
                                    llloading.setVisibility(View.VISIBLE);
                                    rocketAnimation.start();
                                    offDutyLayout.setVisibility(View.GONE);
                                    onRefresh();
                                }
                            });
                        }
                        // Page 1 binds a new adapter over orderls, passing it h. Later pages only
                        // notify, because the same orderls instance is already bound.
                        if (page == 1) {
                            orderAdapter = new OrderAdapter(mcontext, h, orderls);
                            listView.setAdapter(orderAdapter);
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            orderAdapter.notifyDataSetChanged();
                        }
                        // A later page that came back empty means paging has ended. A "no more"
                        // footer is inflated into view2, which is kept in a field so onRefresh can
                        // remove it, and load-more is turned off.
                        if (page != 1 && templs.size() == 0) {
                            view2 = View.inflate(mcontext, R.layout.item_nodata, null);
                            TextView tvNoData = (TextView) view2.findViewById(R.id.tv_city);
                            tvNoData.setText("没有更多了~");
                            listView.addFooterView(view2);
                            listView.setPullLoadEnable(false);
                            listView.setFooterDividersEnabled(false);
                        }
                        Log.e("新任务长度", orderls.size() + "");
                        // The bond banner is shown only when part_deposit is "1" and is_Bond is
                        // "0". Any other combination hides it.
                        if ("1".equals(part_deposit)) {
                            if (isBaozhengjin.equals("0")) {
                                llbaozhengjin.setVisibility(View.VISIBLE);
                                tvbaozheng.setText(baozhengtext);
                            } else {
                                llbaozhengjin.setVisibility(View.GONE);
                            }
                        } else {
                            llbaozhengjin.setVisibility(View.GONE);
                        }

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                                // List positions are shifted by one relative to orderls, so
                                // position 1 opens orderls.get(0). Position 0 and position
                                // orderls.size() + 2 are ignored. With 3 orders, positions 1 to 3
                                // map to indexes 0 to 2.
                                if (arg2 == 0 || arg2 == orderls.size() + 2) {

                                } else // 所有条目的点击事件都向后移位了
                                {
                                    // The distance extras are the kilometre strings computed in
                                    // getorder. The "flag" extra carries the shop name.
                                    Intent intent = new Intent(mcontext, OrderShowActivity.class);
                                    intent.putExtra("orderid", orderls.get(arg2 - 1).getOrderid());
                                    intent.putExtra("shopdis", orderls.get(arg2 - 1).getShopdis());
                                    intent.putExtra("cusdis", orderls.get(arg2 - 1).getComdis());
                                    Log.e("经纬度-----", orderls.get(arg2 - 1).getLat() + "``````");
                                    intent.putExtra("shoplat", orderls.get(arg2 - 1).getLat());
                                    intent.putExtra("shoplng", orderls.get(arg2 - 1).getLng());
                                    intent.putExtra("cuslat", orderls.get(arg2 - 1).getRlat());
                                    intent.putExtra("cuslng", orderls.get(arg2 - 1).getRlng());
                                    intent.putExtra("flag", orderls.get(arg2 - 1).getShopname());
                                    startActivity(intent);
                                }
                            }
                        });
                        // Fetching is re-enabled only after all of the view updates above have
                        // run.
                        isCanGetData = true;
                        break;
                    // msg.obj carries an order id. Type "1" makes the popup's confirm button call
                    // ordercontrol, the grab request.
                    case 3:
                        orderid = msg.obj.toString();
                        getPopwindow("确认抢单？", "确认", "1");
                        break;
                    // Sent when a response could not be parsed as JSON or held a non-numeric
                    // coordinate. It re-enables fetching and ends the pull indicators, since no
                    // other message follows.
                    case 4:
                        isCanGetData = true;
                        onLoad();
                        Toast.makeText(mcontext, "数据获取失败,将检查网络连接或者联系客服", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    // Same as case 3, but type "2" routes confirmation to ordercontrol2, the
                    // accept request.
                    case 5:
                        orderid = msg.obj.toString();
                        getPopwindow("确认接单？", "确认", "2");
                        break;
                    // Refreshes only when the account code is "1". onRefresh applies its own 2 s
                    // delay and its is_loading gate.
                    case 6:
                        if (checkcanuse.equals("1")) {
                            page = 1;
                            onRefresh();
                            Message msg1 = new Message();
                            msg1.arg1 = 5;
                            Fg1.h.sendMessage(msg1);
                        }
                        break;
                    // Unlike cases 14 and 101, this does not hide the current state layouts before
                    // rechecking, so the previous screen stays under the spinner until checkStatus
                    // replaces it.
                    case 8:
                        llloading.setVisibility(View.VISIBLE);
                        rocketAnimation.start();
                        Log.e("checkStatus", "273行");
                        checkStatus();
                        break;
                    // Grab or accept succeeded. The list is reloaded from page 1 so the taken
                    // order disappears.
                    case 10:
                        page = 1;
                        if (isCanGetData) {
                            isCanGetData = false;
                            getorder();
                        }
                        Toast.makeText(mcontext, "提交成功", Toast.LENGTH_SHORT).show();
                        Message msg1 = new Message();
                        msg1.arg1 = 5;
                        Fg1.h.sendMessage(msg1);
                        break;
                    // Cases 14 and 101 clear every state layout and rerun checkStatus. Case 101 is
                    // what getpsyinfo2 posts after it stores the status fields.
                    case 14:
                        llloading.setVisibility(View.VISIBLE);
                        rocketAnimation.start();
                        networkErrorLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        offDutyLayout.setVisibility(View.GONE);
                        authLayout.setVisibility(View.GONE);
                        noOrderLayout.setVisibility(View.GONE);
                        Log.e("检查状态", 438 + "行case14");
                        Log.e("checkStatus", "469行");
                        checkStatus();
                        break;
                    case 101:
                        llloading.setVisibility(View.VISIBLE);
                        rocketAnimation.start();
                        listView.setVisibility(View.GONE);
                        offDutyLayout.setVisibility(View.GONE);
                        networkErrorLayout.setVisibility(View.GONE);
                        authLayout.setVisibility(View.GONE);
                        noOrderLayout.setVisibility(View.GONE);
                        Log.e("checkStatus", "475行");
                        checkStatus();
                        break;
                    // HttpUtils returned "timeout" for the order list. Shows the network-error
                    // layout and re-enables fetching.
                    case 123:
                        isCanGetData = true;
                        onLoad();
                        llloading.setVisibility(View.GONE);
                        rocketAnimation.stop();
                        listView.setVisibility(View.GONE);
                        networkErrorLayout.setVisibility(View.VISIBLE);
                        offDutyLayout.setVisibility(View.GONE);
                        authLayout.setVisibility(View.GONE);
                        noOrderLayout.setVisibility(View.GONE);
                        break;
                }
            }
        };

        return view;
    }

    /**
     * Clears the texts and restores the default icon before each authentication screen is filled,
     * so text or an icon from a previous state does not carry over.
     */
    private void resetstatus() {
        statustv1.setText("");
        statustv2.setText("");
        img.setImageResource(R.drawable.home_icon_renz);
    }

    /**
     * Decides the screen from connectivity first, then from the canuse code. Only code "1" with
     * app.work true leads to a fetch, and in that case the spinner keeps running until the result
     * message. A code other than "0" to "4" changes no views.
     */
    private void checkStatus() {
        if (MyApp.getAPNType(mcontext) == 0) {
            llloading.setVisibility(View.GONE);
            rocketAnimation.stop();
            networkErrorLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            offDutyLayout.setVisibility(View.GONE);
            authLayout.setVisibility(View.GONE);
            noOrderLayout.setVisibility(View.GONE);
        } else {
            checkcanuse = app.getCanUse();
            if (checkcanuse.equals("0")) {
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                listView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                authLayout.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setText("尚未认证身份");
                statustv2.setText("只有通过身份验证，才可进行抢单");
                statusbt.setVisibility(View.VISIBLE);
                statusbt.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (Util.isFastDoubleClick()) {
                            return;
                        }
                        mListener.Renzheng();
                    }
                });
            } else if (checkcanuse.equals("1")) {
                // When usable but off duty, the off-duty layout is shown with actionButton, whose
                // first listener puts the courier on duty.
                if (!app.work) {
                    llloading.setVisibility(View.GONE);
                    rocketAnimation.stop();
                    listView.setVisibility(View.GONE);
                    offDutyLayout.setVisibility(View.VISIBLE);
                    noOrderLayout.setVisibility(View.GONE);
                    authLayout.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    offDutyLayout.setVisibility(View.GONE);
                    page = 1;
                    if (isCanGetData) {
                        isCanGetData = false;
                        getorder();
                    }
                }
            } else if (checkcanuse.equals("2")) {
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                Log.e("停用配送员----23-------", "000000000000");
                listView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                authLayout.setVisibility(View.VISIBLE);
                Log.e("listview是否显示", listView.getVisibility() + "");
                resetstatus();
                statustv1.setTextColor(app.getResources().getColor(R.color.orangetingyong));
                statustv1.setText("您已被停用");
                statustv2.setText("请联系客服，取消停用，即可正常接单");
                statusbt.setText("联系客服");
                img.setImageResource(R.drawable.icon_stopuser);
                statusbt.setVisibility(View.VISIBLE);
                statusbt.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (Util.isFastDoubleClick()) {
                            return;
                        }
                        mListener.TelServer();
                    }
                });
            } else if (checkcanuse.equals("3")) {
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                listView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                authLayout.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setText("认证中，等待审核");
                statustv2.setText("只有通过身份验证，才可进行抢单");
                statusbt.setVisibility(View.GONE);
            } else if (checkcanuse.equals("4")) {
                // The failure reason is read from the "userInfo" preferences, defaulting to an
                // empty string, and is shown in place of the usual hint.
                SharedPreferences preferences =
                        mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String erronreason = preferences.getString("erronreason", "");
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                listView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                authLayout.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setText("认证失败");
                statustv2.setText(erronreason);
                statustv2.setTextColor(app.getResources().getColor(R.color.orangetingyong));
                statusbt.setText("重新认证");
                statusbt.setVisibility(View.VISIBLE);
                statusbt.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (Util.isFastDoubleClick()) {
                            return;
                        }
                        mListener.ReRenzheng();
                    }
                });
            }
        }
    }

    /**
     * Exposes the list view to callers outside the fragment.
     */
    public XListView Getshowview() {
        return listView;
    }

    /**
     * Ends both pull indicators, stamps the refresh time and clears is_loading so the next pull
     * gesture can schedule a fetch. Every path that ends a fetch calls it.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(GetTime());
        is_loading = false;
    }

    /**
     * Current time as date and time separated by four spaces, used as the list's last-refresh
     * label.
     */
    @SuppressLint("SimpleDateFormat") public String GetTime() {
        Date da = new Date();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
        return df.format(da);// new Date()为获取当前系统时间
    }

    /**
     * Pull-down refresh. While no pull-triggered load is pending, it resets to page 1, turns
     * load-more off and schedules a fetch on h after 2 s, followed by arg1 5 to Fg1.h. The delay
     * runs on the main thread because h belongs to it.
     */
    @Override public void onRefresh() {
        if (!is_loading) {
            is_loading = true;
            page = 1;
            listView.setPullLoadEnable(false);
            h.postDelayed(new Runnable() {
                @Override public void run() {
                    // do something after 2 seconds...
                    if (isCanGetData) {
                        isCanGetData = false;
                        getorder();
                    }

                    Message msg = new Message();
                    msg.arg1 = 5;
                    Fg1.h.sendMessage(msg);
                }
            }, 2 * 1000);
        }
        // Runs even when a load is pending, so the "no more" footer from an earlier end of paging
        // is dropped and the list can page again.
        listView.removeFooterView(view2);
    }

    /**
     * Pull-up load. page is advanced before the 2 s delay, so the worker thread in getorder reads
     * the new value. The fetch itself still runs only if isCanGetData allows it.
     */
    @Override public void onLoadMore() {
        if (!is_loading) {
            is_loading = true;
            page = page + 1;
            h.postDelayed(new Runnable() {
                @Override public void run() {
                    // do something after 2 seconds...
                    if (isCanGetData) {
                        isCanGetData = false;
                        getorder();
                    }
                }
            }, 2 * 1000);
        }
    }

    /*************** 获取数据 ****************/

    /**
     * 请求新任务
     */
    private void getorder() {
        //  如果没有网络就跳出
        if (MyApp.getAPNType(mcontext) == 0) {
            // With no connection, no result message will arrive, so this branch itself restores
            // isCanGetData and ends the pull indicators.
            llloading.setVisibility(View.GONE);
            rocketAnimation.stop();
            networkErrorLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            offDutyLayout.setVisibility(View.GONE);
            authLayout.setVisibility(View.GONE);
            noOrderLayout.setVisibility(View.GONE);
            isCanGetData = true;
            onLoad();
            return;
        }
        long time = System.currentTimeMillis();
        Log.e("lasttime4444444444444", lasttime + "");
        Log.e("time444444444444444", time + "");
        // Calls within 500 ms of the previous attempt send no request and only restore a view.
        // With lasttime 10,000 and time 10,300 the difference is 300, so the call is skipped.
        // Because lasttime is updated either way, a further call at 10,700 (difference 400) is
        // also skipped.
        if ((time - lasttime) < 500) {
            Log.e("time3333333333", time + "");
            Log.e("listview的长度", listView.getCount() + "长度");
            // A count of 2 is treated as a list with no orders, so the off-duty layout is shown
            // instead of an empty list.
            if (listView.getCount() == 2) {
                noOrderLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);
                authLayout.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
                offDutyLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                authLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
            }
            lasttime = time;
            llloading.setVisibility(View.GONE);
            rocketAnimation.stop();
            isCanGetData = true;
            onLoad();
            return;
        }
        lasttime = time;
        // The request runs off the main thread. Results go back only through h, because views may
        // be touched only on the UI thread.
        new Thread() {
            @Override public void run() {
                super.run();
                // Cleared here rather than in case 2, so templs holds exactly the rows of this
                // response when message 2 is handled.
                templs.clear();
                String method = "json/orderlist";

                SharedPreferences preferences =
                        mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                // 取出 user id 和 密码, 用来验证身份
                String uid = preferences.getString("uid", "");
                // The stored password is URL-encoded because it travels in the form body. The body
                // begins with "&" and follows the uid that ends the URL.
                String thepassword = app.UrlEncode(preferences.getString("pass", ""));

                String url = app.getWebConfig() + "/appuser/" + method + app.versioncode + uid;
                String prame =
                        "&pwd=" + thepassword + "&page=" + page + "&starttime=" + starttime
                                + "&endtime=" + endtime;
                String result = HttpUtils.doPost(url, prame);
                // HttpUtils signals a timeout with this literal string rather than JSON, so it is
                // checked before parsing and mapped to the network-error state (case 123).
                if ("timeout".equals(result)) {
                    Message msg = new Message();
                    msg.arg1 = 123;
                    h.sendMessage(msg);
                    return;
                }
                // 日志中不输出密码
                Util.isOutLog("新任务", url, app.isLogOut);
                Util.isOutLog("新任务", result, app.isLogOut);
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The "success" value "101" is the server's error reply, with text in
                    // "errormsg". Every other value is read as a data reply.
                    if (jsonObject.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = jsonObject.getString("errormsg");
                        msg.arg1 = 1;
                        h.sendMessage(msg);
                    } else {
                        Util.dismisDialog();
                        JSONArray innerjsonarr = null;
                        JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                        BillBean bean;
                        innerjsonarr = jsonObject2.getJSONArray("templist");
                        // These bond values are stored in fields before message 2 is sent, so case
                        // 2 reads values from this response.
                        isBaozhengjin = jsonObject2.getString("is_Bond");
                        baozhengtext = jsonObject2.getString("Bond_text");
                        part_deposit = jsonObject2.getString("part_deposit");
                        Bond_cost = jsonObject2.getString("Bond_cost");
                        Bond_rule = jsonObject2.getString("Bond_rule");
                        Bond_status = jsonObject2.getString("Bond_status");

                        // Each order becomes one BillBean with frag "0". getString throws on a
                        // missing key, so one incomplete order fails the whole page through case
                        // 4.
                        for (int j = 0; j < innerjsonarr.length(); j++) {
                            bean = new BillBean();
                            bean.setFrag("0");
                            bean.setOrderid(innerjsonarr.getJSONObject(j).getString("orderid"));    //  订单id
                            bean.setId(innerjsonarr.getJSONObject(j).getString("number"));  //  订单号
                            bean.setSdTime(
                                    innerjsonarr.getJSONObject(j).getString("time_waitpost"));  // 送达时间
                            bean.setTargeyu(
                                    innerjsonarr.getJSONObject(j).getString("ordertype"));
                            //  订单类型
                            bean.setTargepai(innerjsonarr.getJSONObject(j)
                                    .getString("time_send"));    //  订单时间(相当于下单时间)
                            bean.setTargeping(innerjsonarr.getJSONObject(j)
                                    .getString("sourcename"));    //  配送来源
                            bean.setLat(innerjsonarr.getJSONObject(j)
                                    .getString("bizlat"));    //  商户纬度
                            bean.setLng(innerjsonarr.getJSONObject(j)
                                    .getString("bizlng"));    //  商户经度
                            bean.setShopname(innerjsonarr.getJSONObject(j)
                                    .getString("bizname"));    //  商户名称
                            bean.setShopaddr(innerjsonarr.getJSONObject(j)
                                    .getString("bizaddress"));    //  商户地址
                            bean.setComaddr(innerjsonarr.getJSONObject(j)
                                    .getString("receiver_address"));    //  用户地址
                            bean.setRlat(innerjsonarr.getJSONObject(j)
                                    .getString("receiver_lat"));  //  用户纬度
                            bean.setRlng(innerjsonarr.getJSONObject(j)
                                    .getString("receiver_lng"));  //  用户经度
                            bean.setReceivername(innerjsonarr.getJSONObject(j)
                                    .getString("receiver_name")); //  收货人姓名
                            bean.setFukuan(innerjsonarr.getJSONObject(j)
                                    .getString("goodspaytype"));
                            bean.setCost(
                                    innerjsonarr.getJSONObject(j).getString("goodscost"));
                            bean.setCostyong(
                                    innerjsonarr.getJSONObject(j).getString("clerk_cost"));
                            bean.setShopphone(
                                    innerjsonarr.getJSONObject(j).getString("bizphone"));  //  商户 电话
                            bean.setComphone(
                                    innerjsonarr.getJSONObject(j).getString("receiver_phone"));
                            //  收货人电话
                            bean.setIs_shoporder(
                                    innerjsonarr.getJSONObject(j).getString("is_shoporder"));
                            bean.setPing(
                                    innerjsonarr.getJSONObject(j).getString("is_ping"));
                            bean.setGoodsfee(
                                    innerjsonarr.getJSONObject(j).getString("goodsfee"));
                            bean.setGoodscost(
                                    innerjsonarr.getJSONObject(j).getString("goodscost"));
                            bean.setStatus(innerjsonarr.getJSONObject(j).getString("status"));
                            bean.setOther(innerjsonarr.getJSONObject(j).getString("other"));
                            bean.setTipcost(innerjsonarr.getJSONObject(j).getString("tipcost"));
                            bean.setPaystatus(
                                    innerjsonarr.getJSONObject(j).getString("paystatus"));
                            bean.setOrderdet(innerjsonarr.getJSONObject(j).getString("orderdet"));
                            // Distance from the courier's current position in app to the shop,
                            // rounded to two decimals. 3.14159 gives pp 314.159, which rounds to
                            // 314 and is stored as "3.14". An empty or non-numeric coordinate
                            // throws NumberFormatException and ends in case 4.
                            double juli1 = getDistanceFromXtoY(app.getLat(), app.getLng(),
                                    Double.valueOf(bean.getLat()), Double.valueOf(bean.getLng()));
                            double pp = juli1 * 100;
                            juli1 = Math.round(pp);
                            bean.setShopdis((juli1 / 100) + "");
                            // The customer distance is also measured from the courier's position,
                            // not from the shop.
                            double juli2 = getDistanceFromXtoY(app.getLat(), app.getLng(),
                                    Double.valueOf(bean.getRlat()), Double.valueOf(bean.getRlng()));
                            double pp1 = juli2 * 100;
                            juli2 = Math.round(pp1);
                            bean.setComdis((juli2 / 100) + "");
                            templs.add(bean);
                        }
                        // Posted only after every row has parsed, so case 2 never sees a partly
                        // filled page.
                        msg.arg1 = 2;
                        h.sendMessage(msg);
                    }
                } catch (JSONException | NumberFormatException e) {
                    Util.dismisDialog();
                    e.printStackTrace();
                    Message msg2 = new Message();
                    msg2.arg1 = 4;
                    h.sendMessage(msg2);
                }
            }

            @Override public synchronized void start() {
                super.start();
            }
        }.start();
    }

    /**
     * 抢单
     */
    public boolean ordercontrol() {
        // Grab request for the order in the orderid field. A modal progress dialog is shown first
        // and dismissed on every outcome. map_accept sends longitude before latitude. The false
        // return comes at once, and the outcome arrives as handler case 10, 1 or 4.
        Util.showDialog(mcontext, "请稍后", "数据处理中请稍后...");
        new Thread() {
            @Override public void run() {
                super.run();
                String method = "json/orderqiang";

                SharedPreferences preferences =
                        mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                //取出 user id 和 密码, 用来验证身份
                String uid = preferences.getString("uid", "");
                String thepassword = app.UrlEncode(preferences.getString("pass", ""));
                String dataurl =
                        app.getWebConfig() + "/appuser/" + method + app.versioncode + uid;
                String datacontent =
                        "&pwd=" + thepassword + "&orderid=" + orderid + "&map_accept="
                                + app.getLng() + "," + app.getLat();
                String result = HttpUtils.doPost(dataurl, datacontent);
                // 日志中不输出密码
                Util.isOutLog("抢单", dataurl, app.isLogOut);
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    //  取值
                    if (jsonObject.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = jsonObject.getString("errormsg");
                        msg.arg1 = 1;
                        h.sendMessage(msg);
                    } else {
                        Util.dismisDialog();
                        msg.arg1 = 10;
                        h.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.dismisDialog();
                    Message msg2 = new Message();
                    msg2.arg1 = 4;
                    h.sendMessage(msg2);
                }
            }

            @Override public synchronized void start() {
                super.start();
            }
        }.start();
        return false;
    }

    /**
     * 接单
     */
    public boolean ordercontrol2() {
        // Accept request, identical to ordercontrol except for the orderaccept endpoint and the
        // log tag. It returns false at once, and the result arrives through the handler.
        Util.showDialog(mcontext, "请稍后", "数据处理中请稍后...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                String method = "json/orderaccept";

                SharedPreferences preferences =
                        mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                //  取出 user id 和 密码, 用来验证身份
                String uid = preferences.getString("uid", "");
                String thepassword = app.UrlEncode(preferences.getString("pass", ""));
                String dataurl =
                        app.getWebConfig() + "/appuser/" + method + app.versioncode + uid;
                String datacontent =
                        "&pwd=" + thepassword + "&orderid=" + orderid + "&map_accept="
                                + app.getLng() + "," + app.getLat();
                String result = HttpUtils.doPost(dataurl, datacontent);
                // 日志中不输出密码
                Util.isOutLog("派单", dataurl, app.isLogOut);
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    //取值
                    if (jsonObject.getString("success").equals("101")) {
                        Util.dismisDialog();
                        msg.obj = jsonObject.getString("errormsg");
                        msg.arg1 = 1;
                        h.sendMessage(msg);
                    } else {
                        Util.dismisDialog();
                        msg.arg1 = 10;
                        h.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.dismisDialog();
                    Message msg2 = new Message();
                    msg2.arg1 = 4;
                    h.sendMessage(msg2);
                }
            }

            @Override
            public synchronized void start() {
                super.start();
            }
        }.start();
        return false;
    }

    /**
     * 经纬度 计算距离
     */
    public static double getDistanceFromXtoY(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Great-circle distance by the spherical law of cosines. Dividing by pk = 180/π converts
        // degrees to radians, and the central angle is scaled by 6366.0. Identical points give
        // t1+t2+t3 = 1 and a result of 0. Two equator points at longitudes 0 and 90 give 0, so
        // acos(0) = π/2 and the result is about 9999.6.
        double pk = 180 / Math.PI;
        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;
        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        double tt = Math.acos(t1 + t2 + t3);
        return tt * 6366.0;
    }
    /******************* 内部功能分离区 ****************************/

    @Override public void onStart() {
        super.onStart();
    }

    /**
     * Fetches the courier's status with username and password. Unlike the order calls, success is
     * compared as the integer 200. A missing "data" object, a non-200 reply and any exception all
     * become case 1 messages. A full reply stores canuse, report_time and is_work in fields before
     * posting 101.
     */
    public void getpsyinfo2() {
        //检查当前配送员的状态
        new Thread() {
            @Override
            public void run() {
                super.run();
                String method = "json/psystatus";
                SharedPreferences preferences =
                        getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                //  取出 user id 和 密码, 用来验证身份
                String uid = preferences.getString("uid", "");
                String username = app.UrlEncode(preferences.getString("username", ""));
                String thepassword = app.UrlEncode(preferences.getString("pass", ""));

                String dataurl =
                        app.getWebConfig() + "/appuser/" + method + app.versioncode + uid;
                String datacontent = "&username=" + username + "&pwd=" + thepassword;
                String result = HttpUtils.doPost(dataurl, datacontent);
                Message msg = new Message();
                try {
                    // The dialog is dismissed before parsing, so it closes even when parsing
                    // fails.
                    Util.dismisDialog();
                    JSONObject jsonObject = new JSONObject(result);
                    //取值
                    if (jsonObject.getInt("success") == 200) {

                        if (jsonObject.isNull("data")) {
                            msg.arg1 = 1;
                            msg.obj = "获取数据失败";
                            h.sendMessage(msg);
                            return;
                        } else {
                            JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                            JSONObject jsonObject3 = jsonObject2.getJSONObject("userinfo");

                            checkcanuse = jsonObject3.getString("canuse");
                            re_portstr = jsonObject2.getString("report_time");
                            isworkstr = jsonObject2.getString("is_work");

                            msg.arg1 = 101;
                            h.sendMessage(msg);
                        }
                    } else {
                        msg.arg1 = 1;
                        msg.obj = jsonObject.getString("errormsg");
                        h.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.arg1 = 1;
                    msg.obj = "网络错误";
                    Util.dismisDialog();
                    h.sendMessage(msg);
                }
            }

            @Override
            public synchronized void start() {
                super.start();
            }
        }.start();
    }

    /*************** 其他功能 ****************/
    private void getPopwindow(final String title, final String bt, final String type) {
        // Dims the activity window to 0.7 alpha while the popup is open. Both buttons restore it
        // to 1. The title and bt parameters shadow the fields of the same names.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.7f;
        getActivity().getWindow().setAttributes(params);
        popView = LayoutInflater.from(getActivity()).inflate(R.layout.ali_orderitem1, null);
        popWin = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);
        Util.lightenOnDismiss(popWin, getActivity().getWindow());
        TextView poptitle = (TextView) popView.findViewById(R.id.title);
        TextView popcancel = (TextView) popView.findViewById(R.id.no);
        TextView popsure = (TextView) popView.findViewById(R.id.sure);
        TextView popcontent = (TextView) popView.findViewById(R.id.content);
        poptitle.setText(title);
        // Type "1" is the grab flow and any other value is the accept flow. The same test chooses
        // the request on confirm.
        if (type.equals("1")) {
            popcontent.setText("抢单后请按照平台规定完成配送");
        } else {
            popcontent.setText("接单后请按照平台规定完成配送");
        }
        popsure.setText(bt);
        // Anchored to listView only to obtain a window token, centred on screen.
        popWin.showAtLocation(listView, Gravity.CENTER, 0, 0);
        popsure.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The popup is dismissed immediately. The request's result reaches the screen
                // later through the handler.
                if (type.equals("1")) {
                    ordercontrol();
                } else {
                    ordercontrol2();
                }
                popWin.dismiss();
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        popcancel.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                popWin.dismiss();
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("FootableFragment", "onResume()");
        // Hides the list on every resume. It reappears only when a handler branch or a button
        // listener sets it visible again, for example case 2 with at least one order.
        listView.setVisibility(View.GONE);
    }
}
