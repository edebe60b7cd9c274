/*
 * Binds a list of BillBean orders to rows from the orderitem layout, choosing which tags, buttons
 * and phone rows appear from each order's frag, status and text fields. Click handlers on a row
 * post Messages carrying the order id to static handlers on Foot2, Foot3 and FootableFragment,
 * which act on the order. The two phone rows share one dialing path: the tapped number is kept in
 * phonenum, CALL_PHONE permission is checked or requested, and CallPhone places the call either at
 * once or later from onRequestPermissionsResult. The context must be an Activity, since it is cast
 * to one for permission requests.
 */
package adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.BillBean;

import com.dalrolin.ps.R;

import fragment.Foot2;
import fragment.Foot3;
import fragment.FootableFragment;

import java.text.SimpleDateFormat;
import java.util.List;

import myapp.MyApp;

/**
 * 订单列表的适配器
 */
public class OrderAdapter extends BaseAdapter {
    //定义上下文
    private Context context;
    //初始化数据.
    List<BillBean> mData;

    //初始化日期格式
    private SimpleDateFormat df = new SimpleDateFormat("HH:mm");

    /**
     * Application context, used to inflate the pickup info child rows.
     */
    MyApp app=null;

    /**
     * 构造
     *
     * @param context
     * @param mData
     */
    public OrderAdapter(Context context, Handler h, List<BillBean> mData) {
        this.context = context;
        this.mData = mData;
        // getApplicationContext must return a MyApp, or this cast throws ClassCastException.
        this.app=(MyApp)context.getApplicationContext();
    }

    //获得list的长度
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * One holder field shared by every getView call and reassigned at the start of each call; the
     * click listeners capture the row's BillBean rather than this field.
     */
    ViewHolder holder;

    //获得每个条目显示的view
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // With no recycled row, a new one is inflated and its children cached in a holder;
        // otherwise the holder kept in the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.orderitem, null);

            // 初始化所有的控件
            holder.labelone = (TextView) convertView
                    .findViewById(R.id.tv_labelone);
            holder.labeltwo = (TextView) convertView
                    .findViewById(R.id.tv_labeltwo);
            holder.code = (TextView) convertView.findViewById(R.id.code);
            holder.sdtime = (TextView) convertView.findViewById(R.id.posttime);
            holder.targeyu = (TextView) convertView.findViewById(R.id.tagre);
            holder.targepai = (TextView) convertView.findViewById(R.id.tagre2);
            holder.targeping = (TextView) convertView.findViewById(R.id.tagre3);
            holder.targeshang = (TextView) convertView.findViewById(R.id.tagre4);
            holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
            holder.buyername = (TextView) convertView
                    .findViewById(R.id.buyername);
            holder.shopaddr = (TextView) convertView
                    .findViewById(R.id.shopaddress);
            holder.cusaddr = (TextView) convertView
                    .findViewById(R.id.buyeraddress);
            holder.shopdis = (TextView) convertView.findViewById(R.id.cusdis);
            holder.cusdis = (TextView) convertView.findViewById(R.id.discus);
            holder.costyong = (TextView) convertView
                    .findViewById(R.id.money2);

            holder.sure = (TextView) convertView.findViewById(R.id.getorder);

            holder.shopphone = (LinearLayout) convertView.findViewById(R.id.shopphone);
            holder.cusphone = (LinearLayout) convertView.findViewById(R.id.buyerphone);
            holder.up = (LinearLayout) convertView.findViewById(R.id.comit);
            holder.ll12 = (LinearLayout) convertView.findViewById(R.id.ll12);

            holder.goshop = (TextView) convertView.findViewById(R.id.goshop);

            holder.line = (TextView) convertView.findViewById(R.id.line);

            holder.buyinfo = (TextView) convertView.findViewById(R.id.tv_buyinfo);
            holder.tagretip= (TextView) convertView.findViewById(R.id.tagretip);
            holder.tagredaofu= (TextView) convertView.findViewById(R.id.tagredaofu);
            holder.tv_buyyername= (TextView) convertView.findViewById(R.id.tv_buyyername);
            holder.tv_shopname= (TextView) convertView.findViewById(R.id.tv_shopname);
            holder.llqvinfo= (LinearLayout) convertView.findViewById(R.id.ll_qvinfo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listeners created below capture this row's order.
        final BillBean bb = mData.get(position);

        Log.i("000000000000000",bb.getFrag());

        // frag picks the base layout. "0" shows the shop phone and the action bar and hides line
        // and ll12. "1" and "2" hide the sure button but keep the action bar. "3" and "4" hide the
        // sure button, the action bar and both phone rows. Any other frag value leaves
        // visibilities as the recycled view had them.
        if (bb.getFrag().equals("0")) {
            holder.shopphone.setVisibility(View.VISIBLE);
            holder.up.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.GONE);
            holder.ll12.setVisibility(View.GONE);
        } else if (bb.getFrag().equals("1")) {
            holder.sure.setVisibility(View.GONE);
            holder.up.setVisibility(View.VISIBLE);
        } else if (bb.getFrag().equals("2")) {
            holder.sure.setVisibility(View.GONE);
            holder.up.setVisibility(View.VISIBLE);
        } else if (bb.getFrag().equals("3")) {
            holder.sure.setVisibility(View.GONE);
            holder.up.setVisibility(View.GONE);
            holder.shopphone.setVisibility(View.GONE);
            holder.cusphone.setVisibility(View.GONE);
        } else if (bb.getFrag().equals("4")) {
            holder.sure.setVisibility(View.GONE);
            holder.up.setVisibility(View.GONE);
            holder.shopphone.setVisibility(View.GONE);
            holder.cusphone.setVisibility(View.GONE);
        }

        // The yu tag shows only for the value "2"; the pai tag needs a non-empty value and status
        // "3".
        if (bb.getTargeyu().equals("2")) {
            holder.targeyu.setVisibility(View.VISIBLE);
        } else {
            holder.targeyu.setVisibility(View.GONE);
        }
        if (!bb.getTargepai().equals("") && "3".equals(bb.getStatus())) {
            holder.targepai.setVisibility(View.VISIBLE);
        } else {
            holder.targepai.setVisibility(View.GONE);
        }
        // An empty receiver name hides the buyer name view instead of showing a blank label.
        if (bb.getReceivername().equals("")) {
            holder.buyername.setVisibility(View.GONE);
        } else {
            holder.buyername.setVisibility(View.VISIBLE);
        }
        holder.targeping.setText(bb.getTargeping());
        holder.sdtime.setText(bb.getSdTime());

        // Statuses "1" to "3" show the shop name as is. Other statuses append the order id, so
        // "Shop A" with id "42" becomes "Shop A  #42", except names containing 帮我买 or 帮我送, which
        // stay unchanged.
        if ("1".equals(bb.getStatus())||"2".equals(bb.getStatus())||"3".equals(bb.getStatus())) {
            holder.shopname.setText(bb.getShopname());
        } else {
            if (bb.getShopname().contains("帮我买") || bb.getShopname().contains("帮我送")) {
                holder.shopname.setText(bb.getShopname());
            } else {
                holder.shopname.setText(bb.getShopname() + "  #" + bb.getId());
            }
        }

        holder.shopaddr.setText(bb.getShopaddr());
        holder.buyername.setText(bb.getReceivername());
        holder.cusaddr.setText(bb.getComaddr());

        holder.costyong.setText(bb.getCostyong());

        // Distances get a km suffix, e.g. "1.2" becomes "1.2km".
        holder.shopdis.setText(bb.getShopdis() + "km");
        holder.cusdis.setText(bb.getComdis() + "km");

        if (!bb.getOther().equals("")) {
            holder.buyinfo.setVisibility(View.VISIBLE);
            holder.buyinfo.setText(bb.getOther());
        } else {
            holder.buyinfo.setVisibility(View.GONE);
        }

        // Addresses starting with 就近购买 hide both distance labels.
        if (bb.getShopaddr().startsWith("就近购买")) {
            holder.shopdis.setVisibility(View.GONE);
            holder.cusdis.setVisibility(View.GONE);
        } else {
            holder.shopdis.setVisibility(View.VISIBLE);
            holder.cusdis.setVisibility(View.VISIBLE);
        }

        // Orders whose name contains 帮我买 are marked 买; all others, including 帮我送, are marked 取.
        if (bb.getShopname().contains("帮我买")) {
            holder.labelone.setText("买");
        }else{
            holder.labelone.setText("取");
        }

        // Only the exact string "0.00" hides the tip tag, so "0" or "0.0" would still show it.
        if (bb.getTipcost().equals("0.00")) {
            holder.tagretip.setVisibility(View.GONE);
        }else{
            holder.tagretip.setVisibility(View.VISIBLE);
        }

        // Child rows are added on each bind, so clearing first keeps a recycled row from keeping
        // the previous order's rows.
        holder.llqvinfo.removeAllViews();

        // Runs only when the name equals 帮我送 exactly, unlike the contains checks elsewhere.
        // orderdet is split on commas into one child row per piece. An empty piece keeps its row
        // but hides the text, so "a,,b" gives three rows with the middle one hidden. split drops
        // trailing empty pieces, so "a,b," gives two rows.
        if (!bb.getOrderdet().equals("")&&bb.getShopname().equals("帮我送")) {
            String[] strs=bb.getOrderdet().split(",");
            for (int i=0;i<strs.length;i++){
                View view=View.inflate(app, R.layout.item_qvinfo,null);
                TextView tv_key =(TextView) view.findViewById(R.id.tv_key);
                if (strs[i].equals("")){
                    tv_key.setVisibility(View.GONE);
                }else{
                    tv_key.setVisibility(View.VISIBLE);
                    tv_key.setText(strs[i]);
                }
                holder.llqvinfo.addView(view);
            }
        }

        // Status "1", and any status outside "4" to "6", only relabel the sure button. Statuses
        // "4" to "6" turn the action bar green (0xff01cd88) with white text and set its label and
        // contact titles by errand type. Names containing 帮我买 hide the shop phone and leave
        // tv_shopname as it was, while 帮我送 and plain shop orders keep the shop phone visible. "4"
        // and "5" set identical views; "6" changes the label to 我已送达.
        if ("1".equals(bb.getStatus())) {
            holder.sure.setText("立即抢单");
        } else if(bb.getStatus().equals("4")){
            if (bb.getShopname().contains("帮我买")) {
                holder.shopphone.setVisibility(View.GONE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已购买");
                holder.tv_buyyername.setText("用户");
            }else if(bb.getShopname().contains("帮我送")){
                holder.shopphone.setVisibility(View.VISIBLE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已取货");
                holder.tv_shopname.setText("取货人");
                holder.tv_buyyername.setText("收货人");
            }else{
                holder.shopphone.setVisibility(View.VISIBLE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已取货");
                holder.tv_shopname.setText("商家");
                holder.tv_buyyername.setText("用户");
            }
        }else if(bb.getStatus().equals("5")){
            if (bb.getShopname().contains("帮我买")) {
                holder.shopphone.setVisibility(View.GONE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已购买");
                holder.tv_buyyername.setText("用户");
            }else if(bb.getShopname().contains("帮我送")){
                holder.shopphone.setVisibility(View.VISIBLE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已取货");
                holder.tv_shopname.setText("取货人");
                holder.tv_buyyername.setText("收货人");
            }else{
                holder.shopphone.setVisibility(View.VISIBLE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已取货");
                holder.tv_shopname.setText("商家");
                holder.tv_buyyername.setText("用户");
            }
        }else if("6".equals(bb.getStatus())){
            if (bb.getShopname().contains("帮我买")) {
                holder.shopphone.setVisibility(View.GONE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已送达");
                holder.tv_buyyername.setText("用户");
            }else if(bb.getShopname().contains("帮我送")){
                holder.shopphone.setVisibility(View.VISIBLE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已送达");
                holder.tv_shopname.setText("取货人");
                holder.tv_buyyername.setText("收货人");
            }else{
                holder.shopphone.setVisibility(View.VISIBLE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已送达");
                holder.tv_shopname.setText("商家");
                holder.tv_buyyername.setText("用户");
            }
        }else {
            holder.sure.setText("接受派单");
        }

        // A fukuan value of "1" hides the daofu tag; any other value, including empty, shows it.
        if (bb.getFukuan().equals("1")) {
            holder.tagredaofu.setVisibility(View.GONE);
        }else{
            holder.tagredaofu.setVisibility(View.VISIBLE);
        }

        // phonenum is set before the permission check, so a call placed later from
        // onRequestPermissionsResult dials this row's shop number.
        holder.shopphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phonenum = bb.getShopphone();
                // From API 23 CALL_PHONE is a runtime permission. When the system says a rationale
                // should be shown, the user is sent to the app's settings page. Otherwise the
                // request dialog opens with request code 1, and the call waits for its result.
                if (Build.VERSION.SDK_INT >= 23) {
                    int ch = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                    if (ch != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                            //判断是否需要 向用户解释，为什么要申请该权限
                            Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                            context.startActivity(intent);
                        } else {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                        }
                    } else {
                        CallPhone();
                    }
                } else {
                    CallPhone();
                }
            }
        });

        // Same flow as the shop phone row, but with the customer's number.
        holder.cusphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phonenum = bb.getComphone();
                if (Build.VERSION.SDK_INT >= 23) {
                    int ch = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                    if (ch != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                            //判断是否需要 向用户解释，为什么要申请该权限
                            Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                            context.startActivity(intent);
                        } else {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                        }
                    } else {
                        CallPhone();
                    }
                } else {
                    CallPhone();
                }
            }
        });

        // Action bar taps forward the order id and shop name in a Bundle: frag "1" goes to Foot2's
        // handler with arg1 13 and frag "2" to Foot3's with arg1 3. Other frag values do nothing.
        holder.up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (bb.getFrag().equals("1")) {
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("orderid", bb.getOrderid());
                    b.putString("shopname", bb.getShopname());
                    m.obj = b;
                    m.arg1 = 13;
                    Foot2.h.sendMessage(m);
                } else if (bb.getFrag().equals("2")) {
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("orderid", bb.getOrderid());
                    b.putString("shopname", bb.getShopname());
                    m.obj = b;
                    m.arg1 = 3;
                    Foot3.h.sendMessage(m);
                }

            }
        });
        // Status "1" posts the order id with arg1 3, and statuses "2" or "3" post it with arg1 5.
        // Other statuses take away the listener a recycled row may carry.
        if ("1".equals(bb.getStatus())) {
            holder.sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Message m = new Message();
                    // obj here is the order id string itself, not a Bundle as on the action bar.
                    m.obj = bb.getOrderid();
                    m.arg1 = 3;
                    FootableFragment.h.sendMessage(m);
                }
            });
        } else if("2".equals(bb.getStatus())||"3".equals(bb.getStatus())){
            holder.sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message m = new Message();
                    m.obj = bb.getOrderid();
                    m.arg1 = 5;
                    FootableFragment.h.sendMessage(m);
                }
            });
        } else {
            holder.sure.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * An empty or null number only shows a toast. ACTION_CALL dials with no confirmation screen
     * and needs CALL_PHONE granted, which the phone row listeners check first on API 23 and up.
     */
    private void CallPhone() {
        if (TextUtils.isEmpty(phonenum)) {
            Toast.makeText(context, "号码为空！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phonenum));
            // 直接拨打电话
            context.startActivity(intent);
        }
    }

    /**
     * Last tapped number, shared by both phone rows and read by CallPhone.
     */
    private String phonenum;//电话号码
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    /**
     * The system delivers permission results to the Activity, so this runs only if the host
     * forwards them here. An empty grantResults array, as when the request is cancelled, counts as
     * a failure.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CallPhone();
                } else {
                    Toast.makeText(context, "授权失败！", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated; it is
     * kept as the row's tag.
     */
    public final class ViewHolder {
        public TextView labelone;
        public TextView labeltwo;
        public TextView code;
        public TextView sdtime;
        public TextView targeyu;
        public TextView targepai;
        public TextView targeping;
        public TextView targeshang;
        public TextView shopname;
        public TextView buyername;
        public TextView shopaddr;
        public TextView cusaddr;
        public TextView shopdis;
        public TextView cusdis;
        public TextView costyong;
        public TextView sure;
        public TextView line;
        LinearLayout shopphone;
        LinearLayout cusphone;
        LinearLayout up;
        LinearLayout ll12;
        public TextView goshop;
        public TextView buyinfo;
        public TextView tv_shopname;
        public TextView tv_buyyername;
        public TextView tagretip;
        public TextView tagredaofu;
        LinearLayout llqvinfo;
    }
}
