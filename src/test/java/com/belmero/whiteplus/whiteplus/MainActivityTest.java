/*
 * Robolectric tests that drive MainActivity from launch. setUp points the app's Hijri lookup at a
 * local HijriDayServer, runs AsyncTask work inline, grants location, turns GPS on, clears the
 * geocoder answer and sets the clock to 3 o'clock. Each test then changes one input, opens the
 * activity with open(), and checks views, toasts, preferences, scheduled alarms or posted
 * notifications. PlaceGeocoder stands in for every Geocoder, so the tests choose which place is
 * found.
 */
package com.belmero.whiteplus.whiteplus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmero.whiteplus.whiteplus.util.PrayTime;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import solahtimes.HijriDayServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoder.class)
public class MainActivityTest {

    /**
     * Started once for the class and shared by every test; stopAll stops it after the last test.
     */
    private static HijriDayServer hijri;
    private Application app;
    private SharedPreferences sp;
    private LocationManager lm;
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startHijri() throws IOException {
        hijri = new HijriDayServer();
    }

    @AfterClass
    public static void stopHijri() {
        hijri.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same preference file that AlarmReceiver reads. Mode 0 is MODE_PRIVATE.
        sp = app.getSharedPreferences("PREF_LOC", 0);
        sp.edit().putString("HIJRI_URL", hijri.url()).commit();
        // AsyncTask work runs on the thread that starts it, so its results are already on screen
        // when open() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The field is static and outlives each test, so it is cleared here. Tests that need a
        // place set it again.
        PlaceGeocoder.place = null;
        // At 3 o'clock Fajr is still ahead, which the green-row and alarm checks rely on unless a
        // test sets another hour.
        atHour(3);
    }

    /** Sets the phone's time zone so that its clock reads the given hour now (before Fajr at 3). */
    private static void atHour(int hour) {
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // Picks the whole-hour offset in -12..11 that makes the local clock read the wanted hour.
        // For example, at UTC hour 20 with a wanted hour of 3, floorMod(3 - 20 + 12, 24) - 12 = 7.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        // Etc/GMT names carry the inverted sign, so an offset of +7 becomes Etc/GMT-7.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset)));
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // idle runs only work that is due now, such as the connection result the GoogleApiClient
        // stub posts. Delayed tasks need idleFor.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void openingShowsTodaysPrayerTimesAndAsksForLocation() {
        MainActivity activity = open();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(R.id.date));
        // The app asks for location permission with request code 123 on opening, even though setUp
        // has already granted it.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

        PrayTime prayers = new PrayTime();
        prayers.setAdjustHighLats(prayers.AngleBased);
        // The expected values use PrayTime at fixed coordinates (narrowed to float) and UTC+7, so
        // the screen's times do not follow the phone's zone or the GPS fix.
        List<String> t = prayers.getPrayerTimes(Calendar.getInstance(), (float) 13.788783, (float) 100.689010, 7);
        // The screen shows Dhuhr 5 minutes and Maghrib 1 minute later than computed, for example
        // 12:25 becomes 12:30. Sunset, index 4, has no row.
        String[] expected = {"Fajr " + t.get(0), "Sunrise " + t.get(1), "Dhuhr " + LocalTime.parse(t.get(2)).plusMinutes(5),
                "Asr " + t.get(3), "Maghrib " + LocalTime.parse(t.get(5)).plusMinutes(1), "Isha " + t.get(6)};
        int[] rows = {R.id.fajr, R.id.shuruk, R.id.dhuri, R.id.asri, R.id.maqrib, R.id.isha};
        int[] pointers = {R.id.pfajr, R.id.pshuruk, R.id.pdhuri, R.id.pasri, R.id.pmaqrib, R.id.pisha};
        for (int i = 0; i < 6; i++) {
            // Runs of spaces are collapsed because the rows pad the name and the time.
            assertEquals(expected[i], text(rows[i]).replaceAll(" +", " "));
            boolean green = ((TextView) activity.findViewById(rows[i])).getCurrentTextColor() == activity.getColor(R.color.whc_green);
            // At 3 o'clock only the Fajr row is green with its pointer VISIBLE. The other pointers
            // are INVISIBLE, so they keep their layout space.
            assertEquals(i == 0, green);
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, activity.findViewById(pointers[i]).getVisibility());
        }
    }

    @Test
    public void firstOpenRecreatesOnceAndKeepsOneFragment() {
        MainActivity first = open();
        // The first run recreates the activity within 600 ms and clears my_first_time. A second
        // 600 ms wait shows that it does not recreate again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        MainActivity second = controller.get();
        assertNotSame(first, second);
        assertFalse(sp.getBoolean("my_first_time", true));
        // One fragment confirms that MainActivity's savedInstanceState guard stops a second add.
        assertEquals(1, second.getSupportFragmentManager().getFragments().size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertSame(second, controller.get());
    }

    @Test
    public void hijriDateComesFromTheDayPage() {
        open();
        assertEquals(HijriDayServer.today(), text(R.id.hijridate));
    }

    @Test
    public void hijriDateStaysEmptyWithNothingListening() {
        // A local port with nothing listening makes the lookup fail, and the date stays empty
        // instead of the app crashing.
        sp.edit().putString("HIJRI_URL", "http://127.0.0.1:9" + HijriDayServer.PATH).commit();
        open();
        assertEquals("", text(R.id.hijridate));
    }

    private void givenFixAndPlace() {
        shadowOf(lm).simulateLocation(fix(13.75, 100.5));
        PlaceGeocoder.place = new Address(Locale.getDefault());
        PlaceGeocoder.place.setLocality("Bangkok");
        PlaceGeocoder.place.setAdminArea("Krung Thep");
        PlaceGeocoder.place.setCountryName("Thailand");
    }

    @Test
    public void placeNameFromTheLastFix() {
        givenFixAndPlace();
        open();
        // The place line joins locality, admin area and country with " , ".
        assertEquals("Bangkok , Krung Thep , Thailand", text(R.id.tv_Local));
    }

    @Test
    public void withoutPermissionThePlaceIsNotLookedUp() {
        // This denial overrides the grant made in setUp.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        givenFixAndPlace();
        open();
        assertEquals("", text(R.id.tv_Local));
        // No toast at all, which rules out both the GPS warning and the error toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void noGeocoderAnswerLeavesThePlaceEmpty() {
        // A fix but a null place makes the geocoder return an empty list.
        shadowOf(lm).simulateLocation(fix(13.75, 100.5));
        open();
        assertEquals("", text(R.id.tv_Local));
    }

    @Test
    public void gpsOffWarns() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open();
        assertTrue(ShadowToast.showedToast("กรุณาเปิด GPS ในเครื่องคุณก่อน"));
    }

    @Test
    public void gpsOffWithoutPermissionWarnsWithoutCrashing() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open();
        assertTrue(ShadowToast.showedToast("กรุณาเปิด GPS ในเครื่องคุณก่อน"));
    }

    @Test
    public void liveUpdatesShowCoordinatesUntilPaused() {
        open();
        shadowOf(lm).simulateLocation(fix(13.75, 100.5));
        shadowOf(getMainLooper()).idle();
        // Each live fix shows its coordinates in a toast. After pause the second fix shows
        // nothing, so the latest toast is still the first one.
        assertEquals("LATITUDE : 13.75\nLONGITUDE : 100.5", ShadowToast.getTextOfLatestToast());
        controller.pause();
        shadowOf(lm).simulateLocation(fix(14.0, 101.0));
        shadowOf(getMainLooper()).idle();
        assertEquals("LATITUDE : 13.75\nLONGITUDE : 100.5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectionFailureWithoutResolutionShowsError() {
        // With no providers at all, the GoogleApiClient stub fails with API_UNAVAILABLE and no
        // resolution.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).removeProvider(provider);
        }
        open();
        assertEquals("ไม่สามารถระบุตำแหน่งได้ โปรดลองใหม่ในภายหลัง", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectionFailureWithResolutionStartsIt() {
        // With location switched off, the stub fails with RESOLUTION_REQUIRED, and the app starts
        // that resolution with request code 9000.
        shadowOf(lm).setLocationEnabled(false);
        MainActivity activity = open();
        assertEquals(9000, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void azanSwitchFlipsSavesAndIsRestored() {
        open();
        ImageView fajr = controller.get().findViewById(R.id.azanfajr);
        fajr.performClick();
        // Off is shown as alpha 70 and stored as false, on as alpha 255 and true, and each flip is
        // confirmed by a toast.
        assertEquals(70, fajr.getImageAlpha());
        assertFalse(sp.getBoolean("FAJRINOTIFY", true));
        assertEquals("ปิดอาซาน", ShadowToast.getTextOfLatestToast());
        fajr.performClick();
        assertEquals(255, fajr.getImageAlpha());
        assertTrue(sp.getBoolean("FAJRINOTIFY", false));
        assertEquals("เปิดอาซาน", ShadowToast.getTextOfLatestToast());
        controller.get().findViewById(R.id.azanisha).performClick();
        // Destroying and reopening proves that the switches are read back from PREF_LOC rather
        // than kept in memory.
        controller.pause().stop().destroy();
        open();
        assertEquals(70, ((ImageView) controller.get().findViewById(R.id.azanisha)).getImageAlpha());
        assertEquals(255, ((ImageView) controller.get().findViewById(R.id.azanfajr)).getImageAlpha());
    }

    /**
     * Expects exactly one RTC_WAKEUP alarm at the fajrHour:fajrMin the app saved, daysAhead days
     * from today. Both sides are divided by 60000 so seconds do not matter. vaktu must name Fajr,
     * since AlarmReceiver maps that name to FAJRINOTIFY.
     */
    private ScheduledAlarm assertFajrAlarm(int daysAhead) {
        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, daysAhead);
        expected.set(Calendar.HOUR_OF_DAY, sp.getInt("fajrHour", -1));
        expected.set(Calendar.MINUTE, sp.getInt("fajrMin", -1));
        assertEquals(expected.getTimeInMillis() / 60000, alarms.get(0).getTriggerAtMs() / 60000);
        assertEquals("ซุบฮิ", sp.getString("vaktu", null));
        return alarms.get(0);
    }

    private List<Notification> fire(ScheduledAlarm alarm) throws Exception {
        // Sending the alarm's PendingIntent delivers the broadcast, and idle lets AlarmReceiver
        // run before the notifications are read.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void nextPrayerAlarmAnnouncesThatPrayer() throws Exception {
        open();
        // One notification shows that the scheduled intent carries the "yes" extra that
        // AlarmReceiver requires.
        List<Notification> shown = fire(assertFajrAlarm(0));
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).extras.getString(Notification.EXTRA_TITLE).contains("ซุบฮิ"));
    }

    @Test
    public void afterIshaTheAlarmIsTomorrowsFajr() {
        // At 22 o'clock Isha has passed, so the single alarm moves to tomorrow's Fajr.
        atHour(22);
        open();
        assertFajrAlarm(1);
    }

    @Test
    public void switchedOffPrayerIsNotAnnounced() throws Exception {
        open();
        controller.get().findViewById(R.id.azanfajr).performClick();
        // The click stores FAJRINOTIFY as false, so AlarmReceiver returns before notifying.
        assertEquals(0, fire(assertFajrAlarm(0)).size());
    }
}
