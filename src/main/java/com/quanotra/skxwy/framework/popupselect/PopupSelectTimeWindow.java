package com.quanotra.skxwy.framework.popupselect;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.MyTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 底部日期时间选择: four columns (day, 上午/下午, hour 0-11, minute 00-59) in a sheet at the
 * bottom. The days run from 30 days back to 60 days ahead, kept inside the current year because
 * the screens add the current year themselves. 确定 closes the sheet and hands back the day
 * (month and day of month), "上午" or "下午", the hour without padding ("9") and the minute
 * padded to two digits ("05"). It opens on the present moment.
 */
public class PopupSelectTimeWindow {

	private static final int DAYS_BACK = 30;
	private static final int DAYS_AHEAD = 60;
	private static final String[] AM_PM = {"上午", "下午"};
	private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	private final List<MyTime> mDays = new ArrayList<MyTime>();

	public Dialog showItem(Context context, final OnSelectTimeListener listener) {
		final Dialog dialog = new Dialog(context, R.style.PopupSelectSheet);
		dialog.setContentView(R.layout.popup_select_time);
		dialog.setCanceledOnTouchOutside(true);

		Calendar now = Calendar.getInstance();
		final NumberPicker np_day = (NumberPicker) dialog.findViewById(R.id.np_select_time_day);
		final NumberPicker np_ampm = (NumberPicker) dialog.findViewById(R.id.np_select_time_ampm);
		final NumberPicker np_hour = (NumberPicker) dialog.findViewById(R.id.np_select_time_hour);
		final NumberPicker np_minute = (NumberPicker) dialog.findViewById(R.id.np_select_time_minute);

		int today = fillDays(now);
		String[] dayNames = new String[mDays.size()];
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < dayNames.length; i++) {
			MyTime day = mDays.get(i);
			c.clear();
			c.set(now.get(Calendar.YEAR), day.getMonth() - 1, day.getData());
			dayNames[i] = i == today ? "今天"
					: day.getMonth() + "月" + day.getData() + "日 " + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
		}
		setValues(np_day, dayNames, today);
		setValues(np_ampm, AM_PM, now.get(Calendar.AM_PM) == Calendar.PM ? 1 : 0);
		setValues(np_hour, numbers(12), now.get(Calendar.HOUR));
		setValues(np_minute, numbers(60), now.get(Calendar.MINUTE));

		dialog.findViewById(R.id.tv_select_time_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView ok = (TextView) dialog.findViewById(R.id.tv_select_time_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.selectedData(mDays.get(np_day.getValue()), AM_PM[np_ampm.getValue()],
							String.valueOf(np_hour.getValue()), numbers(60)[np_minute.getValue()]);
				}
			}
		});

		PopupSelectWindow.showAtBottom(dialog);
		return dialog;
	}

	/** Fills mDays and returns the index of today. */
	private int fillDays(Calendar now) {
		mDays.clear();
		int year = now.get(Calendar.YEAR);
		Calendar day = (Calendar) now.clone();
		day.add(Calendar.DAY_OF_MONTH, -DAYS_BACK);
		int today = 0;
		for (int i = -DAYS_BACK; i <= DAYS_AHEAD; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			if (day.get(Calendar.YEAR) != year) {
				continue;
			}
			if (i == 0) {
				today = mDays.size();
			}
			MyTime t = new MyTime();
			t.setMonth(day.get(Calendar.MONTH) + 1);
			t.setData(day.get(Calendar.DAY_OF_MONTH));
			mDays.add(t);
		}
		return today;
	}

	/** "00", "01" ... up to count - 1. */
	private static String[] numbers(int count) {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = i < 10 ? "0" + i : String.valueOf(i);
		}
		return values;
	}

	private static void setValues(NumberPicker picker, String[] values, int value) {
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		picker.setValue(value);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * 选中回调: day holds the month (1-12) and the day of month; ampm is "上午" or "下午"; hour is
	 * 0-11 without padding; minute is two digits.
	 */
	public interface OnSelectTimeListener {
		void selectedData(MyTime day, String ampm, String hour, String minute);
	}
}
