/*
 * Reuses the notice row adapter unchanged; its constructor passes both arguments straight through.
 */
package adapter;

import android.content.Context;

import bean.Notic;

import java.util.List;

/** 帮助中心列表：文章标题（行同公告列表，文章无时间） */
public class HelpAdapter extends BalanceAdapter {

	public HelpAdapter(Context c, List<Notic> listbean) {
		super(c, listbean);
	}
}
