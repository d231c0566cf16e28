/*
 * Shows income for a date range broken down by fee item, for one project or for all projects.
 * initView copies the "start_time", "end_time", "xqId" and "xqName" extras into fields, and
 * getItemFee then posts them to the item report endpoint. onTextSuccess handles only replies
 * tagged GET_XQ_INCOME_ITEM_CODE and fills the list through MyAdapter. Rows that carry a project
 * name are drawn in blue with that name; other rows are drawn in black with the fee item name. The
 * charge-channel link passes the same extras on to ChargeCanalActivity.
 */
package com.quanotra.skxwy.activity.count.income;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.count.wy.ChargeCanalActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.WyInCome;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 该项目收费统计详情
 * 
 */
public class XqIncomeTotalActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView lv_list;
	/**
	 * Replaced by each reply, even a failed one, because it is assigned before the result code is
	 * checked.
	 */
	private List<WyInCome> mList;
	private static final int GET_XQ_INCOME_WY_CODE = 1;
	private static final int GET_XQ_INCOME_ITEM_CODE = 2;
	private TextView tv_charge_canal;
	private String end_time;
	private String start_time;
	private TextView tv_xq_name;
	private String xqId;
	private String xqName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xq_income_total);
		initView();
		// Runs after initView because the request reads the fields that initView fills.
		getItemFee();
	}

	private void initView() {
		Intent intent = getIntent();
		$TextView(R.id.tv_title).setText("项目收费详情统计");
		start_time = intent.getStringExtra("start_time");
		end_time = intent.getStringExtra("end_time");
		xqId = intent.getStringExtra("xqId");
		xqName = intent.getStringExtra("xqName");
		$RelativeLayout(R.id.rl_back).setOnClickListener(this);
		$TextView(R.id.tv_no_content).setText("暂无收费统计");
		tv_charge_canal = $TextView(R.id.tv_charge_canal);
		tv_charge_canal.setOnClickListener(this);
		tv_xq_name = $TextView(R.id.tv_xq_name);
		// With no project name, the page was opened for all projects, so the header shows "全部项目".
		if (!TextUtils.isEmpty(xqName)) {
			tv_xq_name.setText(xqName);
		} else {
			tv_xq_name.setText("全部项目");
		}
		lv_list = $ListView(R.id.lv_list);
	}

	/**
	 * 项目收费明细统计
	 */
	public void getItemFee() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("beginDate", start_time);
		jp.put("endDate", end_time);
		// xqId is sent only when present; without it the request covers all projects, as when
		// opened from the details link.
		if (!TextUtils.isEmpty(xqId)) {
			jp.put("xqId", xqId);
		}
		params.put("simpleArgs", jp);
		HttpClientUtils
				.newClient()
				.post("https://www.property-service.example/rest/wy/report/ar/getXqIncomeItem", params,
						new TextHandler(GET_XQ_INCOME_ITEM_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		// Only replies to the item request are handled; replies with any other tag are ignored
		// here.
		if (requestCode == GET_XQ_INCOME_ITEM_CODE) {
			ResultList<WyInCome> resultList = gson.fromJson(responseString,
					new TypeToken<ResultList<WyInCome>>() {
					}.getType());
			mList = resultList.getResultList();
			if (resultList.getResultCode() == 1) {
				// An empty result hides the list and shows the no-content panel in its place.
				if (mList == null || mList.size() == 0) {
					lv_list.setVisibility(View.GONE);
					$LinearLayout(R.id.ll_no_content)
							.setVisibility(View.VISIBLE);
				} else {
					MyAdapter adapter = new MyAdapter();
					lv_list.setAdapter(adapter);
				}
			} else if (-3 == resultList.getResultCode()) {// 结果码 -3：广播关闭并结束当前页面
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(resultList.getResultMsg());
			}
		}
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public WyInCome getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			if (convertView == null) {
				viewHodler = new ViewHodler();
				convertView = View.inflate(XqIncomeTotalActivity.this,
						R.layout.item_income_details, null);
				viewHodler.tv_fee_name = (TextView) convertView
						.findViewById(R.id.tv_fee_name);
				viewHodler.tv_fee = (TextView) convertView
						.findViewById(R.id.tv_fee);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}
			WyInCome wyInCome = getItem(position);

			// A row with a project name is drawn as a project heading in blue; other rows are fee
			// items in black. Both colours are set in each branch because rows are recycled.
			if (!TextUtils.isEmpty(wyInCome.getXqName())) {
				viewHodler.tv_fee_name.setTextColor(getResources().getColor(
						R.color.btn_blue));
				viewHodler.tv_fee.setTextColor(getResources().getColor(
						R.color.btn_blue));
				viewHodler.tv_fee_name.setText(wyInCome.getXqName());
			} else {
				viewHodler.tv_fee_name.setTextColor(getResources().getColor(
						R.color.black_de));
				viewHodler.tv_fee.setTextColor(getResources().getColor(
						R.color.black_de));
				viewHodler.tv_fee_name.setText(wyInCome.getItemName());
			}

			// The amount string is shown as it arrives, after a currency sign.
			viewHodler.tv_fee.setText("￥" + wyInCome.getAmount());
			return convertView;
		}

	}

	class ViewHodler {
		private TextView tv_fee_name;
		private TextView tv_fee;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.tv_charge_canal:
			Intent intent = new Intent(this, ChargeCanalActivity.class);
			// Reads the values from the intent instead of the fields; both hold the same values,
			// so a missing xqId again means all projects.
			intent.putExtra("xqId", getIntent().getStringExtra("xqId"));
			intent.putExtra("xqName", getIntent().getStringExtra("xqName"));
			intent.putExtra("start_time",
					getIntent().getStringExtra("start_time"));
			intent.putExtra("end_time", getIntent().getStringExtra("end_time"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
