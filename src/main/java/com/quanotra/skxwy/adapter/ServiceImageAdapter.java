/*
 * Feeds image URLs into a grid, one square ImageView per URL, with loading handed to the Universal
 * Image Loader singleton. The tile size is computed once when a view is created, and reused views
 * keep it.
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

public class ServiceImageAdapter extends BaseAdapter {

    private List<String>  data;

    private Context mContext;

    public ServiceImageAdapter(List<String>  data, Context mContext) {
        this.data=data;
        this.mContext=mContext;
     }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem and getItemId guard against it as well.
        return data==null?0:data.size();
    }

    @Override
    public String getItem(int i) {
        return data==null?null:data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return data==null?0:i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView imageView;
        if (view==null){
            imageView =new ImageView(mContext);
            //获取当前设备的像素
            GridView gridView = (GridView) viewGroup;

            // The side length is a quarter of the width from APPUtils.getWidth, minus three
            // horizontal spacings and 15 pixels. For example, a width of 1080 and spacing of 10
            // give 270 - 30 - 15 = 225. Because of the cast above, the parent must be a GridView.
            AbsListView.LayoutParams layoutParams =new AbsListView.LayoutParams(APPUtils.getWidth(mContext)/4 - (gridView.getHorizontalSpacing() * 3) - 15,
                    APPUtils.getWidth(mContext)/4-( gridView.getHorizontalSpacing() * 3)-15);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }else {

            imageView =(ImageView)view;
        }
        // Called on every bind so that a reused view is pointed at the URL for its new position.
        ImageLoader.getInstance().displayImage(getItem(i),imageView);
        return imageView;
    }
}
