/*
 * Lets the user pick business-type and rectification-status filters, plus three yes/no radio
 * filters in history mode, and loads a paged list of check records from the server into a list
 * view. The "patrol" intent extra selects the mode: "patrol" hides the radio filters and requests
 * the daily list, and any other value requests the history list with extra flag parameters.
 * Dictionary responses fill two flow layouts with checkbox labels. Pressing OK joins the checked
 * item codes into comma-separated strings that later pull-down and pull-up requests reuse. Every
 * response arrives in onTextSuccess keyed by request code, which shares page, canUp, isRefresh and
 * mQualityList with the pull-to-refresh listener.
 */
package com.quanotra.skxwy.activity.daycheck;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.quality.QualityDetailsActivity;
import com.quanotra.skxwy.entity.DictItem;
import com.quanotra.skxwy.entity.Quality;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.framework.view.FlowLayout;
import com.quanotra.skxwy.framework.view.FlowRadioGroup;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class DayCheckSearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes handed to TextHandler and switched on in onTextSuccess. The two list codes
	 * separate a response that replaces the list (DOWN) from one that appends a page (UP).
	 */
	private static final int GET_TYPE_CODE = 1;
	private static final int GET_STATUS_CODE = 2;
	private static final int GET_WORK_LIST_DOWN_CODE = 3;
	private static final int GET_WORK_LIST_UP_CODE = 4;
	/**
	 * Kept in label order: child i of a flow layout, counted after its hidden first label, is item
	 * i - 1 here. onClick relies on that offset.
	 */
	private List<DictItem> mType;
	private List<DictItem> mStatus;
	/**
	 * Rows currently shown. An OK or pull-down response replaces this list and a pull-up response
	 * extends it.
	 */
	private List<Quality> mQualityList = new ArrayList<Quality>();
	private ListView search_worl_list;
	private FlowLayout mTypeFlowLayout;
	private FlowLayout mStatusFlowLayout;
	/**
	 * Comma-joined item codes built in onClick, kept so later pulls repeat the filters of the last
	 * OK press.
	 */
	private String searchType = "";
	private String searchStatus = "";
	private ScrollView sv_choose_tab;
	private QualityAdapter adapter;
	/**
	 * True while the result pane (ll_seacrch) is showing instead of the filter pane. The right
	 * title button flips it.
	 */
	private Boolean isClose = false;
	private LinearLayout ll_seacrch;
	private LinearLayout ll_tab_main;
	private PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * Last page loaded successfully. OK and pull-down reset it to 1, and only a successful pull-up
	 * response increments it.
	 */
	private int page = 1;
	/**
	 * Cleared when a pull request is sent and set again by every list response and by any failure.
	 * While it is false, a pull-down only ends the refresh animation.
	 */
	private Boolean isRefresh = true;
	private Boolean canUp = true;
	private String patrol;
	private View noContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_search);
		initView();

	}

	private FlowRadioGroup rg_problem;
	private FlowRadioGroup rg_Delay;
	private FlowRadioGroup rg_MyRelated;

	private void initView() {
		patrol = getIntent().getStringExtra("patrol");
		$Button(R.id.btn_title_left).setOnClickListener(this);
		$Button(R.id.btn_title_ringht).setOnClickListener(this);
		// Hidden until the first OK press shows it again, because until then there is no result
		// pane to switch to.
		$Button(R.id.btn_title_ringht).setVisibility(View.GONE);
		search_worl_list = (ListView) findViewById(R.id.search_worl_list);
		mTypeFlowLayout = (FlowLayout) findViewById(R.id.fl_type_tab);
		mTypeFlowLayout.setHorizontalSpacing(24f);
		mTypeFlowLayout.setVerticalSpacing(30f);
		mStatusFlowLayout = (FlowLayout) findViewById(R.id.fl_status_tab);
		mStatusFlowLayout.setHorizontalSpacing(24f);
		mStatusFlowLayout.setVerticalSpacing(30f);
		rg_problem = (FlowRadioGroup) findViewById(R.id.rg_problem);
		rg_Delay = (FlowRadioGroup) findViewById(R.id.rg_delay);
		rg_MyRelated = (FlowRadioGroup) findViewById(R.id.rg_myRelated);
		if ("patrol".equals(patrol)) {
			$TextView(R.id.tv_title).setText("日常巡查搜索");
			$TextView(R.id.tv_problem_tab).setVisibility(View.GONE);
			rg_problem.setVisibility(View.GONE);
			$TextView(R.id.tv_delay_tab).setVisibility(View.GONE);
			rg_Delay.setVisibility(View.GONE);
			$TextView(R.id.tv_myRelated_tab).setVisibility(View.GONE);
			rg_MyRelated.setVisibility(View.GONE);
		} else {
			$TextView(R.id.tv_title).setText("历史搜索");
		}

		sv_choose_tab = (ScrollView) findViewById(R.id.sv_choose_tab);
		ll_seacrch = $LinearLayout(R.id.ll_seacrch);
		ll_tab_main = $LinearLayout(R.id.ll_tab_main);
		// Stays hidden until the type dictionary response arrives.
		ll_tab_main.setVisibility(View.GONE);
		$Button(R.id.btn_ok).setOnClickListener(this);

		// The two dictionary requests run independently and may return in either order, each
		// filling its own flow layout. The three yes/no groups are built locally with no request.
		getTypeAndStatus("Check_busi", GET_TYPE_CODE);
		getTypeAndStatus("CheckZgStatus", GET_STATUS_CODE);
		getProblem();
		getMyDelay();
		getMyRelated();
		FrameLayout listLayout = (FrameLayout) findViewById(R.id.fl_search_list);
		// Placeholder laid over the list frame. Only an OK or pull-down response with an empty
		// first page makes it visible.
		noContent = View.inflate(this, R.layout.no_content, null);
		if (patrol.equals("patrol")) {
			$TextView(noContent, R.id.tv_no_content).setText("暂无日常巡查");
		} else {
			$TextView(noContent, R.id.tv_no_content).setText("暂无历史记录");
		}

		noContent.setVisibility(View.GONE);
		listLayout.addView(noContent);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pullto_refresh_scrollview);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Stops a second pull-down from starting while an earlier list request is still in
				// flight.
				if (isRefresh) {
					page = 1;
					searchWork(page, searchType, searchStatus, GET_WORK_LIST_DOWN_CODE);
					isRefresh = false;
				} else {
					pull_refresh_scrollview.onRefreshComplete();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// canUp is cleared by the GET_WORK_LIST_UP_CODE handler when a page comes back
				// empty or with fewer than 10 items. The next page number is sent, and page
				// advances only when that page loads successfully.
				if (canUp) {
					searchWork(page + 1, searchType, searchStatus, GET_WORK_LIST_UP_CODE);
					isRefresh = false;
				} else {
					showShortToast("没有更多内容了");
					pull_refresh_scrollview.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Posts a dictionary request whose response is routed back by code. Nothing is sent when no
	 * user is cached, and the flow layout then stays empty. Neither call in initView passes
	 * "BIZ_TYPE", so the ParentItemId branch is not taken in this class.
	 */
	public void getTypeAndStatus(String dictType, int code) {
		if (APPCache.user != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			JsonParam simpleArgs = new JsonParam();
			simpleArgs.put("DictType", dictType);
			if ("BIZ_TYPE".equals(dictType)) {
				simpleArgs.put("ParentItemId", "BizOa,BizHr,BizProject,BizSr");
			}
			params.put("simpleArgs", simpleArgs);
			HttpClientUtils.newClient().post("https://api.example/rest/wy/pub/getDictItemList", params,
					new TextHandler(code, DayCheckSearchActivity.this));
		}
	}

	/**
	 * The page parameter shadows the field, so a pull-up can request page + 1 without moving the
	 * field until that page succeeds. A progress dialog is shown here and dismissed in
	 * onTextSuccess or onTextFailure.
	 */
	public void searchWork(int page, String type, String status, int code) {
		if (APPCache.user != null) {
			showProgressDialog("");
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("page", page);
			JsonParam simpleArgs = new JsonParam();
			simpleArgs.put("checkItemType", "2");
			// xqId is read from the launching intent on every call.
			simpleArgs.put("xqId", getIntent().getStringExtra("xqId"));
			simpleArgs.put("zgStatus", status);// 空取全部zgStatus 0=无需整改 1=未整改
												// 2=待验收 3=验收通过 4=验收不通过
			// 5=撤销

			simpleArgs.put("busiBelong", type);

			// The three flags are sent only in history mode. Their values come from the
			// radio-group listeners, and each is "" until an option is checked.
			if (!patrol.equals("patrol")) {
				simpleArgs.put("problemFlag", searchProblem);
				simpleArgs.put("delayFlag", searchDelay);
				simpleArgs.put("myRelatedFlag", searchMyRelated);
			}

			params.put("simpleArgs", simpleArgs);
			// The mode also picks the endpoint: the daily list for "patrol", the history list
			// otherwise.
			if (patrol.equals("patrol")) {
				HttpClientUtils.newClient().post("https://api.example/rest/xj/getList", params,
						new TextHandler(code, DayCheckSearchActivity.this));
			} else {
				HttpClientUtils.newClient().post("https://api.example/rest/xj/getHisList", params,
						new TextHandler(code, DayCheckSearchActivity.this));
			}

		}
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String textData) {
		super.onTextSuccess(requestCode, headers, textData);
		// Dismissed once for every response code, before the switch.
		dismissProgressDialog();
		Gson gson = new Gson();
		switch (requestCode) {
		case GET_TYPE_CODE:
			ll_tab_main.setVisibility(View.VISIBLE);
			dismissProgressDialog();
			ResultList<DictItem> result = gson.fromJson(textData, new TypeToken<ResultList<DictItem>>() {
			}.getType());
			if (result.getResultCode() == 1) {
				mType = result.getResultList();
				showType();
			} else {
				// A result code of -3 broadcasts ACTION_LINKLIST with tab=close and finishes this
				// screen. Any other code that is not 1 shows the server message. The other three
				// cases handle codes the same way.
				if (-3 == result.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(result.getResultMsg());
				}
			}
			break;
		case GET_STATUS_CODE:
			ResultList<DictItem> result2 = gson.fromJson(textData, new TypeToken<ResultList<DictItem>>() {
			}.getType());
			if (result2.getResultCode() == 1) {
				mStatus = result2.getResultList();
				showStatus();
			} else {
				if (-3 == result2.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(result2.getResultMsg());
				}
			}
			break;
		case GET_WORK_LIST_DOWN_CODE:
			dismissProgressDialog();
			// Re-enabled before parsing, so the user can pull again even after an error result
			// code.
			isRefresh = true;
			pull_refresh_scrollview.onRefreshComplete();
			ResultList<Quality> result3 = gson.fromJson(textData, new TypeToken<ResultList<Quality>>() {
			}.getType());
			if (result3.getResultCode() == 1) {
				// A pull-down replaces the whole list, and paging starts again from it. noContent
				// shows only when that first page is empty.
				mQualityList = result3.getResultList();
				// Reset so that pull-up works again after a new search, even if the previous
				// result set was exhausted.
				canUp = true;
				if (mQualityList.size() == 0) {
					noContent.setVisibility(View.VISIBLE);
				} else {
					noContent.setVisibility(View.GONE);
				}
				// The adapter is created on the first successful list response and reused after
				// that.
				if (adapter == null) {
					adapter = new QualityAdapter(mQualityList);
					search_worl_list.setAdapter(adapter);
				} else {
					adapter.update(mQualityList);
					search_worl_list.setAdapter(adapter);
				}
			} else {
				if (-3 == result3.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(result3.getResultMsg());
				}
			}
			break;
		case GET_WORK_LIST_UP_CODE:
			dismissProgressDialog();
			isRefresh = true;
			pull_refresh_scrollview.onRefreshComplete();
			ResultList<Quality> result4 = gson.fromJson(textData, new TypeToken<ResultList<Quality>>() {
			}.getType());
			if (result4.getResultCode() == 1) {
				// Incremented before the size checks, so an empty page still counts as fetched.
				// For example, if page 2 returns 0 items, page becomes 2 and canUp becomes false.
				page++;
				List<Quality> list = result4.getResultList();
				if (list.size() == 0) {
					canUp = false;
					showShortToast("没有更多内容了");
					// Returns before touching the adapter, since nothing was added.
					return;
				}

				// a short page is the last one, but its items are still shown
				if (list.size() < 10) {
					canUp = false;
				}
				// mQualityList already holds the rows from the last pull-down, so the adapter is
				// pointed at the combined list. For example, 10 rows plus a page of 4 gives 14
				// rows.
				mQualityList.addAll(list);
				if (adapter == null) {
					adapter = new QualityAdapter(list);
					search_worl_list.setAdapter(adapter);
				} else {
					adapter.update(mQualityList);
					search_worl_list.setAdapter(adapter);
				}
			} else {
				if (-3 == result4.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(result4.getResultMsg());
				}
			}
			break;
		}

	}

	@Override
	public void onTextFailure(int statusCode, Header[] headers, String textData, Throwable throwable) {
		super.onTextFailure(statusCode, headers, textData, throwable);
		dismissProgressDialog();
		// Runs for any failed request, dictionary ones included. page and canUp stay unchanged, so
		// the next pull-up asks for the same page again.
		isRefresh = true;
		pull_refresh_scrollview.onRefreshComplete();
		showShortToast("加载失败");
	}

	/**
	 * Adds the hidden "全部" label at index 0, then one label per status item. That index layout is
	 * what onClick and the label listener depend on. Each call appends without clearing the
	 * layout.
	 */
	private void showStatus() {
		CheckBox label = getLabel("全部", mStatusFlowLayout);
		mStatusFlowLayout.addView(label);
		for (int i = 0; i < mStatus.size(); i++) {
			mStatusFlowLayout.addView(getLabel(mStatus.get(i).getItemName(), mStatusFlowLayout));
		}
	}

	/**
	 * Same layout as showStatus, for the type dictionary.
	 */
	public void showType() {
		CheckBox label = getLabel("全部", mTypeFlowLayout);
		mTypeFlowLayout.addView(label);
		for (int i = 0; i < mType.size(); i++) {
			mTypeFlowLayout.addView(getLabel(mType.get(i).getItemName(), mTypeFlowLayout));
		}
	}

	private List<DictItem> mProblem;

	/**
	 * Fixed two-item list: code "1" first, "0" second.
	 */
	private void getProblem() {
		mProblem = new ArrayList<DictItem>();
		mProblem.add(new DictItem("1", "是"));
		mProblem.add(new DictItem("0", "否"));
		showProblem();
	}

	private String searchProblem = "";

	@SuppressLint("InflateParams")
	public void showProblem() {
		// Runs size + 1 times. i = 0 creates the hidden "全部" button, and i = 1 and 2 map to
		// mProblem items 0 and 1. Each button's id equals i, so the listener maps an id back with
		// checkedId - 1. For example, the second visible button has id 2, which gives
		// mProblem.get(1) and code "0".
		for (int i = 0; i <= mProblem.size(); i++) {
			RadioButton radiobtn = (RadioButton) LayoutInflater.from(this)
					.inflate(R.layout.work_search_tab_radiobtn, null);
			radiobtn.setId(i);
			if (i == 0) {
				radiobtn.setText("全部");
			} else {
				radiobtn.setText(mProblem.get(i - 1).getItemName());
			}
			if (radiobtn.getText().toString().equals("全部")) {
				radiobtn.setVisibility(View.GONE);
			}
			rg_problem.addView(radiobtn);

		}
		rg_problem.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Id 0 belongs to the hidden option and clears the flag to "".
				if (checkedId != 0) {
					searchProblem = mProblem.get(checkedId - 1).getItemCode();
				} else {
					searchProblem = "";
				}
			}
		});
	}

	private List<DictItem> mMyRelated;

	private void getMyRelated() {
		mMyRelated = new ArrayList<DictItem>();
		mMyRelated.add(new DictItem("1", "是"));
		mMyRelated.add(new DictItem("0", "否"));
		showMyRelated();
	}

	private String searchMyRelated = "";

	@SuppressLint("InflateParams")
	public void showMyRelated() {
		// Same id-to-item scheme as showProblem: id i maps to mMyRelated.get(i - 1), and id 0 is
		// the hidden "全部" button.
		for (int i = 0; i <= mMyRelated.size(); i++) {
			RadioButton radiobtn = (RadioButton) LayoutInflater.from(this)
					.inflate(R.layout.work_search_tab_radiobtn, null);
			radiobtn.setId(i);
			if (i == 0) {
				radiobtn.setText("全部");
			} else {
				radiobtn.setText(mMyRelated.get(i - 1).getItemName());
			}
			if (radiobtn.getText().toString().equals("全部")) {
				radiobtn.setVisibility(View.GONE);
			}
			rg_MyRelated.addView(radiobtn);

		}
		rg_MyRelated.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId != 0) {
					searchMyRelated = mMyRelated.get(checkedId - 1).getItemCode();
				} else {
					searchMyRelated = "";
				}
			}
		});
	}

	private List<DictItem> mDelay;

	private void getMyDelay() {
		mDelay = new ArrayList<DictItem>();
		mDelay.add(new DictItem("1", "是"));
		mDelay.add(new DictItem("0", "否"));
		showDelay();
	}

	private String searchDelay = "";

	@SuppressLint("InflateParams")
	public void showDelay() {
		// Same id-to-item scheme as showProblem, applied to mDelay and rg_Delay.
		for (int i = 0; i <= mDelay.size(); i++) {
			RadioButton radiobtn = (RadioButton) LayoutInflater.from(this)
					.inflate(R.layout.work_search_tab_radiobtn, null);
			radiobtn.setId(i);
			if (i == 0) {
				radiobtn.setText("全部");
			} else {
				radiobtn.setText(mDelay.get(i - 1).getItemName());
			}
			if (radiobtn.getText().toString().equals("全部")) {
				radiobtn.setVisibility(View.GONE);
			}
			rg_Delay.addView(radiobtn);

		}
		rg_Delay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId != 0) {
					searchDelay = mDelay.get(checkedId - 1).getItemCode();
				} else {
					searchDelay = "";
				}
			}
		});
	}

	/**
	 * Inflates a checkbox with no button drawable, so only its text and background show. The
	 * listener makes "全部" and the other labels exclusive: checking "全部" unchecks every other
	 * child, and checking any other label unchecks child 0.
	 */
	private CheckBox getLabel(final String text, final FlowLayout flowLayout) {
		CheckBox label = (CheckBox) LayoutInflater.from(this).inflate(R.layout.work_search_tab_checked, null);
		label.setText(text);
		if ("全部".equals(text)) {
			label.setVisibility(View.GONE);
		}
		label.setButtonDrawable(null);
		label.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if ("全部".equals(text)) {
					if (isChecked) {
						// Starts at 1 so the "全部" label does not uncheck itself.
						for (int i = 1; i < flowLayout.getChildCount(); i++) {
							((CheckBox) flowLayout.getChildAt(i)).setChecked(false);
						}
					}
				} else {
					CheckBox allCb = (CheckBox) flowLayout.getChildAt(0);
					if (isChecked) {
						allCb.setChecked(false);
					}
				}
			}
		});
		return label;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left: {
			finish();
			break;
		}
		case R.id.btn_title_ringht: {
			// Swaps between the result pane and the filter pane, and isClose records which one is
			// visible.
			if (isClose) {
				ll_seacrch.setVisibility(View.GONE);
				sv_choose_tab.setVisibility(View.VISIBLE);
				isClose = false;
			} else {
				ll_seacrch.setVisibility(View.VISIBLE);
				sv_choose_tab.setVisibility(View.GONE);
				isClose = true;
			}

			break;
		}
		case R.id.btn_ok: {
			ll_seacrch.setVisibility(View.VISIBLE);
			sv_choose_tab.setVisibility(View.GONE);
			$Button(R.id.btn_title_ringht).setVisibility(View.VISIBLE);
			isClose = true;
			// Filters are rebuilt from scratch on every OK press, so unchecked labels drop out.
			searchType = "";
			searchStatus = "";
			// Child i maps to mType.get(i - 1). Every code gets a trailing comma except when it
			// comes from the last child. For example, with three labels and only the first two
			// checked, the loop builds "a,b,".
			for (int i = 1; i < mTypeFlowLayout.getChildCount(); i++) {
				CheckBox checkBox = (CheckBox) mTypeFlowLayout.getChildAt(i);
				if (checkBox.isChecked()) {
					if (i == mTypeFlowLayout.getChildCount() - 1) {
						searchType += mType.get(i - 1).getItemCode();
					} else {
						searchType += mType.get(i - 1).getItemCode() + ",";
					}

				}

			}
			for (int i = 1; i < mStatusFlowLayout.getChildCount(); i++) {
				CheckBox checkBox = (CheckBox) mStatusFlowLayout.getChildAt(i);
				if (checkBox.isChecked()) {
					if (i == mStatusFlowLayout.getChildCount() - 1) {
						searchStatus += mStatus.get(i - 1).getItemCode();
					} else {
						searchStatus += mStatus.get(i - 1).getItemCode() + ",";
					}
				}
			}
			// Removes the comma that is left when the last label was not checked. For example,
			// "a,b," becomes "a,b".
			if (!searchType.isEmpty()) {
				if (searchType.substring(searchType.length() - 1).equals(",")) {
					searchType = searchType.substring(0, searchType.lastIndexOf(","));
				}
			}
			if (!searchStatus.isEmpty()) {
				if (searchStatus.substring(searchStatus.length() - 1).equals(",")) {
					searchStatus = searchStatus.substring(0, searchStatus.lastIndexOf(","));
				}
			}
			// A new search starts at page 1 with the DOWN code, so the response replaces the list
			// rather than appending to it.
			page = 1;
			searchWork(page, searchType, searchStatus, GET_WORK_LIST_DOWN_CODE);
			break;
		}
		}
	}

	/**
	 * Binds Quality rows. It keeps the list reference it is given, and update swaps that reference
	 * and notifies the view.
	 */
	public class QualityAdapter extends BaseAdapter {
		private List<Quality> myQuality;

		public QualityAdapter(List<Quality> a) {
			myQuality = a;
		}

		public void update(List<Quality> list) {
			myQuality = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return myQuality.size();
		}

		@Override
		public Quality getItem(int position) {
			return myQuality.get(position);
		}

		@Override
		public long getItemId(int position) {
			return myQuality.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View v = null;
			if (convertView == null) {
				holder = new ViewHolder();
				v = View.inflate(DayCheckSearchActivity.this, R.layout.item_quality_main, null);
				holder.tv_title_main = (TextView) v.findViewById(R.id.tv_title_main);
				holder.tv_title_child = (TextView) v.findViewById(R.id.tv_title_child);
				holder.tv_type = (TextView) v.findViewById(R.id.tv_type);
				holder.tv_status = (TextView) v.findViewById(R.id.tv_status);
				holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
				holder.tv_title_testSite = (TextView) v.findViewById(R.id.tv_title_testSite);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			final Quality item = (Quality) getItem(position);
			String title_main = item.getItemName();
			// Appends the initial score in parentheses when present. For example, item "X" with
			// initScore "5" shows as "X(5)".
			if (!TextUtils.isEmpty(item.getInitScore())) {
				title_main = item.getItemName() + "(" + item.getInitScore() + ")";
			}

			holder.tv_title_main.setText(title_main);
			holder.tv_title_child.setText(item.getRemark());

			String type = item.getBusiBelong();
			// Visibility is set on every bind because a recycled row may carry GONE from an
			// earlier item.
			holder.tv_type.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(type)) {

				holder.tv_type.setText(type);
				holder.tv_type.setVisibility(View.VISIBLE);
			} else {

				holder.tv_type.setVisibility(View.GONE);
			}
			holder.tv_title_testSite.setVisibility(View.GONE);
			String status = item.getZgStatus();
			// Status codes 0 to 5 get a label and a color. Any other value is shown as the raw
			// text.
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
			String time = item.getCheckDate();
			// When a score exists, it is appended after the check date, e.g. date + " 得分：" + score
			// + "分".
			if (!TextUtils.isEmpty(item.getScore())) {
				time = time + " 得分：" + item.getScore() + "分";
			}

			holder.tv_time.setText(time);
			// The listener is attached again on every bind so that it captures this position's
			// item. It opens the details screen with request code 111.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DayCheckSearchActivity.this, QualityDetailsActivity.class);
					intent.putExtra("type", "daily");
					intent.putExtra("overall", item.getIfOverall());
					intent.putExtra("status", item.getZgStatus());
					intent.putExtra("itemInfo", item.getItemInfo());// 子项信息
					intent.putExtra("itemName", item.getItemName());// 检查项名称
					intent.putExtra("checkDate", item.getCheckDate());// 检查日期
					intent.putExtra("initScore", item.getInitScore());// 得分
					intent.putExtra("detailId", item.getDetailId());// 详情id
					intent.putExtra("itemId", item.getItemId());
					intent.putExtra("responsPerson", item.getResponsPerson());
					startActivityForResult(intent, 111);
				}
			});
			return v;
		}
	}

	/**
	 * Cached child views of one list row, stored as the row view's tag.
	 */
	class ViewHolder {
		private TextView tv_title_main;
		private TextView tv_title_child;
		private TextView tv_time;
		private TextView tv_type;
		private TextView tv_status;
		private TextView tv_title_testSite;
	}
}
