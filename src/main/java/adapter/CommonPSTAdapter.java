/*
 * Gives a ViewPager its pages: the page at position i is the list's i-th fragment, and the page
 * count is the list size, read on every call.
 */
package adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of a ViewPager: one fragment each, in the list's order.
 */
public class CommonPSTAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public CommonPSTAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
