/*
 * Parses a time string into a shared static Calendar and returns its hour of day.
 */
package com.bm.earguardian.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeStaticsUtil {
    private static Calendar mcCalendar = Calendar.getInstance(Locale.CHINA);

    //返回时间字符串中的小时数
    public static int convertTimeLevel(String datetime) {
        SimpleDateFormat df = new SimpleDateFormat("HH:MM");
        try {
            Date date = df.parse(datetime);
            mcCalendar.setTime(date);  //设置日期
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a parse failure the calendar keeps its earlier time, so the hour comes from the last
        // successful parse or from when the class loaded.
        int hour = mcCalendar.get(Calendar.HOUR_OF_DAY);  //返回的是当天小时数
        return hour;
    }
}
