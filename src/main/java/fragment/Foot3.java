/*
 * Shows the courier's in-progress delivery orders as a paged, pull-to-refresh list and lets the
 * courier confirm that one was delivered. Lifecycle callbacks, clicks and incoming handler codes
 * call checkStatus. It picks which panel is visible (order list, off duty, no orders, account
 * status or network error) from the app's account state and work flag, and starts getorder when
 * the account is usable and working. getorder, work and ordercontrol post form data on plain
 * background threads and report back only by sending arg1 codes to the static Handler h, which
 * updates the views on the UI thread. Every call to getorder is wrapped in a loginflag check that
 * clears the flag first, and each fetch outcome sets it again, so a new fetch starts only after
 * the previous one has reported back.
 */
package fragment;

import adapter.OrderAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
 * Registered as the XListView listener, so a pull-down calls onRefresh and a pull-up calls
 * onLoadMore. Both feed the same gated getorder path used by the action button and the handler
 * codes.
 */
public class Foot3 extends BaseFragment implements XListView.IXListViewListener {
    MyApp app = null;
    private View popView;
    private PopupWindow popWin;
    /**
     * Public and static so other screens and the adapter can post codes to this fragment. It is
     * replaced each time onCreateView runs, so senders always reach the latest instance.
     */
    public static Handler h;
    private XListView listView;
    private ImageView loadingImage;
    private LinearLayout llloading;
    // 声明播放动画资源文件的类：AnimationDrawable类
    AnimationDrawable rocketAnimation;
    /**
     * The panels that replace the list; each branch below shows at most one of them and hides the
     * rest, so adding a panel means updating every branch.
     */
    LinearLayout offDutyLayout, noOrderLayout, authLayout, networkErrorLayout;
    private ImageView imgnoorder;
    public Context mcontext;
    OrderAdapter orderAdapter;
    /**
     * Rows the list shows. It is cleared only when a page-1 result arrives and is extended with
     * each later page, so its index lines up with the list rows after the header offset.
     */
    private List<BillBean> orderls;
    public String bt;
    String dataurl;
    public String title;// 标题
    public String message = "";
    public String content;// 内容
    public String orderid;
    public String orderCc;
    public String shopname;
    Button actionButton;
    int ORA = 0xffff9500;// 橘色颜色定义
    int GRA = 0xff4cd964;// 绿色颜色定义
    int flag = 0;
    /**
     * 1-based page number sent to the server. It is reset to 1 by onRefresh, onResume, NoDestroy
     * and the action button, and incremented by onLoadMore.
     */
    private int page = 1;
    /**
     * Host activity callbacks for the start-work notice, identity verification, re-verification
     * and calling customer service; it is set in onAttach.
     */
    private MyxxxListener mListener;
    /**
     * Blocks a second pull gesture while one is in progress; onLoad clears it when any fetch
     * outcome is handled.
     */
    private boolean is_loading = false;
    private boolean pulldown = true;
    /**
     * Filled by the getorder background thread, then read on the UI thread when code 2 arrives. It
     * holds only the latest page, which is appended to orderls there.
     */
    private List<BillBean> templs;
    private View view;
    /**
     * Date range sent with each order query, formatted as yyyy-MM-dd and fixed when the view is
     * created.
     */
    private String starttime = "";
    private String endtime = "";
    private ImageView img;
    private TextView statustv1;
    private TextView statustv2;
    private Button statusbt;
    /**
     * Snapshot of app.getCanUse() and app.work taken by checkStatus; NoDestroy compares against it
     * to skip rechecks when nothing changed.
     */
    private String canuse = "";
    private int hour;
    private boolean checkwork = false;
    private TextView tv_reload;
    /**
     * Fetch gate: true means no order request is outstanding. Callers set it false before
     * getorder, and the handler codes 1, 2, 4 and 123 plus the early exits in getorder set it
     * back.
     */
    private boolean loginflag = true;
    /**
     * Time in milliseconds of the last getorder call that passed the network check, used to
     * throttle calls closer than 500 ms.
     */
    private long lasttime = 0;
    /**
     * The "no more" footer added after an empty later page; onRefresh removes it again.
     */
    private View view2;

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement MyxxxListener. A host that does not is rejected here
        // with a ClassCastException naming the activity class, rather than failing on the first
        // click.
        super.onAttach(activity);
        try {
            mListener = (MyxxxListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().getClass().getName() + " must implements " + "interface MyListener");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view and every field looked up below are rebuilt on each onCreateView, and the
        // handler h is recreated at the end of it.
        view = inflater.inflate(R.layout.fragment_footable, container, false);
        app = ((MyApp) getActivity().getApplicationContext());
        app.setOrdertype("0");
        mcontext = getActivity();
        Log.e("FootableFragment", "onCreateView");
        templs = new ArrayList<BillBean>();
        orderls = new ArrayList<BillBean>();
        listView = (XListView) view.findViewById(R.id.listview);
        listView.setXListViewListener(this);
        listView.setFooterDividersEnabled(false);
        llloading = (LinearLayout) view.findViewById(R.id.ll_loading);
        loadingImage = (ImageView) view.findViewById(R.id.iv);
        loadingImage.setBackgroundResource(R.drawable.loading_img);
        // The cast holds only because loading_img is set as the background just above; start and
        // stop later act on this same animation instance.
        rocketAnimation = (AnimationDrawable) loadingImage.getBackground();
        offDutyLayout = (LinearLayout) view.findViewById(R.id.ll);
        noOrderLayout = (LinearLayout) view.findViewById(R.id.ll2);
        imgnoorder = (ImageView) view.findViewById(R.id.img_noorder);
        authLayout = (LinearLayout) view.findViewById(R.id.ll3);
        networkErrorLayout = (LinearLayout) view.findViewById(R.id.ll4);
        tv_reload = (TextView) view.findViewById(R.id.tv_reload);
        img = (ImageView) view.findViewById(R.id.img);
        statustv1 = (TextView) view.findViewById(R.id.tv1);
        statustv2 = (TextView) view.findViewById(R.id.tv2);
        statusbt = (Button) view.findViewById(R.id.btstatus);
        Calendar mCalendar = Calendar.getInstance();
        hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        // Before 09:00 the query starts from yesterday's date, so at 08:30 the range spans
        // yesterday to today, while at 10:00 both ends are today.
        if (hour < 9) {
            Date d = new Date(new Date().getTime() - 24 * 60 * 60 * 1000);
            starttime = new SimpleDateFormat("yyyy-MM-dd").format(d);
        } else {
            Date d = new Date(new Date().getTime());
            starttime = new SimpleDateFormat("yyyy-MM-dd").format(d);
        }
        Date d2 = new Date(new Date().getTime());
        // The end of the range is always the current day, whatever the hour.
        endtime = new SimpleDateFormat("yyyy-MM-dd").format(d2);
        actionButton = (Button) view.findViewById(R.id.bt);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isFastDoubleClick()) {
                    return;
                }
                // An APN type of 0 is treated as no network: only the network-error panel stays
                // visible, and no request is made.
                if (app.getAPNType(mcontext) == 0) {
                    llloading.setVisibility(View.GONE);
                    rocketAnimation.stop();
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    offDutyLayout.setVisibility(View.GONE);
                    authLayout.setVisibility(View.GONE);
                    noOrderLayout.setVisibility(View.GONE);
                } else {
                    if (Util.isFastDoubleClick()) {
                        return;
                    }
                    // Acts only when the courier is not yet working. It shows the start-work
                    // notice, reloads page 1 through the fetch gate and sends code 5 to Fg1.h.
                    // When already working, a click does nothing.
                    if (!((MainActivity) getActivity()).getwork()) {// 判断是否开始接单
                        mListener.NoticeWork();// 提示开始接单弹窗
                        page = 1;
                        if (loginflag) {
                            loginflag = false;
                            getorder();
                        }
                        Message message = new Message();
                        message.arg1 = 5;
                        Fg1.h.sendMessage(message);
                    }
                }
            }
        });
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isFastDoubleClick()) {
                    return;
                }
                // Retry from the network-error panel: hide everything, show the loading animation,
                // re-run checkStatus, and send code 5 to Fg1.h.
                networkErrorLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                authLayout.setVisibility(View.GONE);
                llloading.setVisibility(View.VISIBLE);
                rocketAnimation.start();
                checkStatus();
                Message message = new Message();
                message.arg1 = 5;
                Fg1.h.sendMessage(message);
            }
        });
        // Created on the UI thread, so handleMessage runs there and may touch views, while the
        // background threads only send to it. Each arg1 value is one result or command.
        h = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages arriving after the fragment has left its activity are dropped, since
                // every case uses the activity context or its views.
                if (getActivity() != null) {
                    switch (msg.arg1) {
                        case 1:// 未登录或请求出错
                            // Code 1 always carries a String in obj. "nologin" opens the login
                            // screen, text containing 停用 (disabled) shows the disabled-account
                            // panel, and anything else is shown as a toast.
                            if (msg.obj.toString().equals("nologin")) {
                                System.out.println("未登陆处");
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
                                // Clears texts and icon left by an earlier status before this
                                // variant fills them.
                                resetstatus();
                                statustv1.setTextColor(app.getResources().getColor(R.color.orangetingyong));
                                statustv1.setText("您已被停用");
                                statustv2.setText("请联系客服，取消停用，即可正常接单");
                                statusbt.setText("联系客服");
                                img.setImageResource(R.drawable.icon_stopuser);
                                statusbt.setVisibility(View.VISIBLE);
                                statusbt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Util.isFastDoubleClick()) {
                                            return;
                                        }
                                        mListener.TelServer();
                                    }
                                });
                                // Fg1.h is checked for null before code 6 is sent to it.
                                if (Fg1.h != null) {
                                    Message message = new Message();
                                    message.arg1 = 6;
                                    Fg1.h.sendMessage(message);
                                }
                            } else {
                                Toast.makeText(mcontext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                            }
                            // Whichever request raised code 1, the fetch gate reopens and the list
                            // spinners stop.
                            loginflag = true;
                            onLoad();
                            break;
                        case 2:// 请求数据
                            // Code 2 is the order-list result: templs holds the page just parsed.
                            llloading.setVisibility(View.GONE);
                            rocketAnimation.stop();
                            // Page 1 replaces the list and later pages append, so a refresh never
                            // duplicates rows.
                            if (page == 1) {
                                orderls.clear();
                            }
                            for (int i = 0; i < templs.size(); i++) {
                                BillBean billab = templs.get(i);
                                orderls.add(billab);
                            }
                            // Fewer than 10 rows on page 1 is taken as the whole list, so 7 rows
                            // disables pull-up. A full first page, or any later page, leaves
                            // pull-up on.
                            if (page == 1 && templs.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            // An empty first page shows the no-orders panel with its image instead
                            // of an empty list.
                            if (page == 1 && orderls.size() == 0) {
                                listView.setVisibility(View.GONE);
                                offDutyLayout.setVisibility(View.GONE);
                                authLayout.setVisibility(View.GONE);
                                networkErrorLayout.setVisibility(View.GONE);
                                noOrderLayout.setVisibility(View.VISIBLE);
                                imgnoorder.setImageResource(R.drawable.icon_wurenwu);
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                offDutyLayout.setVisibility(View.GONE);
                                noOrderLayout.setVisibility(View.GONE);
                                authLayout.setVisibility(View.GONE);
                                networkErrorLayout.setVisibility(View.GONE);
                            }
                            // A new adapter is bound only on page 1, and it also receives h. Later
                            // pages only add to orderls and call notifyDataSetChanged.
                            if (page == 1) {
                                orderAdapter = new OrderAdapter(mcontext, h, orderls);
                                listView.setAdapter(orderAdapter);
                                orderAdapter.notifyDataSetChanged();
                            } else {
                                orderAdapter.notifyDataSetChanged();
                            }
                            // A later page that returns zero rows adds the "没有更多了~" (no more)
                            // footer and turns pull-up off. onRefresh removes this footer.
                            if (page != 1 && templs.size() == 0) {
                                view2 = View.inflate(mcontext, R.layout.item_nodata, null);
                                TextView city1 = (TextView) view2.findViewById(R.id.tv_city);
                                city1.setText("没有更多了~");
                                listView.addFooterView(view2);
                                listView.setPullLoadEnable(false);
                                listView.setFooterDividersEnabled(false);
                            }
                            // The listener is set again on every result. Position 0 is skipped,
                            // and a tapped position p maps to orderls index p - 1, so the list is
                            // read as having one row before the orders.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> av, View view, int position, long l) {
                                    if (position != 0 && position != orderls.size() + 2) {
                                        Intent intent = new Intent(mcontext, OrderShowActivity.class);
                                        intent.putExtra("orderid", orderls.get(position - 1).getOrderid());
                                        intent.putExtra("shopdis", orderls.get(position - 1).getShopdis());
                                        intent.putExtra("cusdis", orderls.get(position - 1).getComdis());
                                        intent.putExtra("shoplat", orderls.get(position - 1).getLat());
                                        intent.putExtra("shoplng", orderls.get(position - 1).getLng());
                                        intent.putExtra("cuslat", orderls.get(position - 1).getRlat());
                                        intent.putExtra("cuslng", orderls.get(position - 1).getRlng());
                                        // The shop name is passed under the extra key "flag".
                                        intent.putExtra("flag", orderls.get(position - 1).getShopname());
                                        startActivity(intent);
                                    }
                                }
                            });
                            onLoad();
                            loginflag = true;
                            break;
                        case 3:
                            // Code 3 carries a Bundle with orderid and shopname. They are kept in
                            // fields because the confirm button in the popup later calls
                            // ordercontrol, which reads orderid.
                            Bundle map2 = (Bundle) msg.obj;
                            orderid = (String) map2.get("orderid");
                            shopname = (String) map2.get("shopname");
                            getPopwindow2("确认已送达？", "确认", "1");
                            break;
                        // Code 4 is sent when a response cannot be parsed, by getorder, work and
                        // ordercontrol alike; the current panels are left as they are.
                        case 4:// 返回数据错误
                            loginflag = true;
                            onLoad();
                            Toast.makeText(mcontext, "数据获取失败,将检查网络连接或者联系客服", Toast.LENGTH_SHORT).show();

                            break;
                        // Code 123 is sent when HttpUtils.doPost returned "timeout" for an order
                        // fetch; it shows the network-error panel with retry.
                        case 123:// 网络连接超时
                            loginflag = true;
                            onLoad();
                            llloading.setVisibility(View.GONE);
                            rocketAnimation.stop();
                            listView.setVisibility(View.GONE);
                            offDutyLayout.setVisibility(View.GONE);
                            noOrderLayout.setVisibility(View.GONE);
                            authLayout.setVisibility(View.GONE);
                            networkErrorLayout.setVisibility(View.VISIBLE);
                            break;
                        // Code 5 is a plain gated reload of the current page value.
                        case 5:// 刷新订单
                            if (loginflag) {
                                loginflag = false;
                                getorder();
                            }
                            break;
                        case 7:
                            // Code 7 is sent by work() when the server returns data. It shows the
                            // list, sends code 3 to MainActivity.h, sets the app work flag, and
                            // sends code 8 to FootableFragment.h and Foot2.h. It does not fetch
                            // orders itself.
                            listView.setVisibility(View.VISIBLE);
                            offDutyLayout.setVisibility(View.GONE);
                            noOrderLayout.setVisibility(View.GONE);
                            authLayout.setVisibility(View.GONE);
                            networkErrorLayout.setVisibility(View.GONE);
                            Message message = new Message();
                            message.arg1 = 3;
                            MainActivity.h.sendMessage(message);
                            app.setWork(true);// true代表开始接单，false代表停止接单
                            Message message2 = new Message();
                            message2.arg1 = 8;
                            FootableFragment.h.sendMessage(message2);
                            Message message3 = new Message();
                            message3.arg1 = 8;
                            Foot2.h.sendMessage(message3);
                            break;
                        // Code 9 is sent by ordercontrol after a successful delivery confirmation.
                        // The list is reloaded through the gate, and code 5 goes to Fg1.h either
                        // way.
                        case 9:// 确认送达
                            if (loginflag) {
                                loginflag = false;
                                getorder();
                            }
                            Message message1 = new Message();
                            message1.arg1 = 5;
                            Fg1.h.sendMessage(message1);
                            break;
                        case 10:// 提交成功,刷新订单列表
                            // Same gated reload as code 5, preceded by a success toast.
                            Toast.makeText(mcontext, "提交成功", Toast.LENGTH_SHORT).show();
                            if (loginflag) {
                                loginflag = false;
                                getorder();
                            }
                            break;
                        case 8:
                            // Code 8 marks the app as working and loads orders; it is the same
                            // code this fragment sends to the other two fragments in case 7.
                            listView.setVisibility(View.VISIBLE);
                            offDutyLayout.setVisibility(View.GONE);
                            noOrderLayout.setVisibility(View.GONE);
                            authLayout.setVisibility(View.GONE);
                            networkErrorLayout.setVisibility(View.GONE);
                            app.setWork(true);// true代表开始接单，false代表停止接单
                            if (loginflag) {
                                loginflag = false;
                                getorder();
                            }
                            break;
                        case 16:
                            // Code 16 shows the loading animation before re-checking the status;
                            // code 17 re-checks without touching it.
                            llloading.setVisibility(View.VISIBLE);
                            rocketAnimation.start();
                            Log.e("checkStatus", "430行");
                            checkStatus();
                            break;
                        case 17:
                            checkStatus();
                            break;
                        default:
                            break;
                    }
                }

            }
        };
        return view;
    }


    public XListView Getshowview() {
        return listView;
    }

    /**
     * Ends both XListView spinners, stamps the refresh time and clears is_loading. Every fetch
     * outcome reaches it, so a new pull gesture can start afterwards.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(GetTime());
        is_loading = false;
    }

    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // Produces text such as "yyyy-MM-dd    HH:mm:ss", with four spaces between date and time,
        // for the pull header's last-refresh label.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd" + "    " + "HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    @Override
    public void onRefresh() {
        Log.e("请求数据1", is_loading + "    is_loading");
        // is_loading stops a second pull from queuing another fetch before onLoad runs.
        if (!is_loading) {
            Log.e("请求数据2", is_loading + "    is_loading");
            is_loading = true;
            // Page 1 with pull-up disabled until the result decides, from its row count, whether
            // more pages may exist.
            page = 1;
            listView.setPullLoadEnable(false);
            // The fetch is posted 500 ms later on h, so it runs on the UI thread and still passes
            // through the loginflag gate.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("请求数据3", loginflag + "    loginflag");
                    if (loginflag) {
                        loginflag = false;
                        Log.e("请求数据4", loginflag + "    loginflag");
                        getorder();
                    }
                }
            }, 500);
            // Drops a "no more" footer left by earlier paging so the refreshed list can grow
            // again.
            listView.removeFooterView(view2);
        }

    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the delayed fetch, and case 2 then appends that page
        // to orderls.
        if (!is_loading) {
            is_loading = true;
            page++;
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loginflag) {
                        loginflag = false;
                        getorder();
                    }
                }
            }, 500);
        }


    }

    /**
     * Single entry point for order fetches. Callers clear loginflag first, and every exit, here or
     * through the handler codes, sets it back.
     */
    private void getorder() {
        // Without a network it shows the error panel and reopens the gate without starting a
        // thread.
        if (app.getAPNType(mcontext) == 0) {
            llloading.setVisibility(View.GONE);
            rocketAnimation.stop();
            networkErrorLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            offDutyLayout.setVisibility(View.GONE);
            noOrderLayout.setVisibility(View.GONE);
            authLayout.setVisibility(View.GONE);
            loginflag = true;
            onLoad();
            return;
        }
        long time = System.currentTimeMillis();
        Log.e("lasttime4444444444444", lasttime + "");
        Log.e("time444444444444444", time + "");
        // A call within 500 ms of the previous one sends no request, for example lasttime 1000 and
        // time 1300. It only re-shows the list or the empty panel. lasttime is updated on this
        // path too, so a run of rapid calls keeps being skipped.
        if (time - lasttime < 500) {
            Log.e("time3333333333", time + "");
            // A count of 2 is treated as a list with no order rows, so the no-orders panel is
            // shown.
            if (listView.getCount() == 2) {
                noOrderLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                authLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
                offDutyLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                authLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
            }
            llloading.setVisibility(View.GONE);
            rocketAnimation.stop();
            lasttime = time;
            loginflag = true;
            onLoad();
            return;
        }
        lasttime = time;
        new Thread() {
            public synchronized void start() {
                super.start();
            }

            public void run() {
                super.run();
                // templs is cleared and refilled on this background thread, and the UI reads it
                // only after code 2 is handled.
                templs.clear();
                SharedPreferences setingValue = mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                // The stored uid is appended to the request path, and the stored password is
                // URL-encoded before it goes into the form body.
                String token = setingValue.getString("uid", "");
                String pass = app.UrlEncode(setingValue.getString("pass", ""));
                String path = app.getWebConfig() + "/appuser/json/orderlist" + app.versioncode + token;
                // type=2 selects this list on the server, and page plus the date range select the
                // slice.
                String params = "&type=2&pwd=" + pass + "&page=" + page + "&starttime=" + starttime + "&endtime=" + endtime;
                // The logged URL replaces the password value with *** so it is not written to the
                // log.
                Util.isOutLog("配送中", path + params.replace("&pwd=" + pass, "&pwd=***"), app.isLogOut);
                String result = HttpUtils.doPost(path, params);
                // HttpUtils.doPost signals a timeout with the literal string "timeout", which maps
                // to code 123.
                if ("timeout".equals(result)) {
                    Message message = new Message();
                    message.arg1 = 123;
                    h.sendMessage(message);
                } else {
                    Message message = new Message();
                    try {
                        System.out.println(result);
                        JSONObject obj = new JSONObject(result);
                        // A "success" value of "101" means the server refused the request, and its
                        // errormsg travels as code 1.
                        if (obj.getString("success").equals("101")) {
                            Util.dismisDialog();
                            message.obj = obj.getString("errormsg");
                            message.arg1 = 1;
                            h.sendMessage(message);
                        } else {
                            JSONObject data = obj.getJSONObject("data");
                            JSONArray tempArray = data.getJSONArray("templist");
                            // Every listed key must be present in each order object; a missing one
                            // throws JSONException and the whole page is reported as code 4.
                            for (int count = 0; count < tempArray.length(); count++) {

                                BillBean billb = new BillBean();
                                // Each row is tagged "2", the same value sent as type in the
                                // query.
                                billb.setFrag("2");// 设置标志
                                billb.setOrderid(tempArray.getJSONObject(count).getString("orderid"));// 订单id
                                billb.setId(tempArray.getJSONObject(count).getString("number"));// 配送单号
                                billb.setSdTime(tempArray.getJSONObject(count).getString("time_waitpost"));// 送达时间
                                billb.setTargeyu(tempArray.getJSONObject(count).getString("ordertype"));// 订单类型
                                billb.setTargepai(tempArray.getJSONObject(count).getString("time_send"));// 发单时间
                                billb.setTargeping(tempArray.getJSONObject(count).getString("sourcename"));// 目标平台
                                billb.setLat(tempArray.getJSONObject(count).getString("bizlat"));// 商家纬度
                                billb.setLng(tempArray.getJSONObject(count).getString("bizlng"));// 商家经度
                                billb.setShopname(tempArray.getJSONObject(count).getString("bizname"));// 商家名称
                                billb.setShopaddr(tempArray.getJSONObject(count).getString("bizaddress"));// 商家地址
                                billb.setReceivername(tempArray.getJSONObject(count).getString("receiver_name"));// 客户姓名
                                billb.setComaddr(tempArray.getJSONObject(count).getString("receiver_address"));// 客户地址
                                billb.setRlat(tempArray.getJSONObject(count).getString("receiver_lat"));// 客户纬度
                                billb.setRlng(tempArray.getJSONObject(count).getString("receiver_lng"));// 客户经度
                                billb.setFukuan(tempArray.getJSONObject(count).getString("goodspaytype"));// 付款方式
                                billb.setCost(tempArray.getJSONObject(count).getString("goodscost"));// 订单总价
                                billb.setCostyong(tempArray.getJSONObject(count).getString("clerk_cost"));// 订单配送员赚取的金额
                                billb.setShopphone(tempArray.getJSONObject(count).getString("bizphone"));// 商家电话
                                billb.setComphone(tempArray.getJSONObject(count).getString("receiver_phone"));// 客户电话
                                billb.setIs_shoporder(tempArray.getJSONObject(count).getString("is_shoporder"));
                                billb.setPing(tempArray.getJSONObject(count).getString("is_ping"));// 是否是拼单的订单
                                billb.setGoodsfee(tempArray.getJSONObject(count).getString("goodsfee"));
                                billb.setGoodscost(tempArray.getJSONObject(count).getString("goodscost"));
                                billb.setStatus(tempArray.getJSONObject(count).getString("status"));// 订单状态
                                billb.setOther(tempArray.getJSONObject(count).getString("other"));
                                billb.setTipcost(tempArray.getJSONObject(count).getString("tipcost"));// 小费
                                billb.setPaystatus(tempArray.getJSONObject(count).getString("paystatus"));// 支付状态
                                billb.setOrderdet(tempArray.getJSONObject(count).getString("orderdet"));
                                // 距离保留两位小数
                                double mdistance = getDistanceFromXtoY(app.getLat(), app.getLng(), Double.valueOf(billb.getLat()), Double.valueOf(billb.getLng()));
                                // Rounds to two decimals, for example 3.14159 times 100 is
                                // 314.159, which rounds to 314, then 314 divided by 100.0 gives
                                // "3.14".
                                billb.setShopdis(Math.round(mdistance * 100) / 100.0 + "");
                                mdistance = getDistanceFromXtoY(app.getLat(), app.getLng(), Double.valueOf(billb.getRlat()), Double.valueOf(billb.getRlng()));
                                billb.setComdis(Math.round(mdistance * 100) / 100.0 + "");
                                templs.add(billb);
                            }
                            // Code 2 is sent only after templs is complete, so the handler never
                            // sees a partly filled page.
                            message.arg1 = 2;
                            h.sendMessage(message);
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        message.arg1 = 4;
                        h.sendMessage(message);
                    }
                }
            }
        }.start();
    }

    /**
     * 测试方法测量a（x1,y1）b(x2,y2) 两个经纬度距离
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return 经纬度距离
     */
    public static double getDistanceFromXtoY(double x1, double y1, double x2, double y2) {
        double radLat1 = x1 / (180 / Math.PI);
        double radLng1 = y1 / (180 / Math.PI);
        double radLat2 = x2 / (180 / Math.PI);
        double radLng2 = y2 / (180 / Math.PI);
        // The first two terms together equal cos(lat1)·cos(lat2)·cos(lng1 − lng2), the
        // longitude-difference factor of the formula.
        return Math.acos(Math.cos(radLat1) * Math.cos(radLng1) * Math.cos(radLat2) * Math.cos(radLng2)
                + Math.cos(radLat1) * Math.sin(radLng1) * Math.cos(radLat2) * Math.sin(radLng2)
                + Math.sin(radLat1) * Math.sin(radLat2)) * 6366.0;
    }

    /**
     * Asks the server to put the courier on duty and returns false at once. The outcome reaches h
     * later: "nologin" when no uid is stored, code 1 on "101", code 2 when data is null, code 7
     * otherwise, and code 4 for unparsable JSON. Each outcome first calls Util.dismisDialog.
     */
    public boolean work() {
        new Thread() {
            public synchronized void start() {
                super.start();
            }

            public void run() {
                super.run();
                Message message = new Message();
                System.out.println("开始抓取数据---");
                SharedPreferences setingValue = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String token = setingValue.getString("uid", "");
                String pass = app.UrlEncode(setingValue.getString("pass", ""));
                String username = app.UrlEncode(setingValue.getString("username", ""));
                // Without a stored uid no request is made, and the handler opens the login screen.
                if (token == null || token.equals("")) {
                    Util.dismisDialog();
                    message.obj = "nologin";
                    message.arg1 = 1;
                    h.sendMessage(message);
                } else {
                    // Sends the username, password, the client id from app.getGtId, and the
                    // current position as "lng,lat".
                    String pm = "&username=" + username + "&password=" + pass + "&clientid=" + app.getGtId() + "&posilnglat=" + app.getLng() + "," + app.getLat();
                    String path = app.getWebConfig() + "/appuser/json/work" + app.versioncode + token;
                    String result = HttpUtils.doPost(path, pm);
                    Log.i("开工", token + "/" + result);
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getString("success").equals("101")) {
                            Util.dismisDialog();
                            message.obj = obj.getString("errormsg");
                            message.arg1 = 1;
                            h.sendMessage(message);
                        } else if (obj.isNull("data")) {
                            Util.dismisDialog();
                            message.arg1 = 2;
                            h.sendMessage(message);
                        } else {
                            Util.dismisDialog();
                            System.out.println("关闭提示");
                            message.arg1 = 7;
                            h.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Util.dismisDialog();
                        message.arg1 = 4;
                        h.sendMessage(message);
                    }
                }
            }
        }.start();
        return false;

    }

    /**
     * Confirms delivery of the order in the orderid field, which must already be set by code 3. It
     * returns false at once, and the result arrives as code 9 on success, code 1 on "101", or code
     * 4 on bad JSON.
     */
    public boolean ordercontrol() {
        new Thread() {

            public synchronized void start() {
                super.start();
            }

            public void run() {
                super.run();
                SharedPreferences setingValue = mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String token = setingValue.getString("uid", "");
                String pass = app.UrlEncode(setingValue.getString("pass", ""));
                String path = app.getWebConfig() + "/appuser/json/receive" + app.versioncode + token;// 确认送达接口
                // The courier's current position is sent as map_receive in "lng,lat" order.
                String params = "&pwd=" + pass + "&orderid=" + orderid + "&map_receive=" + app.getLng() + "," + app.getLat();
                String result = HttpUtils.doPost(path, params);
                // As in getorder, the password is masked in the log line.
                Util.isOutLog("Foot3操作按钮", path + params.replace("&pwd=" + pass, "&pwd=***"), app.isLogOut);
                Message message = new Message();
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("success").equals("101")) {
                        message.obj = obj.getString("errormsg");
                        message.arg1 = 1;
                        h.sendMessage(message);
                    } else {
                        message.arg1 = 9;
                        message.obj = obj.getString("success");
                        h.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.arg1 = 4;
                    h.sendMessage(message);
                }
            }
        }.start();
        return false;

    }

    /**
     * Builds a centred popup that shows the title, the shop name field and app.getAddr(). Confirm
     * calls ordercontrol, and both buttons close it.
     */
    private void getPopwindow(String title1, String btcontent) {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Dims the activity window to 70% alpha while the popup is open; both buttons set it back
        // to 1.
        params.alpha = 0.7f;
        getActivity().getWindow().setAttributes(params);
        popView = LayoutInflater.from(getActivity()).inflate(R.layout.ali_orderitem1, null);// 定义popwindow的view
        popView.setBackgroundColor(Color.WHITE);
        popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);// 设置弹窗的形式
        Util.lightenOnDismiss(popWin, getActivity().getWindow());
        TextView title = (TextView) popView.findViewById(R.id.title);
        TextView name = (TextView) popView.findViewById(R.id.name);
        TextView no = (TextView) popView.findViewById(R.id.no);
        TextView sure = (TextView) popView.findViewById(R.id.sure);
        TextView content = (TextView) popView.findViewById(R.id.content);
        title.setText(title1);// 标题
        name.setText(shopname);
        content.setText(app.getAddr());
        sure.setText(btcontent);
        popWin.showAtLocation(listView, Gravity.CENTER, 0, 0);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ordercontrol();
                popWin.dismiss();
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;

                getActivity().getWindow().setAttributes(params);


            }
        });
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWin.dismiss();
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });

    }

    /**
     * Delivery confirmation popup opened by handler code 3; the type argument only selects the
     * content text.
     */
    private void getPopwindow2(String title1, String btcontent, String type) {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.7f;
        getActivity().getWindow().setAttributes(params);
        popView = LayoutInflater.from(getActivity()).inflate(R.layout.ali_orderitem1, null);// 定义popwindow的view
        popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);// 设置弹窗的形式
        Util.lightenOnDismiss(popWin, getActivity().getWindow());
        TextView title = (TextView) popView.findViewById(R.id.title);
        TextView no = (TextView) popView.findViewById(R.id.no);
        TextView sure = (TextView) popView.findViewById(R.id.sure);
        TextView content = (TextView) popView.findViewById(R.id.content);
        title.setText(title1);// 标题
        if (type.equals("1")) {
            content.setText("请在成功送达商品后点击确认");
        } else {
            content.setText("请在成功送达商品后点击确认");
        }
        sure.setText(btcontent);
        popWin.showAtLocation(listView, Gravity.CENTER, 0, 0);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes before ordercontrol starts its thread, and the window alpha is
                // restored afterwards.
                popWin.dismiss();
                ordercontrol();
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;

                getActivity().getWindow().setAttributes(params);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWin.dismiss();
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Re-runs checkStatus on page 1 only when the host's use state or work flag differs from the
     * snapshot taken by the last check.
     */
    public void NoDestroy() {
        String canstr = ((MainActivity) getActivity()).getuse();
        boolean work = ((MainActivity) getActivity()).getwork();
        if (!canstr.equals(canuse) || work != checkwork) {
            page = 1;
            checkStatus();
        }
    }

    /**
     * Every resume resets to page 1, hides all panels and shows the loading animation. checkStatus
     * then chooses what replaces it.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("Foot3", "onResume()");
        page = 1;
        listView.setVisibility(View.GONE);
        offDutyLayout.setVisibility(View.GONE);
        noOrderLayout.setVisibility(View.GONE);
        authLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        llloading.setVisibility(View.VISIBLE);
        rocketAnimation.start();
        checkStatus();
    }

    /**
     * Maps the account state to the visible panel. "0" means identity not yet verified, "1"
     * usable, "2" disabled, "3" verification pending and "4" verification failed. Only "1" with
     * work on fetches orders.
     */
    private void checkStatus() {
        if (app.getAPNType(mcontext) == 0) {
            llloading.setVisibility(View.GONE);
            rocketAnimation.stop();
            networkErrorLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            offDutyLayout.setVisibility(View.GONE);
            authLayout.setVisibility(View.GONE);
            noOrderLayout.setVisibility(View.GONE);
        } else {
            // Snapshot for NoDestroy's change check, taken only when a network is present.
            canuse = app.getCanUse();
            checkwork = app.work;
            if (canuse.equals("0")) {
                listView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                authLayout.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setText("尚未认证身份");
                statustv2.setText("只有通过身份验证，才可进行抢单");
                statusbt.setVisibility(View.VISIBLE);
                // The button starts identity verification through the host activity, guarded
                // against fast double taps.
                statusbt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Util.isFastDoubleClick()) {
                            return;
                        }
                        mListener.Renzheng();
                    }
                });
            } else if (canuse.equals("1")) {
                // Working: all panels are hidden, and the loading state stays as it is until the
                // fetch result handler sets the panels.
                if (checkwork) {
                    Log.e("Foot3()", "checkStatus()");
                    listView.setVisibility(View.GONE);
                    offDutyLayout.setVisibility(View.GONE);
                    noOrderLayout.setVisibility(View.GONE);
                    authLayout.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.GONE);
                    if (loginflag) {
                        loginflag = false;
                        getorder();
                    }
                } else {
                    // Usable but not working shows the off-duty panel, whose action button can
                    // start work.
                    llloading.setVisibility(View.GONE);
                    rocketAnimation.stop();
                    listView.setVisibility(View.GONE);
                    offDutyLayout.setVisibility(View.VISIBLE);
                    noOrderLayout.setVisibility(View.GONE);
                    authLayout.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.GONE);
                }
            } else if (canuse.equals("2")) {
                listView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                authLayout.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setTextColor(app.getResources().getColor(R.color.orangetingyong));
                statustv1.setText("您已被停用");
                statustv2.setText("请联系客服，取消停用，即可正常接单");
                statusbt.setText("联系客服");
                img.setImageResource(R.drawable.icon_stopuser);
                statusbt.setVisibility(View.VISIBLE);
                // Disabled accounts get a button that asks the host to contact customer service,
                // as handler code 1 does for a 停用 message.
                statusbt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Util.isFastDoubleClick()) {
                            return;
                        }
                        mListener.TelServer();
                    }
                });
            } else if (canuse.equals("3")) {
                listView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                authLayout.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setText("认证中，等待审核");
                statustv2.setText("只有通过身份验证，才可进行抢单");
                // Pending review shows only the message and the default icon from resetstatus,
                // with no button.
                statusbt.setVisibility(View.GONE);
            } else if (canuse.equals("4")) {
                SharedPreferences setingValue = mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                // The failure reason comes from the stored "erronreason" preference, with an empty
                // default.
                String erronreason = setingValue.getString("erronreason", "");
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
                    @Override
                    public void onClick(View v) {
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
     * Clears both status texts and restores the default icon, so a variant that sets no image
     * shows the default one. For example, "3" after "2" does not keep the stopped-user icon.
     */
    private void resetstatus() {
        statustv1.setText("");
        statustv2.setText("");
        img.setImageResource(R.drawable.home_icon_renz);
    }

}
