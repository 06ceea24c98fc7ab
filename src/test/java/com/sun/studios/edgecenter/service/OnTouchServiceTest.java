/*
 * Runs onTouchService under a ServiceController and inspects the two views it adds to the window
 * manager, expecting the panel at index 0 and the handle at index 1. A first start builds both
 * from shared preferences. Later start commands carry an update_service number that selects what
 * is refreshed or rebuilt, or whether the service enters or leaves the foreground. The panel hides
 * after a delay, so tests advance the main looper one second before checking it. The boot and
 * task-removal paths are checked through the restart alarm they schedule.
 */
package com.sun.studios.edgecenter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sun.studios.edge_center_control.R;
import com.sun.studios.edgecenter.activity.IntroActivity;
import com.sun.studios.edgecenter.activity.PickContactActivity;
import com.sun.studios.edgecenter.reciever.StartOnBootReciever;

import edgecenter.SandboxRunner;
import edgecenter.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(SandboxRunner.class)
public class OnTouchServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preference file the service reads, so values written here shape the windows it
     * builds.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    /**
     * Set by start(); send() reuses it, so later commands reach the same service instance.
     */
    private ServiceController<onTouchService> controller;

    @Before
    public void setUp() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        TestApps.install(app, "com.example.mail", "Mail");
        TestApps.install(app, "com.example.maps", "Maps");
        TestApps.install(app, "com.example.notes", "Notes");
        // Puts the chosen apps in slots 1 and 2, and the tests expect the panel's app row in this
        // order.
        prefs.edit().putString("app_1", "com.example.mail;Mail").putString("app_2", "com.example.maps;Maps").commit();
    }

    private void start() {
        // Start id 1 with no extras is the first start, which builds both windows.
        controller = Robolectric.buildService(onTouchService.class).create().startCommand(0, 1);
    }

    private void send(int command) {
        // withIntent replaces the intent that the controller passes to onStartCommand, so the
        // update_service number reaches the running service.
        controller.withIntent(new Intent(app, onTouchService.class).putExtra("update_service", command)).startCommand(0, 2);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View panel() {
        // Windows are listed in the order they were added: panel first, handle second.
        return windows().get(0);
    }

    private ViewGroup handle() {
        return (ViewGroup) windows().get(1);
    }

    private WindowManager.LayoutParams handleParams() {
        return (WindowManager.LayoutParams) handle().getLayoutParams();
    }

    private void touchHandle() {
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (5,5), with no preceding DOWN, is enough for the handle to react.
        handle().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void idle() {
        // Advances one second of main-looper time, so posted delayed work such as hiding the panel
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean tinted(View view, int color) {
        // PorterDuffColorFilter equality compares colour and mode, so this checks for a MULTIPLY
        // tint of exactly that colour.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY).equals(view.getBackground().getColorFilter());
    }

    private static boolean onLeft(View panel) {
        View ring = panel.findViewById(R.id.window_app_list_layout_2_bg);
        // A nonzero ALIGN_PARENT_LEFT rule on the ring is taken to mean the panel was built for
        // the left side.
        return ((RelativeLayout.LayoutParams) ring.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_LEFT) != 0;
    }

    @Test
    public void startAddsTintedHandleAtSavedSideAndHiddenPanelWithApps() {
        // hander_direction_left, handler_pos and handler_color set the handle's side, its y offset
        // and its tint.
        prefs.edit().putBoolean("hander_direction_left", true).putInt("handler_pos", 150)
                .putInt("handler_color", 0xFF4CAF50).commit();
        start();
        assertEquals(2, windows().size());
        assertEquals(Gravity.TOP | Gravity.LEFT, handleParams().gravity);
        assertEquals(150, handleParams().y);
        assertTrue(tinted(handle().getChildAt(0), 0xFF4CAF50));
        assertEquals(View.GONE, panel().getVisibility());
        // The panel starts hidden but is already laid out for the same side as the handle.
        assertTrue(onLeft(panel()));
        ViewGroup apps = panel().findViewById(R.id.window_app_list_layout_2);
        assertEquals(2, apps.getChildCount());
        // App icons are tagged with their package name, and an empty contact slot carries the tag
        // "contact".
        assertEquals("com.example.mail", apps.getChildAt(0).getTag());
        assertEquals("com.example.maps", apps.getChildAt(1).getTag());
        assertEquals("contact", panel().findViewById(R.id.contact_5).getTag());
    }

    @Test
    public void handleShowsPanelAndHandleBackdropAndBackHideIt() {
        start();
        View button = handle().getChildAt(0);
        // The first touch shows the panel and hides the handle's button. A second touch starts
        // hiding, which completes only after the delay.
        touchHandle();
        assertEquals(View.VISIBLE, panel().getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        touchHandle();
        assertEquals(View.VISIBLE, panel().getVisibility());
        idle();
        assertEquals(View.GONE, panel().getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());

        touchHandle();
        long now = SystemClock.uptimeMillis();
        // A touch-down on the panel itself also hides it after the delay, and so does the back key
        // below.
        panel().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
        assertEquals(View.GONE, panel().getVisibility());

        touchHandle();
        panel().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, panel().getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void appIconLaunchesThatAppAndHidesPanel() {
        start();
        touchHandle();
        ((ViewGroup) panel().findViewById(R.id.window_app_list_layout_2)).getChildAt(1).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.maps", started.getComponent().getPackageName());
        // The service starts activities from a non-activity context, so FLAG_ACTIVITY_NEW_TASK
        // must be set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        idle();
        assertEquals(View.GONE, panel().getVisibility());
    }

    @Test
    public void iconOfUninstalledAppLaunchesNothingAndHidesPanel() {
        // app_3 names a package that is not installed. Its icon is still added as the third child,
        // but tapping it starts nothing while the panel still hides.
        prefs.edit().putString("app_3", "com.example.gone;Gone").commit();
        start();
        touchHandle();
        ((ViewGroup) panel().findViewById(R.id.window_app_list_layout_2)).getChildAt(2).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        idle();
        assertEquals(View.GONE, panel().getVisibility());
    }

    @Test
    public void emptyContactSlotStartsPickerForThatSlot() {
        start();
        touchHandle();
        panel().findViewById(R.id.contact_3).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PickContactActivity.class.getName(), started.getComponent().getClassName());
        // Slot contact_3 maps to context_index 2: slots are numbered from 1 and the index from 0.
        assertEquals(2, started.getIntExtra("context_index", -1));
    }

    @Test
    public void settingsButtonOpensSettingsScreenAndHidesPanel() {
        start();
        touchHandle();
        panel().findViewById(R.id.window_settingButton).performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        idle();
        assertEquals(View.GONE, panel().getVisibility());
    }

    @Test
    public void commandTwoMovesAndRecoloursOrMovesToOtherSide() {
        start();
        View panel = panel();
        // The preferences change after start, and command 2 then applies them to the existing
        // windows.
        prefs.edit().putInt("handler_pos", 300).putInt("handler_color", Color.RED).putInt("circle_color", Color.BLUE).commit();
        send(2);
        // With the side unchanged, command 2 keeps the same panel view and only updates position
        // and colours.
        assertSame(panel, panel());
        assertEquals(300, handleParams().y);
        assertTrue(tinted(handle().getChildAt(0), Color.RED));
        // circle_color keeps its RGB but gets alpha 200 on window_app_list_layout_2_bg and alpha
        // 220 on window_app_list_layout_1_bg. For blue this gives argb(200,0,0,255) and
        // argb(220,0,0,255).
        assertTrue(tinted(panel.findViewById(R.id.window_app_list_layout_2_bg), Color.argb(200, 0, 0, 255)));
        assertTrue(tinted(panel.findViewById(R.id.window_app_list_layout_1_bg), Color.argb(220, 0, 0, 255)));

        // Flipping the side makes command 2 rebuild instead. There are still two windows, now on
        // the left and hidden, with the apps and contact slots loaded again.
        prefs.edit().putBoolean("hander_direction_left", true).commit();
        send(2);
        assertEquals(2, windows().size());
        assertTrue(onLeft(panel()));
        assertEquals(Gravity.TOP | Gravity.LEFT, handleParams().gravity);
        assertEquals(View.GONE, panel().getVisibility());
        assertEquals(2, ((ViewGroup) panel().findViewById(R.id.window_app_list_layout_2)).getChildCount());
        assertEquals("contact", panel().findViewById(R.id.contact_1).getTag());
    }

    @Test
    public void commandThreeReloadsApps() {
        start();
        prefs.edit().putString("app_3", "com.example.notes;Notes").commit();
        // Command 3 rereads the app_N entries into the existing row, and the new icon launches its
        // app.
        send(3);
        ViewGroup apps = panel().findViewById(R.id.window_app_list_layout_2);
        assertEquals(3, apps.getChildCount());
        touchHandle();
        apps.getChildAt(2).performClick();
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void commandFourMovesHandleOrRebuildsPanelOnOtherSide() {
        start();
        prefs.edit().putInt("handler_pos", 90).commit();
        // With the side unchanged, command 4 only moves the handle to handler_pos.
        send(4);
        assertEquals(90, handleParams().y);

        View right = panel();
        prefs.edit().putBoolean("hander_direction_left", true).commit();
        // A side change makes command 4 replace the panel with a new instance. The rebuilt panel
        // still opens from the handle, and its first contact slot maps to index 0.
        send(4);
        assertNotSame(right, panel());
        assertTrue(onLeft(panel()));
        assertEquals(Gravity.TOP | Gravity.LEFT, handleParams().gravity);
        touchHandle();
        assertEquals(View.VISIBLE, panel().getVisibility());
        panel().findViewById(R.id.contact_1).performClick();
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("context_index", -1));
    }

    @Test
    public void commandsFiveAndSixEnterAndLeaveForeground() {
        start();
        send(5);
        // Command 5 puts the service in the foreground with a notification whose content intent
        // opens IntroActivity.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Edge Circle", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Service is running", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(IntroActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        send(6);
        // Command 6 leaves the foreground and removes the notification.
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).getNotificationShouldRemoved());
    }

    @Test
    public void startWithoutCommandChangesNothing() {
        start();
        View panel = panel();
        prefs.edit().putInt("handler_pos", 200).putBoolean("hander_direction_left", true).commit();
        // A start with no update_service extra leaves the windows untouched, even though the
        // preferences now say otherwise. The y of 0 and the non-left side come from the first
        // start.
        controller.startCommand(0, 2);
        assertSame(panel, panel());
        assertEquals(0, handleParams().y);
        assertFalse(onLeft(panel()));
    }

    /**
     * The next scheduled alarm must use ELAPSED_REALTIME, fire exactly 1000 ms after sent and
     * target onTouchService. Exact equality holds because the clock does not advance between
     * reading the time and the call.
     */
    private void assertRestartAlarm(long sent) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(sent + 1000, alarm.getTriggerAtMs());
        assertEquals(onTouchService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootAndTaskRemovalRestartServiceAfterOneSecond() {
        long now = SystemClock.elapsedRealtime();
        // The boot receiver is called directly rather than through a broadcast.
        new StartOnBootReciever().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertRestartAlarm(now);

        // Clears the boot alarm, so the next read sees the alarm scheduled by onTaskRemoved.
        ShadowAlarmManager.reset();
        start();
        // The time is read after start(), so it matches the clock when onTaskRemoved runs.
        now = SystemClock.elapsedRealtime();
        controller.get().onTaskRemoved(new Intent());
        assertRestartAlarm(now);
    }

    @Test
    public void destroyRemovesBothWindows() {
        start();
        // Destroying the service must remove both the panel and the handle from the window
        // manager.
        controller.destroy();
        assertTrue(windows().isEmpty());
    }
}
