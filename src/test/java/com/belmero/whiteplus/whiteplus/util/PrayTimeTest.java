/*
 * Pins PrayTime's output for fixed dates: two days at Bangkok coordinates in UTC+7, both solstices
 * at London's latitude under the angle-based high-latitude rule, and per-time minute offsets.
 * Every case goes through times(), which sets the same options each time.
 */
package com.belmero.whiteplus.whiteplus.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class PrayTimeTest {

    private static List<String> times(int[] offsets, int year, int month, int day, double lat, double lng, double tz) {
        PrayTime prayers = new PrayTime();
        prayers.setTimeFormat(prayers.Time24);
        prayers.setCalcMethod(prayers.MWL);
        prayers.setAsrJuristic(prayers.Shafii);
        prayers.setAdjustHighLats(prayers.AngleBased);
        prayers.tune(offsets);
        // GregorianCalendar months start at 0, hence month - 1.
        return prayers.getPrayerTimes(new GregorianCalendar(year, month - 1, day), lat, lng, tz);
    }

    @Test
    public void lowLatitudeDays() {
        int[] none = new int[7];
        assertEquals(Arrays.asList("05:11", "06:22", "12:25", "15:44", "18:28", "18:28", "19:35"),
                times(none, 2026, 3, 20, 13.788783, 100.689010, 7));
        assertEquals(Arrays.asList("05:16", "06:33", "12:12", "15:27", "17:52", "17:52", "19:04"),
                times(none, 2026, 12, 15, 13.788783, 100.689010, 7));
    }

    @Test
    public void highLatitudeRuleBoundsFajrAndIsha() {
        List<String> summer = times(new int[7], 2026, 6, 21, 51.5, -0.12, 0);
        // In June the sun never gets 18 degrees below the horizon. Sunset near 20:21 and sunrise
        // near 03:43 give a night of about 7.4 h, so Fajr is 0.3 of it (about 2.2 h) before
        // sunrise and Isha 17/60 of it after sunset. In December the angle times fall inside those
        // bounds and stand.
        assertEquals("01:31", summer.get(0));
        assertEquals("22:27", summer.get(6));
        List<String> winter = times(new int[7], 2026, 12, 21, 51.5, -0.12, 0);
        assertEquals("05:59", winter.get(0));
        assertEquals("17:51", winter.get(6));
    }

    @Test
    public void tuningAddsMinutesToEachTimeWrappingPastMidnight() {
        // Each offset is added to its own time: 05:16 + 1 gives 05:17, 06:33 - 2 gives 06:31, and
        // Isha's 19:04 plus 300 minutes wraps to 00:04.
        assertEquals(Arrays.asList("05:17", "06:31", "12:15", "15:27", "17:52", "17:54", "00:04"),
                times(new int[]{1, -2, 3, 0, 0, 2, 300}, 2026, 12, 15, 13.788783, 100.689010, 7));
    }
}
