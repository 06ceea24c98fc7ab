/*
 * Tests SettingActivity's app list. Rows are loaded from "app_N" preferences holding
 * "package;label". The plus and change buttons load launchable apps behind a "Processing..."
 * ProgressDialog, and taps on that list add or replace rows. Back either hides an open list or
 * writes the rows back and signals onTouchService. setUp runs AsyncTask work inline and installs
 * three apps, so listings are deterministic.
 */
package com.sun.studios.edgecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.studios.edge_center_control.R;
import com.sun.studios.edgecenter.service.onTouchService;

import edgecenter.SandboxRunner;
import edgecenter.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(SandboxRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same preferences file the activity reads rows from and writes them to.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    private SettingActivity activity;

    @Before
    public void setUp() {
        // Background work runs at once on the calling thread, leaving only posted main-looper work
        // for openList to idle through.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Installs each app with its package and label.
        TestApps.install(app, "com.example.notes", "Notes");
        TestApps.install(app, "com.example.mail", "Mail");
        TestApps.install(app, "com.example.maps", "Maps");
    }

    private void launch() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private ViewGroup rows() {
        return activity.findViewById(R.id.app_list_layout);
    }

    private String label(int row) {
        return ((TextView) rows().getChildAt(row).findViewById(R.id.setting_text)).getText().toString();
    }

    /**
     * plus_bt sits outside the rows, so the row argument is ignored for it; other buttons are
     * looked up in the given row.
     */
    private ListView openList(int buttonId, int row) {
        View button = buttonId == R.id.plus_bt ? activity.findViewById(R.id.plus_bt)
                : rows().getChildAt(row).findViewById(buttonId);
        button.performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Processing...", shadowOf(dialog).getMessage());
        // Idling delivers the loaded list, hides the dialog, and shows the list layout.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_app_layout).getVisibility());
        return activity.findViewById(R.id.list_app);
    }

    /**
     * Builds each item view through the adapter and clicks the first whose label matches; fails if
     * no label matches.
     */
    private static void tap(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh item view.
            View item = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) item.findViewById(R.id.app_Name)).getText().toString())) {
                list.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    @Test
    public void openingShowsSavedAppsWithIconAndLabel() {
        // Rows appear in key order with their stored labels.
        prefs.edit().putString("app_1", "com.example.mail;Mail").putString("app_2", "com.example.maps;Maps").commit();
        launch();
        assertEquals(2, rows().getChildCount());
        assertEquals("Mail", label(0));
        assertEquals("Maps", label(1));
        // The row's icon must be set from the installed package.
        assertNotNull(((ImageButton) rows().getChildAt(0).findViewById(R.id.setting)).getDrawable());
    }

    @Test
    public void plusListsLaunchableAppsByLabelAndAddsTapped() {
        launch();
        ListView list = openList(R.id.plus_bt, 0);
        // Listed in label order; "Edge Circle" appears alongside the three installed apps.
        String[] labels = {"Edge Circle", "Mail", "Maps", "Notes"};
        assertEquals(labels.length, list.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.app_Name);
            assertEquals(labels[i], name.getText().toString());
        }
        tap(list, "Notes");
        assertEquals("Notes", label(0));
        // Tapping an app already in the rows is refused with a toast, and the row count stays 1.
        tap(list, "Notes");
        assertEquals("Application existed!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().getChildCount());
    }

    @Test
    public void eleventhAppIsRefused() {
        SharedPreferences.Editor editor = prefs.edit();
        // Ten stored rows fill the list, even though these packages are not installed.
        for (int i = 1; i <= 10; i++) {
            editor.putString("app_" + i, "com.example.app" + i + ";App " + i);
        }
        editor.commit();
        launch();
        // An eleventh pick is refused, and the row count stays at 10.
        tap(openList(R.id.plus_bt, 0), "Mail");
        assertEquals("Maximum 10 items", ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows().getChildCount());
    }

    @Test
    public void deleteRemovesThatRow() {
        prefs.edit().putString("app_1", "com.example.mail;Mail").putString("app_2", "com.example.maps;Maps").commit();
        launch();
        // Removes row 0 at once, so "Maps" moves to index 0.
        rows().getChildAt(0).findViewById(R.id.setting_delete).performClick();
        assertEquals(1, rows().getChildCount());
        assertEquals("Maps", label(0));
    }

    @Test
    public void changeReplacesThatRowsApp() {
        prefs.edit().putString("app_1", "com.example.mail;Mail").putString("app_2", "com.example.maps;Maps").commit();
        launch();
        // Change in row 1 replaces that row in place instead of appending.
        tap(openList(R.id.setting_change, 1), "Notes");
        assertEquals("Notes", label(1));
        // The list layout becomes GONE only after looper time passes, so the test idles one
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.list_app_layout).getVisibility());
        // With the list closed, back writes the rows, so app_2 now holds the new entry.
        activity.onBackPressed();
        assertEquals("com.example.notes;Notes", prefs.getString("app_2", ""));
    }

    @Test
    public void backHidesOpenListOtherwiseStoresRowsAndUpdatesService() {
        prefs.edit().putString("app_1", "com.example.mail;Mail").putString("app_2", "com.example.maps;Maps")
                .putString("app_3", "com.example.notes;Notes").commit();
        launch();
        // While the list is open, back only hides it and does not finish.
        openList(R.id.plus_bt, 0);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.list_app_layout).getVisibility());
        assertTrue(!activity.isFinishing());

        // After one delete, back compacts the remaining rows into app_1 and app_2.
        rows().getChildAt(0).findViewById(R.id.setting_delete).performClick();
        activity.onBackPressed();
        assertEquals("com.example.maps;Maps", prefs.getString("app_1", null));
        assertEquals("com.example.notes;Notes", prefs.getString("app_2", null));
        // Unused keys from app_3 through app_10 are written as "", not removed; only 3 and 10 are
        // checked.
        assertEquals("", prefs.getString("app_3", null));
        assertEquals("", prefs.getString("app_10", null));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(onTouchService.class.getName(), service.getComponent().getClassName());
        // Back with the list closed sends command 3 to onTouchService and finishes.
        assertEquals(3, service.getIntExtra("update_service", 0));
        assertTrue(activity.isFinishing());
    }
}
