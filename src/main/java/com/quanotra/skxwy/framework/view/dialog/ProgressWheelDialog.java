/*
 * Creates a loading dialog from a layout and style resource and keeps its title view so later
 * setTitleText calls can change or hide the text.
 */
package com.quanotra.skxwy.framework.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quanotra.skxwy.R;

/**
 * 加载中的小对话框：转动的圆圈，下面一行提示文字（文字为空时只显示圆圈）。
 * 默认可用返回键取消，点对话框外面不取消。
 */
public class ProgressWheelDialog extends Dialog {

	private final TextView mTitle;

	public ProgressWheelDialog(Context context) {
		super(context, R.style.dialogView);
		setContentView(R.layout.dialog_progress_wheel);
		mTitle = (TextView) findViewById(R.id.tv_progress_wheel_title);
		setCanceledOnTouchOutside(false);
	}

	public void setTitleText(String text) {
		mTitle.setText(text);
		// GONE, not INVISIBLE, so a null or empty title gives up its space and only the wheel is
		// left.
		mTitle.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setTitleText(int resId) {
		setTitleText(getContext().getString(resId));
	}
}
