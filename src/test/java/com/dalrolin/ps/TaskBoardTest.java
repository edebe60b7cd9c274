package com.dalrolin.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import fragment.Fg1;
import fragment.FootableFragment;

public class TaskBoardTest extends AppTest {

	@Test
	public void mainShowsTaskCountsAndNewTasks() {
		MainActivity main = signIn("13800000001", "123456");
		Fg1 fg1 = fragment(main, Fg1.class);
		waitFor(() -> text(fg1, R.id.tv1).equals("新任务(4)"));
		assertEquals("待取货(1)", text(fg1, R.id.tv2));
		assertEquals("配送中(1)", text(fg1, R.id.tv3));
		FootableFragment ff = child(fg1, FootableFragment.class);
		ListView list = ff.getView().findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 6);
	}
}
