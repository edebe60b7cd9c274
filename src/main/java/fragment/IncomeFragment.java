/*
 * Shows a paged list of account entries fetched from the server with type=1 in an XListView that
 * supports pull-to-refresh and load-more. Each request runs getIncomeMx on a new thread, which
 * fills templs and sends a Message whose arg1 names the outcome. handler handles it on the thread
 * that built the fragment, merges templs into mingxis and updates the views and MyAdapter. page
 * and is_loading are shared by the gesture callbacks, the worker thread and handler, and every
 * finished request must reach onLoad so is_loading is cleared and the next gesture is accepted.
 */
package fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.MingXiBean;

import com.dalrolin.ps.LoginActivity;
import com.dalrolin.ps.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

import view.XListView;

public class IncomeFragment extends Fragment implements XListView.IXListViewListener{
    private View view;
    public Context mcontext;
    private LinearLayout ll1;
    private XListView listview;
    private TextView tv;
    private MyAdapter adapter;
    /**
     * Rows the adapter shows; it grows by one page on each successful load-more and is cleared
     * when page 1 arrives.
     */
    private List<MingXiBean> mingxis;
    MyApp m = null;
    /**
     * Set when a request starts and cleared only by onLoad, so onRefresh and onLoadMore ignore
     * gestures while a request is in flight.
     */
    private boolean is_loading=false;
    /**
     * One-based page number sent with each request; onLoadMore raises it, and cases 1 and 3 of
     * handler lower it again when that page fails.
     */
    private int page=1;
    /**
     * Rows of the latest response only: the worker thread clears and fills it, and case 6 of
     * handler copies it into mingxis.
     */
    private List<MingXiBean> templs;
    /**
     * Footer reading 'no more data', added in case 7 and removed by onRefresh.
     */
    private View view2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_income,container,false);
        m = (MyApp) getActivity().getApplicationContext();
        mcontext=getActivity();
        ll1=(LinearLayout)view.findViewById(R.id.ll1);
        listview=(XListView) view.findViewById(R.id.listview);
        tv=(TextView) view.findViewById(R.id.tv_textview);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);


        mingxis=new ArrayList<MingXiBean>();
        templs=new ArrayList<MingXiBean>();
        // Marks the first request as running so pull gestures made before its answer are ignored
        // until onLoad.
        is_loading=true;
        getIncomeMx();
        
        initData();
        return  view;
    }
    /**
     * Posts uid, the stored password, type=1 and page, then reports through handler: 1 with
     * errormsg when success is '101', 2 for an empty first page, 7 for an empty later page, 6 with
     * the rows in templs, or 3 when parsing throws JSONException.
     */
    private void getIncomeMx(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Empties the previous response's rows so templs holds only this page.
                templs.clear();
                SharedPreferences sp = mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);//私有数据
                String uid =sp.getString("uid", "");
                String pwd = m.UrlEncode(sp.getString("pass", ""));
                String url=m.getWebConfig()+"/appuser/json/accountdetail"+m.versioncode+uid;
                // type=1 selects the entries this fragment lists; TixianFragment sends type=2 to
                // the same endpoint.
                String param="&pwd="+pwd+"&type=1&page="+page;
                String result= HttpUtils.doPost(url, param);
                // the password is left out of the log
                Util.isOutLog("收入明细",url+"&type=1&page="+page,m.isLogOut);

                // A fresh Message carries the outcome code in arg1 and, for server errors, the
                // error text in obj.
                Message msg = new Message();
                try {
                    JSONObject jb=new JSONObject(result);
                    String succ=jb.getString("success");
                    if (succ.equals("101")){
                        Util.dismisDialog();
                        msg.obj=jb.getString("errormsg");
                        msg.arg1=1;
                        handler.sendMessage(msg);
                    }else{
                        JSONObject jb1=jb.getJSONObject("data");
                        JSONArray jb2=jb1.getJSONArray("lists");
                        if(jb2.length()==0){
                            // An empty list on page 1 means there are no entries at all; on a
                            // later page it means the previous page was the last.
                            if (page==1){
                                msg.arg1=2;
                                handler.sendMessage(msg);
                            }else{
                                msg.arg1=7;
                                handler.sendMessage(msg);
                            }

                        }else{
                            for (int i=0;i<jb2.length();i++){
                                MingXiBean mingXiBean=new MingXiBean();
                                mingXiBean.setAddtime(jb2.getJSONObject(i).getString("addtime"));
                                mingXiBean.setCost(jb2.getJSONObject(i).getString("cost"));
                                mingXiBean.setTitle(jb2.getJSONObject(i).getString("title"));
                                mingXiBean.setContent(jb2.getJSONObject(i).getString("content"));
                                templs.add(mingXiBean);
                            }
                            msg.arg1=6;
                            handler.sendMessage(msg);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.arg1=3;
                    handler.sendMessage(msg);
                }
            }

        }).start();
    }
    /**
     * Built with the no-argument constructor, so handleMessage and the delayed Runnables from
     * onRefresh and onLoadMore run on the looper of the thread that constructed the fragment,
     * where the views can be changed.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg){
            switch (msg.arg1) {
                case 1:
                    String errorMsg=msg.obj.toString();
                    // The text 'nologin' sends the user to LoginActivity; any other error text is
                    // shown as a toast.
                    if (errorMsg.equals("nologin")){
                        System.out.println("未登陆处");
                        Intent intent=new Intent();
                        intent.setClass(mcontext,LoginActivity.class);
                        startActivity(intent);
                    }else{
                        Toast.makeText(mcontext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    onLoad();
                    // Puts page back so the next load-more asks for the same page: page 3 fails,
                    // page becomes 2, and onLoadMore raises it to 3 again. Page 1 stays 1.
                    if (page>1){
                        page--;
                    }
                    break;
                case 2:
                    tv.setText("暂无收入明细");
                    // Empty first page: the ll1 panel with the message replaces the list.
                    ll1.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                    onLoad();
                    break;
                case 3:
                    Toast.makeText(mcontext, R.string.http_Exception, Toast.LENGTH_SHORT).show();
                    onLoad();
                    if (page>1){
                        page--;
                    }
                    break;
                case 5:
                    Toast.makeText(mcontext, R.string.http_isNull, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    if (page==1){
                        mingxis.clear();
                    }
                    // Appends this page after earlier ones; on page 1 the clear above leaves
                    // mingxis equal to templs.
                    for (int i=0;i<templs.size();i++){
                        MingXiBean mb=templs.get(i);
                        mingxis.add(mb);
                    }
                    onLoad();
                    // A first page under 10 rows is taken as the whole list, so load-more is
                    // turned off: 7 rows leaves it off, 10 rows turns it on. Later pages keep it
                    // on until an empty page reaches case 7.
                    if (page==1&&templs.size()<10){
                        listview.setPullLoadEnable(false);
                    }else{
                        listview.setPullLoadEnable(true);
                    }
                    if (page==1&&mingxis.size()==0){
                        listview.setVisibility(View.GONE);
                        ll1.setVisibility(View.VISIBLE);
                    }else{
                        listview.setVisibility(View.VISIBLE);
                        ll1.setVisibility(View.GONE);
                    }
                    // Page 1 sets a new adapter so the list starts over, and so does a later page
                    // when page 1 failed. Later pages only notify the existing one.
                    if (page==1||adapter==null){
                        adapter=new MyAdapter();
                        listview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 7:
                    // Each end-of-list reply inflates a new footer and keeps it in view2, which is
                    // the one onRefresh removes.
                    view2=View.inflate(mcontext, R.layout.item_nodata, null);
                    TextView tv_city=(TextView) view2.findViewById(R.id.tv_city);
                    tv_city.setText("没有更多数据了~");
                    listview.addFooterView(view2);
                    listview.setPullLoadEnable(false);
                    listview.setFooterDividersEnabled(false);
                    onLoad();
                    break;
                default:
                    break;
            }


        }
    };
    /**
     * Binds mingxis rows by position; a recycled row reuses its ViewHolder from the view tag
     * instead of looking up the four TextViews again.
     */
    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mingxis.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView=View.inflate(m, R.layout.item_incometixian, null);
                holder.name=(TextView) convertView.findViewById(R.id.tv_incomename);
                holder.time=(TextView) convertView.findViewById(R.id.tv_incometime);
                holder.money=(TextView) convertView.findViewById(R.id.tv_money);
                holder.content=(TextView) convertView.findViewById(R.id.tv_incomedingdannum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(mingxis.get(position).getTitle());
            holder.time.setText(mingxis.get(position).getAddtime());
            // Amounts whose text has a minus sign, such as '-20', are drawn in btnora and all
            // others in black; both branches set the colour because a recycled row would otherwise
            // keep the previous one.
            if(mingxis.get(position).getCost().contains("-")){
                holder.money.setTextColor(getResources().getColor(R.color.btnora));
            }else{
                holder.money.setTextColor(getResources().getColor(R.color.black));
            }
            holder.money.setText(mingxis.get(position).getCost());
            // The content line is filled but kept hidden in this list.
            holder.content.setVisibility(View.GONE);
            holder.content.setText(mingxis.get(position).getContent());

            return convertView;
        }
    }
    private class ViewHolder{
        TextView name,time,money,content;
    }
    /**
     * Ends the refresh or load-more animation and clears is_loading so the next gesture is
     * accepted. Every code that ends a request calls it.
     */
    private void onLoad() {
        listview.stopRefresh();//停止刷新
        listview.stopLoadMore();//停止加载更多
        listview.setRefreshTime(GetTime());//刷新状态在刷新时间
        is_loading = false;
    }

    // 在这里获得刷新时间，你也可以通过自己的方式获得刷新时间。
    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // Yields the date, four spaces and the 24-hour time of the current moment, which onLoad
        // passes to setRefreshTime.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
        Date currentTime = new Date();
        String time = format.format(currentTime);
        return time;
    }
    /**
     * Restarts from page 1 after a 2000 ms delay on handler; load-more stays off until case 6
     * decides, and the 'no more data' footer is removed so a new end of list can add it again.
     */
    public void onRefresh() {
        if (!is_loading) {
            is_loading = true;
            page=1;
            listview.setPullLoadEnable(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getIncomeMx();
                }
            }, 2000);
            listview.removeFooterView(view2);
        }
    }
    /**
     * Asks for the next page after a 2000 ms delay; page is raised at once, so the worker thread
     * reads the new value, and a failure in case 1 or 3 lowers it again.
     */
    @Override
    public void onLoadMore() {
        if (!is_loading) {
            is_loading = true;
            page++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getIncomeMx();
                }
            }, 2000);
        }
    }
    private void initData() {
    }
}
