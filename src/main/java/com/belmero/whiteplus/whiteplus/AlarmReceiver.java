/*
 * Runs when the next-prayer alarm is broadcast. It checks the intent's marker extra, reads the
 * prayer name that the scheduler must already have written under vaktu in the PREF_LOC
 * preferences, maps that name to its switch key in the same file, and posts one notification with
 * sound titled with the name.
 */
package com.belmero.whiteplus.whiteplus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Fired by the next-prayer alarm: announces the prayer saved under "vaktu" with a notification,
 * unless that prayer's azan switch is off.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "azan";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast whose extra is not exactly "yes", including one with no extra, is dropped
        // before the preferences are read.
        if (!"yes".equals(intent.getStringExtra("extra"))) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("PREF_LOC", Context.MODE_PRIVATE);
        String vaktu = sp.getString("vaktu", "");
        String key;
        // The labels must match the stored names character for character. An unset vaktu reads as
        // the empty string and ends in the default branch without a notification, as does Sunrise
        // or any other name.
        switch (vaktu) {
            case "ซุบฮิ": key = "FAJRINOTIFY"; break;
            case "ซุฮฺริ": key = "DHUHRNOTIFY"; break;
            case "อัศริ": key = "ASRINOTIFY"; break;
            case "มัฆริบ": key = "MAQRBNOTIFY"; break;
            case "อีชา": key = "ISHANOTIFY"; break;
            default: return;
        }
        // A switch that was never saved counts as on, so every prayer is announced until the user
        // turns it off.
        if (!sp.getBoolean(key, true)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "อาซาน", NotificationManager.IMPORTANCE_HIGH));
        }
        // The fixed id 0 makes each announcement replace the one before it.
        manager.notify(0, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_azan)
                .setContentTitle("ได้เวลาละหมาด " + vaktu)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setAutoCancel(true)
                .build());
    }
}
