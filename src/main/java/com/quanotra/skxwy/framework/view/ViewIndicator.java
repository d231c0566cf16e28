package com.quanotra.skxwy.framework.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 与 ViewPager 联动的标签指示器：标签的选中跟随页面，点击标签时通知监听者（由监听者切换页面）。
 */
public interface ViewIndicator {

	/**
	 * 绑定 ViewPager，并选中第 position 个标签。
	 */
	void addViewPager(ViewPager viewPager, int position);

	void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener);

	interface OnIndicatorItemClickListener {
		/**
		 * @param view     被点击的标签
		 * @param position 标签的序号，即对应页面的序号
		 */
		void onIndicatorItemClick(View view, int position);
	}
}
