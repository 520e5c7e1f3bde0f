package com.cynolia.flowerlease.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil {

    /** Reads the server's dates: "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", with or without the time. */
    public static Date parseStringToDate(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("no date", 0);
        }
        String s = date.trim().replace('/', '-').replace('T', ' ');
        String pattern = s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(s);
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** The days of a month; month counts from 0 as Calendar does. */
    public static int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The days of a month; month counts from 1, as the pickers show it. */
    public static int getDaysOfMonth(String year, String month) {
        return getDaysOfMonth(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()) - 1);
    }

    /** The hundred years up to the given one, as "1990年". */
    public static List<String> GetYear(int year) {
        List<String> years = new ArrayList<>();
        for (int y = year - 100; y <= year; y++) {
            years.add(y + "年");
        }
        return years;
    }

    public static String[] GetMonths() {
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = (i + 1) + "月";
        }
        return months;
    }
}
