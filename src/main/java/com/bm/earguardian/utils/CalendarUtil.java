/*
 * Builds date labels for charts and converts dates between label and standard text forms. All
 * methods share one static Calendar and one static scratch list. Every method that uses them calls
 * reset first, which reloads the current time and empties the list, so no result depends on an
 * earlier call. The list builders fill the scratch list newest first and return a reversed copy
 * through reserve, oldest first. The "yyyy-MM-dd HH:mm" strings from getCurrentDateTime are the
 * form that the parsing methods below read.
 */
package com.bm.earguardian.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarUtil {
    private static Calendar mcCalendar = Calendar.getInstance(Locale.CHINA);
    private static List<String> data = new ArrayList<String>();  //储存中间临时数据
    private static final int DAY_COUNT = 7;
    private static final int WEEK_COUNT = 4;
    private static final int MONTH_COUNT = 12;

    /**
     * Seven "MM.dd" labels ending today; if today is the 2nd of month 3, the result is 02.24 …
     * 03.01, 03.02, with the day count taken from the calendar.
     */
    public static List<String> getDayData() {
        reset();
        for (int i = 0; i < DAY_COUNT; i++) {
            String date = formatField(mcCalendar.get(Calendar.MONTH) + 1) + "." + formatField(mcCalendar.get(Calendar.DAY_OF_MONTH));
            mcCalendar.add(Calendar.DAY_OF_MONTH, -1);
            data.add(date);
        }
        return reserve(data);
    }

    public static List<String> getWeekData() {
        reset();
        for (int i = 0; i < WEEK_COUNT; i++) {
            // Calendar numbers Sunday 1 to Saturday 7; this maps them to Monday 1 to Sunday 7.
            int dayForWeek = mcCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (dayForWeek == 0) {
                dayForWeek = 7;
            }
            // Moves to this week's Monday; a lenient Calendar rolls a zero or negative day back
            // into the previous month. On Wednesday the 15th, dayForWeek is 3, so Monday is the
            // 13th and Sunday the 19th.
            mcCalendar.set(Calendar.DAY_OF_MONTH, mcCalendar.get(Calendar.DAY_OF_MONTH) - dayForWeek + 1);
            int startDay = mcCalendar.get(Calendar.DAY_OF_MONTH);
            int startMonth = mcCalendar.get(Calendar.MONTH) + 1;
            mcCalendar.set(Calendar.DAY_OF_MONTH, mcCalendar.get(Calendar.DAY_OF_MONTH) + 6);
            int endDay = mcCalendar.get(Calendar.DAY_OF_MONTH);
            int endMonth = mcCalendar.get(Calendar.MONTH) + 1;
            String date = formatField(startMonth) + "." + formatField(startDay) + "~" + formatField(endMonth) + "." + formatField(endDay);
            // From that Sunday, minus 7 days lands on the previous week's Sunday, whose dayForWeek
            // of 7 leads to that week's Monday. The first label can therefore include days after
            // today.
            mcCalendar.add(Calendar.DAY_OF_MONTH, -7);
            data.add(date);
        }
        return reserve(data);
    }

    public static List<String> getMonthData() {
        reset();
        int month = mcCalendar.get(Calendar.MONTH) + 1;
        int year = mcCalendar.get(Calendar.YEAR);
        // Twelve "yyyy.MM" labels ending this month; from month 2 of year Y, the values are Y.02,
        // then Y.01, then the wrap to Y-1 and month 12.
        for (int i = 0; i < MONTH_COUNT; i++) {
            String date = year + "." + formatField(month);
            if (--month <= 0) {
                year--;
                month = 12;
            }

            data.add(date);
        }
        return reserve(data);
    }

    public static String formatField(int i) {
        // Pads 0 to 9 with a leading zero, so 5 becomes "05" and 12 stays "12".
        return i < 10 ? "0" + i : "" + i;
    }

    /**
     * Returns a new list, so clearing the static scratch list later does not empty a list a caller
     * holds.
     */
    public static List<String> reserve(List<String> data) {
        List<String> tmp = new ArrayList<String>();
        for (int i = data.size() - 1; i >= 0; i--) {
            tmp.add(data.get(i));
        }
        return tmp;
    }

    private static void reset() {
        mcCalendar.clear();
        mcCalendar.setTime(new Date(System.currentTimeMillis()));
        data.clear();
    }

    public static String getCurrentDate() {
        reset();
        int month = mcCalendar.get(Calendar.MONTH) + 1;
        int year = mcCalendar.get(Calendar.YEAR);
        int day = mcCalendar.get(Calendar.DAY_OF_MONTH);
        return year + "-" + formatField(month) + "-" + formatField(day);
    }

    //将点号转换为标准日期
    public static String convetPointToNomal(String date) {
        reset();
        // Expects a getDayData label "MM.dd". A month more than six after this one is last year's
        // (December seen in January), one more than six before it next year's (January seen in December).
        String cutString[] = date.split("\\.");
        // Worked case: in January, "12.30" gives 12 - 0 - 1 = 11, above 6, so the previous year is
        // used. The month and day text is copied unchanged.
        int months = Integer.parseInt(cutString[0]) - mcCalendar.get(Calendar.MONTH) - 1;
        int year = mcCalendar.get(Calendar.YEAR) + (months < -6 ? 1 : months > 6 ? -1 : 0);
        return year + "-" + cutString[0] + "-" + cutString[1];
    }

    //将点号转换为标准周日期
    public static String convetPointToNomalWeek(String date) {
        // A week label such as "12.30~01.05" resolves to its end date, "01.05".
        return convetPointToNomal(date.split("\\~")[1]);
    }

    //将点号转换为标准月日期
    public static String convetPointToNomalMonth(String date) {
        reset();
        String cutString[] = date.split("\\.");
        int day = mcCalendar.get(Calendar.DAY_OF_MONTH);
        // The day part is today's day of the month, not a day taken from the label.
        return cutString[0] + "-" + cutString[1] + "-" + formatField(day);
    }

    public static String getCurrentDateTime() {
        reset();
        int year = mcCalendar.get(Calendar.YEAR);
        int month = mcCalendar.get(Calendar.MONTH) + 1;
        int day = mcCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = mcCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mcCalendar.get(Calendar.MINUTE);
        // Produces the pattern that calTimeDifference and the convert methods parse.
        return year + "-" + formatField(month) + "-" + formatField(day) + " " + formatField(hour) + ":" + formatField(minute);
    }

    //计算两个时间的时间差（分钟）
    public static int calTimeDifference(String startDate, String endDate) throws ParseException {
        // Unlike the methods below, a parse failure propagates to the caller as ParseException.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar start = Calendar.getInstance();
        start.setTime(df.parse(startDate)); // 获取日期1
        Calendar end = Calendar.getInstance();
        end.setTime(df.parse(endDate)); // 获取日期2
        long endTime = end.getTimeInMillis();
        long startTime = start.getTimeInMillis();

        long difference = endTime - startTime;
        // Whole minutes, truncated toward zero: "…10:00" to "…11:30" is 5,400,000 ms, so 90. The
        // result is negative when end precedes start.
        return Long.valueOf((difference / 60000)).intValue();
    }


    //根据日期格式返回HH:mm
    public static String convertDateHHmm(String nowtime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar cal = Calendar.getInstance();
        // On a parse failure cal keeps the current time, so the current time is used instead.
        try {
            cal.setTime(df.parse(nowtime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        return formatField(hours) + ":" + formatField(minutes);
    }

    //返回指定日期的星期
    public static String convertDayOfWeek(String nowtime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(df.parse(nowtime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Gives "7" for Sunday, otherwise one less than Calendar's value, so Wednesday (4) becomes
        // "3". A parse failure falls back to today.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        String dayofweek;
        if (dayOfWeek == 1) {
            dayofweek = "" + 7;
        } else {
            dayofweek = "" + (dayOfWeek - 1);
        }
        return dayofweek;
    }

    //返回指定日期是当月的第几天
    public static String convertDayOfMonth(String nowtime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(df.parse(nowtime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        // The day is unpadded, so the 5th gives "5"; a parse failure falls back to today.
        return dayOfMonth + "";
    }
}
