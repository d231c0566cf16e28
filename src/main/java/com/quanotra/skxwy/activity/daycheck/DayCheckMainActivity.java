/*
 * Shows a paged list of daily inspection records for one area and lets the user pick the area,
 * filter, view history or register a new inspection. onCreate loads the first local LitePal record
 * of type AppWyDailyInspection into mAssest, initView wires the controls and pull-to-refresh, and
 * initData posts the list request. Each response comes back to onTextSuccess or onTextFailure
 * tagged with its request code. A pull-down replaces the list from page 1 and a pull-up appends
 * the next page; page, isRefresh and canUp are shared between the pull listener and these
 * handlers. Any RESULT_OK returning from a started screen reloads page 1.
 */
package com.quanotra.skxwy.activity.daycheck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.activity.quality.QualityDetailsActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.Quality;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.dialog.CommomDialog;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase.Mode;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DayCheckMainActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout ll_main;
	private TextView tv_title;
	/**
	 * Placeholder inflated in initView, added hidden to ll_main and shown instead of the list when
	 * a pull-down returns nothing.
	 */
	private View noContent;
	private ListView lv_check_list;
	private PullToRefreshScrollView pull_refresh_sv;
	private static final int CHOOSE_XQ_CODE = 100;// 选择小区CODE
	/**
	 * Stays null when no record is stored; initData, the filter and history clicks and the add
	 * dialog all read its id, so they need one.
	 */
	private AssestChoose mAssest;// 小区信息
	private static final int CHECK_RIGHT_CODE = 3;// 查房
	private QualityAdapter adapter;
	/**
	 * Current page. It is raised before a pull-up request and lowered again when that request
	 * fails or is rejected, so a retry asks for the same page.
	 */
	private int page = 1;
	private final static int GET_QUALITY_LIST_UP_CODE = 1;
	protected static final int GET_QUALITY_LIST_DOWN_CODE = 2;
	/**
	 * True when no pull-down request is pending. Set false after a request is sent and back to
	 * true by either response handler.
	 */
	private Boolean isRefresh = true;
	/**
	 * Cleared once a response holds fewer than 10 items, which stops further pull-up requests.
	 */
	private boolean canUp = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_check_main);

		// Only the first stored record is used; with none, mAssest stays null and no list request
		// is made.
		List<AssestChoose> assests = DataSupport.where("type=?",
				"AppWyDailyInspection").find(AssestChoose.class);
		if (assests != null && assests.size() != 0) {
			mAssest = assests.get(0);
		}
		initView();
	}

	private void initView() {
		$RelativeLayout(R.id.rl_back).setOnClickListener(this);

		tv_title = $TextView(R.id.tv_title);
		if (mAssest != null) {
			tv_title.setText(mAssest.getXqName());
		}

		$RelativeLayout(R.id.rl_choose_xq).setOnClickListener(this);
		lv_check_list = $ListView(R.id.lv_check_list);
		ll_main = $LinearLayout(R.id.ll_main);
		noContent = View.inflate(this, R.layout.no_content, null);
		TextView textview = $TextView(noContent, R.id.tv_no_content);
		textview.setText("暂无内容");

		$ImageView(R.id.filter).setOnClickListener(this);

		ll_main.addView(noContent);
		noContent.setVisibility(View.GONE);
		$LinearLayout(R.id.ll_add_problem).setOnClickListener(this);
		$LinearLayout(R.id.ll_history).setOnClickListener(this);
		pull_refresh_sv = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_sv);
		// BOTH allows pull-down to reload and pull-up to load more.
		pull_refresh_sv.setMode(Mode.BOTH);
		pull_refresh_sv
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull-down that goes ahead restarts from page 1. isRefresh blocks a second
						// pull-down request until a response arrives, and the spinner is closed at
						// once instead.
						if (isRefresh) {
							page = 1;
							initData(page, GET_QUALITY_LIST_DOWN_CODE);
							isRefresh = false;
						} else {
							pull_refresh_sv.onRefreshComplete();
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// With canUp false, no request is sent and the spinner is closed at once.
						if (canUp) {
							page++;
							initData(page, GET_QUALITY_LIST_UP_CODE);
							isRefresh = false;
						} else {
							showShortToast("没有更多内容了");
							pull_refresh_sv.onRefreshComplete();
						}

					}

				});
		$RelativeLayout(R.id.rl_choose_xq).setOnClickListener(this);
		// Skips the first load when no record exists, because initData reads mAssest's id.
		if (mAssest != null) {
			initData(page, GET_QUALITY_LIST_DOWN_CODE);
		}
	}

	/**
	 * Sends base params plus token and page, with checkItemType "2" and the record's id nested
	 * under simpleArgs. TextHandler carries requestCode back, so the handlers can tell a pull-up
	 * from a pull-down. Needs a non-null mAssest and APPCache.user.
	 */
	private void initData(int page, int requestCode) {
		showProgressDialog("");
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(DayCheckMainActivity.this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", page);
		JsonParam simpleArgs = new JsonParam();
		simpleArgs.put("checkItemType", "2");
		simpleArgs.put("xqId", mAssest.getXqId());
		params.put("simpleArgs", simpleArgs);
		HttpClientUtils.newClient().post("https://www.app-server.example/rest/xj/getList", params,
				new TextHandler(requestCode, this));
	}

	/**
	 * Backing list read by QualityAdapter on every call. A pull-down replaces the reference and a
	 * pull-up appends to it.
	 */
	private List<Quality> mQualityList = new ArrayList<Quality>();

	@Override
	public void onTextSuccess(int type, Header[] headers, String text) {
		super.onTextSuccess(type, headers, text);
		dismissProgressDialog();
		ResultList result = null;
		Gson gson = new Gson();
		// Every response type except CHECK_RIGHT_CODE is parsed as a list of Quality; the switch
		// acts only on the two list codes.
		if (CHECK_RIGHT_CODE != type) {
			result = gson.fromJson(text, new TypeToken<ResultList<Quality>>() {
			}.getType());
		}
		switch (type) {
		case GET_QUALITY_LIST_UP_CODE:

			isRefresh = true;
			pull_refresh_sv.onRefreshComplete();
			// Result code 1 is success, -3 sends the ACTION_LINKLIST broadcast with tab "close",
			// and any other code shows the server message.
			if (1 == result
					.getResultCode()) {
				List<Quality> temp = result.getResultList();
				mQualityList.addAll(temp);
				// Fewer than 10 items is taken as the last page. For example, if page 3 returns 4
				// items, they are appended and canUp becomes false, so the next pull-up only shows
				// a toast.
				if (temp.size() < 10) {
					canUp = false;
				} else {
					canUp = true;
				}
				// An empty page adds nothing, so the adapter is left unnotified.
				if (temp.size() == 0) {
					canUp = false;
					showShortToast("没有更多内容了");
				} else {
					if (adapter == null) {
						adapter = new QualityAdapter();
						lv_check_list.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}

			} else if (-3 == result
					.getResultCode()) {
				// Steps back so the rejected page is requested again next time.
				page--;
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				DayCheckMainActivity.this.sendBroadcast(intent);
			} else {
				page--;
				showShortToast(result.getResultMsg());
			}

			break;
		case GET_QUALITY_LIST_DOWN_CODE:
			isRefresh = true;
			pull_refresh_sv.onRefreshComplete();

			if (1 == result
					.getResultCode()) {

				// The adapter reads the field on each call, so notifyDataSetChanged below shows
				// the new list even though the reference changed.
				mQualityList = result.getResultList();

				// A null result is swapped for an empty list so getCount never meets null.
				if (mQualityList == null || mQualityList.size() == 0) {
					// keep the adapter working on an empty list
					mQualityList = new ArrayList<Quality>();
					noContent.setVisibility(View.VISIBLE);
					lv_check_list.setVisibility(View.GONE);
					canUp = false;
				} else {
					noContent.setVisibility(View.GONE);
					lv_check_list.setVisibility(View.VISIBLE);
					canUp = true;
					if (mQualityList.size() < 10) {
						canUp = false;
					}
				}

				if (adapter == null) {
					adapter = new QualityAdapter();
					lv_check_list.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (-3 == result
					.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				DayCheckMainActivity.this.sendBroadcast(intent);
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Opens a choice dialog. A confirm opens DayCheckAddTemporaryActivity with type "temp", and
	 * any other close opens it with "plan". Both pass the record's id and request code 222, and a
	 * RESULT_OK from it reloads page 1 through onActivityResult.
	 */
	public void showChoosePlanType() {
		CommomDialog dialog = new CommomDialog(this, R.style.dialogComment,
				"请选择任务类型", new CommomDialog.OnCloseListener() {
					@Override
					public void onClick(Dialog dialog, boolean confirm) {
						if (confirm) {
							Intent intent2 = new Intent(
									DayCheckMainActivity.this,
									DayCheckAddTemporaryActivity.class);
							intent2.putExtra("xqId", mAssest.getXqId());
							intent2.putExtra("type", "temp");
							startActivityForResult(intent2, 222);// 临时巡查(登记问题)
						} else {
							Intent intent2 = new Intent(
									DayCheckMainActivity.this,
									DayCheckAddTemporaryActivity.class);
							intent2.putExtra("xqId", mAssest.getXqId());
							intent2.putExtra("type", "plan");
							startActivityForResult(intent2, 222);// 日常巡查(登记无问题的点)
						}
					}
				});
		dialog.setNegativeButton("日常巡查");
		dialog.setPositiveButton("临时巡查");
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// The width is set after show(), to four fifths of the screen. For example, a 1080 px wide
		// display gives 864 px.
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth() * 4 / 5; // 宽度为屏幕的4/5
		dialog.getWindow().setAttributes(p); // 设置生效
	}

	@Override
	public void onTextFailure(int type, Header[] headers, String text,
			Throwable throwable) {
		super.onTextFailure(type, headers, text, throwable);
		dismissProgressDialog();
		// A failed list request ends the pull animation, re-enables pull-down and steps a pull-up
		// page back. The progress dialog is closed, a toast is shown and the list is left as it was.
		if (type == GET_QUALITY_LIST_UP_CODE || type == GET_QUALITY_LIST_DOWN_CODE) {
			isRefresh = true;
			pull_refresh_sv.onRefreshComplete();
		}
		if (type == GET_QUALITY_LIST_UP_CODE) {
			page--;
		}
		showShortToast("加载失败");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code reloads page 1 on RESULT_OK, including 222 from the add screen and
		// 111 from the details screen. Only CHOOSE_XQ_CODE also re-reads the stored record and
		// updates the title.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CHOOSE_XQ_CODE) {
				// Uses the same query as onCreate, so the area shown follows whatever record of
				// this type is stored first.
				List<AssestChoose> assests = DataSupport.where("type=?",
						"AppWyDailyInspection").find(AssestChoose.class);
				if (assests != null && assests.size() > 0) {
					mAssest = assests.get(0);
					if (mAssest != null) {
						$TextView(R.id.tv_title).setText(mAssest.getXqName());
					}
				}
			}
			page = 1;
			initData(page, GET_QUALITY_LIST_DOWN_CODE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_choose_xq:
			Intent intent = new Intent(DayCheckMainActivity.this,
					XqChooseActivity.class);
			// Passes the same type string that the local LitePal query filters on.
			intent.putExtra("type", "AppWyDailyInspection");
			startActivityForResult(intent, CHOOSE_XQ_CODE);
			break;
		// 筛选
		case R.id.filter:
			Intent intent1 = new Intent(this, DayCheckSearchActivity.class);
			// Reads mAssest directly, so this button needs a stored record; the history case below
			// does too.
			intent1.putExtra("xqId", mAssest.getXqId());
			intent1.putExtra("patrol", "patrol");
			startActivity(intent1);
			break;
		case R.id.rl_back:
			finish();
			break;
		case R.id.ll_add_problem:
			showChoosePlanType();
			break;
		case R.id.ll_history:
			Intent intent3 = new Intent(this, DayCheckHistoryActivity.class);
			intent3.putExtra("xqId", mAssest.getXqId());
			intent3.putExtra("checkItemType", "2");
			startActivity(intent3);
			break;
		}
	}

	/**
	 * Binds mQualityList rows to item_quality_main. The row position doubles as the item id.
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
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = null;
			// New rows inflate the layout and keep a ViewHolder in their tag, while recycled rows
			// reuse it, so every field set below must be set on each binding.
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(DayCheckMainActivity.this,
						R.layout.item_quality_main, null);
				holder.tv_title_main = (TextView) view
						.findViewById(R.id.tv_title_main);
				holder.tv_title_child = (TextView) view
						.findViewById(R.id.tv_title_child);
				holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
				holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_title_testSite = (TextView) view
						.findViewById(R.id.tv_title_testSite);
				holder.tv_check_no = (TextView) view.findViewById(R.id.tv_check_no);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			final Quality item = getItem(position);
			String itemName = item.getItemName();

			// The initial score is added in brackets when present. For example, name "A" with
			// initScore "5" shows "A(5)".
			if (!TextUtils.isEmpty(item.getInitScore())) {
				itemName = item.getItemName() + "("
						+ item.getInitScore()
						+ ")";
			}
			holder.tv_title_main.setText(itemName);
			holder.tv_title_child.setText(item.getRemark());
			String busiBelong = item.getBusiBelong();
			holder.tv_type.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(busiBelong)) {
				holder.tv_type.setText(busiBelong);
				holder.tv_type.setVisibility(View.VISIBLE);
			} else {
				holder.tv_type.setVisibility(View.GONE);
			}
			holder.tv_title_testSite.setVisibility(View.GONE);
			// Maps status codes "0" to "5" to a label and colour. Any other value is shown as it
			// is, and the text colour left over from the recycled row stays.
			String zgStatus = item.getZgStatus();
			if ("0".equals(zgStatus)) {// 无需整改
				holder.tv_status.setTextColor(Color.parseColor("#999999"));
				zgStatus = "无需整改";
			} else if ("1".equals(zgStatus)) {// 未整改
				holder.tv_status.setTextColor(Color.parseColor("#38adff"));
				zgStatus = "未整改";
			} else if ("2".equals(zgStatus)) {// 待验收
				holder.tv_status.setTextColor(Color.parseColor("#f9a678"));
				zgStatus = "待验收";
			} else if ("3".equals(zgStatus)) {// 已验收
				holder.tv_status.setTextColor(Color.parseColor("#999999"));
				zgStatus = "验收通过";
			} else if ("4".equals(zgStatus)) {// 验收不通过
				holder.tv_status.setTextColor(Color.parseColor("#f9a678"));
				zgStatus = "验收不通过 ";
			} else if ("5".equals(zgStatus)) {// 被撤销
				holder.tv_status.setTextColor(Color.parseColor("#38adff"));
				zgStatus = "撤销";
			}
			holder.tv_status.setText(zgStatus);
			String score = item.getScore();
			String checkDate = item.getCheckDate();
			// With a score present the date line gets it appended. For example, score "8" gives
			// the date followed by " 得分：8分".
			if (!TextUtils.isEmpty(score)) {
				checkDate = checkDate + " 得分：" + score + "分";
			}
			holder.tv_time.setText(checkDate);
			holder.tv_check_no.setVisibility(View.VISIBLE);
			holder.tv_check_no.setText(item.getCheckNo());

			// A fresh listener is set on each binding, so a recycled row opens the item it
			// currently shows, using request code 111.
			view.setOnClickListener(new OnClickListener() {
				// 点击事件
				@Override
				public void onClick(View item1) {
					Intent intent = new Intent(DayCheckMainActivity.this,
							QualityDetailsActivity.class);
					intent.putExtra("type", "daily");
					intent.putExtra("overall", item.getIfOverall());
					intent.putExtra("status", item.getZgStatus());
					intent.putExtra("itemInfo", item.getItemInfo());
					intent.putExtra("itemName", item
							.getItemName());
					intent.putExtra("checkDate", item.getCheckDate());
					intent.putExtra("initScore", item.getInitScore());
					intent.putExtra("detailId", item.getDetailId());
					intent.putExtra("itemId", item.getItemId());
					intent.putExtra("responsPerson", item.getResponsPerson());
					startActivityForResult(intent, 111);
				}
			});
			return view;
		}
	}

	/**
	 * Caches the row's TextViews so a recycled row skips findViewById.
	 */
	class ViewHolder {
		private TextView tv_type;
		private TextView tv_title_main;
		private TextView tv_status;
		private TextView tv_title_child;
		private TextView tv_time;
		private TextView tv_title_testSite;
		private TextView tv_check_no;// 任务编号
	}
}
