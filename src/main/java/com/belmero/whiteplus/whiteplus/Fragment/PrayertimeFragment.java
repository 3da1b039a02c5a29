/*
 * Shows today's prayer times for a stored location, highlights the next one, and schedules an
 * exact alarm for the next prayer. onCreateView calls setPraytime, which computes the times with
 * PrayTime and commits them as "HH:mm" strings and as hour/minute ints to the "PREF_LOC"
 * preferences. The setAlarm methods read those values back, so setPraytime must run before them. A
 * Play services client, connected in onResume and disconnected in onPause, supplies the device
 * location, and getAddress reverse-geocodes it into a place label. Five toggle icons store
 * per-prayer on/off flags in the same preferences, and a background task loads the Hijri date text
 * from a web page.
 */
package com.belmero.whiteplus.whiteplus.Fragment;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.belmero.whiteplus.whiteplus.AlarmReceiver;
import com.belmero.whiteplus.whiteplus.R;
import com.belmero.whiteplus.whiteplus.util.PrayTime;

import de.mateware.snacky.Snacky;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * The fragment is the connection, failure and fused-location listener, so the client built in
 * GoogleLoc and any location updates call back into this fragment.
 */
public class PrayertimeFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    TextView tvDate,tvHijri,tvLocal,txtFajr,txtShuruk,txtDhuri,txtAsri,txtMaqrib,txtIsha;
    /**
     * These are marker icons beside each row; setPraytime makes the next prayer's marker visible.
     */
    ImageView pofajr,poshuk,podhuh,poasri,pomaqrib,poisha;
    ImageView azanfajr,azandhuh,azanasri,azanmaqrib,azanisha;
    /**
     * Both are opened on the same "PREF_LOC" file in onCreateView. firstOpen is used only for the
     * first-launch flag, and sp is used for everything else.
     */
    SharedPreferences sp,firstOpen;
    /**
     * One editor from sp is shared by every write in the fragment, and its puts take effect only
     * at the next commit().
     */
    SharedPreferences.Editor editor;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private AlarmReceiver alarm;
    AlarmManager alarmManager;
    /**
     * This holds whichever alarm was scheduled last, because each setAlarm method overwrites it.
     */
    private PendingIntent pending_intent;
    /**
     * 60 * 1000 ms, used by addMinutesToDate.
     */
    static final long ONE_MINUTE_IN_MILLIS = 60000;
    /**
     * These are the last times computed by setPraytime, which also writes them to preferences. The
     * setAlarm methods use them only as fallbacks when a preference key is absent.
     */
    private int fajrHour,fajrMin,dhuhriHour,dhuhriMin,asriHour,asriMin,makribHour,makribMin,ishaHour,ishaMin;
    /**
     * These start at 0.0 and are updated by onConnected from the last known fix or by
     * onLocationChanged; getAddress reads them.
     */
    private double currentLatitude;
    private double currentLongitude;
    boolean isGPSEnabled;
    boolean notiffajr,notifdhuhr,notifasri,notifmaqrb,notifisha;
    /**
     * FetchHijri writes this on its background thread and onPostExecute shows it; it stays null if
     * the fetch fails.
     */
    String hijridate;

    /**
     * The arguments bundle is empty because the fragment reads its state from preferences, not
     * from arguments.
     */
    public static PrayertimeFragment newInstance() {
        Bundle args = new Bundle();
        PrayertimeFragment fragment = new PrayertimeFragment();
        fragment.setArguments(args);
       return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Locks the host activity to portrait every time the view is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View rootView = inflater.inflate(R.layout.fragment_prayertime, container, false);
        alarmManager = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);

        // This is passed to whichever setAlarm method runs below, which sets its hour and minute
        // and may move it a day ahead. Its seconds and milliseconds stay at the moment this
        // instance was created.
        Calendar cal = Calendar.getInstance();
        // initialize google play
        GoogleLoc();
        // The runnable reads firstOpen, which is only assigned further down; this works because
        // the runnable runs 600 ms later, after onCreateView has returned. On first launch it
        // recreates the activity once and then stores false, so later launches skip this.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (firstOpen.getBoolean("my_first_time", true)) {
                    Log.d("Comments", "First time");
                    getActivity().recreate();
                    // record the fact that the app has been started at least once
                    firstOpen.edit().putBoolean("my_first_time", false).commit();
                }
            }
        }, 600);
        //check onFirst open
        sp = getContext().getSharedPreferences("PREF_LOC",Context.MODE_PRIVATE);
        firstOpen = getContext().getSharedPreferences("PREF_LOC",Context.MODE_PRIVATE);
        editor = sp.edit();
        tvDate = rootView.findViewById(R.id.date);
        tvHijri = rootView.findViewById(R.id.hijridate);
        tvLocal = rootView.findViewById(R.id.tv_Local);
        txtFajr = rootView.findViewById(R.id.fajr);
        txtShuruk = rootView.findViewById(R.id.shuruk);
        txtDhuri = rootView.findViewById(R.id.dhuri);
        txtAsri = rootView.findViewById(R.id.asri);
        txtMaqrib = rootView.findViewById(R.id.maqrib);
        txtIsha = rootView.findViewById(R.id.isha);
        pofajr = rootView.findViewById(R.id.pfajr);
        poshuk = rootView.findViewById(R.id.pshuruk);
        podhuh = rootView.findViewById(R.id.pdhuri);
        poasri = rootView.findViewById(R.id.pasri);
        pomaqrib = rootView.findViewById(R.id.pmaqrib);
        poisha = rootView.findViewById(R.id.pisha);

        azanfajr = rootView.findViewById(R.id.azanfajr);
        azandhuh = rootView.findViewById(R.id.azandhuh);
        azanasri = rootView.findViewById(R.id.azanasri);
        azanmaqrib = rootView.findViewById(R.id.azanmaqrib);
        azanisha = rootView.findViewById(R.id.azanisha);
        //request location
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        //get praytime
        setPraytime(sp.getFloat("LAT",(float) 13.788783),sp.getFloat("LONG",(float) 100.689010),sp.getFloat("TZ",(float) 7.0));

        // Each call sets its azan icon's alpha from the stored flag and attaches a toggle
        // listener.
        fn_notiffajr();fn_notifdhuhr();fn_notifasri();fn_notifmaqrb();fn_notifisha();


        // setPraytime, called above, has already committed getFajr, getAdd5, getAsri, getAdd1,
        // getIsha and the hour/minute keys, so the comparisons and setAlarm calls below see
        // today's values.
        Calendar calNow = Calendar.getInstance();

        String getTime = new SimpleDateFormat("HH:mm").format(calNow.getTime());

        // Plain string comparison works because every time is zero-padded 24-hour "HH:mm", e.g.
        // "05:12" < "12:15". A missing key defaults to the current time, which compares equal, so
        // that branch is skipped. Only the next prayer gets an alarm; once Isha has passed, the
        // next is tomorrow's Fajr.
        if(getTime.compareTo(sp.getString("getFajr",getTime))<0){
            // Example: at "03:40" with Fajr at "04:50", this first branch wins and Fajr is
            // scheduled for today.
            setAlarm1(cal,calNow);
        }else if(getTime.compareTo(sp.getString("getAdd5",getTime))<0){
            setAlarm2(cal,calNow);
        }else if(getTime.compareTo(sp.getString("getAsri",getTime))<0){
            setAlarm3(cal,calNow);
        }else if(getTime.compareTo(sp.getString("getAdd1",getTime))<0){
            setAlarm4(cal,calNow);
        }else if(getTime.compareTo(sp.getString("getIsha",getTime))<0){
            setAlarm5(cal,calNow);
        }else{
            // After Isha, setAlarm1 finds today's Fajr already passed and moves it to tomorrow.
            setAlarm1(cal,calNow);
        }

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String formatedDate = format.format(new Date());
        tvDate.setText(formatedDate);
        // Runs the Hijri fetch off the main thread; tvHijri is filled in only when it finishes.
        new FetchHijri().execute();
        return rootView;
    }
    /**
     * The flag defaults to on. The icon shows at full alpha (255) when on and dimmed (70) when
     * off, and each tap toggles the flag, persists it and shows a snackbar.
     */
    private void fn_notifisha() {
        notifisha = sp.getBoolean("ISHANOTIFY",true);
        if(notifisha){
            azanisha.setAlpha(255);
        }else{
            azanisha.setAlpha(70);
        }
        // The listener flips the field and then stores it, so the field and "ISHANOTIFY" stay in
        // step. commit() writes synchronously on the UI thread.
        azanisha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(notifisha){
                    azanisha.setAlpha(70);
                    notifisha = false;
                    editor.putBoolean("ISHANOTIFY",notifisha);editor.commit();
                    showSnaky(false);
                }else{
                    azanisha.setAlpha(255);
                    notifisha = true;
                    editor.putBoolean("ISHANOTIFY",notifisha);editor.commit();
                    showSnaky(true);
                }
            }
        });
    }

    /**
     * Shows a short snackbar styled as success when isOn is true and as an error otherwise.
     */
    public void showSnaky(boolean isOn){
        if(isOn){
            Snacky.builder()
                    .setActivity(getActivity())
                    .setText("เปิดอาซาน")
                    .setDuration(Snacky.LENGTH_SHORT)
                    .success()
                    .show();
        }else{
            Snacky.builder()
                    .setActivity(getActivity())
                    .setText("ปิดอาซาน")
                    .setDuration(Snacky.LENGTH_SHORT)
                    .error()
                    .show();
        }

    }

    /**
     * Same toggle as fn_notifisha, stored under "MAQRBNOTIFY".
     */
    private void fn_notifmaqrb() {
        notifmaqrb = sp.getBoolean("MAQRBNOTIFY",true);
        if(notifmaqrb){
            azanmaqrib.setAlpha(255);
        }else{
            azanmaqrib.setAlpha(70);
        }azanmaqrib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(notifmaqrb){
                    azanmaqrib.setAlpha(70);
                    notifmaqrb = false;
                    editor.putBoolean("MAQRBNOTIFY",notifmaqrb);editor.commit();
                    showSnaky(false);
                }else{
                    azanmaqrib.setAlpha(255);
                    notifmaqrb = true;
                    editor.putBoolean("MAQRBNOTIFY",notifmaqrb);editor.commit();
                    showSnaky(true);
                }
            }
        });
    }

    /**
     * Same toggle as fn_notifisha, stored under "ASRINOTIFY".
     */
    private void fn_notifasri() {
        notifasri = sp.getBoolean("ASRINOTIFY",true);
        if(notifasri){
            azanasri.setAlpha(255);
        }else{
            azanasri.setAlpha(70);
        }
        azanasri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(notifasri){
                    azanasri.setAlpha(70);
                    notifasri = false;
                    editor.putBoolean("ASRINOTIFY",notifasri);editor.commit();
                    showSnaky(false);
                }else{
                    azanasri.setAlpha(255);
                    notifasri = true;
                    editor.putBoolean("ASRINOTIFY",notifasri);editor.commit();
                    showSnaky(true);
                }
            }
        });
    }

    /**
     * Same toggle as fn_notifisha, stored under "DHUHRNOTIFY".
     */
    private void fn_notifdhuhr() {
        notifdhuhr = sp.getBoolean("DHUHRNOTIFY",true);
        if(notifdhuhr){
            azandhuh.setAlpha(255);
        }else{
            azandhuh.setAlpha(70);
        }
        azandhuh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(notifdhuhr){
                    azandhuh.setAlpha(70);
                    notifdhuhr = false;
                    editor.putBoolean("DHUHRNOTIFY",notifdhuhr);editor.commit();
                    showSnaky(false);
                }else{
                    azandhuh.setAlpha(255);
                    notifdhuhr = true;
                    editor.putBoolean("DHUHRNOTIFY",notifdhuhr);editor.commit();
                    showSnaky(true);
                }
            }
        });
    }

    /**
     * Same toggle as fn_notifisha, stored under "FAJRINOTIFY".
     */
    private void fn_notiffajr() {
        notiffajr = sp.getBoolean("FAJRINOTIFY",true);
        if(notiffajr){
            azanfajr.setAlpha(255);
        }else{
            azanfajr.setAlpha(70);
        }
        azanfajr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(notiffajr){
                    azanfajr.setAlpha(70);
                    notiffajr = false;
                    editor.putBoolean("FAJRINOTIFY",notiffajr);editor.commit();
                    showSnaky(false);
                }else{
                    azanfajr.setAlpha(255);
                    notiffajr = true;
                    editor.putBoolean("FAJRINOTIFY",notiffajr);editor.commit();
                    showSnaky(true);
                }
            }
        });
    }

    /**
     * Schedules the Fajr alarm. It sets the saved hour and minute on targetCal and moves targetCal
     * one day forward if that moment is not after cal. Example: with cal at 13:00 and Fajr at
     * 05:12, the alarm goes to 05:12 tomorrow.
     */
    public void setAlarm1(Calendar targetCal,Calendar cal)
    {
        // Falls back to the field when the key is absent; setPraytime writes both, so they
        // normally agree.
        int fajrHour = sp.getInt("fajrHour",this.fajrHour);
        int fajrMin = sp.getInt("fajrMin",this.fajrMin);
        targetCal.set(Calendar.HOUR_OF_DAY, fajrHour);
        targetCal.set(Calendar.MINUTE, fajrMin);

        // Stores the name of the prayer being scheduled under "vaktu" and replaces the previous
        // name, since only one alarm is set per view creation.
        editor.putString("vaktu","ซุบฮิ");editor.commit();
        // compareTo <= 0 treats a time equal to now as already passed.
        if (targetCal.compareTo(cal) <= 0) {
            //The set Date/Time already passed
            targetCal.add(Calendar.DATE, 1);
        }
        // The "extra" value is the same for every prayer, so the intent carries nothing
        // prayer-specific.
        Intent myIntent = new Intent(getContext(), AlarmReceiver.class);
        myIntent.putExtra("extra","yes");

        // Request code 0 belongs to Fajr, and setAlarm2 to setAlarm5 use 1 to 4, so each prayer
        // has its own PendingIntent. Reusing a code with FLAG_UPDATE_CURRENT refreshes its extras,
        // and setting an alarm with an equal PendingIntent replaces the earlier alarm.
        pending_intent = PendingIntent.getBroadcast(getContext(), 0, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; older versions
        // use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pending_intent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,targetCal.getTimeInMillis(),pending_intent);
        }
    }

    /**
     * Same as setAlarm1 for the Dhuhr row. It uses the Dhuhr-plus-five-minutes time stored by
     * setPraytime and request code 1.
     */
    public void setAlarm2(Calendar targetCal,Calendar cal)
    {
        int dhuhriHour = sp.getInt("dhuhriHour",this.dhuhriHour);
        int dhuhriMin = sp.getInt("dhuhriMin",this.dhuhriMin);
        targetCal.set(Calendar.HOUR_OF_DAY, dhuhriHour);
        targetCal.set(Calendar.MINUTE, dhuhriMin);

        editor.putString("vaktu","ซุฮฺริ");editor.commit();
        if (targetCal.compareTo(cal) <= 0) {
            //The set Date/Time already passed
            targetCal.add(Calendar.DATE, 1);
        }
        Intent myIntent = new Intent(getContext(), AlarmReceiver.class);
        myIntent.putExtra("extra","yes");

        pending_intent = PendingIntent.getBroadcast(getContext(), 1, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pending_intent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,targetCal.getTimeInMillis(),pending_intent);
        }
    }
    /**
     * Same as setAlarm1 for Asr, with request code 2.
     */
    public void setAlarm3(Calendar targetCal,Calendar cal)
    {
        int asriHour = sp.getInt("asriHour",this.asriHour);
        int asriMin = sp.getInt("asriMin",this.asriMin);
        targetCal.set(Calendar.HOUR_OF_DAY, asriHour);
        targetCal.set(Calendar.MINUTE, asriMin);

        editor.putString("vaktu","อัศริ");editor.commit();
        if (targetCal.compareTo(cal) <= 0) {
            //The set Date/Time already passed
            targetCal.add(Calendar.DATE, 1);
        }
        Intent myIntent = new Intent(getContext(), AlarmReceiver.class);
        myIntent.putExtra("extra","yes");

        pending_intent = PendingIntent.getBroadcast(getContext(), 2, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pending_intent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,targetCal.getTimeInMillis(),pending_intent);
        }
    }
    /**
     * Same as setAlarm1 for the Maghrib row, which holds the index-5 time plus one minute, with
     * request code 3.
     */
    public void setAlarm4(Calendar targetCal,Calendar cal)
    {
        int makribHour = sp.getInt("makribHour",this.makribHour);
        int makribMin = sp.getInt("makribMin",this.makribMin);
        targetCal.set(Calendar.HOUR_OF_DAY, makribHour);
        targetCal.set(Calendar.MINUTE, makribMin);

        editor.putString("vaktu","มัฆริบ");editor.commit();
        if (targetCal.compareTo(cal) <= 0) {
            //The set Date/Time already passed
            targetCal.add(Calendar.DATE, 1);
        }
        Intent myIntent = new Intent(getContext(), AlarmReceiver.class);
        myIntent.putExtra("extra","yes");

        pending_intent = PendingIntent.getBroadcast(getContext(), 3, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pending_intent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,targetCal.getTimeInMillis(),pending_intent);
        }
    }

    /**
     * Same as setAlarm1 for Isha, with request code 4.
     */
    public void setAlarm5(Calendar targetCal,Calendar cal)
    {
        int ishaHour = sp.getInt("ishaHour",this.ishaHour);
        int ishaMin = sp.getInt("ishaMin",this.ishaMin);
        targetCal.set(Calendar.HOUR_OF_DAY, ishaHour);
        targetCal.set(Calendar.MINUTE, ishaMin);

        editor.putString("vaktu","อีชา");editor.commit();
        if (targetCal.compareTo(cal) <= 0) {
            //The set Date/Time already passed
            targetCal.add(Calendar.DATE, 1);
        }
        Intent myIntent = new Intent(getContext(), AlarmReceiver.class);
        myIntent.putExtra("extra","yes");

        pending_intent = PendingIntent.getBroadcast(getContext(), 4, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pending_intent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,targetCal.getTimeInMillis(),pending_intent);
        }
    }
    /**
     * This only builds the client and the request. Nothing connects until onResume calls
     * connect(), and updates are requested only in onConnected when there is no last location.
     */
    private void GoogleLoc() {
        //initialize google api client
        mGoogleApiClient = new GoogleApiClient
                .Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        //Create the LocationRequest object
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(20 * 1000)        // 20 seconds, in milliseconds
                .setFastestInterval(1 * 1000); // 1 second, in milliseconds
    }

    /**
     * Computes today's times for the given coordinates and UTC offset in hours, using MWL angles,
     * Shafii Asr, angle-based high-latitude adjustment and 24-hour output. It then highlights the
     * next time, fills the six rows and commits both the HH:mm strings and the hour/minute ints to
     * sp.
     */
    public void setPraytime(double latitude,double lontitude,double timezone){

        PrayTime prayers = new PrayTime();

        prayers.setTimeFormat(prayers.Time24);
        prayers.setCalcMethod(prayers.MWL);
        prayers.setAsrJuristic(prayers.Shafii);
        prayers.setAdjustHighLats(prayers.AngleBased);
        // All offsets are zero, so no per-prayer minute tuning is applied.
        int[] offsets = { 0, 0, 0, 00, 0, 0, 0 }; // {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
        prayers.tune(offsets);

        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);

        Calendar calNow = Calendar.getInstance();

        String getTime = new SimpleDateFormat("HH:mm").format(calNow.getTime());

        // The indices follow the offsets order: 0 Fajr, 1 Sunrise, 2 Dhuhr, 3 Asr, 5 is used for
        // the evening row, 6 Isha; index 4 is never read.
        String getFajr = prayers.getPrayerTimes(cal, latitude, lontitude, timezone).get(0);
        editor.putString("getFajr",getFajr);

        String getSunRise = prayers.getPrayerTimes(cal, latitude, lontitude, timezone).get(1);
        String getDuhr = prayers.getPrayerTimes(cal, latitude, lontitude, timezone).get(2);
        String getSunSet = prayers.getPrayerTimes(cal, latitude, lontitude, timezone).get(5);


        // Parsing "HH:mm" gives a Date on the epoch day and only its time of day is used.
        // Formatting back to HH:mm drops the day again, so "23:58" plus 5 minutes gives "00:03".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        Date dateSet = null;try {
            dateSet = sdf.parse(getDuhr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date dateSunSet = null;try{
            dateSunSet = sdf.parse(getSunSet);
        } catch (ParseException e) {
            e.printStackTrace();
        }
//add 5 munit
        SimpleDateFormat formatter5 = new SimpleDateFormat("HH:mm");
        // Example: Dhuhr "12:10" becomes "12:15", which the Dhuhr row shows, the comparisons use
        // and setAlarm2 schedules.
        String getAdd5 = formatter5.format(addMinutesToDate(5, dateSet));
        editor.putString("getAdd5",getAdd5);
//add 1 munit
        SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm");
        // Example: an index-5 time of "18:20" becomes "18:21" for the Maghrib row and setAlarm4.
        String getAdd1 = formatter1.format(addMinutesToDate(1, dateSunSet));
        editor.putString("getAdd1",getAdd1);
        String getAsr = prayers.getPrayerTimes(cal, latitude, lontitude, timezone).get(3);
        editor.putString("getAsri",getAsr);
        String getIsha = prayers.getPrayerTimes(cal, latitude, lontitude, timezone).get(6);
        editor.putString("getIsha",getIsha);

        // Highlights the first time not yet reached, using the same string comparison as
        // onCreateView; Sunrise is included here but has no alarm. Example: at "14:00", with
        // Dhuhr+5 at "12:15" and Asr at "15:30", Asr turns green and its marker shows. After Isha,
        // Fajr is highlighted.
        if(getTime.compareTo(getFajr)<0){
            txtFajr.setTextColor(getResources().getColor(R.color.whc_green));pofajr.setVisibility(View.VISIBLE);
        }else if(getTime.compareTo(getSunRise)<0){
            txtShuruk.setTextColor(getResources().getColor(R.color.whc_green));poshuk.setVisibility(View.VISIBLE);
        }else if(getTime.compareTo(getAdd5)<0){
            txtDhuri.setTextColor(getResources().getColor(R.color.whc_green));podhuh.setVisibility(View.VISIBLE);
        }else if(getTime.compareTo(getAsr)<0){
            txtAsri.setTextColor(getResources().getColor(R.color.whc_green));poasri.setVisibility(View.VISIBLE);
        }else if(getTime.compareTo(getAdd1)<0){
            txtMaqrib.setTextColor(getResources().getColor(R.color.whc_green));pomaqrib.setVisibility(View.VISIBLE);
        }else if(getTime.compareTo(getIsha)<0){
            txtIsha.setTextColor(getResources().getColor(R.color.whc_green));poisha.setVisibility(View.VISIBLE);
        }else{
            txtFajr.setTextColor(getResources().getColor(R.color.whc_green));pofajr.setVisibility(View.VISIBLE);
        }
        // Each row shows the PrayTime name, fixed padding spaces and then the time; the Dhuhr and
        // Maghrib rows show the adjusted getAdd5 and getAdd1.
        txtFajr.setText(prayers.getTimeNames().get(0)+"            "+ getFajr);
        txtShuruk.setText(prayers.getTimeNames().get(1)+"             "+ getSunRise);
        txtDhuri.setText(prayers.getTimeNames().get(2)+"             "+ getAdd5);
        txtAsri.setText(prayers.getTimeNames().get(3)+"             "+ getAsr);
        txtMaqrib.setText(prayers.getTimeNames().get(5)+"          "+ getAdd1);
        txtIsha.setText(prayers.getTimeNames().get(6)+"           "+ getIsha);

        //save to setting
        String[] getFajr1 = getFajr.split(":");
        // Splitting the 24-hour string "05:12" gives hour 5 and minute 12; Integer.parseInt throws
        // NumberFormatException for anything not in HH:mm form.
        fajrHour = Integer.parseInt(getFajr1[0]);
        fajrMin = Integer.parseInt(getFajr1[1]);
        editor.putInt("fajrHour",fajrHour);
        editor.putInt("fajrMin",fajrMin);
        String[] getDhuhr = getAdd5.split(":");
        dhuhriHour = Integer.parseInt(getDhuhr[0]);
        dhuhriMin = Integer.parseInt(getDhuhr[1]);
        editor.putInt("dhuhriHour",dhuhriHour);
        editor.putInt("dhuhriMin",dhuhriMin);
        String[] getAsr1 = getAsr.split(":");
        asriHour = Integer.parseInt(getAsr1[0]);
        asriMin = Integer.parseInt(getAsr1[1]);
        editor.putInt("asriHour",asriHour);
        editor.putInt("asriMin",asriMin);
        String[] getMaQrib = getAdd1.split(":");
        makribHour = Integer.parseInt(getMaQrib[0]);
        makribMin = Integer.parseInt(getMaQrib[1]);
        editor.putInt("makribHour",makribHour);
        editor.putInt("makribMin",makribMin);
        String[] getIsha1 = getIsha.split(":");
        ishaHour = Integer.parseInt(getIsha1[0]);
        ishaMin = Integer.parseInt(getIsha1[1]);
        editor.putInt("ishaHour",ishaHour);
        editor.putInt("ishaMin",ishaMin);
        // One commit covers every put in this method, including the strings stored earlier;
        // onCreateView reads them right after this returns.
        editor.commit();
    }
    /**
     * Adds minutes as milliseconds, so 5 gives 5 * 60000 = 300000 ms. beforeTime must not be null.
     */
    private static Date addMinutesToDate(int minutes, Date beforeTime){
        return new Date(beforeTime.getTime() + (minutes * ONE_MINUTE_IN_MILLIS));
    }
    @Override
    public void onConnected(Bundle bundle) {
        try{
            // The GPS state only decides whether to check permissions or to warn; the read below
            // uses the fused provider either way.
            LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isGPSEnabled) {
                // When neither fine nor coarse location is granted, this requests fine location
                // with code 123 and returns without reading a location.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
                    return;
                }
                // With GPS on and only coarse location granted, this shows a toast and returns, so
                // a coarse-only grant never yields a location on this path.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), "คุณไม่ได้เปิดสิทธิ์การใช้งาน", Toast.LENGTH_SHORT).show();
                    return;
                }
            }else{
                // With GPS off it only warns and still goes on to read the last known location; without
                // a location permission that read throws SecurityException and stops here.
                Toast.makeText(getContext(), "กรุณาเปิด GPS ในเครื่องคุณก่อน", Toast.LENGTH_SHORT).show();
            }

            // Returns null when no fix is cached.
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            // With no cached fix, updates are requested at a 20 s interval and arrive in
            // onLocationChanged. Meanwhile the coordinates keep their old values (0.0 before any
            // fix), and getAddress still runs with them.
            if (mLastLocation == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this);
            }
            else {
                currentLatitude = mLastLocation.getLatitude();
                currentLongitude = mLastLocation.getLongitude();
            }
            // getAddress(double,double) takes element 0 of the Geocoder list, so an empty result
            // throws IndexOutOfBoundsException. That exception is ignored here and tvLocal keeps
            // its text.
            try {
                getAddress();
            }
            catch(IndexOutOfBoundsException e ){
            }
        }catch (NullPointerException | SecurityException e){

        }

    }
    @Override
    public void onConnectionSuspended(int i) {
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult){
        // A resolvable failure launches the Play services resolution screen with request code
        // 9000; otherwise the error code is logged and an error snackbar is shown.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Error", "ไม่สามารถระบุตำแหน่งได้ " + connectionResult.getErrorCode());
            /*
             * If no resolution is available, tell the user
             * about the error.
             */
            Snacky.builder()
                    .setActivity(getActivity())
                    .setText("ไม่สามารถระบุตำแหน่งได้ โปรดลองใหม่ในภายหลัง")
                    .setDuration(Snacky.LENGTH_SHORT)
                    .error()
                    .show();
        }
    }
    @Override
    public void onLocationChanged(Location location) {
        // This only updates the coordinates and shows them; it does not recompute the prayer times
        // or the address label.
        currentLatitude=location.getLatitude();
        currentLongitude=location.getLongitude();
        Snacky.builder()
                .setActivity(getActivity())
                .setText("LATITUDE : "+currentLatitude+"\n"+"LONGITUDE : "+currentLongitude)
                .setDuration(Snacky.LENGTH_SHORT)
                .success()
                .show();
    }
    @Override
    public void onResume() { // Connect the Play services client for the Fused Location Provider.
        super.onResume();
        // Connecting leads to onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(this.getClass().getSimpleName(), "onPause()");

        //Disconnect from API onPause()
        if (mGoogleApiClient.isConnected()) {
            // Removes this listener before disconnecting, so no location callbacks reach a paused
            // fragment.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }
    public Address getAddress(double latitude, double longitude)
    {
        Geocoder geocoder = new Geocoder( getContext(), Locale.getDefault());
        try
        {
            // Asks for at most one result; this method returns null only on IOException.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            return addresses.get(0);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }
    public void getAddress()
    {
        // Builds "city , state , country" from the non-empty parts: an empty city with state "A"
        // and country "B" gives "A , B". If no address is found, tvLocal keeps its text.
        String adresssFinalNew="";

        Address locationAddress = getAddress(currentLatitude,currentLongitude);

        if(locationAddress!= null)
        {
            String city = locationAddress.getLocality();
            String state = locationAddress.getAdminArea();
            String country = locationAddress.getCountryName();

            if (!TextUtils.isEmpty(city)) {
                adresssFinalNew += city + " , ";
            }
            if (!TextUtils.isEmpty(state)) {
                adresssFinalNew += state + " , ";
            }
            if (!TextUtils.isEmpty(country)) {
                adresssFinalNew += country;
            }
            tvLocal.setText(adresssFinalNew);
        }
    }

    /**
     * doInBackground loads the Hijri date as plain text from a web page, and onPostExecute shows
     * it on the UI thread. The result is passed through the hijridate field, not through the
     * AsyncTask result type.
     */
    private class FetchHijri extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
           tvHijri.setText(hijridate);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The URL comes from sp under "HIJRI_URL" with a built-in default, and the timeout
                // is 30 s. doc.text() keeps all the visible text of the page.
                Document doc = Jsoup.connect(sp.getString("HIJRI_URL", "https://prayer-app.example/solahtimes/hijri-day.php")).timeout(30 * 1000).get();
                hijridate = doc.text();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
