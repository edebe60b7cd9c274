/*
 * Shows a paged list of orders for a chosen date range, and swaps it for status, off-duty, empty
 * or no-network panes depending on account state and connectivity. On every resume, checkStatus
 * reads the account state from MyApp and either shows one of those panes or calls getorder.
 * getorder posts the request on a worker thread, parses the templist array into BillBean objects
 * in templs, and reports back through the static Handler h using arg1 codes: 1 for a server error,
 * 2 for data, 4 for a parse failure and 123 for a timeout. The handler copies templs into orderls,
 * drives XListView paging and toggles the panes. loginflag stops overlapping requests: each caller
 * clears it before calling getorder, and each result path sets it back to true.
 */
package fragment;

import adapter.OrderAdapter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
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
 * Implementing IXListViewListener lets the list view call onRefresh for pull-down and onLoadMore
 * for pull-up; both schedule getorder through h.
 */
public class Foot5 extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Static so other components can post to it through Foot5.h. It is replaced each time
     * onCreateView runs, so a message only reaches the handler of the most recently created view.
     * The arg1 codes it handles are 1, 2, 3, 4, 5, 10, 15, 16 and 123.
     */
    public static Handler h;
    public String bt;
    Button actionButton;
    LinearLayout date;
    MyApp app = null;
    /**
     * Mutually exclusive panes over the list area; most code paths make one of them, the list or
     * the loading view visible and set the rest to GONE.
     */
    LinearLayout offDutyLayout, noOrderLayout, statusLayout,noNetworkLayout;
    private View view;
    private LinearLayout llloading;
    private ImageView loading1;
    private TextView tv_start, tv_end, result;
    private View view2, popView;
    private ImageView search, img, imgnoorder;
    private Button statusbt;
    private TextView statustv1, statustv2, tv_reload;
    public String message = "";
    public String content;
    int orangeColor = 0xffff9500;
    int greenColor = 0xff4cd964;
    public Context mcontext;
    private PopupWindow popWin;
    public String title;
    public String orderid;
    public String orderCc;
    /**
     * Captured once in onCreateView as today's date with a 0-based month. They seed both date
     * pickers and are restored by handler case 16; the picker callbacks declare parameters with
     * the same names, so picking a date never changes these fields.
     */
    private int year, monthOfYear, dayOfMonth, minute;
    int flag = 0;
    /**
     * 1-based page number sent to the server. In handler case 2, page 1 replaces orderls and any
     * higher page appends to it.
     */
    private int page = 1;
    /**
     * True from the moment a pull-refresh or load-more is accepted until onLoad runs, so repeated
     * pulls in between are ignored.
     */
    private boolean is_loading = false;
    private boolean pulldown = true;
    /**
     * Date range sent as starttime/endtime, formatted as year-(month+1)-day with no zero padding;
     * for example, month index 2 and day 5 give a value ending in -3-5.
     */
    private String starttime = "", endtime = "";
    /**
     * Account state code from app.getCanUse(); checkStatus handles "0" through "4", and any other
     * value leaves the panes as they were.
     */
    private String canuse = "";
    private boolean checkwork = false;
    /**
     * 1 for a plain list request and 2 for a search; it only chooses which empty-result text case
     * 2 shows on an empty first page.
     */
    private int requestorsearch = -1;
    /**
     * In-flight guard for getorder: each caller tests and clears it, and handler cases 1, 2, 4 and
     * 123 and getorder's early-exit branches set it back to true. While it is false, new requests
     * are dropped rather than queued.
     */
    private boolean loginflag = true;
    /**
     * Time of the last getorder attempt in milliseconds, including attempts that were skipped;
     * used for the 500 ms throttle.
     */
    private long lasttime = 0L;

    /**
     * Filled by the worker thread with the current response only. Handler case 2 reads it after
     * the worker has posted arg1 2.
     */
    private List<BillBean> templs;
    OrderAdapter2 orderAdapter;
    /**
     * Accumulated rows across pages; the adapter is built on this same list, so later pages only
     * need notifyDataSetChanged.
     */
    private List<BillBean> orderls;
    AnimationDrawable rocketAnimation;
    XListView orderListView;
    private MyxxxListener mListener;
    String dataurl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (MyxxxListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getName() + " must implements interface MyListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_footable2, container, false);
        app = (MyApp) getActivity().getApplicationContext();
        // Sets the app-wide order type to "0" every time this view is created.
        app.setOrdertype("0");

        mcontext = getActivity();
        Log.e("Foot5", "onCreateView");
        tv_start = (TextView) view.findViewById(R.id.tv_starttimte);
        tv_end = (TextView) view.findViewById(R.id.tv_endtimte);
        // Both lists are recreated here, so a rebuilt view starts with no rows until the next case
        // 2 message.
        templs = new ArrayList<BillBean>();
        orderls = new ArrayList<BillBean>();
        llloading = (LinearLayout) view.findViewById(R.id.ll_loading);
        loading1 = (ImageView) view.findViewById(R.id.iv);
        // The animation drawable has to be set as the background before getBackground() can be
        // cast to AnimationDrawable. The loading view stays visible until checkStatus or a handler
        // case picks a pane.
        loading1.setBackgroundResource(R.drawable.loading_img);
        rocketAnimation = (AnimationDrawable) loading1.getBackground();
        llloading.setVisibility(View.VISIBLE);
        rocketAnimation.start();

        orderListView = (XListView) view.findViewById(R.id.listview);
        orderListView.setXListViewListener(this);
        orderListView.setFooterDividersEnabled(false);
        date = (LinearLayout) view.findViewById(R.id.ll_date);
        offDutyLayout = (LinearLayout) view.findViewById(R.id.ll);
        noOrderLayout = (LinearLayout) view.findViewById(R.id.ll2);
        result = (TextView) view.findViewById(R.id.tv_searchresult);
        imgnoorder = (ImageView) view.findViewById(R.id.img_noorder);
        noNetworkLayout = (LinearLayout) view.findViewById(R.id.ll4);
        tv_reload = (TextView) view.findViewById(R.id.tv_reload);
        statusLayout = (LinearLayout) view.findViewById(R.id.ll3);
        img = (ImageView) view.findViewById(R.id.img);
        statustv1 = (TextView) view.findViewById(R.id.tv1);
        statustv2 = (TextView) view.findViewById(R.id.tv2);
        statusbt = (Button) view.findViewById(R.id.btstatus);

        // Both ends of the range default to today. Calendar.MONTH is 0-based, hence the +1 in the
        // displayed text and in starttime/endtime.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        monthOfYear = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        tv_start.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        tv_end.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

        search = (ImageView) view.findViewById(R.id.tv_search);
        starttime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        endtime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;



        // The reload link on the no-network pane hides every pane, shows loading and reruns
        // checkStatus, which requests orders again when the account is usable. It also sends arg1
        // 18 to Fg2.h.
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Util.isFastDoubleClick() debounces taps; when it returns true the click is
                // ignored. The same guard starts every click handler in this class.
                if(Util.isFastDoubleClick()){
                    return;
                }
                noNetworkLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                orderListView.setVisibility(View.GONE);
                llloading.setVisibility(View.VISIBLE);
                rocketAnimation.start();

                checkStatus();

                Message message = new Message();
                message.arg1 = 18;
                Fg2.h.sendMessage(message);
            }
        });

        actionButton = (Button)view.findViewById(R.id.bt);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Util.isFastDoubleClick()){
                    return;
                }

                // Casting to MainActivity means this button only works when the host is
                // MainActivity; getwork() decides which branch runs below.
                boolean work = ((MainActivity) getActivity()).getwork();
                // When MyApp.getAPNType returns 0, the no-network pane is shown and no request is
                // made.
                if(MyApp.getAPNType(mcontext)== 0){
                    llloading.setVisibility(View.GONE);
                    rocketAnimation.stop();
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    orderListView.setVisibility(View.GONE);
                    offDutyLayout.setVisibility(View.GONE);
                    noOrderLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                }
                else {
                    // When getwork() is false, the listener is notified with NoticeWork before
                    // page 1 is requested and arg1 18 is sent to Fg2.h. When it is true, a
                    // progress dialog opens first; getorder closes it either in its throttle
                    // branch or in the worker thread after the POST returns.
                    if (!work){
                        mListener.NoticeWork();

                        page = 1;
                        orderListView.setVisibility(View.VISIBLE);
                        offDutyLayout.setVisibility(View.GONE);
                        noOrderLayout.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.GONE);
                        noNetworkLayout.setVisibility(View.GONE);

                        requestorsearch = 1;
                        if (loginflag == true) {
                            loginflag = false;
                            getorder();
                        }

                        Message message = new Message();
                        message.arg1 = 18;
                        Fg2.h.sendMessage(message); 
                    } else {
                        Util.showDialog(mcontext,"请稍后","数据处理中请稍后...");
                        page = 1;
                        requestorsearch = 1;
                        if (loginflag == true) {
                            loginflag = false;
                            getorder();
                        }
                        orderListView.setVisibility(View.VISIBLE);
                        offDutyLayout.setVisibility(View.GONE);
                        noOrderLayout.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.GONE);
                        noNetworkLayout.setVisibility(View.GONE);
                    }
                }
            }
        });


        // The picker always opens at the date captured in onCreateView, not at the last picked
        // start date, because onDateSet only updates tv_start and starttime.
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Util.isFastDoubleClick()){
                    return;
                }

                final DatePickerDialog datePickerDialog = new DatePickerDialog(
                        getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        tv_start.setText(year + "-" + (monthOfYear + 1)
                                + "-" + dayOfMonth);
                        starttime = year + "-" + (monthOfYear + 1)
                                + "-" + dayOfMonth;

                    }
                }, year, monthOfYear, dayOfMonth);
                datePickerDialog.show();
            }
        });

        // Same as the start picker, but for tv_end and endtime; no check keeps the end date on or
        // after the start date.
        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Util.isFastDoubleClick()){
                    return;
                }

                final DatePickerDialog datePickerDialog = new DatePickerDialog(
                        getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        tv_end.setText(year + "-" + (monthOfYear + 1)
                                + "-" + dayOfMonth);
                        endtime = year + "-" + (monthOfYear + 1)
                                + "-" + dayOfMonth;

                    }
                }, year, monthOfYear, dayOfMonth);
                datePickerDialog.show();
            }
        });

        // Search sends the displayed range to Fg2.h as arg1 5, with the keys "endtime",
        // "stardtime" and "type" set to "2", so a receiver must read the key exactly as spelled.
        // It then requests page 1 of this list with requestorsearch 2. The displayed text has the
        // same format as starttime/endtime.
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(Util.isFastDoubleClick()){
                    return;
                }

                Message message = new Message();
                message.arg1 = 5;
                Bundle bundle = new Bundle();

                bundle.putString("endtime",
                        tv_end.getText().toString().trim());
                bundle.putString("stardtime",
                        tv_start.getText().toString().trim());
                bundle.putString("type", "2");
                message.obj = bundle;
                Fg2.h.sendMessage(message);
                requestorsearch = 2;
                page = 1;
                if (loginflag == true) {
                    loginflag = false;
                    getorder();
                }
            }
        });


        // Created on the main thread in onCreateView, so handleMessage runs on the UI thread; the
        // worker thread only fills templs and posts codes, and all view changes happen here.
        h = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);

                // Messages that arrive after the fragment has detached from its activity are
                // dropped, because the views and mcontext would no longer be usable.
                if(getActivity()!=null)
                {
                    switch (msg.arg1) {
                        // Server error reported by the worker (success == "101"), with msg.obj
                        // holding errormsg. "nologin" opens LoginActivity. A message containing 停用
                        // shows the same status pane as canuse "2" and sends arg1 8 to Fg2.h. Any
                        // other message is shown as a toast. Every branch then re-arms loginflag
                        // and stops the pull animations.
                        case 1:
                            if (msg.obj.toString().equals("nologin")) {
                                System.out.println("未登陆处");
                                Intent intent = new Intent();
                                intent.setClass(mcontext, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                if (msg.obj.toString().contains("停用")) {

                                    llloading.setVisibility(View.GONE);
                                    rocketAnimation.stop();
                                    Log.e("停用配送员----23-------", "000000000000");
                                    date.setVisibility(View.GONE);
                                    orderListView.setVisibility(View.GONE);
                                    offDutyLayout.setVisibility(View.GONE);
                                    noOrderLayout.setVisibility(View.GONE);
                                    noNetworkLayout.setVisibility(View.GONE);
                                    statusLayout.setVisibility(View.VISIBLE);

                                    Log.e("listview是否显示",orderListView.getVisibility()+"");

                                    resetstatus();
                                    statustv1.setTextColor(app.getResources().getColor(R.color.orangetingyong));
                                    statustv1.setText("您已被停用");
                                    statustv2.setText("请联系客服，取消停用，即可正常接单");
                                    statusbt.setText("联系客服");
                                    img.setImageResource(R.drawable.icon_stopuser);
                                    statusbt.setVisibility(View.VISIBLE);
                                    statusbt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            if(Util.isFastDoubleClick()){
                                                return;
                                            }

                                            mListener.TelServer();
                                        }
                                    });

                                    if (Fg2.h != null) {
                                        Message message = new Message();
                                        message.arg1 = 8;
                                        Fg2.h.sendMessage(message);
                                    }
                                } else {
                                    Toast.makeText(mcontext, msg.obj.toString(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            loginflag = true;
                            onLoad();
                            break;
                        // Worker results arrive here with templs already filled for the requested
                        // page.
                        case 2:
                            llloading.setVisibility(View.GONE);
                            rocketAnimation.stop();
                            if (page == 1) {
                                orderls.clear();
                            }
                            for (int i = 0; i < templs.size(); i++) {
                                BillBean bill = templs.get(i);
                                orderls.add(bill);
                            }
                            // Only a short first page turns load-more off; for example, 7 rows on
                            // page 1 disables it, while 10 rows enables it. On later pages it is
                            // turned on here, and only the zero-row block below turns it off
                            // again.
                            if (templs.size() < 10 && page == 1) {
                                orderListView.setPullLoadEnable(false);
                            } else {
                                orderListView.setPullLoadEnable(true);
                            }
                            // An empty first page shows the no-order pane; the text depends on
                            // whether the request came from a list action (1) or a search (2).
                            if (page == 1 && orderls.size() == 0) {
                                orderListView.setVisibility(View.GONE);
                                noOrderLayout.setVisibility(View.VISIBLE);
                                llloading.setVisibility(View.GONE);
                                noNetworkLayout.setVisibility(View.GONE);
                                statusLayout.setVisibility(View.GONE);
                                offDutyLayout.setVisibility(View.GONE);
                                if (requestorsearch == 1) {
                                    result.setText("暂时没有此任务");
                                } else if (requestorsearch == 2) {
                                    result.setText("未搜到相关结果");
                                }
                                imgnoorder.setImageResource(R.drawable.icon_wurenwu);
                            } else {
                                noNetworkLayout.setVisibility(View.GONE);
                                orderListView.setVisibility(View.VISIBLE);
                                noOrderLayout.setVisibility(View.GONE);
                                statusLayout.setVisibility(View.GONE);
                                offDutyLayout.setVisibility(View.GONE);
                            }
                            // On page 1 a new adapter is bound to h and orderls; later pages only
                            // notify, because the adapter already wraps orderls.
                            if (page == 1) {
                                orderAdapter = new OrderAdapter2(mcontext,
                                        h, orderls);
                                orderListView.setAdapter(orderAdapter);
                                orderAdapter.notifyDataSetChanged();
                            } else {
                                orderAdapter.notifyDataSetChanged();
                            }
                            // A later page with zero rows appends a "no more" footer and disables
                            // load-more. view2 keeps the footer so onRefresh can remove it.
                            if (page != 1 && templs.size() == 0) {
                                view2 = View.inflate(mcontext,
                                        R.layout.item_nodata, null);
                                TextView city = (TextView) view2
                                        .findViewById(R.id.tv_city);
                                city.setText("没有更多了~");
                                orderListView.addFooterView(view2);
                                orderListView.setPullLoadEnable(false);
                                orderListView.setFooterDividersEnabled(false);
                            }

                            // The listener is set again on every result. position - 1 skips the
                            // header row, so position 1 opens orderls.get(0). The extra named
                            // "flag" carries the shop name.
                            orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    // position 0 is the list header, orderls.size() + 2 is past the footer
                                    if (position == 0
                                            || position == orderls.size() + 2) {

                                    } else {
                                        Intent intent = new Intent(mcontext,
                                                OrderShowActivity.class);
                                        intent.putExtra("orderid",
                                                orderls.get(position - 1)
                                                        .getOrderid());
                                        intent.putExtra("shopdis", orderls
                                                .get(position - 1).getShopdis());
                                        intent.putExtra("cusdis", orderls.get(
                                                position - 1).getComdis());
                                        intent.putExtra("shoplat", orderls.get(
                                                position - 1).getLat());
                                        intent.putExtra("shoplng", orderls.get(
                                                position - 1).getLng());
                                        intent.putExtra("cuslat", orderls.get(
                                                position - 1).getRlat());
                                        intent.putExtra("cuslng", orderls.get(
                                                position - 1).getRlng());
                                        intent.putExtra("flag", orderls.get(
                                                position - 1).getShopname());
                                        startActivity(intent);
                                    }
                                }
                            });
                            onLoad();
                            loginflag = true;
                            break;
                        // Stores the order id sent as msg.obj.
                        case 3:
                            orderid = msg.obj.toString();
                            break;
                        // The worker hit a JSONException or NumberFormatException; the guard is
                        // re-armed and a toast is shown. Rows already in orderls stay on screen.
                        case 4:
                            loginflag = true;
                            onLoad();
                            Toast.makeText(mcontext, "数据获取失败,将检查网络连接或者联系客服", Toast.LENGTH_SHORT).show();
                            break;
                        // External trigger to reload page 1 as a plain list request.
                        case 5:
                            page = 1;
                            requestorsearch = 1;
                            if (loginflag == true) {
                                loginflag = false;
                                getorder();
                            }
                            break;
                        // After the toast the request reuses the current page value, since page is
                        // not reset here.
                        case 10:
                            Toast.makeText(mcontext, "提交成功", Toast.LENGTH_SHORT).show();
                            requestorsearch = 1;
                            if (loginflag == true) {
                                loginflag = false;
                                getorder();
                            }
                            break;
                        case 15:
                            Log.e("checkStatus", "496行");
                            checkStatus();
                            break;
                        // Restores both dates to the values captured in onCreateView, then reruns
                        // the full status check behind the loading view.
                        case 16:
                            noNetworkLayout.setVisibility(View.GONE);
                            statusLayout.setVisibility(View.GONE);
                            noOrderLayout.setVisibility(View.GONE);
                            offDutyLayout.setVisibility(View.GONE);
                            orderListView.setVisibility(View.GONE);
                            llloading.setVisibility(View.VISIBLE);
                            rocketAnimation.start();
                            Log.e("checkStatus", "507行");
                            tv_start.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            tv_end.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            starttime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            endtime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            checkStatus();
                            break;
                        // HttpUtils.doPost returned "timeout": the guard is re-armed and the
                        // no-network pane is shown instead of the list.
                        case 123:
                            loginflag = true;
                            onLoad();
                            llloading.setVisibility(View.GONE);
                            rocketAnimation.stop();
                            orderListView.setVisibility(View.GONE);
                            offDutyLayout.setVisibility(View.GONE);
                            noOrderLayout.setVisibility(View.GONE);
                            statusLayout.setVisibility(View.GONE);
                            noNetworkLayout.setVisibility(View.VISIBLE);
                            break;
                    }
                }

            }
        };


        return view;
    }


    /**
     * Exposes the list view so the host can reach it.
     */
    public XListView Getshowview() {
        return orderListView;
    }

    /**
     * Ends both pull animations, stamps the refresh time and clears is_loading, which is what lets
     * the next pull-refresh or load-more through. Every finished request path calls it.
     */
    private void onLoad() {
        orderListView.stopRefresh();
        orderListView.stopLoadMore();
        orderListView.setRefreshTime(GetTime());
        is_loading = false;
    }

    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd    HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = format.format(curDate);
        return str;
    }

    /**
     * Pull-down resets to page 1 and turns load-more off until case 2 decides again. The request
     * is posted 500 ms later on the UI thread through h, while the "no more" footer is removed
     * right away.
     */
    @Override
    public void onRefresh() {
        if (!is_loading) {
            is_loading = true;
            page = 1;
            requestorsearch = 1;
            orderListView.setPullLoadEnable(false);
            h.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (loginflag == true) {
                        loginflag = false;
                        getorder();
                    }

                }
            }, 500);

            orderListView.removeFooterView(view2);

        }
    }

    @Override
    public void onLoadMore() {
        if (!is_loading) {
            is_loading = true;

            page = page + 1;

            h.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (loginflag == true) {
                        loginflag = false;
                        getorder();
                    }

                }
            }, 500);
        }
    }


    /**
     * Three outcomes: no network shows that pane and re-arms the guard; a call within 500 ms of
     * the previous attempt is skipped; otherwise a worker thread makes the request.
     */
    private void getorder() {
        if (MyApp.getAPNType(mcontext) == 0) {
            llloading.setVisibility(View.GONE);
            rocketAnimation.stop();
            noNetworkLayout.setVisibility(View.VISIBLE);
            offDutyLayout.setVisibility(View.GONE);
            noOrderLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            orderListView.setVisibility(View.GONE);
            loginflag = true;
            onLoad();
        } else {
            long time = System.currentTimeMillis();


            Log.e("lasttime4444444444444", lasttime + "");
            Log.e("time444444444444444", time + "");
            // Requests closer than 500 ms to the previous one are skipped
            if (time - lasttime < 500) {
                Log.e("time3333333333", time + "");
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                lasttime = time;
                // Without a response, the pane is chosen from the list's current count, and a
                // count of exactly 2 is treated as no orders. The guard is re-armed and any
                // progress dialog is closed, since no worker will do it.
                if (orderListView.getCount() == 2){
                    noOrderLayout.setVisibility(View.VISIBLE);
                    orderListView.setVisibility(View.GONE);
                    offDutyLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.GONE);
                } else {
                    orderListView.setVisibility(View.VISIBLE);
                    offDutyLayout.setVisibility(View.GONE);
                    noOrderLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.GONE);
                }
                loginflag = true;
                onLoad();
                Util.dismisDialog();
            } else {

                lasttime = time;

                // The overridden start() only calls super.start(); run() does the request and
                // reports through h.
                Thread getorderThread = new Thread() {
                    @Override
                    public synchronized void start() {
                        super.start();
                    }

                    public void run() {
                        super.run();

                        // templs is cleared on the worker thread before parsing, and filled
                        // completely before arg1 2 is posted, so case 2 sees only this response.
                        templs.clear();
                        SharedPreferences preferences = mcontext
                                .getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        // Credentials come from the "userInfo" preferences; the stored password is
                        // URL-encoded with app.UrlEncode before it goes into the form body.
                        String userid = preferences.getString("uid", "");
                        String password = app.UrlEncode(preferences.getString("pass", ""));


                        // The user id is appended directly after versioncode in the URL. The body
                        // carries type=4, the current page and the starttime/endtime strings as
                        // they are.
                        String url = app.getWebConfig() + "/appuser/json/orderlist" + app.versioncode + userid;
                        String param = "&type=4&pwd=" + password + "&page="
                                + page + "&starttime=" + starttime + "&endtime="
                                + endtime;

                        String result = HttpUtils.doPost(url, param);
                        // 按钮打开的进度框在请求结束时关闭，无论结果如何
                        Util.dismisDialog();
                        if ("timeout".equals(result)) {
                            Message message = new Message();
                            message.arg1 = 123;
                            h.sendMessage(message);
                            return;
                        }
                        // The password is masked in the logged request
                        String logParam = "&type=4&pwd=***&page="
                                + page + "&starttime=" + starttime + "&endtime="
                                + endtime;
                        Util.isOutLog("已取消", url + logParam, app.isLogOut);

                        JSONObject jsonobject;
                        Message message = new Message();

                        try {
                            System.out.println(result);
                            jsonobject = new JSONObject(result);
                            // Only "101" is treated as an error; any other success value is parsed
                            // as data. A missing "success" key throws JSONException and ends in
                            // case 4.
                            if (jsonobject.getString("success").equals("101")) {
                                Util.dismisDialog();
                                message.obj = jsonobject.getString("errormsg");
                                message.arg1 = 1;
                                h.sendMessage(message);
                            } else {
                                // Every key read below is required: getString throws on a missing
                                // key, so one incomplete row drops the whole page and case 4 is
                                // posted instead of case 2.
                                JSONArray arr = jsonobject.getJSONObject("data")
                                        .getJSONArray("templist");

                                for (int j = 0; j < arr.length(); j++) {
                                    BillBean bill = new BillBean();

                                    bill.setFrag("4");
                                    bill.setOrderid(arr.getJSONObject(j)
                                            .getString("orderid"));
                                    bill.setId(arr.getJSONObject(j)
                                            .getString("number"));
                                    bill.setSdTime(arr.getJSONObject(j)
                                            .getString("time_waitpost"));
                                    bill.setTargeyu(arr.getJSONObject(j)
                                            .getString("ordertype"));
                                    bill.setTargepai(arr.getJSONObject(j).getString("time_send"));
                                    bill.setTargeping(arr
                                            .getJSONObject(j)
                                            .getString("sourcename"));


                                    bill.setLat(arr
                                            .getJSONObject(j)
                                            .getString(
                                                    "bizlat"));
                                    bill.setLng(arr.getJSONObject(j)
                                            .getString("bizlng"));

                                    bill
                                            .setShopname(arr.getJSONObject(j)
                                                    .getString("bizname"));
                                    bill
                                            .setShopaddr(arr.getJSONObject(j)
                                                    .getString("bizaddress"));
                                    bill.setReceivername(arr
                                            .getJSONObject(j).getString(
                                                    "receiver_name"));
                                    bill.setComaddr(arr.getJSONObject(j)
                                            .getString("receiver_address"));
                                    bill.setRlat(arr.getJSONObject(j)
                                            .getString("receiver_lat"));

                                    bill.setRlng(arr.getJSONObject(j)
                                            .getString("receiver_lng"));


                                    bill.setFukuan(arr.getJSONObject(j).getString("goodspaytype"));
                                    bill.setCost(arr.getJSONObject(j).getString("goodscost"));
                                    bill.setCostyong(arr.getJSONObject(j).getString("clerk_cost"));
                                    bill.setShopphone(arr.getJSONObject(j).getString("bizphone"));
                                    bill.setPaycostshop(arr.getJSONObject(j).getString("paycostshop"));
                                    bill.setComphone(arr.getJSONObject(j).getString("receiver_phone"));
                                    bill.setPing(arr.getJSONObject(j).getString("is_ping"));
                                    bill.setStatus(arr.getJSONObject(j).getString("status"));
                                    bill.setGoodsfee(arr.getJSONObject(j).getString("goodsfee"));
                                    bill.setStatusname(arr.getJSONObject(j).getString("statusname"));
                                    bill.setOther(arr.getJSONObject(j).getString("other"));
                                    bill.setTipcost(arr.getJSONObject(j).getString("tipcost"));
                                    bill.setPaystatus(arr.getJSONObject(j).getString("paystatus"));
                                    bill.setOrderdet(arr.getJSONObject(j).getString("orderdet"));

                                    // Distances are measured from the app's current position to
                                    // the shop and to the receiver. A coordinate string that is
                                    // not a number throws NumberFormatException, which is caught
                                    // below.
                                    double curshopdis = getDistanceFromXtoY(
                                            app.getLat(),
                                            app.getLng(),
                                            Double.valueOf(bill
                                                    .getLat()),
                                            Double.valueOf(bill
                                                    .getLng()));
                                    // Rounds to two decimals: 3.14159 km gives Math.round(314.159)
                                    // = 314, then 314 / 100.0 = 3.14, stored as "3.14". A whole
                                    // value such as 2 km is stored as "2.0".
                                    curshopdis = Math.round(curshopdis * 100);
                                    bill
                                            .setShopdis(curshopdis / 100 + "");

                                    double curcomdis = getDistanceFromXtoY(
                                            app.getLat(),
                                            app.getLng(),
                                            Double.valueOf(bill
                                                    .getRlat()),
                                            Double.valueOf(bill
                                                    .getRlng()));
                                    curcomdis = Math.round(curcomdis * 100);
                                    bill.setComdis(curcomdis / 100 + "");

                                    templs.add(bill);

                                }

                                message.arg1 = 2;
                                h.sendMessage(message);
                            }

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            message.arg1 = 4;
                            h.sendMessage(message);
                        }
                    }


                };
                getorderThread.start();
            }
        }
    }

    // Great-circle distance in kilometres between two lat/lng points given in degrees
    public static double getDistanceFromXtoY(double lat_a, double lng_a,
                                             double lat_b, double lng_b) {
        // pk is degrees per radian, so each division converts a degree value to radians.
        double pk = 180 / Math.PI;
        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;
        // t1 + t2 equals cos(a1)·cos(b1)·cos(a2 − b2), and t3 adds the sine term; the sum is the
        // spherical law of cosines, and acos gives the central angle. For example, two equator
        // points 1° of longitude apart give acos(cos 1°) = 0.017453 rad, and × 6366 ≈ 111.1 km.
        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        double tt = Math.acos(t1 + t2 + t3);
        // 6366 km is the sphere radius used for the conversion.
        return tt * 6366.0;
    }

    /**
     * Chooses a pane from network state and the app-held canuse and work values. Only the branch
     * for canuse "1" with work on calls getorder; all other branches stop the loading animation
     * and show a pane directly.
     */
    private void checkStatus() {
        if (MyApp.getAPNType(mcontext) == 0) {
            llloading.setVisibility(View.GONE);
            rocketAnimation.stop();
            noNetworkLayout.setVisibility(View.VISIBLE);
            orderListView.setVisibility(View.GONE);
            offDutyLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            noOrderLayout.setVisibility(View.GONE);
        } else {
            canuse = app.getCanUse();
            checkwork = app.work;
            if (canuse.equals("0")) {
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                date.setVisibility(View.GONE);
                orderListView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setText("尚未认证身份");
                statustv2.setText("只有通过身份验证，才可进行抢单");
                statusbt.setVisibility(View.VISIBLE);
                statusbt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(Util.isFastDoubleClick()){
                            return;
                        }

                        mListener.Renzheng();
                    }
                });
            } else if (canuse.equals("1")) {
                // When working, the date bar is shown and the list stays hidden behind the loading
                // view until handler case 2 (or an error case) decides what to show.
                if (checkwork) {
                    requestorsearch = 1;
                    orderListView.setVisibility(View.GONE);
                    date.setVisibility(View.VISIBLE);
                    offDutyLayout.setVisibility(View.GONE);
                    noOrderLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.GONE);
                    if (loginflag == true) {
                        loginflag = false;
                        getorder();
                    }

                } else {
                    // Not working: the off-duty pane replaces the list and the date bar, and no
                    // request is made.
                    llloading.setVisibility(View.GONE);
                    rocketAnimation.stop();
                    orderListView.setVisibility(View.GONE);
                    date.setVisibility(View.GONE);
                    offDutyLayout.setVisibility(View.VISIBLE);
                    noOrderLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.GONE);
                }
            } else if (canuse.equals("2")) {
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                date.setVisibility(View.GONE);
                orderListView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setTextColor(app.getResources().getColor(R.color.orangetingyong));
                statustv1.setText("您已被停用");
                statustv2.setText("请联系客服，取消停用，即可正常接单");
                statusbt.setText("联系客服");
                img.setImageResource(R.drawable.icon_stopuser);
                statusbt.setVisibility(View.VISIBLE);
                statusbt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(Util.isFastDoubleClick()){
                            return;
                        }

                        mListener.TelServer();
                    }
                });
            } else if (canuse.equals("3")) {
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                date.setVisibility(View.GONE);
                orderListView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setText("认证中，等待审核");
                statustv2.setText("只有通过身份验证，才可进行抢单");
                statusbt.setVisibility(View.GONE);
            } else if (canuse.equals("4")) {
                SharedPreferences preferences = mcontext
                        .getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String erronreason = preferences.getString("erronreason", "");
                llloading.setVisibility(View.GONE);
                rocketAnimation.stop();
                date.setVisibility(View.GONE);
                orderListView.setVisibility(View.GONE);
                offDutyLayout.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                resetstatus();
                statustv1.setText("认证失败");
                statustv2.setText(erronreason);
                statustv2.setTextColor(app.getResources().getColor(
                        R.color.orangetingyong));
                statusbt.setText("重新认证");
                statusbt.setVisibility(View.VISIBLE);
                statusbt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(Util.isFastDoubleClick()){
                            return;
                        }

                        mListener.ReRenzheng();
                    }
                });
            }
        }

    }

    /**
     * Clears both status texts and restores the default icon. Text colours and the button label
     * are not reset, so values set by the "2" or "4" branches carry into later status screens.
     */
    private void resetstatus() {
        statustv1.setText("");
        statustv2.setText("");
        img.setImageResource(R.drawable.home_icon_renz);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Foot5", "onResume");
        page = 1;
        orderListView.setVisibility(View.GONE);
        noOrderLayout.setVisibility(View.GONE);
        offDutyLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        llloading.setVisibility(View.VISIBLE);
        rocketAnimation.start();
        checkStatus();
    }


}
