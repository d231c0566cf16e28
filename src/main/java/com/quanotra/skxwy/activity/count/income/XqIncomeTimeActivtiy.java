/*
 * Collects a date range and opens XqIncomeCountDatailsActivity with it as "start_time" and
 * "end_time" strings in yyyy-MM-dd form. There are two ways to set the range. One is the pair of
 * date pickers followed by the query button, which reads the dates back from the two text views.
 * The other is the today, week and month shortcuts, which compute the range and start the detail
 * page at once. The shared calendar field seeds both pickers, and each pick updates it, so a
 * picker opens on whatever date was chosen last.
 */
package com.quanotra.skxwy.activity.count.income;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.util.DateTimeHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 入账统计
 * 
 */
public class XqIncomeTimeActivtiy extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared by both picker dialogs as the date they start on and the date they store; the month
	 * shortcut uses its own local Calendar instead.
	 */
	private Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forms_count);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText(getIntent().getStringExtra("title"));
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$LinearLayout(R.id.ll_start_time).setOnClickListener(this);
		$LinearLayout(R.id.ll_end_time).setOnClickListener(this);
		calendar = Calendar.getInstance();
		$Button(R.id.btn_query).setOnClickListener(this);
		$LinearLayout(R.id.ll_today).setOnClickListener(this);
		$LinearLayout(R.id.ll_week).setOnClickListener(this);
		$LinearLayout(R.id.ll_month).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_query:
			String startTime = $TextView(R.id.tv_start_time).getText()
					.toString();
			String endTime = $TextView(R.id.tv_end_time).getText().toString();
			// The placeholder text means no date has been picked yet, and the empty check covers a
			// cleared view. Both dates must be set before the detail page opens.
			if ("选择开始时间".equals(startTime) || TextUtils.isEmpty(startTime)) {
				showShortToast("请选择开始时间");
				return;
			}
			if ("选择结束时间".equals(endTime) || TextUtils.isEmpty(endTime)) {
				showShortToast("请选择结束时间");
				return;
			}
			Intent intent = new Intent(this,
					XqIncomeCountDatailsActivity.class);
			intent.putExtra("start_time", startTime);
			intent.putExtra("end_time", endTime);
			startActivity(intent);
			break;
		case R.id.ll_start_time:
			// The picker opens on the date already held in calendar, which is today until a date
			// is picked.
			DatePickerDialog startDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, monthOfYear);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							String monthStr = "";
							// monthOfYear counts from zero, so it is shifted by one and padded to
							// two digits: index 2 becomes "03". Day 5 likewise becomes "05",
							// giving the yyyy-MM-dd form the other buttons produce.
							if ((monthOfYear+1) < 10) {
								monthStr = "0" + (monthOfYear+1);
							}else {
								monthStr = (monthOfYear+1)+"";
							}
							String dayStr = "";
							if ((dayOfMonth) < 10) {
								dayStr = "0" + (dayOfMonth);
							}else {
								dayStr = (dayOfMonth)+"";
							}
							// Changes the text from the placeholder colour to normal text once a
							// real date is shown.
							$TextView(R.id.tv_start_time).setTextColor(
									getResources().getColor(R.color.black_de));
							$TextView(R.id.tv_start_time).setText(
									year + "-" + monthStr
											+ "-" + dayStr);
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			startDialog.setTitle(null);
			startDialog.show();
			break;
		case R.id.ll_end_time:
			DatePickerDialog endDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Repeats the start picker's steps for the end view and writes into
							// the same calendar field.
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, monthOfYear);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							String monthStr = "";
							if ((monthOfYear+1) < 10) {
								monthStr = "0" + (monthOfYear+1);
							}else {
								monthStr = (monthOfYear+1)+"";
							}
							String dayStr = "";
							if ((dayOfMonth) < 10) {
								dayStr = "0" + (dayOfMonth);
							}else {
								dayStr = (dayOfMonth)+"";
							}
							$TextView(R.id.tv_end_time).setTextColor(
									getResources().getColor(R.color.black_de));
							$TextView(R.id.tv_end_time).setText(
									year + "-" + monthStr + "-"
											+ dayStr);
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			endDialog.setTitle(null);
			endDialog.show();
			break;
		case R.id.ll_today:
			// Today's date is used as both ends, so the range covers one day.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			String format=sf.format(new Date());
			Intent today = new Intent(this,
					XqIncomeCountDatailsActivity.class);
			today.putExtra("start_time", format);
			today.putExtra("end_time", format);
			startActivity(today);
			break;
		case R.id.ll_week:
			Intent week = new Intent(this,
					XqIncomeCountDatailsActivity.class);
			// The week bounds come from DateTimeHelper, which is expected to return strings in the
			// same date form.
			week.putExtra("start_time", DateTimeHelper.getCurrentWeekStartDate());
			week.putExtra("end_time", DateTimeHelper.getCurrentWeekEndDate());
			startActivity(week);
			break;
		case R.id.ll_month:
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar=Calendar.getInstance();
			// Adding zero months leaves the date unchanged; setting the day to 1 moves to the
			// first day of the current month.
			calendar.add(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			String monthStart=sdf.format(calendar.getTime());
			// Moves to the first day of the next month, and day 0 then rolls back to the last day
			// of the current month; for a 30-day month the end becomes day 30.
			calendar.add(Calendar.MONTH, 1);
			calendar.set(Calendar.DAY_OF_MONTH, 0);
			String monthEnd=sdf.format(calendar.getTime());
			Intent month = new Intent(this,
					XqIncomeCountDatailsActivity.class);
			month.putExtra("start_time", monthStart);
			month.putExtra("end_time", monthEnd);
			startActivity(month);
			break;
		default:
			break;
		}
	}
}
