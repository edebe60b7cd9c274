/*
 * Shows a list of PayListBean payment options. Each row has a name, an icon loaded by URL through
 * Universal Image Loader, and a radio image that reflects the option's checked flag. Rows are
 * recycled through a Holder kept as the view's tag. setList swaps the backing list, and the change
 * shows on the next redraw.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.PayListBean;

import com.dalrolin.ps.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class PayListAdapter extends BaseAdapter {
	private List<PayListBean> listbean;
	private Context c;

	public PayListAdapter(Context c, List<PayListBean> listbean) {
		this.c = c;
		this.listbean = listbean;
	}

	public List<PayListBean> getList() {
		return listbean;
	}

	public void setList(List<PayListBean> listbean) {
		this.listbean = listbean;
	}

	@Override
	public int getCount() {
		return listbean.size();
	}

	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(c).inflate(R.layout.item_pay,
					null);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv_paytype);
			holder.paycheck = (ImageView) convertView
					.findViewById(R.id.img_paycheck);
			holder.payimg = (ImageView) convertView
					.findViewById(R.id.img_payimg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The global ImageLoader is configured on every getView call: the most recently queued
		// tasks load first, and disk cache file names are MD5 hashes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				c).threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		holder.tv1.setText(listbean.get(position).getName());
		String imgurl = listbean.get(position).getImgurl();
		// No image is requested when the URL is null or empty.
		if (imgurl != null && !imgurl.equals("")) {
			ImageLoader.getInstance().displayImage(imgurl, holder.payimg);
		}

		// Only "0" shows the unchecked radio; "1" or any other value shows the checked one, and a
		// null flag would throw.
		if (listbean.get(position).getChecked().equals("0")) {
			holder.paycheck.setImageResource(R.drawable.icon_radio);
		} else {
			holder.paycheck.setImageResource(R.drawable.icon_radio_checked);
		}
		return convertView;
	}

	/**
	 * Holds the three child views of one row.
	 */
	public final static class Holder {
		TextView tv1;
		ImageView paycheck;
		ImageView payimg;

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

}
