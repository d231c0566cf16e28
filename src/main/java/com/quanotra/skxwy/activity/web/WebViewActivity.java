/*
 * Hosts a WebView that loads the "url" extra and shows the "title" extra, falling back to the
 * page's own title when none is given. initView configures the settings and calls setUpWebView, so
 * subclasses can add to the WebView before the clients are set and the page loads; only then is
 * the URL loaded. http and https links stay in the WebView while other schemes go to the system.
 * The back key and back button step through page history before closing, and onDestroy stops and
 * destroys the WebView.
 */
package com.quanotra.skxwy.activity.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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

/**
 * 网页（服务协议、隐私政策等）：打开 "url" 页面，标题取 "title"；没有标题时用网页自己的标题。
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to null in onDestroy; goBack checks for null before touching it.
	 */
	protected WebView wv_web;
	private ProgressBar pb_web;
	private TextView id_title_center;
	/** 调用方给了标题时不用网页标题覆盖 */
	private boolean hasTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initView();
	}

	private void initView() {
		String title = getIntent().getStringExtra("title");
		id_title_center = $TextView(R.id.id_title_center);
		id_title_center.setSingleLine(true);
		id_title_center.setEllipsize(TextUtils.TruncateAt.END);
		// A single line ellipsized at 10 ems keeps long page titles from overrunning the title
		// bar.
		id_title_center.setMaxEms(10);
		hasTitle = !TextUtils.isEmpty(title);
		id_title_center.setText(hasTitle ? title : "");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		pb_web = (ProgressBar) findViewById(R.id.pb_web);
		wv_web = (WebView) findViewById(R.id.wv_web);
		WebSettings webSettings = wv_web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		// 协议页面可能是 http 的
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		// Called after the settings and before the clients and loadUrl, so anything a subclass
		// adds is present before the first page runs.
		setUpWebView(wv_web);

		wv_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pb_web.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb_web.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL means the WebView never navigates on its own: http
				// and https are loaded explicitly, and everything else becomes an ACTION_VIEW
				// intent, with a toast when no app can handle it.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					// 页面内的链接留在本页打开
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
		wv_web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				pb_web.setProgress(newProgress);
				// Hides the bar at 100 even if onPageFinished has not arrived yet.
				pb_web.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				// Used only when no title extra was given, and an empty page title keeps the
				// current text.
				if (!hasTitle && !TextUtils.isEmpty(pageTitle)) {
					id_title_center.setText(pageTitle);
				}
			}
		});

		String url = getIntent().getStringExtra("url");
		// With no url nothing loads and no page callback will fire, so the progress bar is hidden
		// here.
		if (TextUtils.isEmpty(url)) {
			pb_web.setVisibility(View.GONE);
			showShortToast("页面地址为空");
		} else {
			wv_web.loadUrl(url);
		}
	}

	/** 加载页面之前对网页的设置，子类（如 WorkWebActivity）在这里接上 JavaScript 接口 */
	protected void setUpWebView(WebView web) {
	}

	/** 网页能后退时先后退，否则关闭本页 */
	private void goBack() {
		if (wv_web != null && wv_web.canGoBack()) {
			wv_web.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN of the back key is consumed; every other key goes to the default
		// handling.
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
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (wv_web != null) {
			// Loading is stopped before destroy, and the field is cleared so a later goBack sees
			// null instead of a destroyed view.
			wv_web.stopLoading();
			wv_web.destroy();
			wv_web = null;
		}
		super.onDestroy();
	}
}
