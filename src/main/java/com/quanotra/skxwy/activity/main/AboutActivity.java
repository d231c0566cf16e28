/*
 * Shows the app's current version and opens the service agreement in WebViewActivity when its row
 * is tapped. The back area in the title bar finishes the screen.
 */
package com.quanotra.skxwy.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.web.WebViewActivity;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.Constant;

/**
 * 关于我们：应用名称、当前版本，可查看服务协议。
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("关于我们");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		// Only the RelativeLayout gets the listener, which is why onClick switches on
		// id_title_left rather than the button's id.
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		// 与设置页的“当前版本”一致
		$TextView(R.id.tv_version).setText("V" + APPUtils.getVersionName(this));
		$RelativeLayout(R.id.rl_agreement).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.rl_agreement:
			// WebViewActivity reads the "url" and "title" extras, and because a title is given
			// here, the agreement page's own HTML title will not replace it.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", Constant.PROTOCOL_URL);
			intent.putExtra("title", "服务协议");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
