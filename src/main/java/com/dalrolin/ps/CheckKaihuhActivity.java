/*
 * Lets the user pick a bank from a server list and hands the chosen name back to the caller.
 * onCreate loads the full list on a background thread, and the search icon reloads it filtered by
 * the typed name. Both loaders build a new list and pass it to the main-thread handler in
 * Message.obj with arg1 2. The handler then swaps bankbeans and attaches a new adapter. A tap
 * returns the bank name as the "kaihuhang" extra with result code RESAULTCODE and finishes the
 * screen.
 */
package com.dalrolin.ps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.BankBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.Util;

public class CheckKaihuhActivity extends Activity implements View.OnClickListener{
	private ImageView close;
	private ImageView search;
	private TextView tvtop;
	private EditText bankname;
	private ListView listview;
	private MyAdapter adapter;
	private List<BankBean> bankbeans;
	/**
	 * Result code sent with a picked name. Closing through the close icon never calls setResult,
	 * so the caller then receives the default canceled result.
	 */
	public  static final int RESAULTCODE = 1;	
	MyApp m = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkkaihuh);
		m = (MyApp) getApplicationContext(); 
		bankbeans = new ArrayList<BankBean>();
		initView();
		getHttpData();
		initListener();
		initData();
	}

	private void initView() {
		close = (ImageView) findViewById(R.id.close);
		bankname = (EditText) findViewById(R.id.et_bankname);
		search = (ImageView) findViewById(R.id.img_search);
		tvtop = (TextView) findViewById(R.id.tv_toplistview);
		listview = (ListView) findViewById(R.id.listview);
	}

	private void initListener() {
		close.setOnClickListener(this);
		search.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes bankbeans, which the handler replaces on each load, so it
				// matches the list the adapter last showed.
				String bankname = bankbeans.get(position).getName();				
				Intent intent = new Intent();
				intent.putExtra("kaihuhang", bankname);				
				setResult(RESAULTCODE, intent);
				finish();
			}
		});
	}

	private void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.img_search:
			getHttpData2();
			// The header text changes as soon as the search starts, before its results arrive. The
			// old rows stay until the handler swaps the list.
			tvtop.setText("搜索结果");
			break;
		case R.id.commit:
			break;
		default:
			break;
		}
	}
	
	/**
	 * Main-thread dispatcher on arg1: 1 carries the server's errormsg, 2 carries the new List of
	 * BankBean in obj, and 3 reports a reply that could not be parsed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				String m1 = msg.obj.toString();
				// An errormsg of "nologin" opens LoginActivity with no toast; any other message is
				// shown as a toast.
				if (m1.equals("nologin")) {
					System.out.println("未登录处");
					Intent intent=new Intent();
					intent.setClass(m, LoginActivity.class);
					startActivity(intent);
					return;
				}
				Toast.makeText(m, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// 列表只在主线程上换成子线程取到的新列表
				bankbeans = (List<BankBean>) msg.obj;
				// A new adapter is attached each time, so the list view drops its old rows and its
				// scroll position.
				adapter = new MyAdapter();
				listview.setAdapter(adapter);
				break;

			case 3:
				Toast.makeText(m, R.string.http_Exception, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	private void getHttpData() {
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences uinfo = getSharedPreferences("userInfo", MODE_PRIVATE);
				String ruid = uinfo.getString("uid", "");
				String rpass = uinfo.getString("pass", "");
				String getDataUrl = m.getWebConfig()+"/appuser/json/getbanklist"+m.versioncode+ruid;
				// Unlike getHttpData2, this request sends no name parameter.
				String pars="&pwd="+encodeParam(rpass);
				// the password is left out of the log
				Util.isOutLog("获取开户行", getDataUrl, m.isLogOut);
				String strResult = HttpUtils.doPost(getDataUrl,pars);
				// From here on, m names this local Message, shadowing the MyApp field used above.
				Message m = new Message();
				try {
					JSONObject jsonObject = new JSONObject(strResult);
					String success = jsonObject.getString("success");
					// A success value of "101" sends errormsg to the handler with arg1 1 and
					// leaves bankbeans as it was.
					if (success.equals("101")) {
						Util.dismisDialog();
						m.obj  = jsonObject.getString("errormsg");
						m.arg1 = 1;
						handler.sendMessage(m);
						return;
					}
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					JSONArray jsonArray = jsonObject2.getJSONArray("banklist");
					// The list is built locally and handed over only by message, so this thread
					// never touches bankbeans.
					List<BankBean> list = new ArrayList<BankBean>();
					// A missing key in any entry throws JSONException and sends arg1 3, and the
					// partly built list is dropped.
					for (int i = 0; i < jsonArray.length(); i++) {
						BankBean bean = new BankBean();
						bean.setName(jsonArray.getJSONObject(i).getString("name"));
						bean.setId(jsonArray.getJSONObject(i).getString("id"));
						bean.setType(jsonArray.getJSONObject(i).getString("type"));
						list.add(bean);
					}
					m.obj = list;
					m.arg1 = 2;
					handler.sendMessage(m);
				} catch (JSONException e) {
					e.printStackTrace();
					m.arg1 = 3;
					handler.sendMessage(m);
				}
			};
		}).start();
		
	}
	
	/**
	 * Makes the same request and does the same parsing as getHttpData, but adds the trimmed
	 * EditText text as "name". An empty field sends an empty name.
	 */
	private void getHttpData2() {
		new Thread(new Runnable() {
			public void run() {
				String bankname2 = bankname.getText().toString().trim();
				SharedPreferences uinfo = getSharedPreferences("userInfo", MODE_PRIVATE);
				String ruid = uinfo.getString("uid", "");
				String rpass = uinfo.getString("pass", "");
				String getDataUrl = m.getWebConfig()+"/appuser/json/getbanklist"+m.versioncode+ruid;
				String pars="&pwd="+encodeParam(rpass)+"&name="+encodeParam(bankname2);
				// The request is sent before the log line, so the log is written only after the
				// server replies.
				String strResult = HttpUtils.doPost(getDataUrl,pars);
				// the password is left out of the log
				Util.isOutLog("根据银行名字获取开户行",getDataUrl+"&name="+bankname2, m.isLogOut);
				Message m = new Message();
				try {
					JSONObject jsonObject = new JSONObject(strResult);
					String success = jsonObject.getString("success");
					if (success.equals("101")) {
						Util.dismisDialog();
						m.obj  = jsonObject.getString("errormsg");
						m.arg1 = 1;
						handler.sendMessage(m);
						return;
					}
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					JSONArray jsonArray = jsonObject2.getJSONArray("banklist");
					List<BankBean> list = new ArrayList<BankBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						BankBean bean = new BankBean();
						bean.setName(jsonArray.getJSONObject(i).getString("name"));
						bean.setId(jsonArray.getJSONObject(i).getString("id"));
						bean.setType(jsonArray.getJSONObject(i).getString("type"));
						list.add(bean);
					}
					m.obj = list;
					m.arg1 = 2;
					handler.sendMessage(m);
				} catch (JSONException e) {
					e.printStackTrace();
					m.arg1 = 3;
					handler.sendMessage(m);
				}
			};
		}).start();
		
	}
	
	/**
	 * String.valueOf maps null to "null" before encoding; for example, "a b&c" becomes "a+b%26c".
	 * Java requires UTF-8 support, so the fallback returning the raw text does not run in
	 * practice.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	
	/**
	 * Keeps the row's TextView in the view tag so that recycled rows skip findViewById.
	 */
	private class ViewHolder{
		public TextView tvbank;
	}
	
	private class MyAdapter extends BaseAdapter{

		

		@Override
		public int getCount() {
			// The row count follows whichever list the handler last stored; an empty list shows no
			// rows.
			return bankbeans.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(m, R.layout.item_bank, null);
				holder.tvbank = (TextView) view.findViewById(R.id.tv_bank);
				view.setTag(holder);
			}else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.tvbank.setText(bankbeans.get(position).getName());
			return view;
		}
		
	}
}
