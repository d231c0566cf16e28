package com.quanotra.skxwy.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.R;

/**
 * 横向标签栏，布局里写成容器，直接子控件依次是第 0、1、2… 个标签（例如各含一个 tv_1、tv_2…）。
 * 当前页对应的标签 setSelected(true)（可勾选的标签同时 setChecked），其余为 false，
 * 标签文字可用 state_selected / state_checked 的颜色选择器区分；标签下方画一条随翻页滑动的下划线。
 * 点击标签回调 OnIndicatorItemClickListener（没有监听者时直接切换页面）。
 * 页面监听用 addOnPageChangeListener，所以调用方之后再 setOnPageChangeListener 也不影响联动。
 */
public class ViewPagerIndicatorImpl extends LinearLayout implements ViewIndicator {

	private ViewPager mViewPager;
	private OnIndicatorItemClickListener mListener;
	private int mSelected = -1;
	/** 下划线的位置：页面序号 + 滑动比例 */
	private float mLinePosition;
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mLineHeight;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mLinePosition = position + positionOffset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			select(position);
		}
	};

	public ViewPagerIndicatorImpl(Context context) {
		this(context, null);
	}

	public ViewPagerIndicatorImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mLineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		mLinePaint.setColor(getResources().getColor(R.color.title_bg));
	}

	@Override
	public void addViewPager(ViewPager viewPager, int position) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		mViewPager = viewPager;
		viewPager.addOnPageChangeListener(mPageListener);
		if (viewPager.getAdapter() != null && position >= 0 && position < viewPager.getAdapter().getCount()) {
			viewPager.setCurrentItem(position, false);
		}
		select(position);
	}

	@Override
	public void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindItems();
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		bindItems();
	}

	/** 每个直接子控件点击时按它的序号回调 */
	private void bindItems() {
		for (int i = 0; i < getChildCount(); i++) {
			final int position = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 可勾选的标签被点击时自己会变成勾选，这里按当前页重新设一遍，以页面为准
					if (mListener != null) {
						mListener.onIndicatorItemClick(v, position);
					} else if (mViewPager != null) {
						mViewPager.setCurrentItem(position);
					}
					select(mViewPager != null ? mViewPager.getCurrentItem() : position);
				}
			});
		}
		if (mSelected >= 0) {
			applySelection();
		}
	}

	/** 选中第 position 个标签 */
	private void select(int position) {
		mSelected = position;
		mLinePosition = position;
		applySelection();
		invalidate();
	}

	private void applySelection() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			boolean on = i == mSelected;
			child.setSelected(on);
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(on);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		if (mSelected < 0 || count == 0) {
			return;
		}
		int index = (int) Math.floor(mLinePosition);
		if (index < 0 || index >= count) {
			return;
		}
		float offset = mLinePosition - index;
		View cur = getChildAt(index);
		float left = cur.getLeft();
		float right = cur.getRight();
		if (offset > 0 && index + 1 < count) {
			// 翻页途中，下划线从当前标签向下一个标签滑动
			View next = getChildAt(index + 1);
			left += (next.getLeft() - left) * offset;
			right += (next.getRight() - right) * offset;
		}
		float bottom = getHeight();
		canvas.drawRect(left, bottom - mLineHeight, right, bottom, mLinePaint);
	}
}
