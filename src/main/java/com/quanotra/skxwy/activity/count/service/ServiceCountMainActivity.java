/*
 * Lists service statistics per community for a chosen date range, and opens the detail screen for
 * a tapped community. initView reads start_time and end_time from the launching intent, shows
 * them, wires the list click and then calls getData, which posts the summary query. onTextSuccess
 * stores the parsed list in mCountList, which the adapter and the click listener share. The first
 * entry is taken out as the overall total before the adapter is attached. The click listener
 * forwards the same two dates plus the tapped community's id and name.
 */
package com.quanotra.skxwy.activity.count.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.ServiceCountItem;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 描述 ：服务统计
 */
public class ServiceCountMainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Lets onTextSuccess pick out the summary response; a response with any other code is parsed
	 * but then ignored by the switch.
	 */
	private static final int SERIVE_COUNT_LIST_CODE = 2;
	private TextView tv_start_end_time, tv_count_fee;
	private ListView lv_list;
	/**
	 * Assigned in initView before getData runs, so getData can read the dates from it.
	 */
	private Intent intent;
	/**
	 * Null until the first successful response. After that it holds only per-community rows,
	 * because the summary row at index 0 is removed.
	 */
	private List<ServiceCountItem> mCountList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_count_main);
		initView();
	}

	private void initView() {
		$RelativeLayout(R.id.rl_back).setOnClickListener(this);
		tv_start_end_time = $TextView(R.id.tv_start_end_time);
		intent = getIntent();
		$TextView(R.id.tv_title).setText("服务统计");

		String start_time = intent.getStringExtra("start_time");
		String end_time = intent.getStringExtra("end_time");

		// Joins the two dates with 至; a missing extra shows as the text null.
		tv_start_end_time.setText(start_time + "至" + end_time);

		tv_count_fee = $TextView(R.id.tv_count_fee);

		lv_list = $ListView(R.id.lv_list);

		$TextView(R.id.tv_no_content).setText("暂无服务统计");
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // position indexes mCountList directly. This lines up because the summary row was
				 // removed before MyAdapter was attached, so row 0 is the first community.
				 ServiceCountItem item = mCountList.get(position);

				Intent intent = new Intent(ServiceCountMainActivity.this, ServiceCountDetailsActivity.class);
				intent.putExtra("xqId", item.getXqId());
				intent.putExtra("xqName",item.getXqName());
				// The dates come from this screen's own intent, so the detail query covers the
				// same range as the summary.
				intent.putExtra("start_time", getIntent().getStringExtra("start_time"));
				intent.putExtra("end_time", getIntent().getStringExtra("end_time"));
				startActivity(intent);
			}
		});

		// getData runs from initView, so the query is sent each time onCreate runs.
		getData();
	}

	private void getData() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);

		params.put("tokenId", APPCache.user.getTokenId());

		JsonParam param = new JsonParam();
		param.put("beginDate", intent.getStringExtra("start_time"));
		param.put("endDate", intent.getStringExtra("end_time"));
		params.put("simpleArgs", param);

		HttpClientUtils.newClient().post("https://www.app-backend.example/rest/wy/report/server/getServerSummaryList", params,
				new TextHandler(SERIVE_COUNT_LIST_CODE, this));

	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String contentString,
			Throwable error) {
		super.onTextFailure(requestCode, headers, contentString, error);
		// Unlike the detail screen, a failure here shows a toast before the dialog is hidden.
		showShortToast("加载失败");
		dismissProgressDialog();
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String response) {
		super.onTextSuccess(requestCode, headers, response);
		dismissProgressDialog();
		
		// Parsing happens before the request code is checked; text Gson cannot parse throws here.
		ResultList<ServiceCountItem> result = new Gson().fromJson(response, new TypeToken<ResultList<ServiceCountItem>>() {}.getType());

		switch (requestCode) {
			case SERIVE_COUNT_LIST_CODE:
				if (result.getResultCode() == 1) {
					mCountList = result.getResultList();
					// 第一条为汇总数据，其余为各小区统计
					if (mCountList.size() > 1) {
						$TextView(R.id.tv_text1).setVisibility(View.VISIBLE);
						ServiceCountItem item = mCountList.get(0);
						tv_count_fee.setText(item.getTotalCount());
						// Removing the summary keeps it out of the rows and lines up list
						// positions with mCountList indices for the click listener.
						mCountList.remove(0);
						lv_list.setAdapter(new MyAdapter());
					} else {
						lv_list.setVisibility(View.GONE);
						$TextView(R.id.tv_text1).setVisibility(View.GONE);
						$LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
					}
				} else if (-3 == result.getResultCode()) {
					Intent intent1 = new Intent("ACTION_LINKLIST");
					intent1.putExtra("tab", "close");
					sendBroadcast(intent1);
					finish();
				} else {
					showShortToast(result.getResultMsg());
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * Reads mCountList on every call, so it shows the list as left after the summary row was
	 * removed.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCountList.size();
		}

		@Override
		public ServiceCountItem getItem(int position) {
			return mCountList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each row is inflated once and its TextViews are cached in a ViewHolder set as the
			// tag; recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(ServiceCountMainActivity.this, R.layout.item_service_count, null);
				viewHolder.tv_xq = (TextView) convertView.findViewById(R.id.tv_xq);
				viewHolder.tv_tousu = (TextView) convertView.findViewById(R.id.tv_tousu);
				viewHolder.tv_baoxiu = (TextView) convertView.findViewById(R.id.tv_baoxiu);
				viewHolder.tv_zixun = (TextView) convertView.findViewById(R.id.tv_zixun);
				viewHolder.tv_life_service = (TextView) convertView.findViewById(R.id.tv_life_service);
				viewHolder.tv_fee_rate = (TextView) convertView.findViewById(R.id.tv_fee_rate);
				viewHolder.tv_cust_notify_nums = (TextView) convertView.findViewById(R.id.tv_cust_notify_nums);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(); // 重用convertView
			}
			ServiceCountItem item = getItem(position);
			viewHolder.tv_xq.setText(item.getXqName());
			// Each category shows unfinished count over total, so 3 unfinished out of 12 reads
			// 3/12.
			viewHolder.tv_tousu.setText(item.getSrComplaintUnfinishCount() + "/" + item.getSrComplaintTotalCount());
			viewHolder.tv_baoxiu.setText(item.getSrRepairUnfinishCount() + "/" + item.getSrRepairTotalCount());
			viewHolder.tv_zixun.setText(item.getSrEnquiryUnfinishCount() + "/" + item.getSrEnquiryTotalCount());
			viewHolder.tv_life_service.setText(item.getSrLifeUnfinishCount() + "/" + item.getSrLifeTotalCount());
			viewHolder.tv_fee_rate.setText("好评率" + item.getFeedBackRate());
			viewHolder.tv_cust_notify_nums.setText("客户通知发布总数：" + item.getCustNotifyTotalCount());
			return convertView;
		}

	}

	/**
	 * Holds one row's seven TextViews and is stored as that row view's tag.
	 */
	class ViewHolder {
		private TextView tv_xq, tv_tousu, tv_baoxiu, tv_zixun, tv_life_service, tv_fee_rate, tv_cust_notify_nums;
	}
}
