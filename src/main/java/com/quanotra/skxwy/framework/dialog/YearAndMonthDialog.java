package com.quanotra.skxwy.framework.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.quanotra.skxwy.R;

import java.util.Calendar;

/**
 * 年月选择框: a date dialog without the day column. It opens on the given year and month and
 * hands back the picked year, the zero-based month (as DatePickerDialog does) and the given day,
 * cut down to the length of the picked month. No DatePicker is shown, so the view passed to the
 * listener is null.
 */
public class YearAndMonthDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private static final int MIN_YEAR = 2000;

	private final OnDateSetListener mListener;
	private final NumberPicker np_year;
	private final NumberPicker np_month;
	private final int mDay;

	/**
	 * @param theme       0 for the default dialog theme
	 * @param monthOfYear zero-based month to start on
	 */
	public YearAndMonthDialog(Context context, int theme, OnDateSetListener listener,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, theme);
		mListener = listener;
		mDay = dayOfMonth;

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_year_month, null);
		np_year = (NumberPicker) view.findViewById(R.id.np_year_month_year);
		np_month = (NumberPicker) view.findViewById(R.id.np_year_month_month);

		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		np_year.setMinValue(Math.min(MIN_YEAR, year));
		np_year.setMaxValue(Math.max(thisYear, year) + 10);
		np_year.setValue(year);
		np_year.setWrapSelectorWheel(false);
		np_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// The month column shows 1-12; the value handed back is zero-based.
		np_month.setMinValue(1);
		np_month.setMaxValue(12);
		np_month.setValue(Math.max(0, Math.min(11, monthOfYear)) + 1);
		np_month.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		setTitle("选择年月");
		setView(view);
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != BUTTON_POSITIVE || mListener == null) {
			return;
		}
		np_year.clearFocus();
		np_month.clearFocus();
		int year = np_year.getValue();
		int month = np_month.getValue() - 1;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		int day = Math.max(1, Math.min(mDay, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		mListener.onDateSet(null, year, month, day);
	}

	/** 选择回调; monthOfYear is zero-based. */
	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}
}
