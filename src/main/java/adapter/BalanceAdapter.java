/*
 * Shows notices as list rows, each with a title and a second line. getView fills both text views
 * from the Notic at that position. Rows are recycled: a Holder is attached to each inflated row as
 * its tag, so a reused row skips the findViewById lookups.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.Notic;

import com.dalrolin.ps.R;

import java.util.List;

/** 公告列表：标题和发布时间（存在 content 里） */
public class BalanceAdapter extends BaseAdapter {
	/**
	 * The caller's list is used as given, so the row count follows its current size.
	 */
	private List<Notic> listbean;
	private Context c;

	public BalanceAdapter(Context c, List<Notic> listbean) {
		this.c = c;
		this.listbean = listbean;
	}

	@Override
	public int getCount() {
		return listbean.size();
	}

	@Override
	public Object getItem(int position) {
		return listbean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means no row is available for reuse, so one is inflated and its
		// Holder is built; otherwise the Holder saved in the tag is reused.
		if (convertView == null) {
			holder = new Holder();
			// Inflating with a null parent ignores the root layout params of item_notic.
			convertView = LayoutInflater.from(c).inflate(R.layout.item_notic, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(listbean.get(position).getTitle());
		holder.time.setText(listbean.get(position).getContent());
		return convertView;
	}

	final static class Holder {
		TextView title;
		TextView time;
	}
}
