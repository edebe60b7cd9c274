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

/** 帮助中心列表：文章标题 */
public class HelpAdapter extends BaseAdapter {
	private List<Notic> listbean;
	private Context c;

	public HelpAdapter(Context c, List<Notic> listbean) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(c).inflate(R.layout.item_help, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(listbean.get(position).getTitle());
		return convertView;
	}
}
