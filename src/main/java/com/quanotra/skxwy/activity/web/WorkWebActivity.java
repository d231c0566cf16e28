package com.quanotra.skxwy.activity.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.JavaScriptinterface;

/**
 * 工作网页（广告、审批关联单据、服务记录等）：打开 "url" 页面，标题取 "title"，没有时用网页标题。
 * 网页通过 JavaScriptinterface（名字 "android"）取 token、配置关闭按钮、关闭本页，
 * 这些调用经 mHandler 回到主线程处理。
 */
public class WorkWebActivity extends BaseActivity implements View.OnClickListener {

	/** JavaScriptinterface.config("noback")：隐藏关闭按钮 */
	public static final int JS_NO_BACK = 0b00;
	/** JavaScriptinterface.config(其它)：显示关闭按钮，可直接关闭整个网页 */
	public static final int JS_SHOW_CLOSE = 0b01;
	/** JavaScriptinterface.closeActivity()：关闭本页 */
	public static final int JS_CLOSE = 0b10;

	private WebView wv_work;
	private ProgressBar pb_work;
	private TextView id_title_center;
	private View btn_title_left_close;
	private boolean hasTitle;

	/**
	 * JavaScript 的调用在网页线程上到达，这里在主线程上改界面。
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case JS_NO_BACK:
				if (btn_title_left_close != null) {
					btn_title_left_close.setVisibility(View.GONE);
				}
				break;
			case JS_SHOW_CLOSE:
				if (btn_title_left_close != null) {
					btn_title_left_close.setVisibility(View.VISIBLE);
				}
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_web);
		initView();
	}

	private void initView() {
		String title = getIntent().getStringExtra("title");
		id_title_center = $TextView(R.id.id_title_center);
		id_title_center.setSingleLine(true);
		id_title_center.setEllipsize(TextUtils.TruncateAt.END);
		id_title_center.setMaxEms(10);
		hasTitle = !TextUtils.isEmpty(title);
		id_title_center.setText(hasTitle ? title : "");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		btn_title_left_close = findViewById(R.id.btn_title_left_close);
		btn_title_left_close.setOnClickListener(this);

		pb_work = (ProgressBar) findViewById(R.id.pb_work);
		wv_work = (WebView) findViewById(R.id.wv_work);
		WebSettings webSettings = wv_work.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		wv_work.addJavascriptInterface(new JavaScriptinterface(this), "android");

		wv_work.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pb_work.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb_work.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
				} else {
					// tel:、mailto: 等交给系统
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						showShortToast("无法打开该链接");
					}
				}
				return true;
			}
		});
		wv_work.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				pb_work.setProgress(newProgress);
				pb_work.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				if (!hasTitle && !TextUtils.isEmpty(pageTitle)) {
					id_title_center.setText(pageTitle);
				}
			}
		});

		String url = getIntent().getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			pb_work.setVisibility(View.GONE);
			showShortToast("页面地址为空");
		} else {
			wv_work.loadUrl(url);
		}
	}

	/** 网页能后退时先后退，否则关闭本页 */
	private void goBack() {
		if (wv_work != null && wv_work.canGoBack()) {
			wv_work.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			goBack();
			break;
		case R.id.btn_title_left_close:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		if (wv_work != null) {
			wv_work.removeJavascriptInterface("android");
			wv_work.stopLoading();
			wv_work.destroy();
			wv_work = null;
		}
		super.onDestroy();
	}
}
