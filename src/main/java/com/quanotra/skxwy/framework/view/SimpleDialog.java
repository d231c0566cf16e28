package com.quanotra.skxwy.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.quanotra.skxwy.R;

/**
 * 首次使用时的协议确认框（服务协议与隐私政策）：“同意”和“不同意”。
 * 两个按钮都先关闭对话框再回调；按返回键取消等同于“不同意”。是否记住选择由调用方决定。
 */
public class SimpleDialog extends Dialog {

	public interface OnAgreeClickListener {
		void onAgreeClick();
	}

	public interface OnCancelClickListener {
		void onCancelClick();
	}

	private OnAgreeClickListener mAgreeListener;
	private OnCancelClickListener mCancelListener;

	public SimpleDialog(Context context) {
		super(context, R.style.dialogView);
		setContentView(R.layout.dialog_view_agree);
		findViewById(R.id.tv_view_agree_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mAgreeListener != null) {
					mAgreeListener.onAgreeClick();
				}
			}
		});
		findViewById(R.id.tv_view_agree_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mCancelListener != null) {
					mCancelListener.onCancelClick();
				}
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mCancelListener != null) {
					mCancelListener.onCancelClick();
				}
			}
		});
	}

	public void setOnAgreeClickListener(OnAgreeClickListener listener) {
		mAgreeListener = listener;
	}

	public void setOnCancelClickListener(OnCancelClickListener listener) {
		mCancelListener = listener;
	}
}
