/*
 * Shows three approval lists as swipeable pages with a tab indicator, and keeps each tab's label
 * and list up to date. All three pages are ApproveMenuFragment instances, each given its own
 * "type" and the "bizKind" extra from the launching intent. The visible list is refreshed when its
 * page is selected and whenever any started child activity returns. A server response for
 * GET_WORK_NUM_COSE supplies the counts shown in the tab labels. The right title button offers
 * ways to create new items, and the search button passes bizKind on to SearchApproveActivity.
 */
package com.quanotra.skxwy.activity.approve;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.add.AddAdministrativeActivity;
import com.quanotra.skxwy.activity.approve.add.AddEventActivity;
import com.quanotra.skxwy.activity.approve.add.AddFeeContentActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.SimpleViewPagerAdapter;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.WorkNum;
import com.quanotra.skxwy.fragment.ApproveMenuFragment;
import com.quanotra.skxwy.framework.view.ViewIndicator;
import com.quanotra.skxwy.framework.view.ViewPagerIndicatorImpl;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批列表页面
 */
public class ApproveMainActivity extends BaseActivity implements
		View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {
	/**
	 * Only responses with this request code update the tab counts; responses with any other code
	 * are parsed and then ignored.
	 */
	private static final int GET_WORK_NUM_COSE = 1;

	private ImageButton btn_title_ringht;
	private ImageButton btn_search;
	/**
	 * Page order is fixed in iniView: index 0 gets type "3", index 1 type "1", index 2 type "2".
	 * The index switches in onPageSelected and onActivityResult rely on this order.
	 */
	private ApproveMenuFragment fragment1;
	private ApproveMenuFragment fragment2;
	private ApproveMenuFragment fragment3;
	private ViewPagerIndicatorImpl rg_group;
	private ViewPager vp_fragment;
	public static final String ACTION_REFREESH = "ACTION_REFREESH_WORK";
	/**
	 * Holds the last counts received from the server; it stays null until a successful response
	 * arrives.
	 */
	private WorkNum num;
	/**
	 * A new popup is built on each press of the right button under "BizOa". The field keeps the
	 * latest one so it can be dismissed after a choice or in onDestroy.
	 */
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		iniView();
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String response) {
		super.onTextSuccess(requestCode, headers, response);
		dismissProgressDialog();
		// The body is parsed before the request code is checked, so every successful response is
		// read as ResultList<WorkNum>.
		Gson gson = new Gson();
		ResultList<WorkNum> re = gson.fromJson(response,
				new TypeToken<ResultList<WorkNum>>() {
				}.getType());
		if (requestCode == GET_WORK_NUM_COSE) {
			if (re.getResultCode() == 1) {
				num = re.getResultEntity();
				// Example: if getUndoWorkNum() returns 5, the first tab reads "待办(5)".
				$TextView(R.id.tv_1).setText("待办(" + num.getUndoWorkNum() + ")");
				$TextView(R.id.tv_2).setText(
						"发起(" + num.getSubmitWorkNum() + ")");
				$TextView(R.id.tv_3).setText("经办(" + num.getDoneWorkNum() + ")");
			} else if (-3 == re.getResultCode()) {
				// Result code -3 tells the list screen to close this tab by broadcast, then leaves
				// this screen.
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(re.getResultMsg());
			}
		}

	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String errorResponse, Throwable e) {
		super.onTextFailure(requestCode, headers, errorResponse, e);
		dismissProgressDialog();
		showShortToast("加载失败");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a popup that is still showing from outliving the activity's
		// window.
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
		
	}

	/**
	 * 初始化界面
	 */
	private void iniView() {
		((TextView) findViewById(R.id.id_title_center)).setText(getIntent()
				.getStringExtra("title"));
		((ImageButton) findViewById(R.id.btn_title_left))
				.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		btn_title_ringht = (ImageButton) findViewById(R.id.btn_title_ringht);
		// The right title button stays hidden unless bizKind is "BizEvent" or "BizOa".
		if ("BizEvent".equals(getIntent().getStringExtra("bizKind"))
				|| "BizOa".equals(getIntent().getStringExtra("bizKind"))) {
			btn_title_ringht.setVisibility(View.VISIBLE);
			btn_title_ringht.setOnClickListener(this);
		}
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);

		vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		fragment1 = new ApproveMenuFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", "3");
		bundle.putString("bizKind", getIntent().getStringExtra("bizKind"));
		fragment1.setArguments(bundle);
		fragment2 = new ApproveMenuFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("type", "1");
		bundle2.putString("bizKind", getIntent().getStringExtra("bizKind"));
		fragment2.setArguments(bundle2);
		fragment3 = new ApproveMenuFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putString("type", "2");
		bundle3.putString("bizKind", getIntent().getStringExtra("bizKind"));
		fragment3.setArguments(bundle3);
		fragmentList.add(fragment1);
		fragmentList.add(fragment2);
		fragmentList.add(fragment3);
		SimpleViewPagerAdapter pagerAdapter = new SimpleViewPagerAdapter(
				getSupportFragmentManager(), fragmentList);
		vp_fragment.setAdapter(pagerAdapter);
		rg_group = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
		// These plain labels show until a count response replaces them.
		$TextView(R.id.tv_1).setText("待办");
		$TextView(R.id.tv_2).setText("发起");
		$TextView(R.id.tv_3).setText("经办");
		// Binds the indicator to the pager with the first page selected; taps on the indicator
		// come back through onIndicatorItemClick.
		rg_group.addViewPager(vp_fragment, 0);
		rg_group.setOnIndicatorItemClickListener(this);
		vp_fragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// A refresh runs only when the selected page changes, so the initial page 0 is not
				// refreshed by this listener.
				switch (arg0) {
				case 0:
					fragment1.refresh();
					break;
				case 1:
					fragment2.refresh();
					break;
				case 2:
					fragment3.refresh();
					break;

				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Neither requestCode nor resultCode is checked, so a return from any started activity
		// triggers this. That covers request 100 from the add screens and 1001 from search: it
		// broadcasts "noDo" and reloads only the page now on screen.
		int index = vp_fragment.getCurrentItem();
		Intent intent = new Intent("ACTION_LINKLIST");
		intent.putExtra("tab", "noDo");
		sendBroadcast(intent);
		switch (index) {
		case 0:
			fragment1.refresh();
			break;
		case 1:
			fragment2.refresh();
			break;
		case 2:
			fragment3.refresh();
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_title_ringht:
			if ("BizOa".equals(getIntent().getStringExtra("bizKind"))) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.popuwindow_biz_oa, null);
				// The popup is focusable and has a background drawable, so a touch outside it
				// closes it.
				popupWindow = new PopupWindow(view,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, true);
				$LinearLayout(view, R.id.ll_event).setOnClickListener(this);
				$LinearLayout(view, R.id.ll_cost).setOnClickListener(this);
				popupWindow.setBackgroundDrawable(new ColorDrawable());
				popupWindow.setFocusable(true);
				int[] location = new int[2];
				rg_group.getLocationOnScreen(location);
				// Places the popup's top-left corner at the indicator's right edge and top.
				popupWindow.showAtLocation(rg_group, Gravity.NO_GRAVITY,
						location[0] + rg_group.getWidth(), location[1]);
			} else {
				startActivityForResult(new Intent(this, AddEventActivity.class),
						100);
			}

			break;
		case R.id.ll_event:
			startActivityForResult(new Intent(this,
					AddAdministrativeActivity.class), 100);
			if (null != popupWindow)
				popupWindow.dismiss();
			break;
		case R.id.ll_cost:
			startActivityForResult(
					new Intent(this, AddFeeContentActivity.class), 100);
			if (null != popupWindow)
				popupWindow.dismiss();
			break;
		case R.id.btn_search:

			Intent intent = new Intent(this, SearchApproveActivity.class);
			intent.putExtra("bizKind", getIntent().getStringExtra("bizKind"));
			startActivityForResult(intent, 1001);
			break;
		default:
			break;
		}
	}

	@Override
	public void onIndicatorItemClick(View v, int index) {
		// Moving the pager to a different page fires onPageSelected, which refreshes that page's
		// list.
		vp_fragment.setCurrentItem(index);

	}
}
