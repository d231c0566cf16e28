/*
 * Draws the 27 index letters in equal-height cells inside the padding and maps touches to them. A
 * down or move event picks the cell under the finger through letterIndexAt. Only a change of cell
 * updates mChoose, calls the listener, shows the index view and redraws, so holding still on one
 * letter reports it once. Up or cancel restores the background saved at down, clears the choice
 * and hides the index view. The view consumes every touch event it receives.
 */
package com.quanotra.skxwy.framework.view.select;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧竖排的字母索引条（A-Z 和 #）：手指按住或滑过某个字母时回调该字母，并高亮它；
 * 按住期间显示 setIndexTextView 给的放大字母控件，抬起后隐藏（控件的文字由回调方设置）。
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private static final int TEXT_COLOR = 0xFF666666;
	private static final int CHOSEN_COLOR = 0xFF1E88E5;
	private static final int TOUCH_BG = 0x33000000;

	private OnTouchingLetterChangedListener mListener;
	private TextView mIndexTextView;
	/** 当前按住的字母序号，-1 表示没有 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mTextSize;
	/** 按住前的背景，抬起后恢复 */
	private Drawable mNormalBackground;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 12sp converted to pixels for this display; onDraw uses it as the largest text size.
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	/** 按住时显示的放大字母控件 */
	public void setIndexTextView(TextView textView) {
		mIndexTextView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return;
		}
		float cellHeight = height / (float) LETTERS.length;
		// 字太大时缩小，保证 27 个字母放得下
		mPaint.setTextSize(Math.min(mTextSize, cellHeight * 0.9f));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? CHOSEN_COLOR : TEXT_COLOR);
			mPaint.setFakeBoldText(i == mChoose);
			float centerY = getPaddingTop() + cellHeight * i + cellHeight / 2f;
			// Subtracting the mean of ascent and descent puts the glyphs' vertical middle on the
			// cell's center, because ascent is negative.
			canvas.drawText(LETTERS[i], x, centerY - (fm.ascent + fm.descent) / 2f, mPaint);
		}
	}

	/** y 坐标对应的字母序号 */
	int letterIndexAt(float y) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return -1;
		}
		// With 270px of content height, a y of 100 past the top padding gives 100/270*27 = 10, the
		// letter K; touches above or below the bar clamp to A or #.
		int index = (int) ((y - getPaddingTop()) / height * LETTERS.length);
		return Math.max(0, Math.min(LETTERS.length - 1, index));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mNormalBackground = getBackground();
				setBackgroundColor(TOUCH_BG);
				if (getParent() != null) {
					// Stops a scrolling parent from taking over the gesture while the finger
					// slides along the bar.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			int index = letterIndexAt(event.getY());
			if (index >= 0 && index != mChoose) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mIndexTextView != null) {
					mIndexTextView.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackground(mNormalBackground);
			mChoose = -1;
			if (mIndexTextView != null) {
				mIndexTextView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
