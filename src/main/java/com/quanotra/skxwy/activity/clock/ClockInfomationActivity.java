/*
 * Shows the attendance detail for one day, using the ClockResult passed in the "clock" extra.
 * initView draws the passed record through refresh while initData requests a fresh copy by
 * attendId. The reply replaces clock, calls refresh again, and shows the attendExpandInfo lines.
 * Buttons open the out-work, leave and retroactive-punch screens for a result, and any RESULT_OK
 * reply reloads the record.
 */
package com.quanotra.skxwy.activity.clock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.leave.LeaveAddActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.outwork.AddOutWorkActivity;
import com.quanotra.skxwy.entity.ClockResult;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;

public class ClockInfomationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that lets onTextSuccess match the detail reply.
	 */
	private static final int GET_CLOCK_HISTORY_CODE = 1;
	/**
	 * Starts as the intent extra and is replaced by the server entity on success. refresh always
	 * reads from this field.
	 */
	private ClockResult clock;
	private TextView tv_attend_info;
	private Button btn_out_work;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_infomation);
		// The "clock" extra must be present; getExtras() is dereferenced directly.
		clock = (ClockResult) getIntent().getExtras().get("clock");
		// initView runs first so the passed record is shown while the request is in flight.
		initView();
		initData();
	}

	private void initData() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam param = new JsonParam();
		// Only the attendId of the current record is sent, with the same tokenId and simpleArgs
		// layout as the history query.
		param.put("attendId", clock.getAttendId());
		params.put("simpleArgs", param);
		String url = "https://www.app-server.example/rest/wy/clock/getAttendStaffInfo";
		HttpClientUtils.newClient().post(url, params, new TextHandler(GET_CLOCK_HISTORY_CODE, this));
	}
	
	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String rawJsonData) {
		super.onTextSuccess(requestCode, headers, rawJsonData);
		Gson gson = new Gson();
		if (requestCode == GET_CLOCK_HISTORY_CODE) {
			Type type = new TypeToken<ResultList<ClockResult>>() {
			}.getType();
			ResultList<ClockResult> result = gson.fromJson(rawJsonData, type);
			// Same result-code handling as the history screen, but no progress dialog is involved.
			if (result.getResultCode() == 1) {
				clock = result.getResultEntity();
				refresh();
				List<String> list = result.getResultEntity().getAttendExpandInfo();
				// attendExpandInfo must be non-null. This view is shown here when the list has
				// entries and hidden otherwise.
				if(list.size()>0){
					 tv_attend_info.setVisibility(View.VISIBLE);
				}else{
					 tv_attend_info.setVisibility(View.GONE);
				}
				// Entries are joined with a blank line between them and a single newline after the
				// last, so ["a","b"] becomes "a\n\nb\n".
				String string="";
				for (int i = 0; i < list.size(); i++) {
					if(i<list.size()-1){
						string=string+list.get(i)+"\n\n";
					}else{
						string=string+list.get(i)+"\n";
					}
				}
				tv_attend_info.setText(string);
			} else if(-3 == result.getResultCode()){
				Intent phonekill = new Intent("ACTION_LINKLIST");
				phonekill.putExtra("tab", "close");
				sendBroadcast(phonekill);
				finish();
			}else{
				showShortToast(result.getResultMsg());
			}
		}
	}

	private void initView() {
		((TextView)findViewById(R.id.id_title_center)).setText("打卡明细");
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tv_attend_info = $TextView(R.id.tv_attend_info);
        btn_out_work = $Button(R.id.btn_out_work);
        btn_out_work.setOnClickListener(this);
        refresh();
	}
	
	public void refresh(){
		// The retroactive button appears when either punch status is "3". The check further down
		// hides it again when both statuses are "3" or both are "1". For example, in "3" and out
		// "2" leaves it visible, while "3" and "3" hides it.
		if("3".equals(clock.getPunchinStatus())||"3".equals(clock.getPunchoutStatus())){
			$Button(R.id.btn_retroactive).setVisibility(View.VISIBLE);
			$Button(R.id.btn_retroactive).setOnClickListener(this);
		}else{
			$Button(R.id.btn_retroactive).setVisibility(View.GONE);
		}
		// The leave button is shown only when attendStatus is "2" and attendType is "1".
		if("2".equals(clock.getAttendStatus()) && "1".equals(clock.getAttendType())){
			$Button(R.id.btn_leave).setVisibility(View.VISIBLE);
		}else{
			$Button(R.id.btn_leave).setVisibility(View.GONE);
		}
		if(("3".equals(clock.getPunchinStatus())&&"3".equals(clock.getPunchoutStatus()))||("1".equals(clock.getPunchinStatus())&&"1".equals(clock.getPunchoutStatus()))){
			$Button(R.id.btn_retroactive).setVisibility(View.GONE);
		}
		$TextView(R.id.tv_data).setText(clock.getAttendDate()+"("+clock.getAttendWeekDay()+")考勤记录");
		if(!TextUtils.isEmpty(clock.getClassEndTime())){
			$TextView(R.id.tv_time).setText("班次"+clock.getClassBeginTime()+"至"+clock.getClassEndTime());
		}else{
			// Hidden here and never set visible again in refresh.
			$TextView(R.id.tv_time).setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(clock.getPunchinTime())){
			$TextView(R.id.tv_work_in_time).setText(clock.getPunchinTime());
		}else{
			$TextView(R.id.tv_work_in_time).setText("无");
		}
		if(!TextUtils.isEmpty(clock.getPunchoutTime())){
			$TextView(R.id.tv_work_out_time).setText(clock.getPunchoutTime());
		}else{
			$TextView(R.id.tv_work_out_time).setText("无");
		}
		$Button(R.id.btn_leave).setOnClickListener(this);
		clock.getAttendDesc();
		// 1 正常, 2 迟到/早退, 3 缺卡, 4 补签
		int punchinStatus = Integer.valueOf(clock.getPunchinStatus());
		switch (punchinStatus) {
		case 1:
			$Button(R.id.btn_in_type).setBackgroundResource(R.drawable.btn_nomal_shape);
			$Button(R.id.btn_in_type).setText("正常");
			break;
		case 2:
			$Button(R.id.btn_in_type).setBackgroundResource(R.drawable.btn_late_shape);
			$Button(R.id.btn_in_type).setText("迟到");
			break;
		case 3:
			$Button(R.id.btn_in_type).setBackgroundResource(R.drawable.btn_missing_card_shape);
			$Button(R.id.btn_in_type).setText("缺卡");
			break;
		case 4:
			$Button(R.id.btn_in_type).setBackgroundResource(R.drawable.btn_late_shape);
			$Button(R.id.btn_in_type).setText("补签");
			break;
		}
		// For clock-out, status 2 uses the leave-early drawable and label instead of the late one.
		int punchoutStatus = Integer.valueOf(clock.getPunchoutStatus());
		switch (punchoutStatus) {
		case 1:
			$Button(R.id.btn_out_type).setBackgroundResource(R.drawable.btn_nomal_shape);
			$Button(R.id.btn_out_type).setText("正常");
			break;
		case 2:
			$Button(R.id.btn_out_type).setBackgroundResource(R.drawable.btn_leave_early_shape);
			$Button(R.id.btn_out_type).setText("早退");
			break;
		case 3:
			$Button(R.id.btn_out_type).setBackgroundResource(R.drawable.btn_missing_card_shape);
			$Button(R.id.btn_out_type).setText("缺卡");
			break;
		case 4:
			$Button(R.id.btn_out_type).setBackgroundResource(R.drawable.btn_late_shape);
			$Button(R.id.btn_out_type).setText("补签");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Out-work and retroactive both use request code 222 and leave uses 111. onActivityResult
		// ignores the code.
		case R.id.btn_out_work:
			Intent outintent = new Intent(this, AddOutWorkActivity.class);
			startActivityForResult(outintent, 222);
			break;
		case R.id.btn_leave:
			Intent intent = new Intent(this, LeaveAddActivity.class);
			startActivityForResult(intent, 111);
			break;
		case R.id.btn_retroactive:
			Intent retroactiveintent = new Intent(this, ClockRetroactiveActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("clock", clock);
			retroactiveintent.putExtras(bundle);
			startActivityForResult(retroactiveintent, 222);
			break;
		case R.id.id_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any screen returning RESULT_OK triggers a reload, and the new reply re-runs refresh so
		// the button visibility matches the updated record.
		if(resultCode == RESULT_OK){
			initData();
		}
	}
	
}
