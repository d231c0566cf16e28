/*
 * Lets the user choose a date range for service statistics, then opens ServiceCountMainActivity
 * with the range as start_time and end_time extras in yyyy-MM-dd form. A range can be built from
 * two date pickers and confirmed with the query button. The today, this-week and this-month
 * shortcuts launch the next screen directly with a computed range. Both pickers read and write the
 * shared calendar field, so each dialog opens on the date last chosen in either one.
 */
package com.quanotra.skxwy.activity.count.service;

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
 * 描述 ：选择统计时间
 */
public class ServiceCountTimeActivtiy extends BaseActivity
		implements View.OnClickListener {

	/**
	 * Holds the last picked date. The start and end pickers both use it, so after a start date is
	 * chosen the end picker opens on that date.
	 */
	private Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forms_count);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("服务统计");
		((ImageButton) findViewById(R.id.btn_title_left))
				.setVisibility(View.VISIBLE);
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
			case R.id.ll_start_time:
				DatePickerDialog mDatePicker = new DatePickerDialog(this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Writing the pick back into calendar is what makes the next
								// dialog open on it.
								calendar.set(Calendar.YEAR, year);
								calendar.set(Calendar.MONTH, monthOfYear);
								calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								// monthOfYear is zero-based, so one is added before padding. A
								// March pick arrives as 2 and becomes 03, and day 5 becomes 05,
								// giving the yyyy-MM-dd form the query screen forwards.
								String month = String.valueOf(monthOfYear + 1);
								String day = String.valueOf(dayOfMonth);
								if (Integer.valueOf(month) < 10) {
									month = "0" + month;
								}
								if (Integer.valueOf(day) < 10) {
									day = "0" + day;
								}
								// The darker colour marks the field as filled. The text itself is
								// what btn_query later reads back.
								$TextView(R.id.tv_start_time).setTextColor(
										getResources().getColor(R.color.black_de));
								$TextView(R.id.tv_start_time).setText(
										year + "-" + month + "-" + day);
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				mDatePicker.setTitle(null);// 设置标题
				mDatePicker.show();
				break;
			case R.id.ll_end_time:
				DatePickerDialog endData = new DatePickerDialog(this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Same steps as the start picker, but writing to tv_end_time; this
								// also moves the shared calendar.
								calendar.set(Calendar.YEAR, year);
								calendar.set(Calendar.MONTH, monthOfYear);
								calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								String month = String.valueOf(monthOfYear + 1);
								String day = String.valueOf(dayOfMonth);

								if (Integer.valueOf(month) < 10) {
									month = "0" + month;
								}
								if (Integer.valueOf(day) < 10) {
									day = "0" + day;
								}
								$TextView(R.id.tv_end_time).setTextColor(
										getResources().getColor(R.color.black_de));
								$TextView(R.id.tv_end_time).setText(
										year + "-" + month + "-" + day);
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				endData.setTitle(null);// 设置标题
				endData.show();
				break;
			case R.id.btn_query:
				// The dates are read back from the TextViews rather than kept in fields, so the
				// placeholder text checks below are what tell an unpicked field from a picked one.
				String start_time = $TextView(R.id.tv_start_time).getText().toString();
				String end_time = $TextView(R.id.tv_end_time).getText().toString();
				// Only presence is checked here; the start date is not compared with the end date
				// before both are passed on.
				if ("选择开始时间".equals(start_time) || TextUtils.isEmpty(start_time)) {
					showShortToast("请选择开始时间");
				} else if ("选择结束时间".equals(end_time) || TextUtils.isEmpty(end_time)) {
					showShortToast("请选择结束时间");
				} else {
					Intent intent = new Intent(this, ServiceCountMainActivity.class);
					intent.putExtra("start_time", start_time);
					intent.putExtra("end_time", end_time);
					startActivity(intent);
				}
				break;
			case R.id.id_title_left:
				finish();
				break;

			case R.id.ll_today:
				// The today shortcut uses the same formatted date for both ends of the range.
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
				String today = sf.format(new Date());
				Intent intent = new Intent(this, ServiceCountMainActivity.class);
				intent.putExtra("start_time", today);
				intent.putExtra("end_time", today);
				startActivity(intent);
				break;
			case R.id.ll_week:
				Intent intent1 = new Intent(this, ServiceCountMainActivity.class);
				// The week bounds come from DateTimeHelper and are passed on as returned.
				intent1.putExtra("start_time", DateTimeHelper.getCurrentWeekStartDate());
				intent1.putExtra("end_time", DateTimeHelper.getCurrentWeekEndDate());
				startActivity(intent1);
				break;
			case R.id.ll_month:
				SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calender = Calendar.getInstance();
				calender.add(Calendar.MONTH, 0);
				// Day 1 of the current month is formatted as the start date before the calendar is
				// moved.
				calender.set(Calendar.DAY_OF_MONTH, 1);
				String startDate = sf1.format(calender.getTime());
				// 下月第0天即本月最后一天
				calender.add(Calendar.MONTH, 1);
				calender.set(Calendar.DAY_OF_MONTH, 0);
				// Day 0 resolves to the day before day 1, so in a 30-day month the end date is the
				// 30th and in a 31-day month the 31st.
				String endDate = sf1.format(calender.getTime());

				Intent intent2 = new Intent(this, ServiceCountMainActivity.class);
				intent2.putExtra("start_time", startDate);
				intent2.putExtra("end_time", endDate);
				startActivity(intent2);
				break;
		}
	}
}
