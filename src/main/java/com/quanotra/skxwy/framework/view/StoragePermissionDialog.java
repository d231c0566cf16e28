package com.quanotra.skxwy.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quanotra.skxwy.R;

/**
 * 申请相机或存储权限之前的说明框：说明为什么要这个权限，“同意”后才由调用方向系统申请。
 * “同意”先关闭对话框再回调；“取消”（或返回键）只关闭，不回调。
 */
public class StoragePermissionDialog extends Dialog {

	public interface OnAgreeClickListener {
		void onAgreeClick();
	}

	private OnAgreeClickListener mAgreeListener;

	public StoragePermissionDialog(Context context) {
		super(context, R.style.dialogView);
		setContentView(R.layout.dialog_view_agree);
		((TextView) findViewById(R.id.tv_view_agree_title)).setText("权限申请说明");
		((TextView) findViewById(R.id.tv_view_agree_message)).setText(
				"拍照、从相册选择图片并上传需要使用相机和存储权限。点击“同意”后将向系统申请相应权限，"
						+ "您可以随时在系统设置中关闭；不同意不影响其他功能的使用。");
		((TextView) findViewById(R.id.tv_view_agree_cancel)).setText("取消");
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
			}
		});
	}

	public void setOnAgreeClickListener(OnAgreeClickListener listener) {
		mAgreeListener = listener;
	}
}
