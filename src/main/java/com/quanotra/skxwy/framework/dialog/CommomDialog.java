package com.quanotra.skxwy.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanotra.skxwy.R;

/**
 * 通用确认框: one line of content and two buttons. Either button closes the dialog first and
 * then tells the listener which one was tapped (true for the positive one). Closing by back or
 * an outside tap calls no listener.
 */
public class CommomDialog extends Dialog implements View.OnClickListener {

	private TextView tv_content;
	private TextView tv_submit;
	private TextView tv_cancel;

	private String content;
	private String positiveName;
	private String negativeName;
	private OnCloseListener listener;

	public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
		super(context, themeResId);
		this.content = content;
		this.listener = listener;
	}

	/** 确定按钮的文字; must be set before show() to take effect on the first showing. */
	public CommomDialog setPositiveButton(String name) {
		this.positiveName = name;
		if (tv_submit != null) {
			tv_submit.setText(name);
		}
		return this;
	}

	/** 取消按钮的文字. */
	public CommomDialog setNegativeButton(String name) {
		this.negativeName = name;
		if (tv_cancel != null) {
			tv_cancel.setText(name);
		}
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_commom);
		initView();
	}

	private void initView() {
		tv_content = (TextView) findViewById(R.id.tv_commom_content);
		tv_submit = (TextView) findViewById(R.id.tv_commom_submit);
		tv_cancel = (TextView) findViewById(R.id.tv_commom_cancel);
		tv_content.setText(content);
		// Without a name the layout's default words (确定 / 取消) stay.
		if (positiveName != null) {
			tv_submit.setText(positiveName);
		}
		if (negativeName != null) {
			tv_cancel.setText(negativeName);
		}
		tv_submit.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		boolean confirm = v.getId() == R.id.tv_commom_submit;
		dismiss();
		if (listener != null) {
			listener.onClick(this, confirm);
		}
	}

	public interface OnCloseListener {
		void onClick(Dialog dialog, boolean confirm);
	}
}
