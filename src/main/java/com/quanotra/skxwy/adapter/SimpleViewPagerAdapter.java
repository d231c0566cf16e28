package com.quanotra.skxwy.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments, one page each, in list order. The pager tells each
 * fragment whether it is the page shown through setUserVisibleHint, which the lazy fragments
 * use to load their data.
 */
public class SimpleViewPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> mFragments;

	@SuppressWarnings("deprecation")
	public SimpleViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments == null ? 0 : mFragments.size();
	}
}
