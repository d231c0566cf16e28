/*
 * Gives a ViewPager one ImageView per drawable resource id, each scaled with FIT_CENTER; a null
 * list gives zero pages.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages over drawable resources, one centred image per page (the resource twin of
 * StringIntruderViewPagerAdapter, which pages over URLs and paths).
 */
public class IntruderViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<Integer> mDrawableResIdList;

	public IntruderViewPagerAdapter(Context context, List<Integer> drawableResIds) {
		mContext = context;
		mDrawableResIdList = drawableResIds;
	}

	@Override
	public int getCount() {
		return mDrawableResIdList == null ? 0 : mDrawableResIdList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity comparison
		// matches a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(mDrawableResIdList.get(position));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The same view is removed, so a page is rebuilt from its resource id whenever it comes
		// back into range.
		container.removeView((View) object);
	}
}
