/*
 * Shows the per-category service statistics of one community for a date range passed in through
 * the launching intent's extras. onCreate sets up the title bar and the expandable list first,
 * then initData posts the query; the list is only filled later, in onTextSuccess, when the text
 * response arrives. The response is split into three parallel lists (one summary item per group,
 * the group labels and each group's child rows), whose indices must line up for the adapter. Every
 * group is expanded after the adapter is set, and tapping a group keeps it open.
 */
package com.quanotra.skxwy.activity.count.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.ServiceCountExpandableApter;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.ServiceCountDetails;
import com.quanotra.skxwy.entity.ServiceCountItem;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 ：服务统计详情
 */
public class ServiceCountDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code handed to TextHandler; onTextSuccess here never compares it, so every
	 * successful text response is treated as the detail result.
	 */
	private static final int SERVICE_COUNT_DETAILS_CODE = 1;
	private ExpandableListView elv_details;
	private TextView tv_xq_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_count_details);
		initView();
		initData();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("服务统计详情");
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		tv_xq_name = $TextView(R.id.tv_xq_name);
		// The community name comes from the xqName extra that ServiceCountMainActivity sets, and
		// is shown as given.
		tv_xq_name.setText(getIntent().getStringExtra("xqName"));

		$TextView(R.id.tv_list_name).setText("服务统计列表");

		elv_details = (ExpandableListView) findViewById(R.id.elv_details);
		// 点击分组时保持展开，不折叠
		elv_details.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Returning true consumes the click, so the list's default toggle never runs.
			// Re-expanding then turns a tap on an open group into a no-op instead of a collapse.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				elv_details.expandGroup(groupPosition);
				return true;
			}
		});
	}

	private void initData() {
		// The dialog stays up until onTextSuccess or onTextFailure dismisses it.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);

		// APPCache.user must already be non-null here, or this throws before any request is sent.
		params.put("tokenId", APPCache.user.getTokenId());

		// The three query fields are read from the extras the main screen forwards: the two range
		// dates and the community id.
		JsonParam param = new JsonParam();
		param.put("beginDate", getIntent().getStringExtra("start_time"));
		param.put("endDate", getIntent().getStringExtra("end_time"));
		param.put("xqId", getIntent().getStringExtra("xqId"));
		params.put("simpleArgs", param);

		HttpClientUtils.newClient().post("https://www.app-backend.example/rest/wy/report/server/getServerDetail", params,
				new TextHandler(SERVICE_COUNT_DETAILS_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String response) {
		super.onTextSuccess(requestCode, headers, response);
		dismissProgressDialog();
		ResultList<ServiceCountDetails> result = new Gson().fromJson(response, new TypeToken<ResultList<ServiceCountDetails>>() {
		}.getType());
		// Only result code 1 fills the list; -3 and every other code take the branches below.
		if (result.getResultCode() == 1) {
			ServiceCountDetails resultEntity = result.getResultEntity();

			// Index i of parentList, groupList and childList all describe the same category (0
			// repair, 1 complaint, 2 enquiry and suggestion, 3 life service). Adding to one list
			// without the others shifts each group's header against its rows.
			List<ServiceCountItem> parentList = new ArrayList<ServiceCountItem>();
			parentList.add(resultEntity.getSrRepairRate());
			parentList.add(resultEntity.getSrComplaintRate());
			parentList.add(resultEntity.getSrEnquiryRate());
			parentList.add(resultEntity.getSrLifeRate());

			List<String> groupList = new ArrayList<String>();
			groupList.add("报修");
			groupList.add("投诉");
			groupList.add("咨询建议");
			groupList.add("生活服务");

			// Groups have different child counts: two rows for repair and three for each of the
			// other groups, nine rows in all.
			List<List<ServiceCountItem>> childList = new ArrayList<List<ServiceCountItem>>();
			List<ServiceCountItem> child1 = new ArrayList<ServiceCountItem>();
			List<ServiceCountItem> child2 = new ArrayList<ServiceCountItem>();
			List<ServiceCountItem> child3 = new ArrayList<ServiceCountItem>();
			List<ServiceCountItem> child4 = new ArrayList<ServiceCountItem>();
			
			child1.add(resultEntity.getSrRepairIn());
			child1.add(resultEntity.getSrRepairOut());
			childList.add(child1);

			child2.add(resultEntity.getSrComplaintH());
			child2.add(resultEntity.getSrComplaintM());
			child2.add(resultEntity.getSrComplaintS());
			childList.add(child2);

			child3.add(resultEntity.getEnquiry());
			child3.add(resultEntity.getProposal());
			child3.add(resultEntity.getPraise());
			childList.add(child3);
			
			child4.add(resultEntity.getPersonal());
			child4.add(resultEntity.getHousekeeping());
			child4.add(resultEntity.getLifeOther());
			childList.add(child4);

			elv_details.setAdapter(new ServiceCountExpandableApter(parentList, groupList, childList, this));

			// 默认展开所有的二级节点
			for (int i = 0; i < groupList.size(); i++) {
				elv_details.expandGroup(i);
			}

		} else if (-3 == result.getResultCode()) {
			Intent intent1 = new Intent("ACTION_LINKLIST");
			intent1.putExtra("tab", "close");
			sendBroadcast(intent1);
			finish();
		} else {
			showShortToast(result.getResultMsg());
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String contentString, Throwable error) {
		super.onTextFailure(requestCode, headers, contentString, error);
		// Besides the base class call, failure only hides the dialog; the list stays empty.
		dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_title_left:
				finish();
				break;
		}
	}
}
