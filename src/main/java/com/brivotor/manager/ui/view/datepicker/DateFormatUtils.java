/*
 * Converts between epoch milliseconds and US-style month/day/year text, with or without hours and
 * minutes.
 */
package com.brivotor.manager.ui.view.datepicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as "MM/dd/yyyy", with time "MM/dd/yyyy HH:mm".
 */
public class DateFormatUtils {

    public static String long2Str(long timestamp, boolean showTime) {
        return getFormat(showTime).format(new Date(timestamp));
    }

    /**
     * 0 if the text cannot be parsed.
     */
    public static long str2Long(String dateStr, boolean showTime) {
        try {
            // Each call gets a fresh format, so no format object is shared. parse reads from the
            // start and ignores trailing text, so "01/02/2020 10:30" parsed without time gives the
            // date alone.
            return getFormat(showTime).parse(dateStr).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static SimpleDateFormat getFormat(boolean showTime) {
        return new SimpleDateFormat(showTime ? "MM/dd/yyyy HH:mm" : "MM/dd/yyyy", Locale.US);
    }
}
