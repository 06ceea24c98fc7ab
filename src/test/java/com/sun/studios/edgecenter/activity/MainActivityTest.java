/*
 * Tests MainActivity's side effects: the one-time usage-access prompt, the time-format checkbox,
 * recent-app logging, calendar inserts through the static MakeNewCalendarEntry, and a single
 * battery read. Results are read from the package-named preferences, started activities, a
 * registered calendar provider and log lines. logged() filters those log lines by tag "Hoa" and a
 * message prefix.
 */
package com.sun.studios.edgecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.widget.CheckBox;

import com.sun.studios.edge_center_control.R;

import edgecenter.SandboxRunner;
import edgecenter.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.CalendarProvider;

@RunWith(SandboxRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns, in log order, each message after its prefix; for example, "appname:
     * com.example.app1" yields "com.example.app1".
     */
    private static List<String> logged(String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Hoa")) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    @Test
    public void onlyFirstLaunchOpensUsageAccessSettings() {
        // The first launch opens usage-access settings and stores false; the second launch in the
        // same test starts nothing.
        Intent first = shadowOf(launch()).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, first.getAction());
        assertFalse(prefs.getBoolean("first time", true));
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void timeFormatCheckboxShowsAndStoresTheSetting() {
        // With no stored value the box starts checked, and one click stores false.
        CheckBox box = launch().findViewById(R.id.check_box);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(prefs.getBoolean("time_format", true));
    }

    @Test
    public void recentAppsButtonLogsUpToSixRecentLaunchableVersionedApps() {
        // Last-used times fall by 100 ms per index (now - 100, now - 200, ...), so array order is
        // recency order.
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        String[] used = {"com.android.vending", "com.example.gone", "com.example.bare", "com.example.app1",
                "com.example.app2", "com.example.app3", "com.example.app4", "com.example.app5", "com.example.app6",
                "com.example.app7"};
        for (int i = 0; i < used.length; i++) {
            // "com.example.gone" gets usage stats but is never installed.
            if (!used[i].equals("com.example.gone")) {
                TestApps.install(app, used[i], used[i]);
            }
            usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(used[i]).setFirstTimeStamp(now - 5000).setLastTimeStamp(now - 1000)
                    .setLastTimeUsed(now - 100 * (i + 1)).build());
        }
        // Clears this package's version name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.bare").versionName = null;
        launch().findViewById(R.id.button1).performClick();
        // The first three packages never appear in the log. Of the remaining seven, only the six
        // most recent are logged, so app7, the oldest, is left out.
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            expected.add("com.example.app" + i);
        }
        assertEquals(expected, logged("appname: "));
    }

    @Test
    public void calendarEntryInsertsEventAndReminder() {
        // Registers the calendar provider before launch so the inserts below reach it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        launch();
        // The two 1 arguments end up as allDay and hasAlarm, 3 as calendar_id and 15 as reminder
        // minutes, per the assertions below.
        MainActivity.MakeNewCalendarEntry("Yoga", "Group class", "Gym", 1000L, 2000L, 1, 1, 3, 15);
        // Passing 0 for both flags leaves those columns null rather than 0, and adds no reminder.
        MainActivity.MakeNewCalendarEntry("Run", "Park", "Park", 3000L, 4000L, 0, 0, 3, 15);
        // Sorting by _id puts "Yoga" first and "Run" second.
        Cursor event = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, "_id");
        assertTrue(event.moveToFirst());
        assertEquals("Yoga", event.getString(event.getColumnIndex("title")));
        assertEquals("Group class", event.getString(event.getColumnIndex("description")));
        assertEquals(1000L, event.getLong(event.getColumnIndex("dtstart")));
        assertEquals(2000L, event.getLong(event.getColumnIndex("dtend")));
        assertEquals(3, event.getInt(event.getColumnIndex("calendar_id")));
        assertEquals(1, event.getInt(event.getColumnIndex("allDay")));
        assertEquals(1, event.getInt(event.getColumnIndex("hasAlarm")));
        assertEquals(TimeZone.getDefault().getID(), event.getString(event.getColumnIndex("eventTimezone")));
        long yoga = event.getLong(event.getColumnIndex("_id"));
        assertTrue(event.moveToNext());
        // The second row is "Run".
        assertTrue(event.isNull(event.getColumnIndex("allDay")));
        assertTrue(event.isNull(event.getColumnIndex("hasAlarm")));

        // Exactly one reminder exists; it is tied to the Yoga event's id.
        Cursor reminder = app.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null);
        assertEquals(1, reminder.getCount());
        reminder.moveToFirst();
        assertEquals(yoga, reminder.getLong(reminder.getColumnIndex("event_id")));
        assertEquals(CalendarContract.Reminders.METHOD_ALERT, reminder.getInt(reminder.getColumnIndex("method")));
        assertEquals(15, reminder.getInt(reminder.getColumnIndex("minutes")));
    }

    @Test
    public void openingReadsBatteryOnceAndUnregisters() {
        // Sent sticky before launch so the activity reads it on registering: 45 of scale 50 gives
        // 45 * 100 / 50 = 90%, and status FULL reports charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        launch();
        // Runs posted main-thread work so the sticky read is logged.
        shadowOf(Looper.getMainLooper()).idle();
        // Sent non-sticky after the first read.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // Only one battery line is logged, so the later 10 of 100 was never received after the
        // first read.
        assertEquals(List.of("90%"), logged("Batery: "));
        assertEquals(List.of("true"), logged("isCharging: "));
    }
}
