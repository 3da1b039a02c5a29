/*
 * Started from main, which hands the one test method to JUnitCore so RobolectricTestRunner builds
 * the Android environment. The method sets the phone state from system properties before the
 * activity opens. It waits a second of main-looper time, walks the content view tree printing text
 * and image views, then prints the alarm scheduled and the saved vaktu.
 */
package com.belmero.whiteplus.whiteplus;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import solahtimes.HijriDayServer;

/**
 * The start command: runs the app as a phone would, under Robolectric. The user allows location,
 * GPS is on with a fix (-Dlat, -Dlon), the geocoder answers (-Dcity, -Dstate, -Dcountry), the
 * phone's time zone is -Dtz (Asia/Bangkok), and the Hijri-day page's stand-in is started. It
 * prints what the screen shows and the alarm that was scheduled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoder.class)
public class PhoneRun {

    /**
     * Failures are printed with their stack traces, and the exit code is 0 only when the run
     * succeeded, so a caller can test it.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(PhoneRun.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The zone is set before the activity opens, so both the app's clock and the alarm
        // printout use it.
        TimeZone.setDefault(TimeZone.getTimeZone(System.getProperty("tz", "Asia/Bangkok")));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // A -Dlat or -Dlon that is not a number throws here and fails the run.
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "13.788783")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lon", "100.689010")));
        fix.setTime(System.currentTimeMillis());
        PlaceGeocoder.place = new Address(Locale.getDefault());
        PlaceGeocoder.place.setLocality(System.getProperty("city", "Min Buri"));
        PlaceGeocoder.place.setAdminArea(System.getProperty("state", "Bangkok"));
        PlaceGeocoder.place.setCountryName(System.getProperty("country", "Thailand"));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is simulated before the activity opens, so it is already there as the GPS
        // provider's last known location.
        shadowOf(lm).simulateLocation(fix);
        HijriDayServer hijri = new HijriDayServer();
        SharedPreferences sp = app.getSharedPreferences("PREF_LOC", 0);
        // Points the app's Hijri lookup at the local server just started.
        sp.edit().putString("HIJRI_URL", hijri.url()).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // One second covers the first-run recreate, which the tests see within 600 ms, as well as
        // the posted connection result.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(controller.get().findViewById(android.R.id.content));

        // With no alarm this is null and the next line throws, which main reports as a failure
        // with exit code 1.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        System.out.println("alarm: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(alarm.getTriggerAtMs()))
                + " vaktu=" + sp.getString("vaktu", ""));
        hijri.stop();
    }

    private static void print(View view) {
        // Views without an id print with an empty name.
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            // Green marks the row the app highlights as the next prayer.
            boolean green = ((TextView) view).getCurrentTextColor() == view.getContext().getColor(R.color.whc_green);
            System.out.println(name + ": " + ((TextView) view).getText() + (green ? "   [green]" : ""));
        } else if (view instanceof ImageView) {
            // Alpha 70 or 255 shows whether that prayer's azan switch is off or on.
            System.out.println(name + ": " + (view.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    + ", alpha " + ((ImageView) view).getImageAlpha());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
