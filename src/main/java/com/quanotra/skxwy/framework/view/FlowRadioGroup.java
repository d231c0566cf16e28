package com.quanotra.skxwy.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 可换行的 RadioGroup：子控件从左到右排列，一行放不下就换行（间距用子控件的 margin）。
 * 单选逻辑仍是 RadioGroup 的；放在子布局里（嵌套）的 RadioButton 也参与单选：
 * 它们的选中由本类转给 check(id)，因此嵌套按钮自己的 OnCheckedChangeListener 会被本类占用。
 */
public class FlowRadioGroup extends RadioGroup {

	/** 正在执行 check 时，嵌套按钮的状态变化不再回调 check，避免重复通知 */
	private boolean mProtectFromCheckedChange = false;

	private final CompoundButton.OnCheckedChangeListener mNestedTracker = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			check(buttonView.getId());
		}
	};

	public FlowRadioGroup(Context context) {
		super(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void check(int id) {
		boolean old = mProtectFromCheckedChange;
		mProtectFromCheckedChange = true;
		try {
			super.check(id);
		} finally {
			mProtectFromCheckedChange = old;
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (child instanceof ViewGroup) {
			trackNested((ViewGroup) child);
		}
	}

	/** 给子布局里的 RadioButton 配 id 和监听；已选中的按钮成为本组的选中项 */
	private void trackNested(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof RadioButton) {
				RadioButton rb = (RadioButton) v;
				if (rb.getId() == View.NO_ID) {
					rb.setId(View.generateViewId());
				}
				rb.setOnCheckedChangeListener(mNestedTracker);
				if (rb.isChecked()) {
					check(rb.getId());
				}
			} else if (v instanceof ViewGroup) {
				trackNested((ViewGroup) v);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth > 0 && lineWidth + cw > maxLineWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				usedHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		usedWidth = Math.max(usedWidth, lineWidth);
		usedHeight += lineHeight;
		setMeasuredDimension(
				resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
