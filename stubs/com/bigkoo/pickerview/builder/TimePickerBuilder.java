// Stand-in for Android-PickerView's com.bigkoo.pickerview.builder.TimePickerBuilder (not served by any
// registry here). It collects what TimePickerView needs: the start date, its range, the button texts
// and colours. Wheel styling (labels, divider, centre label, decor view) has no counterpart in the
// platform's date dialog and is taken without effect.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {

	public final Context context;
	public final OnTimeSelectListener listener;
	public boolean[] type = {true, true, true, false, false, false};
	public Calendar date;
	public Calendar startDate;
	public Calendar endDate;
	public String submitText;
	public String cancelText;
	public Integer submitColor;
	public Integer cancelColor;

	public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** Which of year, month, day, hour, minute, second are picked; the dialog picks the date parts. */
	public TimePickerBuilder setType(boolean[] type) {
		this.type = type;
		return this;
	}

	public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
		return this;
	}

	public TimePickerBuilder isCenterLabel(boolean centerLabel) {
		return this;
	}

	public TimePickerBuilder setDividerColor(int dividerColor) {
		return this;
	}

	public TimePickerBuilder setSubmitColor(int submitColor) {
		this.submitColor = submitColor;
		return this;
	}

	public TimePickerBuilder setCancelColor(int cancelColor) {
		this.cancelColor = cancelColor;
		return this;
	}

	public TimePickerBuilder setSubmitText(String submitText) {
		this.submitText = submitText;
		return this;
	}

	public TimePickerBuilder setCancelText(String cancelText) {
		this.cancelText = cancelText;
		return this;
	}

	/** The date shown first; now when not set. */
	public TimePickerBuilder setDate(Calendar date) {
		this.date = date;
		return this;
	}

	public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
		return this;
	}

	public TimePickerBuilder isDialog(boolean isDialog) {
		return this;
	}

	public TimePickerBuilder setDecorView(ViewGroup decorView) {
		return this;
	}

	public TimePickerView build() {
		return new TimePickerView(this);
	}
}
