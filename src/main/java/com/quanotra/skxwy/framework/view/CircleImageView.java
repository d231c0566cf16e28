package com.quanotra.skxwy.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：照常绘制图片（按 scaleType 缩放），但只显示控件中间的内切圆部分。
 */
public class CircleImageView extends ImageView {

	private final Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 圆在去掉内边距后的区域里居中
		float contentW = w - getPaddingLeft() - getPaddingRight();
		float contentH = h - getPaddingTop() - getPaddingBottom();
		mClipPath.reset();
		mClipPath.addCircle(getPaddingLeft() + contentW / 2f, getPaddingTop() + contentH / 2f,
				Math.max(0f, Math.min(contentW, contentH) / 2f), Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mClipPath.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
