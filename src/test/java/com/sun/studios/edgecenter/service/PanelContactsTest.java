/*
 * Checks the contact slots of onTouchService's panel against contacts inserted through
 * TestContacts. start() stores each given contact Uri as edge_contact_preference_N, numbered from
 * 0, then builds the service and taps the handle so the panel is showing. click() taps a view,
 * lets delayed work run and returns the started activity, or null if none was started. Slot views
 * are numbered from 1, so preference index 0 feeds contact_1 and name_1.
 */
package com.sun.studios.edgecenter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sun.studios.edge_center_control.R;

import edgecenter.SandboxRunner;
import edgecenter.TestContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(SandboxRunner.class)
public class PanelContactsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    private ServiceController<onTouchService> controller;
    private View panel;

    @Before
    public void setUp() {
        // Registers the contacts data that TestContacts.insert writes to before each test.
        TestContacts.register();
    }

    private void start(Uri... slots) {
        for (int i = 0; i < slots.length; i++) {
            // Preference keys are indexed from 0, and each slot Uri is stored in its string form.
            prefs.edit().putString("edge_contact_preference_" + i, slots[i].toString()).commit();
        }
        controller = Robolectric.buildService(onTouchService.class).create().startCommand(0, 1);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        panel = windows.get(0);
        long now = SystemClock.uptimeMillis();
        // Window 1 is the handle; an ACTION_UP on it opens panel window 0.
        windows.get(1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private String name(int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        panel.findViewById(id).performClick();
        // One second of looper time lets delayed hiding finish before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void slotsShowInitialOrPhotoAndReloadOnCommandOne() {
        // The last insert argument differs between ann and bo. With false, the slot shows the
        // initial over solid_1; with true, it shows a bitmap and no name text.
        start(TestContacts.insert(app, "ann", new String[] {"555"}, new String[0], false));
        assertEquals("A", name(R.id.name_1));
        assertEquals(R.drawable.solid_1, shadowOf(((ImageButton) panel.findViewById(R.id.contact_1)).getDrawable()).getCreatedFromResId());
        assertEquals("contact", panel.findViewById(R.id.contact_2).getTag());

        Uri bo = TestContacts.insert(app, "bo", new String[] {"777"}, new String[0], true);
        prefs.edit().putString("edge_contact_preference_1", bo.toString()).commit();
        // Command 1 reloads the contact slots from the preferences.
        controller.withIntent(new Intent().putExtra("update_service", 1)).startCommand(0, 2);
        assertEquals("", name(R.id.name_2));
        assertTrue(((BitmapDrawable) ((ImageButton) panel.findViewById(R.id.contact_2)).getDrawable()).getBitmap() != null);
    }

    @Test
    public void filledSlotTogglesActionsThatUseFirstNumberAndAddress() {
        start(TestContacts.insert(app, "ann", new String[] {"555", "556"}, new String[] {"a@x.org", "b@x.org"}, false));
        // Tapping a filled slot starts nothing. It swaps the app row for the contact actions, and
        // a second tap swaps them back.
        assertNull(click(R.id.contact_1));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.contact_action_layout).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.window_app_list_layout_2).getVisibility());
        click(R.id.contact_1);
        assertEquals(View.GONE, panel.findViewById(R.id.contact_action_layout).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.window_app_list_layout_2).getVisibility());

        click(R.id.contact_1);
        Intent call = click(R.id.contact_action_phone);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:555"), call.getData());
        assertEquals(View.GONE, panel.getVisibility());
        Intent message = click(R.id.contact_action_message);
        assertEquals(Intent.ACTION_VIEW, message.getAction());
        assertEquals(Uri.parse("sms:555"), message.getData());
        Intent mail = click(R.id.contact_action_email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:a@x.org"), mail.getData());
    }

    @Test
    public void contactWithoutNumberGivesOnlyItsName() {
        start(TestContacts.insert(app, "dee", new String[0], new String[] {"d@x.org"}, false));
        // With no number, the slot's tag is the contact's name. Neither the phone nor the email
        // action starts an activity, even though an address was given.
        assertEquals("dee", panel.findViewById(R.id.contact_1).getTag());
        click(R.id.contact_1);
        assertNull(click(R.id.contact_action_phone));
        assertNull(click(R.id.contact_action_email));
    }
}
