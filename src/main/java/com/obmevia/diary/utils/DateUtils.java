/*
 * Each getter reads a fresh Calendar, so it reflects the moment it runs; getDayOfMonthFormat
 * builds the array that DateAdapter shows.
 */
package com.obmevia.diary.utils;

import java.util.Calendar;

/** Today's date parts and a month's calendar grid (the sign-in screen). */
public class DateUtils {

    private DateUtils() {
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getMonth() {
        // Calendar.MONTH is zero-based, hence the + 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The month (1 to 12) as 6 weeks of 7 days, Sunday first: each cell holds its day of the
     * month, 0 where the cell lies outside the month.
     */
    public static int[][] getDayOfMonthFormat(int year, int month) {
        Calendar c = Calendar.getInstance();
        // Clearing drops the current time fields, so only the date set below counts.
        c.clear();
        c.set(year, month - 1, 1);
        // Sunday yields 0 and Saturday 6. Example: a 31-day month starting on a Wednesday has
        // offset 3, so day 1 lands at [0][3] and day 31 at cell 33, which is [4][5]. The largest
        // possible cell, offset 6 with 31 days, is 36 in row 5, so six rows always suffice.
        int offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int[][] days = new int[6][7];
        for (int day = 1; day <= last; day++) {
            int cell = offset + day - 1;
            days[cell / 7][cell % 7] = day;
        }
        return days;
    }
}
