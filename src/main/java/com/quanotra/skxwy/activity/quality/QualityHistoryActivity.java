/*
 * Shows a paged, pull-to-refresh list of past quality-check records for the xqId and checkItemType
 * passed in the launching intent. initView wires the pull listeners and sends the first page-1
 * request. initData posts a page with the user's token, and the reply comes back through
 * onTextSuccess or onTextFailure with a request code that marks it as a pull-down reload or a
 * pull-up append. These callbacks share page, isRefresh and canUp with the pull listeners: a
 * failed or rejected append rolls page back, and a short page turns further appends off.
 * QualityAdapter renders mQualityList and opens QualityDetailsActivity when a row is tapped.
 */
package com.quanotra.skxwy.activity.quality;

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

/**
 * 类描述：历史记录
 *
 */
public class QualityHistoryActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshScrollView pull_refresh_sv;
	private ListView lv_history;
	/**
	 * Number of the last page requested. It is raised before an append is sent and lowered again
	 * if that append fails or returns a non-1 result code, so the next pull-up asks for the same
	 * page again.
	 */
	private int page = 1;
	/**
	 * Cleared when a request is sent and set again by both response callbacks. While it is false,
	 * a pull-down only ends the refresh animation and sends nothing.
	 */
	private Boolean isRefresh = true;

	// 上拉下拉请求头
	protected static final int GET_QUALITY_LIST_DOWN_CODE = 2;
	/**
	 * Request codes are handed to TextHandler and come back as requestCode, which selects append
	 * handling (1) or replace handling (2) in onTextSuccess.
	 */
	private static final int GET_QUALITY_LIST_UP_CODE = 1;
	private QualityAdapter adapter;

	private LinearLayout ll_main;
	/**
	 * Empty-state view added to ll_main. A reload shows it in place of the list when no rows come
	 * back.
	 */
	private View noContent;

	/**
	 * 上拉返回没有数据（true会继续获取下一页、false取消获取下一页的操作）
	 */
	private boolean canUp = true;

	/**
	 * Backing list for QualityAdapter. A reload replaces it outright and an append extends it, so
	 * the adapter always reads this field and never keeps its own copy.
	 */
	private List<Quality> mQualityList = new ArrayList<Quality>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quality_history);
		initView();
	}

	private void initView() {
		TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText("历史记录");
		$ImageView(R.id.iv_search).setVisibility(View.VISIBLE);
		$ImageView(R.id.iv_search).setOnClickListener(this);

		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);

		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		pull_refresh_sv = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_sv);
		lv_history = $ListView(R.id.lv_history);
		ll_main = $LinearLayout(R.id.ll_main);
		noContent = View.inflate(this, R.layout.no_content, null);
		$TextView(noContent, R.id.tv_no_content).setText("暂无历史记录");
		ll_main.addView(noContent);
		noContent.setVisibility(View.GONE);

		pull_refresh_sv = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_sv);
		pull_refresh_sv.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Page is reset before the isRefresh check, so a pull-down always returns to page
				// 1 even when no request is sent.
				page = 1;
				if (isRefresh) {
					initData(page, GET_QUALITY_LIST_DOWN_CODE);
					isRefresh = false;
				} else {
					pull_refresh_sv.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// canUp turns false once a page returns fewer than 10 rows. For example, a second
				// page of 7 rows stops paging, and the next pull-up only shows the toast.
				if (canUp) {
					page = page + 1;
					initData(page, GET_QUALITY_LIST_UP_CODE);
					isRefresh = false;
				} else {
					showShortToast("没有更多内容了");
					pull_refresh_sv.onRefreshComplete();
				}
			}
		});

		// The first load uses the down code, so its result replaces the list and decides the empty
		// state.
		initData(1, GET_QUALITY_LIST_DOWN_CODE);

	}

	/**
	 * Builds the request from the base params plus the token and page number, and wraps the
	 * intent's xqId and checkItemType in a JsonParam sent as simpleArgs. backMessage travels
	 * inside the TextHandler and is returned as requestCode. APPCache.user must already be set.
	 */
	private void initData(int page1, int backMessage) {
		showProgressDialog("");
		RequestParams rp = HttpClientUtils.getBaseRequestParams(this);

		rp.put("tokenId", APPCache.user.getTokenId());
		rp.put("page", page1);
		JsonParam jp = new JsonParam();
		jp.put("xqId", getIntent().getStringExtra("xqId"));
		jp.put("checkItemType", getIntent().getStringExtra("checkItemType"));

		rp.put("simpleArgs", jp);

		System.out.println(rp.toString());
		HttpClientUtils.newClient().post("https://www.qa-service.example/rest/qa/check/getHisList", rp,
				new TextHandler(backMessage, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		ResultList<Quality> list = new Gson().fromJson(responseString, new TypeToken<ResultList<Quality>>() {
		}.getType());
		List<Quality> mList;
		switch (requestCode) {
		case GET_QUALITY_LIST_UP_CODE:
			isRefresh = true;
			pull_refresh_sv.onRefreshComplete();
			// A rejected append undoes the page increment. If page 3 was requested and refused,
			// page drops back to 2.
			if (1 != list.getResultCode()) {
				page = page - 1;
			}
			if (1 == list.getResultCode()) {
				mList = list.getResultList();
				if (mList == null) {
					mList = new ArrayList<Quality>();
				}
				mQualityList.addAll(mList);
				if (mList.size() < 10) {
					canUp = false;
				} else {
					canUp = true;
				}
				// An empty page only shows the toast and leaves the adapter alone. Otherwise the
				// adapter is created on first use and notified after that.
				if (mList.size() == 0) {
					canUp = false;
					showShortToast("没有更多内容了");
				} else {
					if (null == adapter) {
						adapter = new QualityAdapter();
						lv_history.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (-3 == list.getResultCode()) {
				// A result code of -3 broadcasts ACTION_LINKLIST with tab=close instead of showing
				// the server message.
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
			} else {
				showShortToast(list.getResultMsg());
			}
			break;
		case GET_QUALITY_LIST_DOWN_CODE:
			isRefresh = true;
			pull_refresh_sv.onRefreshComplete();
			if (1 == list.getResultCode()) {
				mList = list.getResultList();

				// The reload assigns the server's list itself, which can be null. getCount treats
				// a null list as zero rows.
				mQualityList = mList;

				// A null or empty reload shows noContent, hides the list and blocks appends.
				if (mQualityList == null || mQualityList.size() == 0) {
					noContent.setVisibility(View.VISIBLE);
					lv_history.setVisibility(View.GONE);
					canUp = false;
				} else {
					noContent.setVisibility(View.GONE);
					lv_history.setVisibility(View.VISIBLE);
					canUp = true;
					if (mQualityList.size() < 10) {
						canUp = false;
					}
				}

				// The adapter is created or notified even for an empty reload, so rows from an
				// earlier page are cleared.
				if (null == adapter) {
					adapter = new QualityAdapter();
					lv_history.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			} else if (-3 == list.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
			} else {
				showShortToast(list.getResultMsg());
			}
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable arg3) {
		super.onTextFailure(requestCode, headers, responseString, arg3);
		dismissProgressDialog();
		// 允许再次刷新
		isRefresh = true;
		// Only appends raised page before sending, so only they roll it back.
		if (requestCode == GET_QUALITY_LIST_UP_CODE) {
			page = page - 1;
		}
		pull_refresh_sv.onRefreshComplete();
		showShortToast("加载失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.iv_search:
			// Opens the search screen in history mode, scoped to the same xqId.
			Intent intent = new Intent(QualityHistoryActivity.this, QualitySearchActivity.class);
			intent.putExtra("quality", "history");
			intent.putExtra("xqId", getIntent().getStringExtra("xqId"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	class QualityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mQualityList == null ? 0 : mQualityList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their ViewHolder as a tag, so findViewById runs only when a row
			// is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(QualityHistoryActivity.this, R.layout.item_quality_main, null);
				holder.tv_title_main = (TextView) convertView.findViewById(R.id.tv_title_main);
				holder.tv_title_child = (TextView) convertView.findViewById(R.id.tv_title_child);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_title_testSite = (TextView) convertView.findViewById(R.id.tv_title_testSite);
				holder.tv_check_no = (TextView) convertView.findViewById(R.id.tv_check_no);
				holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Quality item = (Quality) getItem(position);
			// Optional fields are hidden when empty. Because rows are recycled, each branch sets
			// the visibility both ways.
			if (TextUtils.isEmpty(item.getCheckName())) {
				holder.tv_title_main.setVisibility(View.GONE);
			} else {
				holder.tv_title_main.setVisibility(View.VISIBLE);
				holder.tv_title_main.setText(item.getCheckName());
			}

			if (!TextUtils.isEmpty(item.getTestSite())) {
				holder.tv_title_testSite.setVisibility(View.VISIBLE);
				holder.tv_title_testSite.setText(item.getTestSite());
			} else {
				holder.tv_title_testSite.setVisibility(View.GONE);
			}

			holder.tv_title_child.setText(item.getItemName());

			String busiBelong = item.getBusiBelong();
			if (!TextUtils.isEmpty(busiBelong)) {
				holder.tv_type.setText(busiBelong);
				holder.tv_type.setVisibility(View.VISIBLE);
			} else {
				holder.tv_type.setVisibility(View.GONE);
			}

			String status = item.getZgStatus();

			// Status codes 0 to 5 map to a label and a text color. Any other value is shown
			// exactly as received, with no color set.
			if ("0".equals(status)) {
				holder.tv_status.setTextColor(Color.parseColor("#999999"));
				status = "无需整改";
			} else if ("1".equals(status)) {
				holder.tv_status.setTextColor(Color.parseColor("#38adff"));
				status = "未整改";
			} else if ("2".equals(status)) {
				holder.tv_status.setTextColor(Color.parseColor("#f9a678"));
				status = "待验收";
			} else if ("3".equals(status)) {
				holder.tv_status.setTextColor(Color.parseColor("#999999"));
				status = "验收通过";
			} else if ("4".equals(status)) {
				holder.tv_status.setTextColor(Color.parseColor("#f9a678"));
				status = "验收不通过 ";
			} else if ("5".equals(status)) {
				holder.tv_status.setTextColor(Color.parseColor("#38adff"));
				status = "撤销";
			}

			holder.tv_status.setText(status);

			holder.tv_time.setText(item.getCheckDate());

			holder.tv_check_no.setVisibility(View.VISIBLE);
			holder.tv_check_no.setText(item.getCheckNo());

			holder.tv_remark.setVisibility(View.VISIBLE);
			holder.tv_remark.setText(item.getRemark());

			// The listener is reattached on every bind and captures this position's item, so a
			// recycled row opens the record it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = null;
					String status = item.getZgStatus();
					intent = new Intent(QualityHistoryActivity.this, QualityDetailsActivity.class);
					intent.putExtra("overall", item.getIfOverall());
					intent.putExtra("status", item.getZgStatus());
					intent.putExtra("itemInfo", item.getItemInfo());
					intent.putExtra("checkName", item.getCheckName());
					intent.putExtra("checkDate", item.getCheckDate());
					intent.putExtra("initScore", item.getInitScore());
					intent.putExtra("detailId", item.getDetailId());
					intent.putExtra("type", "quality");
					startActivityForResult(intent, 111);
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the row's TextViews so getView can fill a recycled row without searching the layout
	 * again.
	 */
	class ViewHolder {

		private TextView tv_title_main, tv_title_child, tv_type, tv_status, tv_time, tv_title_testSite, tv_check_no, tv_remark;

	}

}
