/*
 * Shows a list of image URLs or local file paths as ViewPager pages, one ZoomImageView per entry,
 * loaded through Universal Image Loader with memory and disk caching. Each page is tagged with its
 * source string so getItemPosition can find it again after updateData swaps the list. destroyItem
 * detaches only the matching child view. No pager state is saved or restored.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quanotra.skxwy.framework.view.ZoomImageView;

import java.util.List;

public class StringIntruderViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * May be null, in which case getCount reports 0 pages and instantiateItem creates none.
	 */
	private List<String> mImageUrls;

	public StringIntruderViewPagerAdapter(Context context, List<String> imageUrls) {
		mContext = context;
		mImageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		if (mImageUrls != null) {
			return mImageUrls.size();
		} else {
			return 0;
		}
	}

	/**
	 * No work is needed before or after a batch of page changes, so both update hooks are empty.
	 */
	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Maps a page back to its index by matching its tag against the current list. Null
		// objects and a null list give 0; untagged pages and missing URLs give POSITION_NONE.
		if (object == null || mImageUrls == null) {
			return 0;
		}
		String url = (String) ((ImageView) object).getTag();
		if (url != null) {
			for (int i = 0; i < mImageUrls.size(); i++) {
				if (url.equals(mImageUrls.get(i))) {
					return i;
				}
			}
		}
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// A position past the end of the list, or a null entry, adds no view and returns null.
		if (mImageUrls != null && position < mImageUrls.size()) {
			String url = mImageUrls.get(position);
			if(url != null){
				ZoomImageView imageView = new ZoomImageView(mContext);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)//设置缓存模式
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)//颜色低，更节省
						.build();
				if (url.startsWith("http")) {
					ImageLoader.getInstance().displayImage(url, imageView, options);
				}else{
					String fileUri = ImageDownloader.Scheme.FILE.wrap(url);
					ImageLoader.getInstance().displayImage(fileUri, imageView, options);
				}
				// The tag holds the raw string, not the wrapped URI, because getItemPosition
				// matches against the list entries.
				imageView.setTag(url);
				((ViewPager) container).addView(imageView);
				return imageView;
			}
				
		}
		return null;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Scans the container's children and removes only the view that is this page, stopping at
		// the first match.
		if (object != null) {
			ViewGroup viewGroup = (ViewGroup) container;
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = viewGroup.getChildAt(i);
				if (view == object) {
					viewGroup.removeView(view);
					break;
				}
			}
		}
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
	
	/**
	 * A null list is ignored and the old one is kept; otherwise the notify makes the pager recheck
	 * each page through getItemPosition.
	 */
	public void updateData(List<String> data){
		if(data == null)return;
		this.mImageUrls = data;
		notifyDataSetChanged();
	}
}
