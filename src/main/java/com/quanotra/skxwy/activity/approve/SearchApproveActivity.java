/*
 * Lets the user search work items by title text, business-type tags and status, and page through
 * the results. On creation it requests the business-type dictionary, builds a fixed set of status
 * radio buttons, and keeps the tag panel hidden until types arrive. The confirm button joins the
 * checked type codes into searchType and starts a page-1 search; pull-down reloads page 1 and
 * pull-up appends the next page. Each server reply comes back through onTextSuccess or
 * onTextFailure, picked by request code, and the fields page, canUp and isRefresh carry paging
 * state between those callbacks and the refresh listener.
 */
package com.quanotra.skxwy.activity.approve;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.quanotra.skxwy.entity.DictItem;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Work;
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

/**
 * 代办搜索界面
 *
 */
public class SearchApproveActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes passed to TextHandler; the callbacks switch on them to tell the replies apart.
	 */
	private static final int GET_TYPE_CODE = 1;
	private static final int GET_STATUS_CODE = 2;
	private PullToRefreshScrollView pull_refresh_scrollview;
	private ListView search_worl_list;

	private View noContent;
	private WorkAdapter adapter;
	private List<DictItem> mType;
	private List<DictItem> mStatus;
	private FlowLayout mFlowLayout;
	private ScrollView sv_choose_tab;
	private LinearLayout ll_seacrch;
	private LinearLayout ll_tab_main;
	private EditText et_search;// 搜索文本框
	private FlowRadioGroup rg_status;// 流式布局
	private List<Work> mApproveList;
	/**
	 * DOWN replaces the shown list with page 1, UP appends the next page to it.
	 */
	private static final int GET_WORK_LIST_DOWN_CODE = 3;
	private static final int GET_WORK_LIST_UP_CODE = 4;
	/**
	 * Last page requested; raised before a pull-up request and lowered again if that request
	 * fails.
	 */
	private int page = 1;
	/**
	 * True when a pull-down may start a new request; set false once a request is sent and back to
	 * true when a list reply or failure arrives.
	 */
	private Boolean isRefresh = true;
	/**
	 * Cleared when a page comes back with fewer than 10 items, so later pull-ups only show a
	 * toast.
	 */
	private Boolean canUp = true;
	/**
	 * Comma-joined item codes of the checked type tags, or empty when none or only "全部" is
	 * checked.
	 */
	private String searchType = "";
	/**
	 * Item code of the checked status button, or empty for "全部".
	 */
	private String searchStatus = "";
	/**
	 * Tracks which of the results view and the tag panel the title's right button shows next.
	 */
	private Boolean isClose = false;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_search);

		initView();

	}

	private void initView() {
		String bizKind = getIntent().getStringExtra("bizKind");
		if ("BizEvent".equals(bizKind)) {
			$TextView(R.id.tv_title).setText("事件搜索");
		} else {
			$TextView(R.id.tv_title).setText("审批搜索");
		}

		$Button(R.id.btn_title_left).setOnClickListener(this);
		$Button(R.id.btn_title_ringht).setOnClickListener(this);
		$Button(R.id.btn_title_ringht).setVisibility(View.GONE);
		$ImageView(R.id.btn_search_work).setOnClickListener(this);
		search_worl_list = (ListView) findViewById(R.id.search_worl_list);
		mFlowLayout = (FlowLayout) findViewById(R.id.fl_type_tab);
		mFlowLayout.setHorizontalSpacing(24.0F);
		mFlowLayout.setVerticalSpacing(30.0F);
		sv_choose_tab = (ScrollView) findViewById(R.id.sv_choose_tab);
		ll_seacrch = $LinearLayout(R.id.ll_seacrch);
		ll_tab_main = $LinearLayout(R.id.ll_tab_main);

		// Tag panel stays hidden until the business-type reply arrives and onTextSuccess shows it.
		ll_tab_main.setVisibility(View.GONE);

		$Button(R.id.btn_ok).setOnClickListener(this);
		$Button(R.id.btn_to_null).setOnClickListener(this);
		rg_status = (FlowRadioGroup) findViewById(R.id.rg_status);
		et_search = $EditText(R.id.et_search);
		et_search.setEnabled(true);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		String biz = getIntent().getStringExtra("bizKind");
		if ("BizEvent".equals(biz)) {
			et_search.setHint("请输入事件标题");
		} else {
			et_search.setHint("请输入审批标题");
		}
		// Types come from the server, while getStatus fills the status list locally.
		getTypeAndStatus("BIZ_TYPE", GET_TYPE_CODE);
		getStatus();

		FrameLayout rl = (FrameLayout) findViewById(R.id.fl_search_list);
		noContent = View.inflate(this, R.layout.no_content, null);

		String bizKind2 = getIntent().getStringExtra("bizKind");
		if (!"BizEvent".equals(bizKind2)) {
			$TextView(noContent, R.id.tv_no_content).setText("暂无审批");
		} else {
			$TextView(noContent, R.id.tv_no_content).setText("暂无事件");
		}

		noContent.setVisibility(View.GONE);
		rl.addView(noContent);

		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pullto_refresh_scrollview);
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		// Both pull directions call searchWork with the current searchType, so the text, tags and
		// status picked at the last confirm still apply.
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// A pull-down always starts again from page 1 and allows paging again.
				page = 1;
				canUp = true;
				// While a request is pending the pull-down only closes the refresh header, so no
				// second request is sent.
				if (isRefresh) {
					searchWork(page, searchType, GET_WORK_LIST_DOWN_CODE);
					isRefresh = false;
				} else {
					pull_refresh_scrollview.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up skips the isRefresh check; it stops only once canUp has been cleared.
				if (canUp) {
					page++;
					searchWork(page, searchType, GET_WORK_LIST_UP_CODE);
					isRefresh = false;
				} else {
					showShortToast("没有更多内容了");
					pull_refresh_scrollview.onRefreshComplete();
				}
			}
		});
	}

	private void getStatus() {
		// Local status list; showStatus maps button id n to entry n-1, so the order here sets the
		// button order.
		mStatus = new ArrayList<>();
		mStatus.add(new DictItem("0", "已撤销"));
		mStatus.add(new DictItem("1", "处理中"));
		mStatus.add(new DictItem("2", "已完成"));
		showStatus();
	}

	public void getTypeAndStatus(String dictType, int code) {
		// Without a logged-in user nothing is sent and the tag panel stays hidden.
		if (APPCache.user != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());

			JsonParam param = new JsonParam();
			param.put("DictType", dictType);
			// Only the business-type lookup is limited to these parent items.
			if ("BIZ_TYPE".equals(dictType)) {
				param.put("ParentItemId", "BizOa,BizHr,BizProject,BizSr");
			}
			params.put("simpleArgs", param);

			HttpClientUtils.newClient()
					.post("https://www.server.example/rest/wy/pub/getDictItemList", params,
					new TextHandler(code, this));
		}
	}

	public void searchWork(int page, String searchType, int GET_CODE) {
		if (APPCache.user != null) {
			// The dialog is closed in both onTextSuccess and onTextFailure.
			showProgressDialog("");
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("page", page);

			JsonParam param = new JsonParam();
			// The bizKind extra also picks the titles and hints in initView, so the request
			// matches what the screen shows.
			param.put("bizKind", getIntent().getStringExtra("bizKind"));
			param.put("taskKind", "");
			param.put("instName", et_search.getText().toString());
			param.put("bizCodes", searchType);
			param.put("status", searchStatus);
			// Search terms go in one JsonParam under simpleArgs, while the token and page are
			// plain parameters.
			param.put("searchAll", "1");// 是否搜索已处理

			params.put("simpleArgs", param);

			HttpClientUtils.newClient()
					.post("https://www.server.example/rest/wy/work/getMyWorkList", params,
					new TextHandler(GET_CODE, this));
		}
	}

	// 请求成功回调
	@Override
	public void onTextSuccess(int code, Header[] headers, String result) {
		// Every reply is parsed as a ResultList; result code 1 means success, -3 sends a close
		// broadcast and finishes the screen, and any other code shows the server message.
		super.onTextSuccess(code, headers, result);
		dismissProgressDialog();
		Gson gson = new Gson();
		ResultList<DictItem> list;
		switch (code) {
		case GET_TYPE_CODE:
			// Shown before parsing, so the panel appears even if the reply is an error.
			ll_tab_main.setVisibility(View.VISIBLE);
			dismissProgressDialog();
			list = gson.fromJson(result, new TypeToken<ResultList<DictItem>>() {
			}.getType());

			if (list.getResultCode() == 1) {
				mType = list.getResultList();
				showType();
			} else {
				if (-3 == list.getResultCode()) {
					// The ACTION_LINKLIST broadcast with tab=close goes out before finish, so
					// receivers act while this screen closes.
					Intent yanzhengmaIntent = new Intent("ACTION_LINKLIST");
					yanzhengmaIntent.putExtra("tab", "close");
					sendBroadcast(yanzhengmaIntent);
					finish();
				} else {
					showShortToast(list.getResultMsg());
				}
			}
			break;

		case GET_STATUS_CODE:
			list = gson.fromJson(result, new TypeToken<ResultList<DictItem>>() {
			}.getType());

			if (list.getResultCode() == 1) {
				mStatus = list.getResultList();
				showStatus();
			} else {
				if (-3 == list.getResultCode()) {
					Intent yanzhengmaIntent = new Intent("ACTION_LINKLIST");
					yanzhengmaIntent.putExtra("tab", "close");
					sendBroadcast(yanzhengmaIntent);
					finish();
				} else {
					showShortToast(list.getResultMsg());
				}
			}
			break;

		case GET_WORK_LIST_DOWN_CODE:
			dismissProgressDialog();
			// Resetting isRefresh and closing the header before parsing means they happen on every
			// reply.
			isRefresh = true;
			pull_refresh_scrollview.onRefreshComplete();
			ResultList<Work> listItem = gson.fromJson(result, new TypeToken<ResultList<Work>>() {
			}.getType());
			if (listItem.getResultCode() == 1) {
				mApproveList = listItem.getResultList();
				// An empty page 1 shows the no-content view over the list area.
				if (mApproveList.size() == 0) {
					noContent.setVisibility(View.VISIBLE);
				} else {
					noContent.setVisibility(View.GONE);
				}

				if (adapter == null) {
					adapter = new WorkAdapter(mApproveList);
					search_worl_list.setAdapter(adapter);
				} else {
					// update swaps in the new list and calls notifyDataSetChanged; the adapter is
					// set again as well.
					adapter.update(mApproveList);
					search_worl_list.setAdapter(adapter);
				}
			} else {
				if (-3 == listItem.getResultCode()) {
					Intent yanzhengmaIntent = new Intent("ACTION_LINKLIST");
					yanzhengmaIntent.putExtra("tab", "close");
					sendBroadcast(yanzhengmaIntent);
					finish();
				} else {
					showShortToast(listItem.getResultMsg());
				}
			}

			break;

		case GET_WORK_LIST_UP_CODE:

			dismissProgressDialog();
			isRefresh = true;
			pull_refresh_scrollview.onRefreshComplete();
			ResultList<Work> listItem1 = gson.fromJson(result, new TypeToken<ResultList<Work>>() {
			}.getType());
			if (listItem1.getResultCode() == 1) {
				List<Work> resultList = listItem1.getResultList();
				// An empty page returns early: nothing is appended and canUp is cleared.
				if (resultList.size() == 0) {
					canUp = false;
					showShortToast("没有更多内容了");
					return;
				}
				// A short page counts as the last one; for example 7 items are still appended but
				// no further pull-ups are sent.
				if (resultList.size() < 10) {
					canUp = false;
				}
				if (mApproveList == null) {
					mApproveList = new ArrayList<>();
				}
				// The page is appended to the same list the adapter holds, so update then redraws
				// all rows loaded so far.
				mApproveList.addAll(resultList);

				if (adapter == null) {
					adapter = new WorkAdapter(mApproveList);
					search_worl_list.setAdapter(adapter);
				} else {
					adapter.update(mApproveList);
					search_worl_list.setAdapter(adapter);
				}
			} else {
				if (-3 == listItem1.getResultCode()) {
					Intent yanzhengmaIntent = new Intent("ACTION_LINKLIST");
					yanzhengmaIntent.putExtra("tab", "close");
					sendBroadcast(yanzhengmaIntent);
					finish();
				} else {
					showShortToast(listItem1.getResultMsg());
				}
			}

			break;
		default:
			break;
		}
	}

	// 请求失败回调
	@Override
	public void onTextFailure(int code, Header[] headers, String result, Throwable error) {
		super.onTextFailure(code, headers, result, error);
		dismissProgressDialog();
		// Every failure, whatever its code, releases the pull-down lock and closes the refresh
		// header.
		isRefresh = true;
		pull_refresh_scrollview.onRefreshComplete();
		// Undoes the increment made in onPullUpToRefresh, so the next pull-up asks for the same
		// page again.
		if (code == GET_WORK_LIST_UP_CODE) {
			page--;
		}
		showShortToast("加载失败");
	}

	/**
	 * Shows the list it was last given; update replaces that list rather than copying it.
	 */
	private class WorkAdapter extends BaseAdapter {

		private List<Work> myWork;

		public WorkAdapter(List<Work> myWork) {
			super();
			this.myWork = myWork;
		}

		/**
		 * The caller still owns the list passed in, and later changes to it show after the next
		 * notify.
		 */
		public void update(List<Work> resultList) {
			this.myWork = resultList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return myWork.size();
		}

		@Override
		public Work getItem(int position) {
			return myWork.get(position);
		}

		@Override
		public long getItemId(int position) {
			return myWork.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View v = null;
			ViewHolder holder = null;
			// Views are recycled by keeping their child views in a ViewHolder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				v = View.inflate(SearchApproveActivity.this, R.layout.item_work_list, null);
				holder.work_time = (TextView) v.findViewById(R.id.work_time);
				holder.work_type = (TextView) v.findViewById(R.id.work_type);
				holder.work_type_image = (ImageView) v.findViewById(R.id.work_type_image);
				holder.work_details = (TextView) v.findViewById(R.id.work_details);
				holder.tv_report_person = (TextView) v.findViewById(R.id.tv_report_person);
				holder.tv_state = (TextView) v.findViewById(R.id.tv_state);
				// The default state colors are taken from the freshly inflated row, so a recycled
				// row can get them back after showing the orange rejected color.
				holder.stateColors = holder.tv_state.getTextColors();
				holder.imageView1 = (ImageView) v.findViewById(R.id.imageView1);
				holder.tv_initiate = (TextView) v.findViewById(R.id.tv_initiate);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) convertView.getTag();
			}

			final Work work = getItem(position);
			holder.work_type.setText(work.getBizName());
			// The priority image is hidden only when the level is "1".
			if ("1".equals(work.getPriorLevel())) {
				holder.work_type_image.setVisibility(View.GONE);
			} else {
				holder.work_type_image.setVisibility(View.VISIBLE);
			}
			holder.work_time.setText(work.getTaskSDate());
			holder.tv_initiate.setText("发起人  " + work.getCreateUserOrgName() + work.getCreateUserName());
			holder.work_details.setText(work.getInstName());
			// Business status "3" leaves the handler line blank; otherwise it shows the task
			// owner, or the task name when the owner is empty.
			if ("3".equals(work.getCurBusiStatus())) {
				holder.tv_report_person.setText("");
			} else {
				if (!TextUtils.isEmpty(work.getTaskOwnerName())) {
					holder.tv_report_person.setText("处理人  " + work.getTaskOwnerName());
				} else {
					holder.tv_report_person.setText("处理人  " + work.getTaskName());
				}

			}
			holder.tv_state.setText(work.getStatus());
			// Business status "5" replaces the server status text with "审批驳回" in orange; every
			// other row resets to the saved colors.
			if ("5".equals(work.getCurBusiStatus())) {
				holder.tv_state.setText("审批驳回");
				holder.tv_state.setTextColor(Color.parseColor("#F9A678"));
			} else {
				holder.tv_state.setTextColor(holder.stateColors);
			}
			holder.imageView1.setVisibility(View.VISIBLE);

			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(SearchApproveActivity.this, ApproveDetailsActivity.class);
					intent.putExtra("taskId", work.getTaskId());
					intent.putExtra("message", work.getInstName());
					intent.putExtra("instId", work.getInstId());

					// Opens the detail screen for the clicked item with request code 100, passing
					// its task id, title and instance id.
					startActivityForResult(intent, 100);
				}
			});

			return v;
		}
	}

	class ViewHolder {
		TextView work_time;
		TextView work_type;
		/**任务轻重*/
		ImageView work_type_image;
		TextView work_details;
		TextView tv_report_person;
		TextView tv_state;
		ColorStateList stateColors;
		ImageView imageView1;
		TextView tv_initiate;
	}

	private void showStatus() {
		// Loops one past the list size because button 0 is "全部"; for 3 statuses this adds ids 0 to
		// 3.
		for (int i = 0; i <= mStatus.size(); i++) {
			RadioButton label = (RadioButton) LayoutInflater.from(SearchApproveActivity.this)
					.inflate(R.layout.work_search_tab_radiobtn, null);
			label.setId(i);
			if (i == 0) {
				label.setText("全部");
			} else {
				label.setText(mStatus.get(i - 1).getItemName());
			}
			rg_status.addView(label);
		}

		rg_status.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Button id n maps to mStatus entry n-1; for example id 2 gives the code of the
				// second entry, "1" for the local list.
				if (checkedId != 0) {
					searchStatus = mStatus.get(checkedId - 1).getItemCode();
				} else {
					searchStatus = "";
				}
			}
		});
	}

	/**
	 * 显示标签
	 */
	public void showType() {
		// "全部" must be child 0: getLabel and the confirm handler both rely on that and read type
		// tags from index 1.
		CheckBox cb_all = getLabel("全部");
		mFlowLayout.addView(cb_all);
		for (int i = 0; i < mType.size(); i++) {
			CheckBox label = getLabel(mType.get(i).getItemName());
			mFlowLayout.addView(label);
		}
	}

	private CheckBox getLabel(final String text) {
		CheckBox cb_all = (CheckBox) LayoutInflater.from(this).inflate(R.layout.work_search_tab_checked, null);
		cb_all.setText(text);
		cb_all.setButtonDrawable(null);
		cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The two kinds of boxes exclude each other: checking "全部" unchecks every type
				// tag, and checking any type tag unchecks "全部".
				if ("全部".equals(text)) {
					if (isChecked) {
						for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
							((CheckBox) mFlowLayout.getChildAt(i)).setChecked(false);
						}
					}
				} else {
					if (isChecked) {
						((CheckBox) mFlowLayout.getChildAt(0)).setChecked(false);
					}
				}
			}
		});
		return cb_all;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_ringht:
			// Switches between the results view and the tag panel.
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

		case R.id.btn_ok:
			ll_seacrch.setVisibility(View.VISIBLE);
			sv_choose_tab.setVisibility(View.GONE);
			$Button(R.id.btn_title_ringht).setVisibility(View.VISIBLE);
			isClose = true;
			// Child i of the flow layout matches mType entry i-1; for example with children 1 and
			// 3 checked, searchType becomes the first type's code, a comma, then the third type's
			// code.
			searchType = "";
			for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
				CheckBox cb = (CheckBox) mFlowLayout.getChildAt(i);
				if (cb.isChecked()) {
					if (searchType.length() == 0) {
						searchType += mType.get(i - 1).getItemCode();
					} else {
						searchType += "," + mType.get(i - 1).getItemCode();
					}
				}
			}
			// A new search resets paging the same way a pull-down does.
			page = 1;
			canUp = true;
			searchWork(1, searchType, GET_WORK_LIST_DOWN_CODE);
			break;
		case R.id.btn_to_null:
			// Clears only the title text; the checked tags and status stay as they are.
			et_search.setText("");
			break;
		default:
			break;
		}
	}
}
