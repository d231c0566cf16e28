/*
 * Builds one AlertDialog that holds up to three NumberPickers, for year, month and day, and
 * reports the chosen day to a listener. The constructor creates the pickers from the current
 * calendar. It wires year and month changes to updateDayRange, so the day picker never offers a
 * day past the end of the selected month. The dialog is built once, and hideOrShow toggles that
 * same instance. On confirm, monthCalendar turns the picker values into the first of the month,
 * and selectedDate fits the day into that month before calling the listener.
 */
package com.quanotra.skxwy.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 年/月/日滚轮选择对话框，可分别隐藏日、月、年（如只选年月）。初始为今天；
 * 确定时回调 onDateSet(所选日期, DialogInterface.BUTTON_POSITIVE)，隐藏的字段取今天的值
 * （日被隐藏且超出所选月份天数时取该月最后一天）。
 */
public class DateTimeDialogOnlyYMD {

    public interface MyOnDateSetListener {
        void onDateSet(Date date, int which);
    }

    private final AlertDialog dialog;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public DateTimeDialogOnlyYMD(Context context, final MyOnDateSetListener listener,
                                 boolean isDayVisible, boolean isMonthVisible, boolean isYearVisible) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);

        // Years run from thirty before to ten after the current year. A hidden picker still holds
        // its current value, which is how hidden fields default to today.
        yearPicker = picker(context, year - 30, year + 10, year, isYearVisible);
        // The picker shows months 1 to 12, while Calendar months are 0-based, so one is added here
        // and subtracted again in monthCalendar.
        monthPicker = picker(context, 1, 12, now.get(Calendar.MONTH) + 1, isMonthVisible);
        // The day range starts at the length of the current month, and updateDayRange adjusts it
        // once year or month change.
        dayPicker = picker(context, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH),
                now.get(Calendar.DAY_OF_MONTH), isDayVisible);
        // One listener serves both pickers: a year change matters for February, and a month change
        // matters for every month length.
        NumberPicker.OnValueChangeListener fixDays = (p, oldVal, newVal) -> updateDayRange();
        yearPicker.setOnValueChangedListener(fixDays);
        monthPicker.setOnValueChangedListener(fixDays);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(yearPicker);
        layout.addView(monthPicker);
        layout.addView(dayPicker);

        dialog = new AlertDialog.Builder(context)
                .setTitle(isDayVisible ? "选择日期" : (isMonthVisible ? "选择年月" : "选择年份"))
                .setView(layout)
                .setPositiveButton("确定", (d, which) -> {
                    // A null listener is allowed; the dialog then just closes.
                    if (listener != null) {
                        listener.onDateSet(selectedDate(), which);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    /** 正在显示时关闭，否则显示 */
    public void hideOrShow() {
        // The same dialog is reused on every show, so the pickers keep the values from the last
        // time.
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
    }

    /**
     * Builds each of the three pickers. Wrapping is off, so the wheel stops at min and max instead
     * of jumping from 12 to 1 without touching the year. Blocking descendant focus keeps the
     * picker's inner text field from taking focus and opening the keyboard. The 16 margins are raw
     * pixels.
     */
    private static NumberPicker picker(Context context, int min, int max, int value, boolean visible) {
        NumberPicker p = new NumberPicker(context);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        p.setWrapSelectorWheel(false);
        p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        p.setVisibility(visible ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(16, 0, 16, 0);
        p.setLayoutParams(lp);
        return p;
    }

    /** 所选年月的天数变化时调整日的上限 */
    private void updateDayRange() {
        // Example: with day 31 selected, choosing February of a leap year gives max 29, so the
        // value is set to 29 before the upper bound drops. Going back to a 31-day month raises the
        // bound again but leaves the day at 29.
        int max = monthCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dayPicker.getValue() > max) {
            dayPicker.setValue(max);
        }
        dayPicker.setMaxValue(max);
    }

    private Calendar monthCalendar() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes hour, minute, second and millisecond, so the result is local midnight on
        // the first of the chosen month.
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        return c;
    }

    private Date selectedDate() {
        Calendar c = monthCalendar();
        // Fits the day into the chosen month again, whatever value the day picker holds, so
        // getTime yields local midnight of a real day.
        int day = Math.min(dayPicker.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }
}
