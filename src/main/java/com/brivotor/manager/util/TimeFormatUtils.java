package com.brivotor.manager.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {

    /**
     * "MM/dd/yyyy HH:mm:ss", the datetime sent with notes and teams.
     */
    public static String getFormatDateTime(long millis) {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * "MM/dd/yyyy hh:mm a", used in call notes.
     */
    public static String getFormatDateTimeAmPm(long millis) {
        return new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date(millis));
    }

    /**
     * A server date starting with yyyy-MM-dd (e.g. "2024-03-05T10:20:30") becomes "03/05/2024".
     * Other text is returned as it is, null as "".
     */
    public static String getFormatServerDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        in.setLenient(false);
        try {
            return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(in.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Adds thousands separators to the integer part: "1234.5" gives "1,234.5". Null gives "".
     */
    public static String getFormatPrice(String number) {
        if (number == null) {
            return "";
        }
        number = number.replace(",", "");
        int dot = number.indexOf('.');
        String intPart = dot < 0 ? number : number.substring(0, dot);
        return intPart.replaceAll("(\\d)(?=(\\d{3})+$)", "$1,") + (dot < 0 ? "" : number.substring(dot));
    }
}
