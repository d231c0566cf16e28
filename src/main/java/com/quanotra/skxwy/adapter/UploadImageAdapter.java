/*
 * Supplies square image cells for an upload picker grid. Each entry is either the marker string
 * "000000", which shows an add-image drawable, an http URL loaded with Glide, or a local path
 * decoded into a thumbnail. The cell side is a fifth of the screen width minus 34.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.util.APPUtils;

import java.util.List;

/**
 * 图片上传列表适配器
 */
public class UploadImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> data;

	/**
	 * The list must not be null. If it holds more than 10 entries, its first entry is removed from
	 * the caller's own list, once only: 11 entries leave 10, and 12 leave 11.
	 */
	public UploadImageAdapter(Context context, List<String> data) {
		this.context = context;
		if(data.size()>10){
			data.remove(0);
		}
		this.data = data;
	}

	/**
	 * Replaces the list without the trimming the constructor does and refreshes the grid.
	 */
	public void update(List<String> data) {
		this.data = data;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int i) {
		return data == null ? null : data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return data == null ? 0 : i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ImageView view;
		if (convertView == null) {
			view = new ImageView(context);
			// On a 1080-pixel-wide screen the side is 1080 / 5 - 34 = 182 pixels.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					APPUtils.getWidth(context) / 5 - 34,
					APPUtils.getWidth(context) / 5 - 34);
			view.setLayoutParams(layoutParams);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			view = (ImageView) convertView;
		}
		// Cancels any Glide load still bound to a recycled view, so an old image cannot land in
		// this cell.
		Glide.with(context).clear(view);
		// The "000000" entry marks the add-image slot rather than a real image.
		if("000000".equals(getItem(i))){
			view.setImageResource(R.drawable.add_image);
		}else{
			String uri = data.get(i);
            if(uri.startsWith("http")){
                Glide.with(context).load(uri).into(view);
            }else{
                view.setImageBitmap(APPUtils.getImageThumbnail(data.get(i), APPUtils.getWidth(context) / 5 - 34, APPUtils.getWidth(context) / 5 - 34));
            }
		}
		return view;
	}
}
