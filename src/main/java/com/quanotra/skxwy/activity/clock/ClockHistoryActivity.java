/*
 * Shows one month of attendance for the signed-in user: summary counters plus a list of days that
 * have attendance codes, for either the current or the previous month. onCreate works out both
 * month strings, and initView wires a radio button that switches between them. Each switch calls
 * getClockHistory, which posts the query. The reply comes back through TextHandler to
 * onTextSuccess, which fills the counters from attendInfoMap and hands attendStaffList to
 * MisingAdapter through the shared mMissingList field. Rows whose DateTimeHelper.timeCompare check
 * is false open ClockInfomationActivity with that row's ClockResult.
 */
package com.quanotra.skxwy.activity.clock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ClockHistory;
import com.quanotra.skxwy.entity.ClockResult;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClockHistoryActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code handed to TextHandler, so onTextSuccess can match the reply to this request.
	 */
	private static final int GET_CLOCK_HOURS_HISTORY_CODE = 0;
	private ClockHistory history;
	private ListView lv_missing_card_history;
	private TextView tv_month_clock;
	/**
	 * Query month strings for the two radio options. nowDay is today's date, and each list row
	 * compares its attendDate against it.
	 */
	private String nowMouth;
	private String lastMouth;
	private String nowDay;
	/**
	 * Entity from the latest successful reply. Its attendStaffList feeds the adapter.
	 */
	private ClockHistory clockHistory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_clock_history_new);
		int nowYear = Calendar.getInstance().get(Calendar.YEAR);
		int nowMont = Calendar.getInstance().get(Calendar.MONTH);
		nowMouth = DateTimeHelper.getNowMonth();
		// Calendar.MONTH is zero-based, so it already holds last month's number
		if(nowMont==0){
			// January case: Calendar.MONTH is 0, so the year drops by one and the month becomes
			// 12. In a March, MONTH is 2, which gives the previous year-month text without this
			// branch.
			nowYear=nowYear-1;
			nowMont=12;
		}
		// The text is unpadded, such as "Y-2", so it is round-tripped through DateTimeHelper with
		// the yyyy-MM pattern before use as the query month.
		String text = nowYear+"-"+nowMont;
		lastMouth = DateTimeHelper.formatDate(DateTimeHelper.formatString(text, "yyyy-MM"),"yyyy-MM");
		nowDay= DateTimeHelper.getNowDate();
		// Must run after the month fields are set, because initView issues the first request with
		// nowMouth.
		initView();
	}

	private void initView() {
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        lv_missing_card_history = $ListView(R.id.lv_missing_card_history);
        $TextView(R.id.tv_choose_month).setOnClickListener(this);
        tv_month_clock = $TextView(R.id.tv_month_clock);
        ((RadioButton)findViewById(R.id.rb_now_month)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener fires both when rb_now_month is checked and when it is unchecked,
				// so any uncheck loads lastMouth and switches the labels to the previous month.
				if(isChecked){
					getClockHistory(nowMouth);
					tv_month_clock.setText("本月考勤");
					$TextView(R.id.tv_choose_month).setText("本月异常次数");
				}else{
					getClockHistory(lastMouth);
					tv_month_clock.setText("上月考勤");
					$TextView(R.id.tv_choose_month).setText("上月异常次数");
				}
			}
		});
        // Initial load for the current month; it does not wait for a radio change.
        getClockHistory(nowMouth);
	}

	/**
	 * The parameter shadows the nowMouth field, so any month string can be queried. The progress
	 * dialog opened here is closed in onTextSuccess or onTextFailure.
	 */
	public void getClockHistory(String nowMouth) {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		// Needs APPCache.user to be populated already. The month goes inside simpleArgs as
		// queryMonth.
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam param = new JsonParam();
		param.put("queryMonth", nowMouth);
		params.put("simpleArgs", param);
		String url = "https://www.app-server.example/rest/wy/clock/getAttendStaffDetail";
		HttpClientUtils.newClient().post(url, params, new TextHandler(GET_CLOCK_HOURS_HISTORY_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String rawJsonData) {
		super.onTextSuccess(requestCode, headers, rawJsonData);
		// Closed before parsing, so every success branch below ends with the dialog gone.
		dismissProgressDialog();
		Gson gson = new Gson();
		System.out.println(rawJsonData);
		if (requestCode == GET_CLOCK_HOURS_HISTORY_CODE) {
			Type type = new TypeToken<ResultList<ClockHistory>>() {
			}.getType();
			ResultList<ClockHistory> result = gson.fromJson(rawJsonData, type);
			// Result code 1 fills the screen, -3 broadcasts a close and finishes, and any other
			// code shows the server message as a toast.
			if (result.getResultCode() == 1) {
				clockHistory = result.getResultEntity();
				Map<String, String> attendInfos = result.getResultEntity().getAttendInfoMap();
				// Only keys present in the map update their views; a missing key leaves whatever
				// the previous month's reply put there. For each count, "0" is shown grey
				// (#B6B6B6) and any other value black_de; YICHANG sets text only.
				if(attendInfos!=null && attendInfos.size()>0){
					Set<String> keys = attendInfos.keySet();
					for(String key : keys){
						if("YICHANG".equals(key)){
							$TextView(R.id.tv_unusual).setText(attendInfos.get(key));
						}
						if("QUEKA".equals(key)){
							$TextView(R.id.tv_queqin).setText(attendInfos.get(key)+"次");
							if("0".equals(attendInfos.get(key))){
								$TextView(R.id.tv_queqin).setTextColor(Color.parseColor("#B6B6B6"));
							}else{
								$TextView(R.id.tv_queqin).setTextColor(getResources().getColor(R.color.black_de));
							}
						}
						if("ZHENGCHANG".equals(key)){
							$TextView(R.id.tv_zhengchang).setText(attendInfos.get(key)+"天");
							if("0".equals(attendInfos.get(key))){
								$TextView(R.id.tv_zhengchang).setTextColor(Color.parseColor("#B6B6B6"));
							}else{
								$TextView(R.id.tv_zhengchang).setTextColor(getResources().getColor(R.color.black_de));
							}
						}
						if("CHIDAO".equals(key)){
							$TextView(R.id.tv_chidao).setText(attendInfos.get(key)+"次");
							if("0".equals(attendInfos.get(key))){
								$TextView(R.id.tv_chidao).setTextColor(Color.parseColor("#B6B6B6"));
							}else{
								$TextView(R.id.tv_chidao).setTextColor(getResources().getColor(R.color.black_de));
							}
						}
						if("ZAOTUI".equals(key)){
							$TextView(R.id.tv_zaotui).setText(attendInfos.get(key)+"次");
							if("0".equals(attendInfos.get(key))){
								$TextView(R.id.tv_zaotui).setTextColor(Color.parseColor("#B6B6B6"));
							}else{
								$TextView(R.id.tv_zaotui).setTextColor(getResources().getColor(R.color.black_de));
							}
						}
						if("QINGJIA".equals(key)){
							$TextView(R.id.tv_qinjia).setText(attendInfos.get(key)+"次");
							if("0".equals(attendInfos.get(key))){
								$TextView(R.id.tv_qinjia).setTextColor(Color.parseColor("#B6B6B6"));
							}else{
								$TextView(R.id.tv_qinjia).setTextColor(getResources().getColor(R.color.black_de));
							}
						}
						if("KUANGGONG".equals(key)){
							$TextView(R.id.tv_kuanggong).setText(attendInfos.get(key)+"天");
							if("0".equals(attendInfos.get(key))){
								$TextView(R.id.tv_kuanggong).setTextColor(Color.parseColor("#B6B6B6"));
							}else{
								$TextView(R.id.tv_kuanggong).setTextColor(getResources().getColor(R.color.black_de));
							}
						}
					}
				}else{
					// A null or empty map resets every counter to zero and greys them all out.
					$TextView(R.id.tv_unusual).setText("0");
					$TextView(R.id.tv_queqin).setText("0次");
					$TextView(R.id.tv_queqin).setTextColor(Color.parseColor("#B6B6B6"));
					$TextView(R.id.tv_zhengchang).setText("0天");
					$TextView(R.id.tv_zhengchang).setTextColor(Color.parseColor("#B6B6B6"));
					$TextView(R.id.tv_chidao).setText("0次");
					$TextView(R.id.tv_chidao).setTextColor(Color.parseColor("#B6B6B6"));
					$TextView(R.id.tv_zaotui).setText("0次");
					$TextView(R.id.tv_zaotui).setTextColor(Color.parseColor("#B6B6B6"));
					$TextView(R.id.tv_qinjia).setText("0次");
					$TextView(R.id.tv_qinjia).setTextColor(Color.parseColor("#B6B6B6"));
					$TextView(R.id.tv_kuanggong).setText("0天");
					$TextView(R.id.tv_kuanggong).setTextColor(Color.parseColor("#B6B6B6"));
				}
				// The list is replaced on each reply. A new adapter is attached only when the list
				// has entries; otherwise the ll_missing_card section is hidden.
				mMissingList = clockHistory.getAttendStaffList();
				if (mMissingList != null && mMissingList.size() > 0) {
					lv_missing_card_history.setAdapter(new MisingAdapter());
					$LinearLayout(R.id.ll_missing_card).setVisibility(View.VISIBLE);
				} else {
					$LinearLayout(R.id.ll_missing_card).setVisibility(View.GONE);
				}
			} else if (-3 == result.getResultCode()) {
				// Result code -3 sends the ACTION_LINKLIST broadcast with tab=close, then closes
				// this screen.
				Intent phonekill = new Intent("ACTION_LINKLIST");
				phonekill.putExtra("tab", "close");
				sendBroadcast(phonekill);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String rawJsonData, Throwable throwable) {
		super.onTextFailure(requestCode, headers, rawJsonData, throwable);
		// On failure the counters and list keep their previous contents.
		showShortToast("加载失败");
		dismissProgressDialog();
	}

	// 适配器
	private List<ClockResult> mMissingList;

	/**
	 * getCount calls size() without a null check. That works because the adapter is only attached
	 * after mMissingList is checked to be non-null and non-empty.
	 */
	class MisingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMissingList.size();
		}

		@Override
		public ClockResult getItem(int position) {
			return mMissingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// Standard recycling: a new row view is inflated only when there is no convertView,
			// and its ViewHolder is kept in the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(ClockHistoryActivity.this, R.layout.item_clock_missing_card, null);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_clock_time = (TextView) view.findViewById(R.id.tv_clock_time);
				holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			final ClockResult clock = getItem(position);

			holder.tv_time.setText(clock.getAttendMonthDay() + "(" + clock.getAttendWeekDay() + ")");

			// 班次
			if (!TextUtils.isEmpty(clock.getClassEndTime())) {
				holder.tv_clock_time.setVisibility(View.VISIBLE);
				holder.tv_clock_time.setText("班次 " + clock.getClassBeginTime() + "至" + clock.getClassEndTime());
			} else {
				holder.tv_clock_time.setText("暂无排班");
				holder.tv_clock_time.setVisibility(View.VISIBLE);
			}
			// 异常
			String attend = clock.getAttendDesc();
			holder.tv_status.setTextColor(Color.parseColor("#f9a678"));
			// attendDesc must be non-null. Each comma-separated code is mapped through getType and
			// appended after a space, so "CHIDAO,ZAOTUI" becomes " 迟到 早退".
			String[] attends = attend.split(",");
			String chidao = "";
			for (int i = 0; i < attends.length; i++) {
				String string = attends[i];
				String type = getType(string);
				chidao = chidao + " " + type;
			}
			holder.tv_status.setText(chidao);

			// Computed once per bind and captured by the click listener. When true, the row text
			// is greyed and taps do nothing.
			final boolean timeCompare = DateTimeHelper.timeCompare(clock.getAttendDate(),nowDay, "yyyy-MM-dd");
			if(timeCompare){
				holder.tv_time.setTextColor(getResources().getColor(R.color.text_9));
				holder.tv_clock_time.setTextColor(getResources().getColor(R.color.text_9));
			}else{
				holder.tv_time.setTextColor(getResources().getColor(R.color.black_de));
				holder.tv_clock_time.setTextColor(getResources().getColor(R.color.text_6));
			}
			// A new listener is set on every bind so a recycled row never opens a stale record.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!timeCompare) {
						Intent intent = new Intent(ClockHistoryActivity.this, ClockInfomationActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("clock", clock);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
			return view;
		}
	}

	class ViewHolder {
		private TextView tv_time;
		private TextView tv_clock_time;
		private TextView tv_status;
	}
	
	/**
	 * Each check runs on its own, and the last match wins. ZHENGCHANG maps to a single space, and
	 * unknown codes map to "".
	 */
	public String getType(String type){
		String string="";
		if("QUEKA".equals(type)){
			string = "缺卡";
		}
		if("CHIDAO".equals(type)){
			string = "迟到";
		}
		if("ZAOTUI".equals(type)){
			string = "早退";
		}
		if("QINGJIA".equals(type)){
			string = "请假";
		}
		if("KUANGGONG".equals(type)){
			string = "旷工";
		}
		if("ZHENGCHANG".equals(type)){
			string = " ";
		}
		return string;
		
	}

	@Override
	public void onClick(View v) {
		// Only the title back area is handled here; tv_choose_month is registered as well but
		// falls to default.
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	
}
