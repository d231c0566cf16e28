/*
 * Shows how one period's income splits across payment channels, for one project or for all
 * projects. initView copies the intent extras into fields and sets up the views. getPayMethod then
 * posts the token and the date range, plus the project id when one is present. The TextHandler
 * passes the reply to onTextSuccess with request code 1. onTextSuccess parses it into PayChannel
 * rows in mList and binds MyAdapter, which reads mList directly. initView must run before
 * getPayMethod, because the request reads xqId from the field that initView sets.
 */
package com.quanotra.skxwy.activity.count.wy;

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
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.PayChannel;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class ChargeCanalActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv_list;
	/**
	 * Request code passed to TextHandler and checked in onTextSuccess to pick out this reply.
	 */
	private static final int GET_INCOME_PAY_TYPE_CODE = 1;// 收入支付类型
	private TextView tv_xq_name;
	private String xqName;
	private String xqId;
	private String end_time;
	private String start_time;
	/**
	 * Filled only in onTextSuccess; MyAdapter is created only once this list is non-null and
	 * non-empty, so its size and get calls are never made on a missing list.
	 */
	private List<PayChannel> mList;
	private TextView tv_charge_canal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xq_income_total);
		initView();
		getPayMethod();
	}

	private void getPayMethod() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		// 上送的业务参数
		JsonParam simpleArgs = new JsonParam();
		simpleArgs.put("beginDate", getIntent().getStringExtra("start_time"));
		simpleArgs.put("endDate", getIntent().getStringExtra("end_time"));
		// With no project id the request leaves out xqId, which matches the fallback label
		// initView shows for all projects.
		if (!TextUtils.isEmpty(xqId)) {
			simpleArgs.put("xqId", xqId);
		}
		params.put("simpleArgs", simpleArgs);
		HttpClientUtils.newClient().post("https://api.example/rest/wy/report/ar/getXqIncomePaytype", params,
				new TextHandler(GET_INCOME_PAY_TYPE_CODE, this));
	}

	private void initView() {
		Intent it = getIntent();
		((TextView) $TextView(R.id.tv_title)).setText("收费渠道统计");
		start_time = it.getStringExtra("start_time");
		end_time = it.getStringExtra("end_time");
		xqId = it.getStringExtra("xqId");
		xqName = it.getStringExtra("xqName");

		$TextView(R.id.tv_no_content).setText("暂无收费渠道");
		$RelativeLayout(R.id.rl_back).setOnClickListener(this);

		tv_charge_canal = $TextView(R.id.tv_charge_canal);
		tv_charge_canal.setVisibility(View.GONE);

		tv_xq_name = $TextView(R.id.tv_xq_name);
		// A missing or empty project name falls back to a fixed label instead of leaving the
		// header blank.
		if (!TextUtils.isEmpty(xqName)) {
			tv_xq_name.setText(xqName);
		} else {
			tv_xq_name.setText("全部项目");
		}
		TextView list_name = $TextView(R.id.tv_list_name);
		list_name.setText("收费渠道");
		lv_list = $ListView(R.id.lv_list);
	}

	@Override
	public void onTextSuccess(int code, Header[] headers, String response) {
		super.onTextSuccess(code, headers, response);
		dismissProgressDialog();
		Gson gson = new Gson();
		if (code == GET_INCOME_PAY_TYPE_CODE) {
			System.out.println((response));
			ResultList<PayChannel> resultList = gson.fromJson(response, new TypeToken<ResultList<PayChannel>>() {
			}.getType());
			// Result code 1 binds the list, -3 closes the screen, and any other code shows the
			// server message as a toast.
			if (resultList.getResultCode() == 1) {
				mList = resultList.getResultList();
				// An empty result shows the no-content block and never builds an adapter.
				if (mList == null || mList.size() == 0) {
					lv_list.setVisibility(View.VISIBLE);
					$LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
				} else {
					MyAdapter adapter = new MyAdapter();
					lv_list.setAdapter(adapter);
				}
			} else if (-3 == resultList.getResultCode()) {
				// Sends the ACTION_LINKLIST broadcast with tab set to close, then finishes this
				// screen.
				Intent broadIntent = new Intent("ACTION_LINKLIST");
				broadIntent.putExtra("tab", "close");
				sendBroadcast(broadIntent);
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
		public PayChannel getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler = null;
			// Inflates a row and caches its two TextViews in the tag only on first use; recycled
			// rows reuse the cached holder.
			if (convertView == null) {
				hodler = new ViewHodler();
				convertView = View.inflate(ChargeCanalActivity.this, R.layout.item_income_details, null);
				hodler.tv_fee_name = ((TextView) convertView.findViewById(R.id.tv_fee_name));
				hodler.tv_fee = ((TextView) convertView.findViewById(R.id.tv_fee));
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			PayChannel payChannel = getItem(position);
			// Colours are set on both branches because a recycled row keeps the colour of its last
			// use: the fixed total row turns blue and every other row resets to black.
			if ("收入合计".equals(payChannel.getPayTypeName())) {
				hodler.tv_fee_name.setTextColor(getResources().getColor(R.color.btn_blue));
				hodler.tv_fee.setTextColor(getResources().getColor(R.color.btn_blue));
			} else {
				hodler.tv_fee_name.setTextColor(getResources().getColor(R.color.black_de));
				hodler.tv_fee.setTextColor(getResources().getColor(R.color.black_de));
			}
			hodler.tv_fee_name.setText(payChannel.getPayTypeName());
			hodler.tv_fee.setText("￥" + payChannel.getAmount());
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

		default:
			break;
		}
	}
}
