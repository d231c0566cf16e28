package com.quanotra.skxwy.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 嵌在 ScrollView 里的 ExpandableListView：按全部展开行的高度测量，不再自己滚动，由外层 ScrollView 滚动。
 */
public class MyExpandbaleListView extends ExpandableListView {

	public MyExpandbaleListView(Context context) {
		super(context);
	}

	public MyExpandbaleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyExpandbaleListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加一个极大值，所有分组和子项都量进去
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
