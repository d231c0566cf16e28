/*
 * Displays a list of image address strings as equal-sized square thumbnails in a GridView, using
 * plain ImageViews that the shared ImageLoader singleton fills. A recycled cell keeps its size and
 * scale type and only gets the new image.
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

/**
 * @Remark: 审批附近图片列表适配器
 */
public class ApproveAppendixImageAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> data;


    public ApproveAppendixImageAdapter(List<String> data, Context mContext) {
        this.data = data;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the grid shows nothing instead of failing.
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
        View view = null;
        ImageView imageView;
        // Cell side = width from APPUtils.getWidth / 5 − grid horizontal spacing − 30; e.g. width
        // 1080 and spacing 10 give 216 − 10 − 30 = 176 px. Casting the parent means the adapter
        // only works inside a GridView.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            GridView gridView = (GridView) parent;
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    (APPUtils.getWidth(mContext)) / 5 - gridView.getHorizontalSpacing() - 30,
                    (APPUtils.getWidth(mContext)) / 5 - gridView.getHorizontalSpacing() - 30));
            // FIT_XY stretches every image to fill the square, whatever its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view = imageView;
        } else {
            view = convertView;
            imageView = (ImageView) view;
        }
        ImageLoader.getInstance().displayImage(getItem(position), imageView);
        return view;
    }
}
