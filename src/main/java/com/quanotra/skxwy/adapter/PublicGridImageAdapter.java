/*
 * Shows image paths in a three-column grid of square cells. A remote path is loaded through
 * ImageLoader, a local path is decoded as a thumbnail, and the marker entry shows an add-image
 * icon. update swaps in a new list and redraws the grid.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.DensityUtils;

import java.util.List;

/**
 * @ClassName: PublicGridImageAdapter 
 * @Description: Image Adpater
 */
public class PublicGridImageAdapter extends BaseAdapter {

	private Context context;

	private List<String> data;
	/**
	 * Horizontal space in dp, subtracted from the screen width before the width is split into
	 * three cells.
	 */
	private int with;
	
	public PublicGridImageAdapter(Context context, List<String> data,int with) {
		this.context = context;
		this.data = data;
		this.with=with;
	}

	public void update(List<String> data) {
		this.data = data;
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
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
			image = new ImageView(context);
			// The cell side is (screen width − dip2px(with)) / 3 in integer pixels; for example, a
			// width of 1080 and a converted margin of 90 give 330.
			image.setLayoutParams(new AbsListView.LayoutParams((APPUtils.getWidth(context)-DensityUtils.dip2px(context, with))/3,
					(APPUtils.getWidth(context)-DensityUtils.dip2px(context,with))/3));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view=image;
		}else{
			image=(ImageView) convertView;
			view=convertView;
		}
		// "000000" marks the add-image placeholder item
		if("000000".equals(getItem(position))){
			image.setImageResource(R.drawable.add_image);
		}else {
			String filePath=data.get(position);
			// Any path starting with http, including https, is treated as remote; other paths are
			// read from local storage at the cell size.
			if (filePath.startsWith("http")) {
				ImageLoader.getInstance().displayImage(filePath, image);
			} else {
				image.setImageBitmap(APPUtils.getImageThumbnail(filePath, (APPUtils.getWidth(context) - DensityUtils.dip2px(context, with)) / 3, (APPUtils.getWidth(context) - DensityUtils.dip2px(context, with)) / 3));
			}
		}
		return view;
	}

}
