/*
 * Shows a paged history of check records for the xqId and checkItemType extras of the launching
 * intent, fetched by POST into a list inside a pull-to-refresh scroll view. Pulling down reloads
 * page 1 and replaces the list, while pulling up asks for the next page and appends to it. Both
 * replies come back through onTextSuccess or onTextFailure, tagged with the request code, and
 * those callbacks reset the flags that gate the next pull and roll the page number back when an
 * append fails. The adapter reads the shared mQualityList field directly, so any reassignment or
 * append shows up once the adapter is notified.
 */
package com.quanotra.skxwy.activity.daycheck;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.quality.QualityDetailsActivity;
import com.quanotra.skxwy.entity.Quality;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class DayCheckHistoryActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshScrollView pull_refresh_sv;
	private ListView lv_history;
	/**
	 * Last page number requested; it starts at 1, is reset to 1 by a pull-down and is moved
	 * forward or back by pull-ups and their replies.
	 */
	private int page = 1;
	/**
	 * Gates only pull-down. Both kinds of request clear it, and either callback sets it again.
	 */
	private Boolean isRefresh = true;
	private static final int GET_QUALITY_LIST_UP_CODE = 1;
	protected static final int GET_QUALITY_LIST_DOWN_CODE = 2;
	private QualityAdapter adapter;
	/**
	 * Cleared when a page comes back with fewer than ten rows, so a later pull-up only shows a
	 * toast instead of sending a request.
	 */
	private boolean canUp = true;
	private LinearLayout ll_main;
	private View noContent;
	/**
	 * The one list the adapter renders. A pull-down reply replaces this reference, while a pull-up
	 * reply appends to it.
	 */
	private List<Quality> mQualityList = new ArrayList<Quality>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quality_history);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("历史记录");
		(($ImageView(R.id.iv_search))).setVisibility(View.VISIBLE);
		(($ImageView(R.id.iv_search))).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		(($RelativeLayout(R.id.id_title_left))).setVisibility(View.VISIBLE);
		(($RelativeLayout(R.id.id_title_left))).setOnClickListener(this);

		pull_refresh_sv = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_sv);
		lv_history = $ListView(R.id.lv_history);
		ll_main = $LinearLayout(R.id.ll_main);

		// The empty-state view is added to the layout once and then only shown or hidden by
		// pull-down replies.
		noContent = View.inflate(this, R.layout.no_content, null);
		$TextView(noContent, R.id.tv_no_content).setText("暂无内容");
		ll_main.addView(noContent);
		noContent.setVisibility(View.GONE);

		pull_refresh_sv = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_sv);
		pull_refresh_sv.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 下拉
				// Only one pull-down request runs at a time. The flag is cleared when a request
				// starts and set again when any success or failure response arrives. A pull made
				// while it is cleared just closes the refresh header.
				if (isRefresh) {
					page = 1;
					initData(page, GET_QUALITY_LIST_DOWN_CODE);
					isRefresh = false;
				} else {
					pull_refresh_sv.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 上拉
				if (canUp) {
					// Advanced before the request is sent, so a failed reply must decrement it
					// again to keep the next pull-up asking for the same page.
					page++;
					initData(page, GET_QUALITY_LIST_UP_CODE);
					isRefresh = false;
				} else {
					showShortToast("没有更多内容了");
					pull_refresh_sv.onRefreshComplete();
				}
			}
		});

		// The first load uses the pull-down code, so it also decides between the empty view and
		// the list.
		initData(page, GET_QUALITY_LIST_DOWN_CODE);
	}

	/**
	 * The page number and the request code are passed in rather than read from fields, and the
	 * code comes back as the type argument of the callbacks.
	 */
	private void initData(int page, int what) {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", page);
		JsonParam simpleArgs = new JsonParam();
		simpleArgs.put("xqId", getIntent().getStringExtra("xqId"));
		simpleArgs.put("checkItemType", getIntent().getStringExtra("checkItemType"));
		params.put("simpleArgs", simpleArgs);
		// TextHandler delivers the reply to onTextSuccess or onTextFailure on this activity with
		// the given request code.
		HttpClientUtils.newClient().post("https://www.app.example/rest/xj/getHisList", params, new TextHandler(what, this));
	}

	@Override
	public void onTextSuccess(int type, Header[] headers, String content) {
		super.onTextSuccess(type, headers, content);
		dismissProgressDialog();
		Gson gson = new Gson();
		// The whole body is parsed as a ResultList of Quality before the request code is checked,
		// so both branches share one parse.
		ResultList<Quality> list = gson.fromJson(content, new TypeToken<ResultList<Quality>>() {
		}.getType());
		switch (type) {
		case GET_QUALITY_LIST_UP_CODE:
			isRefresh = true;
			pull_refresh_sv.onRefreshComplete();
			if (1 == list.getResultCode()) {
				List<Quality> lis = list.getResultList();
				mQualityList.addAll(lis);
				// The rows per page are taken to be ten. For example, a reply of 7 rows clears
				// canUp, while a reply of 10 rows keeps it set so that another page can be
				// requested.
				if (lis.size() < 10) {// 如果数量小于十个，表示不足一页
					canUp = false;
				} else {
					canUp = true;
				}
				// An empty page also clears canUp, and the adapter is not notified because nothing
				// was added.
				if (lis.size() == 0) {
					canUp = false;
					showShortToast("没有更多内容了");
				} else {
					if (adapter == null) {
						adapter = new QualityAdapter();
						lv_history.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}

			} else if (-3 == list.getResultCode()) {
				Intent temp = new Intent("ACTION_LINKLIST");
				temp.putExtra("tab", "close");
				sendBroadcast(temp);
			} else {
				showShortToast(list.getResultMsg());
			}
			// Any reply other than result code 1 undoes the page++ of the pull-up. For example, if
			// a request for page 3 returns an error, page goes back to 2 and the next pull-up asks
			// for page 3 again.
			if (1 != list.getResultCode()) {
				page--;
			}
			break;
		case GET_QUALITY_LIST_DOWN_CODE:
			isRefresh = true;
			pull_refresh_sv.onRefreshComplete();
			if (1 == list.getResultCode()) {
				// A null result list becomes an empty list, so the size checks below and getCount
				// never see null.
				mQualityList = list.getResultList() != null ? list.getResultList() : new ArrayList<Quality>();

				if (mQualityList == null || mQualityList.size() == 0) {
					noContent.setVisibility(View.VISIBLE);
					lv_history.setVisibility(View.GONE);
					canUp = false;
				} else {
					noContent.setVisibility(View.GONE);
					lv_history.setVisibility(View.VISIBLE);
					canUp = true;
					if (mQualityList.size() < 10) {// 如果数量小于十个，表示不足一页
						canUp = false;
					}
				}

				// The adapter is created on the first successful reply of either kind. Later
				// replies only notify it, since it reads the field that was just reassigned.
				if (adapter == null) {
					adapter = new QualityAdapter();
					lv_history.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (-3 == list.getResultCode()) {
				Intent temp = new Intent("ACTION_LINKLIST");
				temp.putExtra("tab", "close");
				sendBroadcast(temp);
			} else {
				showShortToast(list.getResultMsg());
			}
			break;
		}
	}

	@Override
	public void onTextFailure(int type, Header[] headers, String content, Throwable error) {
		super.onTextFailure(type, headers, content, error);
		dismissProgressDialog();
		isRefresh = true;
		pull_refresh_sv.onRefreshComplete();
		showShortToast("加载失败");
		// Only a failed pull-up rolls the page back. A failed pull-down leaves page at 1 and keeps
		// the current list.
		if (type == GET_QUALITY_LIST_UP_CODE) {
			page--;
		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.iv_search:
			Intent intent = new Intent(DayCheckHistoryActivity.this, DayCheckSearchActivity.class);
			// The search screen gets the history marker and the xqId but not the checkItemType.
			intent.putExtra("patrol", "history");
			intent.putExtra("xqId", getIntent().getStringExtra("xqId"));
			startActivity(intent);
			break;
		}
	}

	/**
	 * Rows are filled from mQualityList on demand, and each row click opens the record details.
	 */
	class QualityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mQualityList.size();
		}

		@Override
		public Quality getItem(int position) {
			return mQualityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder stored as the view tag, so each view is
			// looked up only when a row view is first inflated.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(DayCheckHistoryActivity.this, R.layout.item_quality_main, null);
				viewHolder.tv_title_main = (TextView) convertView.findViewById(R.id.tv_title_main);
				viewHolder.tv_title_child = (TextView) convertView.findViewById(R.id.tv_title_child);
				viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_title_testSite = (TextView) convertView.findViewById(R.id.tv_title_testSite);
				viewHolder.tv_check_no = (TextView) convertView.findViewById(R.id.tv_check_no);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Quality item = getItem(arg0);
			viewHolder.tv_title_main.setText(item.getItemName());
			viewHolder.tv_title_child.setText(item.getRemark());

			String busiBelong = item.getBusiBelong();
			if (!TextUtils.isEmpty(busiBelong)) {
				viewHolder.tv_type.setText(busiBelong);
				viewHolder.tv_type.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_type.setVisibility(View.GONE);
			}
			// The test site line is always hidden and the check number always shown, because
			// recycled rows could keep the visibility set for another row.
			viewHolder.tv_title_testSite.setVisibility(View.GONE);

			// Codes "0" to "5" are turned into labels and colours. Any other value, including
			// null, is shown as it is and keeps the colour of the row the view was recycled from.
			String zgStatus = item.getZgStatus();
			if ("0".equals(zgStatus)) {
				viewHolder.tv_status.setTextColor(Color.parseColor("#999999"));
				zgStatus = "无需整改";
			} else if ("1".equals(zgStatus)) {
				viewHolder.tv_status.setTextColor(Color.parseColor("#38adff"));
				zgStatus = "未整改";
			} else if ("2".equals(zgStatus)) {
				viewHolder.tv_status.setTextColor(Color.parseColor("#f9a678"));
				zgStatus = "待验收";
			} else if ("3".equals(zgStatus)) {
				viewHolder.tv_status.setTextColor(Color.parseColor("#999999"));
				zgStatus = "验收通过";
			} else if ("4".equals(zgStatus)) {
				viewHolder.tv_status.setTextColor(Color.parseColor("#f9a678"));
				zgStatus = "验收不通过 ";
			} else if ("5".equals(zgStatus)) {
				viewHolder.tv_status.setTextColor(Color.parseColor("#38adff"));
				zgStatus = "撤销";
			}
			viewHolder.tv_status.setText(zgStatus);
			viewHolder.tv_time.setText(item.getCheckDate());

			viewHolder.tv_check_no.setVisibility(View.VISIBLE);
			viewHolder.tv_check_no.setText(item.getCheckNo());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(DayCheckHistoryActivity.this, QualityDetailsActivity.class);
					intent.putExtra("type", "daily");
					intent.putExtra("overall", item.getIfOverall());
					intent.putExtra("status", item.getZgStatus());
					intent.putExtra("itemInfo", item.getItemInfo());
					intent.putExtra("checkName", item.getCheckName());
					intent.putExtra("checkDate", item.getCheckDate());
					intent.putExtra("initScore", item.getInitScore());
					intent.putExtra("detailId", item.getDetailId());
					intent.putExtra("responsPerson", item.getResponsPerson());
					// The details screen is started with request code 111, and this activity does
					// not override onActivityResult to handle it.
					startActivityForResult(intent, 111);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the looked-up TextViews of one row view so recycled views skip findViewById.
	 */
	class ViewHolder {
		private TextView tv_title_main, tv_title_child, tv_type, tv_status, tv_time, tv_title_testSite, tv_check_no;
	}
}
