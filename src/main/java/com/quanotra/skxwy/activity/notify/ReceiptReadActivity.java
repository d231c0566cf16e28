/*
 * Shows who has and has not read a notice on two pager pages, unread first, each a
 * ReceiptReadFragment built from the intent's notifyId. The tab labels start as plain names, and
 * fragments report counts through the public handler, which rewrites both labels. Tapping a tab
 * moves the pager to the same position.
 */
package com.quanotra.skxwy.activity.notify;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.SimpleViewPagerAdapter;
import com.quanotra.skxwy.fragment.ReceiptReadFragment;
import com.quanotra.skxwy.framework.view.ViewIndicator;
import com.quanotra.skxwy.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知的阅读回执：额外参数 notifyId，分“未读”“已读”两页列出人员（ReceiptReadFragment），
 * 标签上显示人数。
 */
public class ReceiptReadActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {

	/** ReceiptReadFragment 的 readStatus：未读 */
	public static final String READ_STATUS_NO = "0";
	/** ReceiptReadFragment 的 readStatus：已读 */
	public static final String READ_STATUS_YES = "1";

	private ViewPager vp_fragment;
	private TextView tv_no_read;
	private TextView tv_read;

	/**
	 * ReceiptReadFragment 每次取到第一页时发来人数：obj 为 List，第 0 项未读人数，第 1 项已读人数。
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Anything other than a List is ignored, and a one-item list updates only the unread
			// tab.
			if (msg.obj instanceof List) {
				List<?> nums = (List<?>) msg.obj;
				if (nums.size() > 0) {
					tv_no_read.setText(tabText("未读", nums.get(0)));
				}
				if (nums.size() > 1) {
					tv_read.setText(tabText("已读", nums.get(1)));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt_read);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("阅读回执");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		// tv_1 and tv_2 are the unread and read labels, matching the fixed page order below.
		tv_no_read = $TextView(R.id.tv_1);
		tv_read = $TextView(R.id.tv_2);
		tv_no_read.setText("未读");
		tv_read.setText("已读");

		String notifyId = getIntent().getStringExtra("notifyId");
		List<Fragment> fragments = new ArrayList<>();
		// 页序固定：0 未读，1 已读，与标签一致
		fragments.add(new ReceiptReadFragment(READ_STATUS_NO, notifyId));
		fragments.add(new ReceiptReadFragment(READ_STATUS_YES, notifyId));

		ViewPagerIndicatorImpl rgGroup = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
		vp_fragment = $ViewPager(R.id.vp_fragment);
		vp_fragment.setAdapter(new SimpleViewPagerAdapter(getSupportFragmentManager(), fragments));
		// Links the indicator to the pager so both stay on the same position when the user swipes.
		rgGroup.addViewPager(vp_fragment, 0);
		rgGroup.setOnIndicatorItemClickListener(this);
	}

	/**
	 * Example: tabText("已读", 5) gives "已读(5)"; a null count, or one whose text is empty, shows
	 * "(0)".
	 */
	private static String tabText(String name, Object num) {
		String n = num == null ? "" : num.toString();
		return name + "(" + (TextUtils.isEmpty(n) ? "0" : n) + ")";
	}

	@Override
	public void onIndicatorItemClick(View view, int position) {
		// Tab positions equal page indexes because the two pages are always added unread then
		// read.
		vp_fragment.setCurrentItem(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
