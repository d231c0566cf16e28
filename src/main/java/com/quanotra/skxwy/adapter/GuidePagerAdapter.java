/*
 * Shows a list of bitmaps as swipeable pages, one full-size ImageView per bitmap. The pager asks
 * instantiateItem for a page, keeps the returned view as that page's key, and later passes the
 * same object to isViewFromObject and destroyItem.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

	private Context mContext;
	
	private List<Bitmap> imageBitMap;

	public GuidePagerAdapter(List<Bitmap> imageBitMap,Context mContext) {
		super();
		this.mContext = mContext;
		this.imageBitMap=imageBitMap;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view is built for every page rather than reused. FIT_XY stretches the bitmap to
		// fill the page without keeping its aspect ratio.
		ImageView image=new ImageView(mContext);
		image.setImageBitmap(imageBitMap.get(position));
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		
		container.addView(image);
		return image;
	}

	@Override
	public int getCount() {
		return imageBitMap.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object arg1) {
		return view==arg1;
	}
	
}
