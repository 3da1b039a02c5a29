/*
 * Computes the day's times in one pass. getPrayerTimes stores the latitude and a longitude-shifted
 * Julian day in fields. The helpers read those fields to find the sun's declination and the
 * equation of time at a rough guess of each hour. It then shifts the results to zone time, applies
 * the optional high-latitude bounds and the per-time minute offsets, and formats each value.
 */
package com.belmero.whiteplus.whiteplus.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * The day's prayer times from the sun's position: seven times in the order
 * {Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha}, formatted as 24-hour "HH:mm".
 */
public class PrayTime {

    /**
     * These are instance constants. MWL indexes METHOD_ANGLES, so it must stay 0 while that table
     * has one row. Shafii gives an Asr shadow factor of 1 through 1 + asrJuristic.
     */
    public final int Time24 = 0;
    public final int MWL = 0;
    public final int Shafii = 0;
    public final int AngleBased = 3;

    // Fajr and Isha angles below the horizon, in degrees, per calculation method (MWL).
    private static final double[][] METHOD_ANGLES = {{18, 17}};
    /**
     * Sunrise and sunset are taken when the sun's centre is this many degrees below the horizon,
     * not at zero altitude.
     */
    private static final double SUN_EDGE = 0.833;

    /**
     * All three fields default to 0, so a PrayTime that is never configured uses MWL, Shafii and
     * no high-latitude rule.
     */
    private int calcMethod, asrJuristic, adjustHighLats;
    private int[] offsets = new int[7];
    /**
     * These are set by getPrayerTimes and read by the private helpers, so the helpers give
     * meaningful values only during that call.
     */
    private double lat, jDate;

    /** Times are always 24-hour "HH:mm" ({@link #Time24}), the one format there is. */
    public void setTimeFormat(int timeFormat) { }

    public void setCalcMethod(int calcMethod) { this.calcMethod = calcMethod; }

    public void setAsrJuristic(int asrJuristic) { this.asrJuristic = asrJuristic; }

    public void setAdjustHighLats(int adjustHighLats) { this.adjustHighLats = adjustHighLats; }

    /** Minutes added to each of the seven times. */
    public void tune(int[] offsets) { this.offsets = offsets.clone(); }

    /**
     * Returns a new list on each call, in the same order as getPrayerTimes.
     */
    public ArrayList<String> getTimeNames() {
        return new ArrayList<>(Arrays.asList("Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"));
    }

    /** The seven times for that date, at that place, in that time zone (hours from UTC). */
    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timezone) {
        lat = latitude;
        // The Julian day at 0h UT is moved back by the longitude as a fraction of a day. At
        // longitude 100.689 that is about 0.28 day, or 6.7 hours.
        jDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH))
                - longitude / (15 * 24);
        double[] angles = METHOD_ANGLES[calcMethod];
        // Rough local hours at which the sun's position is sampled for each time. There is no
        // second pass to refine them.
        double[] t = {5, 6, 12, 13, 18, 18, 18};
        double[] times = {
                sunAngleTime(angles[0], t[0], true),
                sunAngleTime(SUN_EDGE, t[1], true),
                midDay(t[2]),
                asrTime(1 + asrJuristic, t[3]),
                sunAngleTime(SUN_EDGE, t[4], false),
                sunAngleTime(SUN_EDGE, t[5], false),
                sunAngleTime(angles[1], t[6], false)};
        for (int i = 0; i < 7; i++) {
            // midDay gives apparent noon in mean time for the given longitude. Subtracting
            // longitude/15 gives UTC, and adding the zone gives clock time. For Bangkok on 20
            // March, noon of about 12:07.6 plus 7 - 6.713 hours (about 17.2 minutes) gives 12:25.
            times[i] += timezone - longitude / 15;
        }
        if (adjustHighLats == AngleBased) {
            // fixHour of sunrise minus sunset is the length of the night in hours, even though
            // sunset falls on the previous evening.
            double night = fixHour(times[1] - times[4]);
            double fajrPortion = angles[0] / 60 * night;
            // A NaN Fajr means the sun never gets 18 degrees below the horizon. Fajr is then, like
            // any Fajr earlier than 18/60 (0.3) of the night before sunrise, set to exactly that
            // bound. Isha is treated the same way after sunset with 17/60.
            if (Double.isNaN(times[0]) || fixHour(times[1] - times[0]) > fajrPortion) {
                times[0] = times[1] - fajrPortion;
            }
            double ishaPortion = angles[1] / 60 * night;
            if (Double.isNaN(times[6]) || fixHour(times[6] - times[4]) > ishaPortion) {
                times[6] = times[4] + ishaPortion;
            }
        }
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Offsets are minutes, converted to hours before formatting, and the result wraps past
            // midnight in format.
            result.add(format(times[i] + offsets[i] / 60.0));
        }
        return result;
    }

    private String format(double time) {
        if (Double.isNaN(time)) {
            return "-----";
        }
        // Adding half a minute and then flooring rounds to the nearest minute. fixHour keeps the
        // result in 0 to 24, so 24.0667 h prints as 00:04.
        int minutes = (int) Math.floor(fixHour(time + 0.5 / 60) * 60);
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Gregorian Julian day at 0h UT. January and February count as months 13 and 14 of the
     * previous year, and the -1524.5 puts the result at midnight, so 1 January 2000 gives
     * 2451544.5.
     */
    private static double julianDate(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /** {declination in degrees, equation of time in hours} at the given Julian day. */
    private static double[] sunPosition(double jd) {
        // d is the number of days from the J2000.0 epoch. q is the mean longitude in degrees, so
        // q/15 minus the right ascension in hours is the equation of time.
        double d = jd - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = fixAngle(280.459 + 0.98564736 * d);
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double decl = Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l)));
        double ra = fixHour(Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15);
        return new double[]{decl, q / 15 - ra};
    }

    /**
     * Apparent solar noon: 12 hours minus the equation of time sampled at the given hour.
     */
    private double midDay(double hour) {
        return fixHour(12 - sunPosition(jDate + hour / 24)[1]);
    }

    /** The time at which the sun is the given angle below the horizon, before or after noon. */
    private double sunAngleTime(double angle, double hour, boolean beforeNoon) {
        // Hour angle from cos H = (-sin angle - sin lat sin decl) / (cos lat cos decl). When the
        // sun never reaches that angle the argument leaves [-1, 1] and acos gives NaN, which the
        // high-latitude rule or format handles.
        double decl = Math.toRadians(sunPosition(jDate + hour / 24)[0]);
        double phi = Math.toRadians(lat);
        double t = Math.toDegrees(Math.acos((-Math.sin(Math.toRadians(angle)) - Math.sin(phi) * Math.sin(decl))
                / (Math.cos(phi) * Math.cos(decl)))) / 15;
        return midDay(hour) + (beforeNoon ? -t : t);
    }

    private double asrTime(int factor, double hour) {
        double decl = sunPosition(jDate + hour / 24)[0];
        // Asr is when the shadow equals factor times the object's length plus its noon shadow,
        // which gives cot(altitude) = factor + tan(|lat - decl|). The altitude is negated because
        // sunAngleTime takes angles below the horizon.
        double altitude = Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(lat - decl))))));
        return sunAngleTime(-altitude, hour, false);
    }

    private static double fixAngle(double a) {
        return a - 360 * Math.floor(a / 360);
    }

    /**
     * The floor wraps negative values too, so -1 becomes 23 and 25 becomes 1.
     */
    private static double fixHour(double h) {
        return h - 24 * Math.floor(h / 24);
    }
}
