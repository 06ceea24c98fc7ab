/*
 * Activity that, on first launch on Lollipop or later, opens the usage-access settings page, logs
 * battery level and charging state once, and keeps a time-format checkbox in sync with the shared
 * preferences file. Its first button logs the package names of up to six recently used apps. These
 * come from UsageStatsManager, filtered by getApplicationList and isIgnoreApp, on Lollipop and
 * later, or from ActivityManager recent tasks before that. Calendar helpers insert an event with
 * an optional reminder through the content provider, hand a prefilled event to the calendar app by
 * intent, or toast today's events. The static insert helper depends on mContext, which onCreate
 * sets.
 */
package com.sun.studios.edgecenter.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.sun.studios.edge_center_control.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MainActivity extends Activity {
   private ArrayList<AppInfo>   mRecentApp;
    private int                 CAL_ID = 0;
    /**
     * Package names filled by getApplicationList; getRecentTask keeps only usage entries whose
     * package appears here.
     */
    private ArrayList<String>   mInstalledApp = new ArrayList<String>();

    private CheckBox            mCheckBox;
    private SharedPreferences   mSharedPreferences;
    /**
     * Static reference to the most recently created instance, set in onCreate;
     * MakeNewCalendarEntry reads it, so calling that before any onCreate throws on null.
     */
    private static Context             mContext;
    /**
     * Inserts one event row into the calendar provider and, when hasReminder is 1, a reminder row
     * linked to it. dtstart and dtend are epoch milliseconds and remindTime is in minutes. Only
     * the value 1 turns on isAllDay or hasReminder; any other value leaves that column unset.
     */
    public static void MakeNewCalendarEntry(String title, String description, String location,
                                       long dtstart, long dtend, int isAllDay,int hasReminder,int calID,int remindTime) {

        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, dtstart);
        values.put(Events.DTEND, dtend);
        values.put(Events.TITLE, title);
        values.put(Events.DESCRIPTION, description);
        values.put(Events.EVENT_LOCATION, location);
        values.put(Events.CALENDAR_ID, calID);

        if (isAllDay == 1){
            values.put(Events.ALL_DAY,true);
        }
        if (hasReminder == 1){
            values.put(Events.HAS_ALARM, true);
        }
        // The event row is given the device's default time zone id.
        TimeZone timeZone = TimeZone.getDefault();
        values.put(Events.EVENT_TIMEZONE, timeZone.getID());
        Uri uri = cr.insert(Events.CONTENT_URI, values);
        // The provider returns the new row's URI, whose last path segment is the event id; the
        // reminder row refers to the event by that id, so it can only be inserted after the event.
        long eventId = Long.parseLong(uri.getLastPathSegment());

        if (hasReminder == 1){
            ContentValues reminders = new ContentValues();
            reminders.put(Reminders.EVENT_ID, eventId);
            reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);
            reminders.put(Reminders.MINUTES, remindTime);

            cr.insert(Reminders.CONTENT_URI, reminders);
        }

    }

    /**
     * On Ice Cream Sandwich and later, hands a prefilled event to the calendar app via
     * ACTION_INSERT on Events.CONTENT_URI; earlier versions get an ACTION_EDIT intent with the
     * older string extras. Both end 60 * 60 * 1000 = 3,600,000 ms (one hour) after the current
     * time, and nothing is written to the provider here.
     */
    private void addEvent(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Calendar cal = Calendar.getInstance();
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis()+60*60*1000)
                    .putExtra(Events.TITLE, "Yoga")
                    .putExtra(Events.DESCRIPTION, "Group class")
                    .putExtra(Events.EVENT_LOCATION, "The gym")
                    .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY )
                    .putExtra(Intent.EXTRA_EMAIL, "rowan@example.com,trevor@example.com");
            startActivity(intent);
        } else{
            Calendar cal = Calendar.getInstance();
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("beginTime", cal.getTimeInMillis());
            intent.putExtra("allDay", true);
            intent.putExtra("rrule", "FREQ=YEARLY");
            intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);
            intent.putExtra("title", "A Test Event from android app");
            startActivity(intent);
        }

    }

    /**
     * Rebuilds mInstalledApp from scratch, clearing it first so repeated calls add no duplicates.
     * Only packages with a launch intent are kept; with getAllApp false, packages whose
     * versionName is null are left out too.
     */
    private void getApplicationList(boolean getAllApp){
        mInstalledApp.clear();
        List<PackageInfo> pkgs = getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        for (int i = 0; i <pkgs.size();i++){

            PackageInfo pkg = pkgs.get(i);

            if (getPackageManager().getLaunchIntentForPackage(pkg.packageName) != null){
                if (getAllApp){
                    mInstalledApp.add(pkg.packageName);
                }
                else {
                    if (pkgs.get(i).versionName !=null){
                        mInstalledApp.add(pkgs.get(i).packageName);
                    }
                }
            }
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
     * right away; the receiver unregisters itself on its first call, so each call to this method
     * logs once.
     */
    private void getBatteryPercentage() {
        BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int level = -1;
                // level stays -1 when either extra is missing or scale is 0; otherwise it is a
                // percentage, e.g. 150 of scale 200 gives 15000 / 200 = 75.
                if (currentLevel >= 0 && scale > 0)
                {
                    level = (currentLevel * 100) / scale;
                }
                Log.d("Hoa","Batery: " + level + "%");

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery also counts as charging.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                Log.d("Hoa","isCharging: "+isCharging);
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }

    private void getEvent(){
        // Columns are read by index below; only TITLE (1) and DTSTART (3) are used.
        final String[] INSTANCE_PROJECTION = new String[] {
                Events.CALENDAR_ID,     // 0
                Events.TITLE,           //1
                Events.DESCRIPTION, //2
                Events.DTSTART,         // 3
                Events.DTEND,           //4
                Events.ALL_DAY,         //5
                Events.EVENT_LOCATION   //6
        };

        // The indices for the projection array above.
        final int PROJECTION_TITLE = 1;
        final int PROJECTION_START = 3;

        // Only the hour is changed, so minutes and seconds stay at the current time, and hour 24
        // rolls endTime into the next day. At 14:35:10 the range runs from 00:35:10 today to
        // 00:35:10 tomorrow.
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY,0);
        Calendar endTime = Calendar.getInstance();
        endTime.set(Calendar.HOUR_OF_DAY,24);

        // Both bounds are inclusive epoch-millisecond comparisons on the event start.
        final String selection = "(( " + Events.DTSTART + " >= " + startTime.getTimeInMillis() + " ) AND ( "
                + Events.DTSTART + " <= " + endTime.getTimeInMillis() + " ))";
        ContentResolver cr = getBaseContext().getContentResolver();
        Cursor cursor = cr.query(Events.CONTENT_URI, INSTANCE_PROJECTION, selection, null, null);

        // One long toast per event starting in the range; an empty result shows nothing.
        if (cursor.moveToFirst() ){
            do {

                Toast.makeText(getApplicationContext(), "Title: " + cursor.getString(PROJECTION_TITLE) +
                        " Start-Time: " + new Date(cursor.getLong(PROJECTION_START)).toString() , Toast.LENGTH_LONG).show();
            }
            while (cursor.moveToNext());
        }
        cursor.close();


    }

    /**
     * Returns recently used apps with package name and icon filled in, taken from one of two
     * sources depending on the platform version; the list is empty when nothing qualifies.
     */
    private ArrayList<AppInfo> getRecentTask(){
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Refreshes mInstalledApp so that only launchable packages with a versionName pass the
            // filter below.
            getApplicationList(false);
            UsageStatsManager usm = (UsageStatsManager)this.getSystemService(Context.USAGE_STATS_SERVICE);
            long timeStamp = System.currentTimeMillis();
            // Asks for daily stats over the ten seconds before now.
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, timeStamp-10*1000,timeStamp);
            // Most recently used first
            Collections.sort(stats,new Comparator<UsageStats>(){
                @Override
                public int compare(final UsageStats object1, final UsageStats object2) {
                    // Returns 1 when object1 is older, so larger lastTimeUsed sorts first: times
                    // 500 and 900 come out as 900, then 500.
                    return (object1.getLastTimeUsed() < object2.getLastTimeUsed()) ? 1
                            : ((object1.getLastTimeUsed() == object2.getLastTimeUsed()) ? 0 : -1);
                }
            });
            PackageManager packageManager = getPackageManager();
            int count = 0;
            for (int i = 0; i <stats.size(); i++){
                // Once six apps are collected nothing more is added. count rises only when an
                // entry is actually added, so ignored packages and ones whose icon lookup fails do
                // not use up a slot.
                if (count < 6 && mInstalledApp.contains(stats.get(i).getPackageName())) {
                    try {
                        if (!isIgnoreApp(stats.get(i).getPackageName())) {
                            AppInfo info = new AppInfo();
                            info.pname = stats.get(i).getPackageName();
                            info.lastUsedTime = stats.get(i).getLastTimeUsed();
                            info.icon = packageManager.getApplicationIcon(stats.get(i).getPackageName());
                            list.add(info);
                            count++;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("Hoa","can not find app icon");
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            // Before Lollipop, recent tasks come from ActivityManager, which is asked for at most
            // 6 and told to skip unavailable ones.
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // Up to 6 tasks.
            List<ActivityManager.RecentTaskInfo> recTasks = am.getRecentTasks(6, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

            PackageManager packageManager = getPackageManager();
            if (recTasks != null || recTasks.size() > 1) {
                for (ActivityManager.RecentTaskInfo task : recTasks) {
                    String pkgName = task.baseIntent.getComponent().getPackageName();
                    // Home-screen tasks and one launcher package are skipped, so the returned list
                    // can hold fewer than six entries.
                    if (task.baseIntent.hasCategory(Intent.CATEGORY_HOME) || pkgName.equals("com.sec.android.app.launcher"))
                        continue;
                    try {
                        AppInfo info = new AppInfo();
                        info.pname = pkgName;
                        info.icon = packageManager.getApplicationIcon(pkgName);
                        // Only this path sets id; entries from the usage-stats path keep -1 but
                        // get a lastUsedTime, while these keep lastUsedTime 0.
                        info.id = task.id;
                        Log.e("Hoa", "pkg: " + pkgName);
                        list.add(info);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    /**
     * Packages that the usage-stats path never reports, even when recently used.
     */
    private final String [] mIgnorAppList = {"com.android.vending","com.google.android.gms","com.sec.android.app.launcher","com.android.systemui"};
    private boolean isIgnoreApp(String pname){
        for (String pkg : mIgnorAppList){
            if (pkg.equals(pname)){
                return true;
            }
        }
        return false;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must be set before anything calls the static MakeNewCalendarEntry.
        mContext = this;
		setContentView(R.layout.main);
        mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Read and then cleared at once, so the usage-access settings screen opens only on the
        // first launch, on Lollipop and later, where the usage-stats query in getRecentTask needs
        // that access.
        boolean firstime = mSharedPreferences.getBoolean("first time", true);
        mSharedPreferences.edit().putBoolean("first time",false).commit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && firstime) {
            startActivity(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));

        }
        getBatteryPercentage();
        mCheckBox = (CheckBox)findViewById(R.id.check_box);
        // Same key and file as IntroActivity, but the default is true here and false there, so
        // before either screen saves it the two show opposite states.
        boolean timeFormat = mSharedPreferences.getBoolean("time_format", true);
        mCheckBox.setChecked(timeFormat);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSharedPreferences.edit().putBoolean("time_format",isChecked).commit();
            }
        });
        Button saveEvent = (Button) findViewById(R.id.button1);
        Button btrecent = (Button)findViewById(R.id.button2);
        saveEvent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // button1 collects the recent apps and logs each package name; it saves no event.
                mRecentApp = getRecentTask();
                for (AppInfo appInfo : mRecentApp){
                    Log.d("Hoa","appname: " + appInfo.pname);
                }
            }
        });

        btrecent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
	}


}
