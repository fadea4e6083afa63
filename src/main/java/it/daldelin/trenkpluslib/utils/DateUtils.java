/*
 * Formats dates in the Italian locale for display and shifts dates by whole months. Every
 * formatter goes through formatta; the toSmart methods first ask giornoRelativo whether the date
 * falls today or yesterday in the device's local time.
 */
package it.daldelin.trenkpluslib.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app shows them. A null date gives an empty string.
 */
public class DateUtils {

    /**
     * Calendar.add clamps the day when the target month is shorter, so 31 January plus one month
     * gives 28 or 29 February. A null date throws from setTime.
     */
    public static Date addMonths(Date data, int mesi) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        calendar.add(Calendar.MONTH, mesi);
        return calendar.getTime();
    }

    public static String toShortDateString(Date data) {
        return formatta(data, "dd/MM/yyyy");
    }

    public static String toDateTimeString(Date data) {
        return formatta(data, "dd/MM/yyyy HH:mm");
    }

    /**
     * With ventiquattroOre false, the hour runs from 1 to 12 and is followed by the locale's AM/PM
     * marker.
     */
    public static String toShortTimeString(Date data, boolean ventiquattroOre) {
        return formatta(data, ventiquattroOre ? "HH:mm" : "h:mm a");
    }

    /**
     * "Oggi" or "Ieri" for today and yesterday, the short date otherwise.
     */
    public static String toSmartDateString(Date data) {
        String giorno = giornoRelativo(data);
        return giorno != null ? giorno : toShortDateString(data);
    }

    public static String toSmartDateTimeString(Date data) {
        String giorno = giornoRelativo(data);
        // For today or yesterday the time is always in 24-hour form, for example "Oggi 14:05"; any
        // other day gets the full date and time.
        return giorno != null ? giorno + " " + formatta(data, "HH:mm") : toDateTimeString(data);
    }

    private static String giornoRelativo(Date data) {
        if (data == null)
            return null;
        Calendar oggi = Calendar.getInstance();
        // Zeroing every time field gives midnight at the start of today in the device's time zone.
        oggi.set(Calendar.HOUR_OF_DAY, 0);
        oggi.set(Calendar.MINUTE, 0);
        oggi.set(Calendar.SECOND, 0);
        oggi.set(Calendar.MILLISECOND, 0);
        long inizio = oggi.getTimeInMillis();
        // Today is the half-open range from that midnight up to 86400000 ms (24 hours) later.
        if (data.getTime() >= inizio && data.getTime() < inizio + 86400000L)
            return "Oggi";
        // Stepping back one day gives yesterday's midnight; yesterday then runs from there up to,
        // but not including, today's midnight.
        oggi.add(Calendar.DAY_OF_MONTH, -1);
        if (data.getTime() >= oggi.getTimeInMillis() && data.getTime() < inizio)
            return "Ieri";
        return null;
    }

    private static String formatta(Date data, String formato) {
        // A new SimpleDateFormat is made on each call instead of sharing one, because that class
        // is not thread-safe.
        return data == null ? "" : new SimpleDateFormat(formato, Locale.ITALY).format(data);
    }
}
