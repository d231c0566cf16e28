/*
 * Confirms that an approval is complete. The return button and the title back area both set
 * RESULT_OK before finishing, so the caller sees the same result either way.
 */
package com.quanotra.skxwy.activity.approve;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;

/**
 * 审批完成界面
 */
public class ApprovePassActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approve_result);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("审批完成");
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		// The return button and the title area share this activity as their click listener, and
		// onClick tells them apart by view id.
		$Button(R.id.btn_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			setResult(Activity.RESULT_OK);

			finish();
			break;
		case R.id.id_title_left:
			setResult(Activity.RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}
}
