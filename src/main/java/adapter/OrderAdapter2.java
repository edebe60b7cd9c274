/*
 * Binds a list of BillBean orders to rows inflated from the orderitem2 layout for a list widget.
 * getView reuses a recycled row through the ViewHolder stored as its tag. It then fills the row's
 * texts and shows or hides its tags and sections from the bean's string fields. For orders whose
 * shop name equals "帮我送", the order detail string is split on commas and each piece becomes a
 * child row inside ll_qvinfo.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.BillBean;

import com.dalrolin.ps.R;

import java.text.SimpleDateFormat;
import java.util.List;

import myapp.MyApp;

public class OrderAdapter2 extends BaseAdapter {

	/**
	 * Backing list, kept exactly as passed in; getCount and getView read it directly, so it must
	 * not be null.
	 */
	List<BillBean> mData;
	private SimpleDateFormat df = new SimpleDateFormat("HH:mm");
	private Context context;
	MyApp app=null;

	public OrderAdapter2(Context context, Handler handler, List<BillBean> mData) {
		super();
		this.context = context;
		this.mData = mData;
		// The application object is kept as the context used to inflate the detail child rows in
		// getView.
		app=((MyApp) context.getApplicationContext());
	}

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
	 * Caches the looked-up child views of one row, so findViewById runs only when that row is
	 * first inflated.
	 */
	public final class ViewHolder {
		public TextView tagredaofu;
		public TextView buyinfo;
		public TextView targeshang;
		public TextView targeping;
		public TextView targepai;
		public TextView targeyu;
		public TextView tagretip;
		public TextView cusdis;
		public TextView shopdis;
		public TextView cusaddr;
		public TextView buyername;
		public TextView shopaddr;
		public TextView shopname;
		public TextView yongjin;
		public TextView code;
		public TextView zhifu;
		public TextView zhifu2;
		public TextView statusname;
		public TextView labelone;
		public TextView labeltwo;
		LinearLayout llshouru;
		LinearLayout llqvinfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up only when there is no recycled row;
		// otherwise the holder saved with setTag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.orderitem2, null);
			holder.labelone = (TextView) convertView
					.findViewById(R.id.tv_labelone);
			holder.labeltwo = (TextView) convertView
					.findViewById(R.id.tv_labeltwo);
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.llshouru = (LinearLayout) convertView
					.findViewById(R.id.ll_shouru);
			holder.statusname = (TextView) convertView
					.findViewById(R.id.tv_ordertype);
			holder.yongjin = (TextView) convertView
					.findViewById(R.id.tv_yongjin);
			holder.targeyu = (TextView) convertView
					.findViewById(R.id.tagre);
			holder.targepai = (TextView) convertView
					.findViewById(R.id.tagre2);
			holder.targeping = (TextView) convertView
					.findViewById(R.id.tagre3);
			holder.targeshang= (TextView) convertView
					.findViewById(R.id.tagre4);
			holder.shopname = (TextView) convertView
					.findViewById(R.id.shopname);
			holder.shopaddr = (TextView) convertView
					.findViewById(R.id.shopaddress);
			holder.buyername = (TextView) convertView
					.findViewById(R.id.buyername);
			holder.cusaddr = (TextView) convertView
					.findViewById(R.id.buyeraddress);
			holder.shopdis = (TextView) convertView.findViewById(R.id.cusdis);
			holder.cusdis = (TextView) convertView.findViewById(R.id.discus);
			holder.tagretip = (TextView) convertView.findViewById(R.id.tagretip);
			holder.buyinfo = (TextView) convertView.findViewById(R.id.tv_buyinfo);
			holder.tagredaofu = (TextView) convertView.findViewById(R.id.tagredaofu);
			holder.llqvinfo = (LinearLayout) convertView
					.findViewById(R.id.ll_qvinfo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BillBean bean = mData.get(position);
			Log.i("000000000000000",bean.getFrag());
			// Buyer info is shown only for non-empty other text; a null from getOther would make
			// equals throw.
			if(!bean.getOther().equals("")){
				holder.buyinfo.setVisibility(View.VISIBLE);
				holder.buyinfo.setText(bean.getOther());
			}else{
				holder.buyinfo.setVisibility(View.GONE);
			}
		// The tip tag is hidden only when the tip is exactly "0.00", so "0" or "0.0" would still
		// show it.
		if(bean.getTipcost().equals("0.00")){
			holder.tagretip.setVisibility(View.GONE);
		}else{
			holder.tagretip.setVisibility(View.VISIBLE);
		}
		if(bean.getTargeyu().equals("2")){
			holder.targeyu.setVisibility(View.VISIBLE);
		}else{
			holder.targeyu.setVisibility(View.GONE);
		}

		// The tag is shown for the values "2" or "3" and hidden for any other.
		if(bean.getTargepai().equals("2")||bean.getTargepai().equals("3")){
			holder.targepai.setVisibility(View.VISIBLE);
		}else{
			holder.targepai.setVisibility(View.GONE);
		}
		if(bean.getReceivername().equals("")){
			holder.buyername.setVisibility(View.GONE);
		}else{
			holder.buyername.setVisibility(View.VISIBLE);
		}
		holder.targeping.setText(bean.getTargeping());
		// An id of 15 shows as "#15".
		holder.code.setText("#" + bean.getId());
		holder.statusname.setText(bean.getStatusname());
		holder.shopname.setText(bean.getShopname());
		holder.shopaddr.setText(bean.getShopaddr());
		holder.buyername.setText(bean.getReceivername());
		holder.cusaddr.setText(bean.getComaddr());
		// The distance gets a km suffix, so "3.2" shows as "3.2km".
		holder.shopdis.setText(bean.getShopdis() + "km");
		// The income section appears only for status "7" or "8"; every other status hides it.
		if (!bean.getStatus().equals("7") && !bean.getStatus().equals("8")) {
			holder.llshouru.setVisibility(View.GONE);
		} else {
			holder.llshouru.setVisibility(View.VISIBLE);
		}
		holder.cusdis.setText(bean.getComdis() + "km");
		holder.yongjin.setText(bean.getCostyong() + "元");
		// The tag is hidden when fukuan is "1" and shown for any other value.
		if(bean.getFukuan().equals("1")){
			holder.tagredaofu.setVisibility(View.GONE);
		}else{
			holder.tagredaofu.setVisibility(View.VISIBLE);
		}
		
		// Shop addresses that begin with "就近购买" hide the shop distance.
		if(bean.getShopaddr().startsWith("就近购买")){
			holder.shopdis.setVisibility(View.GONE);
		}else{
			holder.shopdis.setVisibility(View.VISIBLE);
		}
		// The label reads "买" when the shop name contains "帮我买", and "取" otherwise.
		if (bean.getShopname().contains("帮我买")) {
			holder.labelone.setText("买");
		} else {
			holder.labelone.setText("取");
		}
		// The container is cleared first because a recycled row still holds the detail rows of the
		// order it showed before.
		holder.llqvinfo.removeAllViews();
		if ((!bean.getOrderdet().equals("")) && bean.getShopname().equals("帮我送")) {
			// Example: "a,,b" gives three pieces and three child rows, with the middle row's key
			// text hidden; String.split drops trailing empty pieces, so "a,b," gives only two.
			String[] ss = bean.getOrderdet().split(",");
			for (int i = 0; i < ss.length; i++) {
			    View mView = View.inflate(app, R.layout.item_qvinfo, null);
			    TextView tvKey = (TextView) mView.findViewById(R.id.tv_key);
			    if(ss[i].equals("")){
			    	tvKey.setVisibility(View.GONE);
			    }else{
			    	tvKey.setVisibility(View.VISIBLE);
			    	tvKey.setText(ss[i]);
			    }
			    holder.llqvinfo.addView(mView);
			}
			}
		return convertView;
	}

}
