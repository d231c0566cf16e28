// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.TimePickerView (not served by any
// registry here): the platform's DatePickerDialog; confirming hands the picked date to the listener.
// The time of day of the start date is kept, as only the date is picked.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Shows the platform's DatePickerDialog instead of the library's wheel picker, so only year, month
 * and day can change, whatever setType asks; confirming passes the DatePicker itself to the
 * listener as v.
 */
public class TimePickerView {

	private final TimePickerBuilder options;
	private DatePickerDialog dialog;

	public TimePickerView(TimePickerBuilder options) {
		this.options = options;
	}

	public void show() {
		final Calendar start = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
		dialog = new DatePickerDialog(options.context, null,
				start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		final DatePicker picker = dialog.getDatePicker();
		if (options.startDate != null) {
			picker.setMinDate(options.startDate.getTimeInMillis());
		}
		if (options.endDate != null) {
			picker.setMaxDate(options.endDate.getTimeInMillis());
		}
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				options.submitText != null ? options.submitText : options.context.getString(android.R.string.ok),
				(d, which) -> {
					picker.clearFocus();
					Calendar picked = (Calendar) start.clone();
					picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
					if (options.listener != null) {
						options.listener.onTimeSelect(picked.getTime(), picker);
					}
				});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				options.cancelText != null ? options.cancelText : options.context.getString(android.R.string.cancel),
				(d, which) -> d.cancel());
		dialog.show();
		if (options.submitColor != null) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(options.submitColor);
		}
		if (options.cancelColor != null) {
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(options.cancelColor);
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
