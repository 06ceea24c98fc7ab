/*
 * Robolectric tests that drive IntroActivity and check only its effects. Those effects are the
 * package-named preferences file, onTouchService starts and stops with their "update_service"
 * command, alarms scheduled in AlarmManager, and MULTIPLY colour filters on the colour views. Each
 * test seeds preferences, launches, clicks views and asserts. The service queue and preferences
 * persist within one test, so lastService drains the queue to the newest start.
 */
package com.sun.studios.edgecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.sun.studios.edge_center_control.R;
import com.sun.studios.edgecenter.service.onTouchService;
import com.sun.studios.edgecenter.util.ColorPickerDialog;

import edgecenter.SandboxRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(SandboxRunner.class)
public class IntroActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same file name and mode as the activity, so values committed before launch() are
     * what the activity reads.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    private IntroActivity activity;

    private IntroActivity launch() {
        // Gives the activity the intent a launcher would send for this package.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity to its resumed state and stores it, so view() can look up
        // its widgets.
        activity = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        return activity;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Reads started services in order until the queue is empty and keeps the last one, for example
     * the second command after two clicks. It fails if nothing was started, so call it only when a
     * start is expected.
     */
    private Intent lastService() {
        Intent intent = shadowOf(app).getNextStartedService();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            intent = next;
        }
        assertEquals(onTouchService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Matches only a filter built with exactly this colour and the MULTIPLY mode.
     */
    private static boolean tinted(View view, int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY).equals(view.getBackground().getColorFilter());
    }

    @Test
    public void launcherStartsTheSettingsScreenWithDefaults() {
        launch();
        // With empty preferences the screen shows position "0", both switches off, and the right
        // side selected.
        assertEquals("0", ((EditText) view(R.id.edit_text)).getText().toString());
        assertFalse(((CompoundButton) view(R.id.check_box)).isChecked());
        assertFalse(((CompoundButton) view(R.id.gesture_checkbox)).isChecked());
        assertTrue(((RadioButton) view(R.id.radio_right_handler)).isChecked());
    }

    @Test
    public void openingRestoresTheSavedSettings() {
        // Keys must match the activity's spelling exactly, or the restored values stay at their
        // defaults.
        prefs.edit().putInt("handler_pos", 120).putBoolean("time_format", true).putBoolean("guesture_enable", true)
                .putBoolean("is run in foreground", true).putBoolean("hander_direction_left", true)
                .putInt("circle_color", 0xFFF44336).putInt("handler_color", 0xFF2196F3).commit();
        launch();
        assertEquals("120", ((EditText) view(R.id.edit_text)).getText().toString());
        assertTrue(((CompoundButton) view(R.id.check_box)).isChecked());
        assertTrue(((CompoundButton) view(R.id.gesture_checkbox)).isChecked());
        assertTrue(((CompoundButton) view(R.id.run_in_fg_box)).isChecked());
        assertTrue(((RadioButton) view(R.id.radio_left_handler)).isChecked());
        assertTrue(tinted(view(R.id.circle_color), 0xFFF44336));
        assertTrue(tinted(view(R.id.handler_color), 0xFF2196F3));
    }

    @Test
    public void timeFormatSwitchStoresIt() {
        launch();
        view(R.id.check_box).performClick();
        assertTrue(prefs.getBoolean("time_format", false));
    }

    @Test
    public void handleSwitchStartsServiceWithAlarmAndStopsBoth() {
        launch();
        // Turning the handle on stores the flag and starts onTouchService.
        view(R.id.gesture_checkbox).performClick();
        assertTrue(prefs.getBoolean("guesture_enable", false));
        lastService();
        // The repeating alarm is RTC_WAKEUP with a 60 * 1000 ms interval.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(60 * 1000, alarm.getIntervalMs());

        // A second click stops the service and cancels the alarm, leaving no scheduled alarm.
        view(R.id.gesture_checkbox).performClick();
        assertEquals(onTouchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void foregroundSwitchSendsFiveOrSixWhileHandleIsOn() {
        launch();
        // While the handle is off, this switch only stores its flag and starts no service.
        view(R.id.run_in_fg_box).performClick();
        assertTrue(prefs.getBoolean("is run in foreground", false));
        assertNull(shadowOf(app).getNextStartedService());

        // With foreground already on, enabling the handle sends command 5 and schedules no alarm.
        view(R.id.gesture_checkbox).performClick();
        assertEquals(5, lastService().getIntExtra("update_service", 0));
        assertNull(alarms().getNextScheduledAlarm());

        // Turning foreground off sends 6 and brings back the 60 s alarm; turning it on again (next
        // click) sends 5 and cancels it.
        view(R.id.run_in_fg_box).performClick();
        assertEquals(6, lastService().getIntExtra("update_service", 0));
        assertEquals(60 * 1000, alarms().getNextScheduledAlarm().getIntervalMs());

        view(R.id.run_in_fg_box).performClick();
        assertEquals(5, lastService().getIntExtra("update_service", 0));
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void sideRadioStoresSideAndSendsFour() {
        launch();
        // Left stores true and sends command 4; right then stores false.
        view(R.id.radio_left_handler).performClick();
        assertTrue(prefs.getBoolean("hander_direction_left", false));
        assertEquals(4, lastService().getIntExtra("update_service", 0));
        view(R.id.radio_right_handler).performClick();
        assertFalse(prefs.getBoolean("hander_direction_left", true));
    }

    /**
     * Opens the colour dialog from the given row. The content frame's first child is the swatch
     * grid, so child indexes follow the palette order.
     */
    private ViewGroup openPicker(int layoutId) {
        view(layoutId).performClick();
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void colourSwatchTintsOnlyItsOwnView() {
        // Only the handle colour is seeded, with blue at palette index 5. The circle colour falls
        // back to white at index 0, which is why swatch 0 is selected.
        prefs.edit().putInt("handler_color", 0xFF2196F3).commit();
        launch();
        ViewGroup swatches = openPicker(R.id.circle_color_layout);
        assertTrue(swatches.getChildAt(0).isSelected());
        // Index 1 is 0xFFF44336: the tap closes the dialog and tints only the circle view.
        swatches.getChildAt(1).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(tinted(view(R.id.circle_color), 0xFFF44336));
        assertTrue(tinted(view(R.id.handler_color), 0xFF2196F3));

        swatches = openPicker(R.id.handler_color_layout);
        // The handle picker marks the seeded blue at index 5; index 7 is 0xFF4CAF50.
        assertTrue(swatches.getChildAt(5).isSelected());
        assertFalse(swatches.getChildAt(0).isSelected());
        swatches.getChildAt(7).performClick();
        assertTrue(tinted(view(R.id.handler_color), 0xFF4CAF50));
        assertTrue(tinted(view(R.id.circle_color), 0xFFF44336));
    }

    @Test
    public void doneStoresPositionUnlessEmptyAndColoursAndSendsTwoWhileHandleIsOn() {
        launch();
        // The handle must be on for Done to store anything and to send command 2.
        view(R.id.gesture_checkbox).performClick();
        ((EditText) view(R.id.edit_text)).setText("250");
        openPicker(R.id.circle_color_layout).getChildAt(1).performClick();
        view(R.id.bt_done).performClick();
        assertEquals(250, prefs.getInt("handler_pos", 0));
        assertEquals(0xFFF44336, prefs.getInt("circle_color", 0));
        assertEquals(0xFFFFFFFF, prefs.getInt("handler_color", 0));
        assertEquals(2, lastService().getIntExtra("update_service", 0));
        assertTrue(activity.isFinishing());

        // The second launch in the same test sees the stored 250. Empty text leaves that value
        // unchanged, while the newly picked colour is still saved and command 2 is sent.
        launch();
        ((EditText) view(R.id.edit_text)).setText("");
        openPicker(R.id.handler_color_layout).getChildAt(7).performClick();
        view(R.id.bt_done).performClick();
        assertEquals(250, prefs.getInt("handler_pos", 0));
        assertEquals(0xFF4CAF50, prefs.getInt("handler_color", 0));
        assertEquals(2, lastService().getIntExtra("update_service", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneOnlyClosesWhileHandleIsOff() {
        // With the handle off, Done writes no position and starts no service, yet still finishes.
        launch();
        ((EditText) view(R.id.edit_text)).setText("250");
        view(R.id.bt_done).performClick();
        assertFalse(prefs.contains("handler_pos"));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactsAndApplicationsButtonsOpenTheirScreens() {
        launch();
        // Each button starts its screen by explicit component.
        view(R.id.bt_setting_contact).performClick();
        assertEquals(SettingContactActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        view(R.id.bt_setting_app).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
