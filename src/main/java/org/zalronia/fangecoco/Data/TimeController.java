/*
 * Static helpers that parse date strings into Date objects, format the current time as a day or
 * minute string, and measure the gap between two moments in fractional days. The string form of
 * countDistance parses through decode, then delegates to the Date form.
 */
package org.zalronia.fangecoco.Data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeController {

    static public Date decode(String date_str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Fallback value: when parsing fails, the time of the call is returned.
        Date d = new Date();
        try {
            d = sdf.parse(date_str);
        } catch (ParseException e) {

        }
        return d;
    }

    static public Date decodeOrFail(String date_str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        // Stays null when the string cannot be parsed, so callers can detect the failure.
        Date d = null;
        try {
            d = sdf.parse(date_str);
        } catch (ParseException e) {

        }
        return d;
    }

    static public String makeCurrentTimeStringByDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    static public String makeCurrentTimeStringByMinite() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date());
    }

    static public Double countDistance(String date_str1, String date_str2) {
        Date date1 = decode(date_str1);
        Date date2 = decode(date_str2);
        return countDistance(date1,date2);
    }

    static public Double countDistance(Date date1, Date date2) {
        Long long_date1 = date1.getTime();
        Long long_date2 = date2.getTime();

        // The millisecond gap is divided by 86,400,000. If date1 is 36 hours after date2 the
        // result is 1.5, and swapping the two gives -1.5.
        Double days = (Double.valueOf(long_date1) - Double.valueOf(long_date2)) / (1000*60*60*24);
        return days;
    }

}
