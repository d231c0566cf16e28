/*
 * Extends the web page screen with a JavaScriptinterface named "android", added through the
 * setUpWebView hook, and a close button in the title bar. Messages from the page arrive on
 * mHandler as one of three codes that hide the close button, show it, or finish the activity. The
 * close button finishes at once, while the back area keeps history navigation.
 */
package com.quanotra.skxwy.activity.web;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.JavaScriptinterface;

/**
 * 工作网页（广告、审批关联单据、服务记录等）：打开 "url" 页面，标题取 "title"，没有时用网页标题。
 * 网页通过 JavaScriptinterface（名字 "android"）配置关闭按钮、关闭本页，
 * 这些调用经 mHandler 回到主线程处理。
 */
public class WorkWebActivity extends WebViewActivity {

	/** JavaScriptinterface.config("noback")：隐藏关闭按钮 */
	public static final int JS_NO_BACK = 0b00;
	/** JavaScriptinterface.config(其它)：显示关闭按钮，可直接关闭整个网页 */
	public static final int JS_SHOW_CLOSE = 0b01;
	/** JavaScriptinterface.closeActivity()：关闭本页 */
	public static final int JS_CLOSE = 0b10;

	private View btn_title_left_close;

	/**
	 * JavaScript 的调用在网页线程上到达，这里在主线程上改界面。
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case JS_NO_BACK:
				btn_title_left_close.setVisibility(View.GONE);
				break;
			case JS_SHOW_CLOSE:
				btn_title_left_close.setVisibility(View.VISIBLE);
				break;
			case JS_CLOSE:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void setUpWebView(WebView web) {
		// Runs inside the superclass initView before the page loads, so the close button is found
		// and wired before any message can reach mHandler.
		btn_title_left_close = findViewById(R.id.btn_title_left_close);
		btn_title_left_close.setOnClickListener(this);
		web.addJavascriptInterface(new JavaScriptinterface(this), "android");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_title_left_close) {
			finish();
		} else {
			// The back area goes to WebViewActivity, which steps back through page history before
			// closing.
			super.onClick(v);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops messages from the page that have not yet run, so none touch the views after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
