/*
 * Picks a reporting period and opens WyChargeCountDatailsActivity with start_time and end_time
 * extras in year-month form. For a custom range, two month-only date dialogs write into the start
 * and end labels, and the query button forwards both labels once neither holds its placeholder.
 * The month, quarter and year shortcuts build their ranges directly. One Calendar field is shared:
 * both dialogs start from it and write the picked date back, and the quarter shortcut reads its
 * year and month.
 */
package com.quanotra.skxwy.activity.count.wy;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WyChargeCountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in initView; updated by either date dialog and read by the quarter shortcut, so a
	 * picked date changes which quarter that shortcut sends.
	 */
	private Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_count);
		initView();
	}

	private void initView() {
		ImageButton btn_back;
		TextView title;
		Intent it = getIntent();
		title = (TextView) findViewById(R.id.id_title_center);
		// The screen title comes from the launching intent's title extra.
		title.setText(it.getStringExtra("title"));
		btn_back = (ImageButton) findViewById(R.id.btn_title_left);
		btn_back.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$LinearLayout(R.id.ll_start_time).setOnClickListener(this);
		$LinearLayout(R.id.ll_end_time).setOnClickListener(this);
		calendar = Calendar.getInstance();
		$Button(R.id.btn_query).setOnClickListener(this);
		$LinearLayout(R.id.ll_month).setOnClickListener(this);
		$LinearLayout(R.id.ll_quarter).setOnClickListener(this);
		$LinearLayout(R.id.ll_year).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_start_time:
			DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					// Writing the pick back means the next dialog opens at this date.
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					String month = "";
					// monthOfYear is zero-based, so it is shifted by one and padded to two digits,
					// e.g. 2 becomes "03", giving a label like year-03.
					if ((monthOfYear + 1) < 10) {
						month = "0" + (monthOfYear + 1) + "";
					} else {
						month = "" + (monthOfYear + 1) + "";
					}
					String day = "";
					if (dayOfMonth < 10) {
						day = "0" + dayOfMonth + "";
					} else {
						day = "" + dayOfMonth + "";
					}
					((TextView) $TextView(R.id.tv_start_time)).setTextColor(getResources().getColor(R.color.black_de));
					((TextView) $TextView(R.id.tv_start_time)).setText(year + "-" + month);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			DatePicker dp = dialog.getDatePicker();
			if (dp != null) {
				try {
					// hide the day column so only year and month can be picked
					Field[] datePickerfFields = dp.getClass().getDeclaredFields();
					// Scans the fields declared on the picker's runtime class for one named
					// mDayPicker or mDaySpinner; if neither exists, nothing is hidden and the full
					// picker shows.
					for (Field datePickerField : datePickerfFields) {
						if (datePickerField.getName().equals("mDayPicker") || datePickerField.getName().equals("mDaySpinner")) {
							datePickerField.setAccessible(true);
							Object dayPicker = new Object();
							dayPicker = datePickerField.get(dp);
							((View) dayPicker).setVisibility(View.GONE);
						}
					}
				} catch (SecurityException e) {
					Log.e("ERROR", e.getMessage());
				} catch (IllegalArgumentException e) {
					Log.e("ERROR", e.getMessage());
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			// Clears the dialog title.
			dialog.setTitle(null);
			dialog.show();
			break;
		case R.id.ll_end_time:
			DatePickerDialog dialogs = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					// Same handling as the start dialog, but the result goes to the end label.
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					String month = "";
					if ((monthOfYear + 1) < 10) {
						month = "0" + (monthOfYear + 1) + "";
					} else {
						month = "" + (monthOfYear + 1) + "";
					}
					String day = "";
					if (dayOfMonth < 10) {
						day = "0" + dayOfMonth + "";
					} else {
						day = "" + dayOfMonth + "";
					}
					((TextView) $TextView(R.id.tv_end_time)).setTextColor(getResources().getColor(R.color.black_de));
					((TextView) $TextView(R.id.tv_end_time)).setText(year + "-" + month);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			DatePicker dps = dialogs.getDatePicker();
			if (dps != null) {
				try {
					// hide the day column so only year and month can be picked
					Field[] datePickerfFields = dps.getClass().getDeclaredFields();
					for (Field datePickerField : datePickerfFields) {
						// Same field lookup as for the start dialog.
						if (datePickerField.getName().equals("mDayPicker") || datePickerField.getName().equals("mDaySpinner")) {
							datePickerField.setAccessible(true);
							Object dayPicker = new Object();
							dayPicker = datePickerField.get(dps);
							((View) dayPicker).setVisibility(View.GONE);
						}
					}
				} catch (SecurityException e) {
					Log.e("ERROR", e.getMessage());
				} catch (IllegalArgumentException e) {
					Log.e("ERROR", e.getMessage());
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			dialogs.setTitle(null);
			dialogs.show();
			break;
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_query:
			// The labels are compared against their placeholder texts, so a range can only be sent
			// after both dialogs have set a value.
			String start_time = ((TextView) $TextView(R.id.tv_start_time)).getText().toString();
			String end_time = ((TextView) $TextView(R.id.tv_end_time)).getText().toString();
			// The start is checked first, so with neither picked only the start-time prompt
			// appears.
			if (!"选择开始时间".equals(start_time) && !TextUtils.isEmpty(start_time)) {
				if (!"选择结束时间".equals(end_time) && !TextUtils.isEmpty(end_time)) {
					Intent intent = new Intent(this, WyChargeCountDatailsActivity.class);
					intent.putExtra("start_time", start_time);
					intent.putExtra("end_time", end_time);
					startActivity(intent);
				} else {
					showShortToast("请选择结束时间");
				}
			} else {
				showShortToast("请选择开始时间");
			}
			break;

		case R.id.ll_month:
			Intent intent_month = new Intent(this, WyChargeCountDatailsActivity.class);
			// Uses the system clock, not the shared calendar; start and end are the same current
			// year-month.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
			String format = simpleDateFormat.format(new Date()) + "";
			intent_month.putExtra("start_time", format);
			intent_month.putExtra("end_time", format);
			startActivity(intent_month);
			break;
		case R.id.ll_quarter:
			String start = "";
			String end = "";
			// Calendar months are zero-based, hence the +1; the month maps to the first and last
			// month of its quarter, e.g. 5 gives "04" to "06", combined with the calendar's year.
			int month = calendar.get(Calendar.MONTH) + 1;
			if (month >= 1 && month <= 3) {
				start = "01";
				end = "03";
			} else if (month >= 4 && month <= 6) {
				start = "04";
				end = "06";
			} else if (month >= 7 && month <= 9) {
				start = "07";
				end = "09";
			} else if (month >= 10 && month <= 12) {
				start = "10";
				end = "12";
			}
			Intent intent_quarter = new Intent(this, WyChargeCountDatailsActivity.class);
			intent_quarter.putExtra("start_time", calendar.get(Calendar.YEAR) + "-" + start);
			intent_quarter.putExtra("end_time", calendar.get(Calendar.YEAR) + "-" + end);
			startActivity(intent_quarter);
			break;
		case R.id.ll_year:
			Intent intent_year = new Intent(this, WyChargeCountDatailsActivity.class);
			// The year comes from the system clock, and the range runs from month 01 to month 12
			// of that year.
			intent_year.putExtra("start_time", new SimpleDateFormat("yyyy").format(new Date()) + "-01");
			intent_year.putExtra("end_time", new SimpleDateFormat("yyyy").format(new Date()) + "-12");
			startActivity(intent_year);
			break;
		default:
			break;
		}
	}
}
