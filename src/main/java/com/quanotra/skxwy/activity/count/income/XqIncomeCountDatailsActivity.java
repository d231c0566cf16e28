/*
 * Shows a ranking of income per project for a date range that arrives as the "start_time" and
 * "end_time" intent extras. initView reads the range, wires the click handlers and then calls
 * getData. getData posts the range to the report endpoint, and the reply comes back through
 * onTextSuccess tagged with GET_XQ_INCOME_CODE. The first returned entry is taken as the overall
 * total: it fills tv_count_fee and is removed from the list, so mList and MyAdapter hold only the
 * ranked project rows. Tapping a row or the details link opens XqIncomeTotalActivity with the same
 * range, either for one project or for all of them.
 */
package com.quanotra.skxwy.activity.count.income;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.Income;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 入账统计
 * 
 */
public class XqIncomeCountDatailsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds the launching intent; getData reads the date range from it again, so it must be set in
	 * initView before getData runs.
	 */
	private Intent intent;
	private TextView tv_start_end_time;
	private TextView tv_count_fee;
	private ListView lv_list;
	/**
	 * Filled only by a successful response, so it stays null until then; after the total is
	 * removed it holds only project rows.
	 */
	private List<Income> mList;
	/**
	 * Request tag passed to TextHandler so that onTextSuccess can tell which request a reply
	 * belongs to.
	 */
	private static final int GET_XQ_INCOME_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forms_count_details);
		initView();
	}

	private void initView() {
		$TextView(R.id.tv_title).setText("项目收费排名");
		$RelativeLayout(R.id.rl_back).setOnClickListener(this);
		tv_start_end_time = $TextView(R.id.tv_start_end_time);
		intent = getIntent();
		String start_time = intent.getStringExtra("start_time");
		String end_time = intent.getStringExtra("end_time");
		// Joins the two extras with the separator "至"; a missing extra is shown as the text
		// "null".
		tv_start_end_time.setText(start_time +"至"+ end_time);
		$TextView(R.id.tv_read_details);
		tv_count_fee = $TextView(R.id.tv_count_fee);
		lv_list = $ListView(R.id.lv_list);
		$TextView(R.id.tv_no_content).setText("暂无收费统计");
		$LinearLayout(R.id.ll_read_details).setOnClickListener(this);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes mList directly, which matches the list position because the adapter and
				// this listener share the same list.
				Income item = mList.get(position);
				// The amount is a string; "0.00" parses to 0.0, so a project with no income shows
				// a toast instead of opening a detail page that would be empty.
				if (Double.parseDouble(item.getAmount()) == 0) {
					showShortToast("该小区暂无收费");
					return;
				}
					Intent intent = new Intent(XqIncomeCountDatailsActivity.this,XqIncomeTotalActivity.class);
					intent.putExtra("xqId", item.getXqId());
					intent.putExtra("xqName", item.getXqName());
					intent.putExtra("start_time", getIntent().getStringExtra("start_time"));
					intent.putExtra("end_time", getIntent().getStringExtra("end_time"));
					startActivity(intent);
			}
		});
		// Called last so that the views and the intent are in place before the request starts.
		getData();
	}

	private void getData() {
		// The response callback dismisses this dialog.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("beginDate", intent.getStringExtra("start_time"));
		jp.put("endDate", intent.getStringExtra("end_time"));
		// The dates travel in a JSON object under "simpleArgs", while the token is sent as a plain
		// parameter.
		params.put("simpleArgs", jp);

		HttpClientUtils
				.newClient()
				.post("https://www.property-service.example/rest/wy/report/ar/getXqIncome", params,
						new TextHandler(GET_XQ_INCOME_CODE, this));
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		showShortToast("加载失败");
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		// Parses the reply before checking requestCode; each request is sent with the same tag.
		Gson gson = new Gson();
		ResultList<Income> resultList = gson.fromJson(responseString,
				new TypeToken<ResultList<Income>>() {
				}.getType());

		if (requestCode == GET_XQ_INCOME_CODE) {
			// Result code 1 means success; -3 and any other code are handled in the branches
			// below.
			if (resultList.getResultCode() == 1) {
				mList = resultList.getResultList();
				// A null or empty list reveals the no-content panel and leaves the list without an
				// adapter.
				if (mList == null || mList.size() == 0) {
					$LinearLayout(R.id.ll_no_content).setVisibility(
							View.VISIBLE);
				} else {
					// Example: entries [total 1500.00, A 1000.00, B 500.00] set the header to "￥
					// 1500.00", and after the removal the list shows only A and B.
					tv_count_fee.setText("￥ " + mList.get(0).getAmount());
					mList.remove(0);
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

	/**
	 * Reads mList on each call, so it shows the list as it is after the total was removed.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Income getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						XqIncomeCountDatailsActivity.this).inflate(
								R.layout.item_xq_count_details_list, null);
				viewHolder.iv_term = (ImageView) convertView
						.findViewById(R.id.iv_term);
				viewHolder.tv_term = (TextView) convertView
						.findViewById(R.id.tv_term);
				viewHolder.tv_xq_name = (TextView) convertView
						.findViewById(R.id.tv_xq_name);
				viewHolder.tv_fee = (TextView) convertView
						.findViewById(R.id.tv_fee);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Income item = getItem(position);
			// Ranks "1" to "3" show a medal image and any other rank shows its number as text;
			// each branch sets both views' visibility because recycled rows may still carry the
			// other state.
			if ("1".equals(item.getSeqNo())) {
				viewHolder.iv_term.setVisibility(View.VISIBLE);
				viewHolder.tv_term.setVisibility(View.GONE);
				viewHolder.iv_term.setImageResource(R.drawable.icon_first);
			} else if ("2".equals(item.getSeqNo())) {
				viewHolder.iv_term.setVisibility(View.VISIBLE);
				viewHolder.tv_term.setVisibility(View.GONE);
				viewHolder.iv_term.setImageResource(R.drawable.icon_second);
			} else if ("3".equals(item.getSeqNo())) {
				viewHolder.iv_term.setVisibility(View.VISIBLE);
				viewHolder.tv_term.setVisibility(View.GONE);
				viewHolder.iv_term.setImageResource(R.drawable.icon_third);
			} else {
				viewHolder.iv_term.setVisibility(View.GONE);
				viewHolder.tv_term.setVisibility(View.VISIBLE);
				viewHolder.tv_term.setText(item.getSeqNo());
			}
			viewHolder.tv_xq_name.setText(item.getXqName());
			viewHolder.tv_fee.setText("收  费￥" + item.getAmount());
			return convertView;
		}
	}

	/**
	 * Caches the row's child views in the row tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		private ImageView iv_term;
		private TextView tv_term;
		private TextView tv_xq_name;
		private TextView tv_fee;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.ll_read_details:
			// Reads index 0 after the total has been removed, so this tests the first ranked
			// project. If no data has loaded yet, the page opens without the check.
			if (mList != null) {
				if (mList.size() > 0) {
					Income item = mList.get(0);
					if (Double.parseDouble(item.getAmount()) == 0) {
						showShortToast("该时间段内暂无收费");
						return;
					}
				}
			}
			// Passes no xqId, so the next page asks for all projects.
			Intent intent = new Intent(this,XqIncomeTotalActivity.class);
			intent.putExtra("start_time", getIntent().getStringExtra("start_time"));
			intent.putExtra("end_time", getIntent().getStringExtra("end_time"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
