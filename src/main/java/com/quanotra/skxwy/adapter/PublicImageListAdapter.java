/*
 * Shows image URLs in a grid of square cells sized to a quarter of the screen width, loading each
 * through ImageLoader after trimming surrounding whitespace.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.util.APPUtils;

import java.util.List;

public class PublicImageListAdapter extends BaseAdapter {

	private List<String> data;

	private Context mContext;
	/**
	 * Subtracted from each cell side as given, with no dp conversion.
	 */
	private int mPadding=0;

	public PublicImageListAdapter(List<String> data, Context context,int paddDip) {
		super();
		this.data = data;
		this.mContext = context;
		this.mPadding=paddDip;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public String getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		ImageView image=null;
		if(convertView==null){
			image = new ImageView(mContext);
			// parent must be a GridView, since its horizontal spacing is part of the size. The
			// side is width/4 − spacing − mPadding; for example, 1080/4 − 10 − 20 = 240.
			GridView par = (GridView)parent;
			image.setLayoutParams(new AbsListView.LayoutParams(APPUtils.getWidth(mContext)/4-par.getHorizontalSpacing()-mPadding, APPUtils.getWidth(mContext)/4-par.getHorizontalSpacing()-mPadding));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			view=image;
		}else{
			image=(ImageView) convertView;
			view=convertView;
		}
		// Only reached when the count is positive, so data is non-null here; a null entry in the
		// list would throw.
		ImageLoader.getInstance().displayImage(getItem(position).trim(), image);
		return view;
	}
    
}
