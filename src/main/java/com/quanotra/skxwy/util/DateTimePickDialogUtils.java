/*
 * Chains a DatePickerDialog into a TimePickerDialog, both writing into one shared Calendar field,
 * and reports the result through an OnPositionTime listener. The constructor seeds the calendar
 * and shows the date dialog right away. Confirming that dialog stores year, month and day and
 * opens the time dialog. Confirming the time dialog stores hour and minute and formats the
 * calendar in both patterns. The listener is read only at that last step, so setOnPositionTime may
 * be called after construction.
 */
package com.quanotra.skxwy.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择日期和时间：构造时先弹出日期对话框，选定后再弹出时间对话框，确定后回调
 * OnPositionTime.getTime(提交用的 "yyyy-MM-dd HH:mm", 显示用的 "yyyy年MM月dd日 HH:mm")。
 * 初始时间取显示格式的 initDateTime，为空或无法解析时取当前时间。
 */
public class DateTimePickDialogUtils {

    private static final String SUBMIT_PATTERN = "yyyy-MM-dd HH:mm";
    private static final String DISPLAY_PATTERN = "yyyy年MM月dd日 HH:mm";

    public interface OnPositionTime {
        void getTime(String time, String displayTime);
    }

    private final Context context;
    private final Calendar calendar = Calendar.getInstance();
    private OnPositionTime onPositionTime;

    public DateTimePickDialogUtils(Context context, String initDateTime) {
        this.context = context;
        Date init = DateTimeHelper.formatString(initDateTime, DISPLAY_PATTERN);
        if (init == null) {
            // Falls back to the submit pattern, so text in the first format the listener receives
            // is accepted as well.
            init = DateTimeHelper.formatString(initDateTime, SUBMIT_PATTERN);
        }
        if (init != null) {
            calendar.setTime(init);
        }
        showDateDialog();
    }

    public void setOnPositionTime(OnPositionTime onPositionTime) {
        this.onPositionTime = onPositionTime;
    }

    private void showDateDialog() {
        // DatePickerDialog months are 0-based like Calendar.MONTH, so the values pass through
        // unchanged. Cancelling this dialog ends the flow with no callback.
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            showTimeDialog();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void showTimeDialog() {
        // The final true argument shows the time picker in 24-hour mode, matching HH in both
        // patterns.
        TimePickerDialog dialog = new TimePickerDialog(context, (view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            // Seconds are zeroed, and milliseconds keep whatever the calendar held; neither output
            // pattern shows them.
            calendar.set(Calendar.SECOND, 0);
            if (onPositionTime != null) {
                Date date = calendar.getTime();
                onPositionTime.getTime(DateTimeHelper.formatDate(date, SUBMIT_PATTERN),
                        DateTimeHelper.formatDate(date, DISPLAY_PATTERN));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        dialog.show();
    }
}
