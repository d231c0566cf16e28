package com.quanotra.skxwy.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 水平进度条（不画自身的 drawable，全部在 onDraw 里画），进度后面画出百分比；setText 给的文字（如 "3人"）接在百分比后面。
 * 形如：[已达部分]  60% 3人  [未达部分]
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

	private static final int REACHED_COLOR = 0xFF1E88E5;
	private static final int UNREACHED_COLOR = 0xFFDDDDDD;
	private static final int TEXT_COLOR = 0xFF666666;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBarHeight;
	private final float mTextSize;
	private final float mTextOffset;
	/** 接在百分比后面的文字，可为空 */
	private String mText;

	public HorizontalProgressBarWithNumber(Context context) {
		this(context, null);
	}

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mBarHeight = dp(4);
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		mTextOffset = dp(6);
		mPaint.setTextSize(mTextSize);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** 设置接在百分比后面的文字 */
	public void setText(String text) {
		mText = text;
		invalidate();
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		invalidate();
	}

	@Override
	public synchronized void setMax(int max) {
		super.setMax(max);
		invalidate();
	}

	/** 要画的文字：百分比 + setText 的文字 */
	String getLabel() {
		int max = getMax();
		int percent = max > 0 ? (int) (getProgress() * 100L / max) : 0;
		String label = percent + "%";
		if (mText != null && mText.length() > 0) {
			label += " " + mText;
		}
		return label;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;
		int content = (int) Math.ceil(Math.max(mBarHeight, textHeight));
		int height = resolveSize(content + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		float total = right - left;
		if (total <= 0) {
			return;
		}
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		String label = getLabel();
		float textWidth = mPaint.measureText(label);
		int max = getMax();
		float ratio = max > 0 ? Math.min(1f, getProgress() / (float) max) : 0f;
		// 文字占的位置之外才是进度条的长度
		float barSpace = Math.max(0f, total - textWidth - mTextOffset * 2);
		float reachedEnd = left + barSpace * ratio;

		mPaint.setStrokeWidth(mBarHeight);
		if (reachedEnd > left) {
			mPaint.setColor(REACHED_COLOR);
			canvas.drawLine(left, centerY, reachedEnd, centerY, mPaint);
		}
		float textStart = reachedEnd + (reachedEnd > left ? mTextOffset : 0);
		mPaint.setColor(TEXT_COLOR);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		canvas.drawText(label, textStart, centerY - (fm.ascent + fm.descent) / 2f, mPaint);
		float unreachedStart = textStart + textWidth + mTextOffset;
		if (unreachedStart < right) {
			mPaint.setColor(UNREACHED_COLOR);
			canvas.drawLine(unreachedStart, centerY, right, centerY, mPaint);
		}
	}
}
