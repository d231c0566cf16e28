// Stand-in for Android-PickerView's com.bigkoo.pickerview.listener.OnTimeSelectListener (not served by
// any registry here).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

	/** The picked date; v is the picker it was picked on. */
	void onTimeSelect(Date date, View v);
}
