/*
 * Lists the districts of one city fetched from the server; tapping one opens the business-district
 * screen for it and closes this screen. onCreate reads the cityid extra, starts getHttpData on a
 * background thread and wires the list click. The thread fills districbeans and posts to the
 * handler, which attaches the adapter only at that point. The adapter draws each row from
 * districbeans by position and reuses row views through a ViewHolder tag.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.DistricBean;

import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

/**
 * 区域列表
 * */
public class DistrictActivity extends Activity implements View.OnClickListener
{

    private ImageView close;
    private MyAdapter adapter;
    private List<DistricBean> districbeans;
    private ListView listview;
    public static final int RESAULTCODE=1;
    private String cityid;
    MyApp myApp=null;
    /**
     * Runs on the main thread, where it was created during field initialisation. arg1 1 is a
     * server message, 2 means districbeans is filled, and 3 is a JSON parse failure.
     */
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch(msg.arg1){
                case 1:
                    // Only the exact text nologin opens the login screen; any other message is
                    // toasted.
                    if (msg.obj.toString().equals("nologin")) {
                        System.out.println("未登陆处");
                        Intent intent3 = new Intent();
                        intent3.setClass(myApp, LoginActivity.class);
                        startActivity(intent3);
                    } else {
                        Toast.makeText(myApp, msg.obj.toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 2:
                    // The adapter is created only after the background thread has finished filling
                    // districbeans, so getCount never sees the list while it is still being built.
                    adapter=new MyAdapter();
                    listview.setAdapter(adapter);
                    break;
                case 3:
                    Toast.makeText(myApp, R.string.http_Exception, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        myApp=(MyApp)getApplicationContext();
        districbeans=new ArrayList<DistricBean>();
        cityid=getIntent().getStringExtra("cityid");
        initView();
        // Started before the listeners are wired; taps cannot reach the list until the adapter is
        // attached, which happens only on message 2.
        getHttpData();
        initListener();
        initData();
    }

    private void initView()
    {
        close = (ImageView) findViewById(R.id.close);
        listview=(ListView)findViewById(R.id.listview);
    }

    private void initListener()
    {
        close.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes districbeans directly, which matches the order in which the
                // adapter draws rows.
                String districid=districbeans.get(position).getDistrictid();

                Intent intent=new Intent(DistrictActivity.this,BizDistrictActivity.class);
                intent.putExtra("districid",districid);
                startActivity(intent);
                // Finishing here means that going back from the business-district screen skips
                // this list.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.close:
                finish();
                break;

            default:
                break;
        }
    }

    private void initData()
    {

    }
    private void getHttpData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
                String uid = sp.getString("uid", "");
                String pwd = myApp.UrlEncode(sp.getString("pass", ""));
                // The path is the web config base plus the version code and uid, joined without a
                // separator; the body carries the URL-encoded password and city id.
                String url=myApp.getWebConfig()+"/appuser/json/getdistrict"+myApp.versioncode+uid;
                String jsonstring="&pwd="+pwd+"&cityid="+myApp.UrlEncode(cityid);
                Log.e(getClass().getName(),"getHttpData"+url+"&cityid="+cityid);
                String jsonresult= HttpUtils.doPost(url,jsonstring);

                Message msg=new Message();
                try {
                    JSONObject jsonObject=new JSONObject(jsonresult);
                    // A success value of 101 marks a refused request, with the reason under
                    // errormsg.
                    if(jsonObject.getString("success").equals("101")){
                        Util.dismisDialog();
                        msg.obj=jsonObject.getString("errormsg");
                        msg.arg1=1;
                        handler.sendMessage(msg);
                        return;
                    }
                    // Expects data.nopage_lists to be an array of objects that each hold all seven
                    // string fields; an empty array produces an empty list.
                    JSONArray jsonArray=jsonObject.getJSONObject("data").getJSONArray("nopage_lists");
                    for (int i=0;i<jsonArray.length();i++){
                        DistricBean districBean=new DistricBean();
                        districBean.setCityid(jsonArray.getJSONObject(i).getString("cityid"));
                        districBean.setCityname(jsonArray.getJSONObject(i).getString("cityname"));
                        districBean.setPinyin(jsonArray.getJSONObject(i).getString("pinyin"));
                        districBean.setDistrictid(jsonArray.getJSONObject(i).getString("districtid"));
                        districBean.setDistrictname(jsonArray.getJSONObject(i).getString("districtname"));
                        districBean.setAllianceid(jsonArray.getJSONObject(i).getString("allianceid"));
                        districBean.setAlliancename(jsonArray.getJSONObject(i).getString("alliancename"));
                        // Beans are added one at a time. If a later entry lacks a field, getString
                        // throws, message 3 is sent and the adapter is never set, so the rows
                        // already added are not shown.
                        districbeans.add(districBean);
                    }
                    msg.arg1=2;
                    handler.sendMessage(msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.arg1=3;
                    handler.sendMessage(msg);

                }

            }
        }).start();
    }

    private class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return districbeans.size();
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
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder=null;
            // A null convertView means a fresh row: inflate it and keep its TextView in a tag.
            // Recycled rows reuse that holder instead of looking the view up again.
            if(convertView==null){
                viewHolder=new ViewHolder();
                convertView=View.inflate(myApp, R.layout.item_city, null);
                viewHolder.tvcity=(TextView)convertView.findViewById(R.id.tv_city);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            // Each row shows only the district name.
            viewHolder.tvcity.setText(districbeans.get(position).getDistrictname());

            return convertView;
        }
    }

    private class ViewHolder{
        public TextView tvcity;
    }
}
