/*
 * Static helpers that format Dates to text, parse text back to Dates, find the current week's
 * Monday and Sunday, count the days between two dates and compare two date strings. Every
 * formatter comes from format, which builds a new SimpleDateFormat in the Chinese locale on each
 * call, so no formatter instance is shared. Parsing through formatString never throws and yields
 * null instead; only daysBetween uses the throwing parse.
 */
package com.quanotra.skxwy.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期的格式化、解析与比较。SimpleDateFormat 不是线程安全的，所以每次调用都新建。
 */
public class DateTimeHelper {

    /** 年-月-日 */
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String MONTH_PATTERN = "yyyy-MM";
    /**
     * Milliseconds in a nominal day, the divisor that daysBetween uses.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    /** 按 pattern 格式化；date 为 null 时返回 "" */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return format(pattern).format(date);
    }

    /**
     * 按 pattern 解析字符串开头的日期（其后多余的部分忽略，如 "2024-03-05 10:20" 按 yyyy-MM-dd
     * 解析）；不带前导零的 "2024-3-5" 也可解析。为空或解析失败时返回 null。
     */
    public static Date formatString(String str, String pattern) {
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        // parse with a ParsePosition returns null on failure instead of throwing ParseException.
        // It stops where the pattern ends, which is why trailing text is ignored.
        return format(pattern).parse(str.trim(), new ParsePosition(0));
    }

    /** yyyy-MM-dd 格式的日期 */
    public static String dateToStr(Date date) {
        return formatDate(date, DATE_PATTERN);
    }

    /** 解析 yyyy-MM-dd；失败返回 null */
    public static Date strToDate(String str) {
        return formatString(str, DATE_PATTERN);
    }

    /** 今天，yyyy-MM-dd */
    public static String getNowDate() {
        return formatDate(new Date(), DATE_PATTERN);
    }

    /** 本月，yyyy-MM */
    public static String getNowMonth() {
        return formatDate(new Date(), MONTH_PATTERN);
    }

    /** 本周一，yyyy-MM-dd（一周从周一开始） */
    public static String getCurrentWeekStartDate() {
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // 周日是 1，往回 6 天到周一；其余往回 (dayOfWeek - 2) 天
        int back = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
        // Calendar.add carries across month and year boundaries; for example, going back 3 days
        // from the 2nd lands in the previous month.
        c.add(Calendar.DAY_OF_MONTH, -back);
        return formatDate(c.getTime(), DATE_PATTERN);
    }

    /** 本周日，yyyy-MM-dd */
    public static String getCurrentWeekEndDate() {
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // Calendar.MONDAY is 2 and SATURDAY is 7, so Wednesday (4) moves forward 4 days and
        // Saturday moves forward 1.
        int forward = dayOfWeek == Calendar.SUNDAY ? 0 : 8 - dayOfWeek;
        c.add(Calendar.DAY_OF_MONTH, forward);
        return formatDate(c.getTime(), DATE_PATTERN);
    }

    /**
     * 从 startDate 到 endDate 的天数（yyyy-MM-dd，只看日期部分），endDate 在前时为负数。
     */
    public static int daysBetween(String startDate, String endDate) throws ParseException {
        if (startDate == null || endDate == null) {
            throw new ParseException("date is null", 0);
        }
        SimpleDateFormat sdf = format(DATE_PATTERN);
        // This parse throws ParseException for unparseable text, unlike formatString.
        Date start = sdf.parse(startDate);
        Date end = sdf.parse(endDate);
        // Both dates parse as local midnight. Rounding instead of truncating absorbs days of 23 or
        // 25 hours around daylight-saving changes: a 23-hour span gives 0.958, which rounds to 1.
        return (int) Math.round((end.getTime() - start.getTime()) / (double) DAY_MILLIS);
    }

    /**
     * 按 pattern 比较：first 晚于 second 时返回 true；相等、早于或任一无法解析时返回 false。
     */
    public static boolean timeCompare(String first, String second, String pattern) {
        Date d1 = formatString(first, pattern);
        Date d2 = formatString(second, pattern);
        if (d1 == null || d2 == null) {
            return false;
        }
        return d1.after(d2);
    }
}
