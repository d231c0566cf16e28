package com.quanotra.skxwy.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌在 ScrollView 里的 GridView：按全部行的高度测量，不再自己滚动，由外层 ScrollView 滚动。
 */
public class GridViewViewForScrollView extends GridView {

	public GridViewViewForScrollView(Context context) {
		super(context);
	}

	public GridViewViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加一个极大值，GridView 会把所有行都量进去
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
