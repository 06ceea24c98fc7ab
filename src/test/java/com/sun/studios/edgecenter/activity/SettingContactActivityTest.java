/*
 * Tests SettingContactActivity's five contact slots together with PickContactActivity and
 * ContactHelper. Contacts are inserted through TestContacts into a provider registered in setUp.
 * Slot i (0 to 4) is stored under "edge_contact_preference_" + i and shown by views whose ids end
 * in i + 1. For example, icon_3 belongs to slot 2. pick() plays the whole chain of for-result
 * activities, so each test only asserts the stored value, the service command and the rendered
 * slot.
 */
package com.sun.studios.edgecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sun.studios.edge_center_control.R;
import com.sun.studios.edgecenter.provider.ContactHelper;
import com.sun.studios.edgecenter.service.onTouchService;

import edgecenter.SandboxRunner;
import edgecenter.TestContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.ContactsProvider;

@RunWith(SandboxRunner.class)
public class SettingContactActivityTest {

    /**
     * Entry k holds the view of slot k, whose resource suffix is k + 1.
     */
    private static final int[] ICONS = {R.id.setting_contact_icon_1, R.id.setting_contact_icon_2,
            R.id.setting_contact_icon_3, R.id.setting_contact_icon_4, R.id.setting_contact_icon_5};
    private static final int[] NAMES = {R.id.setting_contact_text_1, R.id.setting_contact_text_2,
            R.id.setting_contact_text_3, R.id.setting_contact_text_4, R.id.setting_contact_text_5};
    private static final int[] INITIALS = {R.id.contact_text_img_1, R.id.contact_text_img_2,
            R.id.contact_text_img_3, R.id.contact_text_img_4, R.id.contact_text_img_5};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same file the slot screen and PickContactActivity read and write.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    private SettingContactActivity activity;
    private Uri ann;

    @Before
    public void setUp() {
        // Registers the contacts provider before any insert or launch.
        TestContacts.register();
        // "ann" has no photo (last argument false), so her slot shows an initial and a coloured
        // icon.
        ann = TestContacts.insert(app, "ann", new String[] {"555"}, new String[0], false);
    }

    private void launch() {
        activity = Robolectric.buildActivity(SettingContactActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs PickContactActivity as started, answers its picker with the contact, and returns. */
    private void pick(Uri contact, int slot) {
        // The slot screen must start PickContactActivity for result and pass the clicked slot's
        // index.
        Intent toPicker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickContactActivity.class.getName(), toPicker.getComponent().getClassName());
        assertEquals(slot, toPicker.getIntExtra("context_index", -1));
        // Building the picker with that intent runs its onCreate, which queues the system
        // ACTION_PICK request checked next.
        PickContactActivity picker = Robolectric.buildActivity(PickContactActivity.class, toPicker).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // A RESULT_OK with the contact URI makes the picker store the slot, start the service and
        // finish.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        assertTrue(picker.isFinishing());
        // The outer result is cancelled and carries no data. The slot screen still shows the new
        // contact afterwards, so it does not depend on this result.
        shadowOf(activity).receiveResult(toPicker, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void emptySlotShowsAddContact() {
        launch();
        // An empty slot reads "Add contact" and hides its layout.
        assertEquals("Add contact", text(R.id.setting_contact_text_1));
        assertEquals(View.GONE, activity.findViewById(R.id.setting_contact_layout_1).getVisibility());
    }

    @Test
    public void pickingStoresContactUpdatesServiceAndShowsNameAndInitial() {
        launch();
        // Icon 3 is slot 2.
        activity.findViewById(R.id.setting_contact_icon_3).performClick();
        pick(ann, 2);
        assertEquals(ann.toString(), prefs.getString("edge_contact_preference_2", ""));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(onTouchService.class.getName(), service.getComponent().getClassName());
        // Contact changes send command 1.
        assertEquals(1, service.getIntExtra("update_service", 0));
        assertEquals("ann", text(R.id.setting_contact_text_3));
        // The initial is the upper-cased first letter of the name: "ann" gives "A".
        assertEquals("A", text(R.id.contact_text_img_3));
        ImageButton icon = activity.findViewById(R.id.setting_contact_icon_3);
        // Without a photo, slot 3 uses solid_3 as its icon.
        assertEquals(R.drawable.solid_3, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_contact_layout_3).getVisibility());
    }

    @Test
    public void cancelledPickerStoresNothing() {
        // Started directly for slot 1, without the slot screen.
        Intent toPicker = new Intent(app, PickContactActivity.class).putExtra("context_index", 1);
        PickContactActivity picker = Robolectric.buildActivity(PickContactActivity.class, toPicker).setup().get();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
        // A cancelled pick leaves the key absent and starts no service.
        assertTrue(!prefs.contains("edge_contact_preference_1"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void contactWithPhotoShowsPhotoAndNoInitial() {
        // A contact with a photo shows the photo as a bitmap and leaves the initial empty.
        Uri bo = TestContacts.insert(app, "bo", new String[] {"777"}, new String[0], true);
        prefs.edit().putString("edge_contact_preference_0", bo.toString()).commit();
        launch();
        assertEquals("bo", text(R.id.setting_contact_text_1));
        // A slot with a photo shows no initial.
        assertEquals("", text(R.id.contact_text_img_1));
        assertTrue(((ImageButton) activity.findViewById(R.id.setting_contact_icon_1)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsCutToACircleOnlyForTheCircleType() {
        // Needs real pixel data, hence the native graphics mode on this test.
        Uri bo = TestContacts.insert(app, "bo", new String[0], new String[0], true);
        ContentResolver cr = app.getContentResolver();
        // Pixel (0, 0) lies outside the circle, so the circle type leaves it fully transparent,
        // while the normal type keeps the photo's colour there.
        assertEquals(0, ContactHelper.getContactPhoto(cr, bo, 20, 20, 8, ContactHelper.ICON_TYPE_CIRCLE).getPixel(0, 0));
        assertEquals(0xFF3F51B5, ContactHelper.getContactPhoto(cr, bo, 20, 20, 8, ContactHelper.ICON_TYPE_NORMAL).getPixel(0, 0));
    }

    /** The contacts stand-in, keeping every cursor it hands out. */
    public static class KeptCursorsContacts extends ContactsProvider {
        /**
         * Keeps each cursor handed out, so the test can check afterwards that all are closed.
         */
        private final List<Cursor> mCursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            mCursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void slotsWithAndWithoutPhotoCloseEveryContactCursor() {
        // Registered before the inserts and the launch, so every query made while loading the
        // slots passes through this subclass.
        KeptCursorsContacts provider = Robolectric.setupContentProvider(KeptCursorsContacts.class, ContactsContract.AUTHORITY);
        prefs.edit().putString("edge_contact_preference_0", TestContacts.insert(app, "bo", new String[] {"777"}, new String[0], true).toString())
                .putString("edge_contact_preference_1", TestContacts.insert(app, "cy", new String[] {"999"}, new String[0], false).toString()).commit();
        launch();
        // Confirms the photo-less slot loaded after the photo slot.
        assertEquals("cy", text(R.id.setting_contact_text_2));
        // Every cursor opened during loading, with or without a photo, must be closed.
        for (Cursor cursor : provider.mCursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void filledSlotIconOpensTheContact() {
        prefs.edit().putString("edge_contact_preference_1", ann.toString()).commit();
        launch();
        // A filled slot's icon views the contact instead of opening the picker.
        activity.findViewById(R.id.setting_contact_icon_2).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ann, view.getData());
    }

    @Test
    public void deleteEmptiesSlotAtOnce() {
        prefs.edit().putString("edge_contact_preference_4", ann.toString()).commit();
        launch();
        // Delete button 5 is slot 4; it writes "" at once, with no need to press back.
        activity.findViewById(R.id.setting_contact_delete_5).performClick();
        assertEquals("", prefs.getString("edge_contact_preference_4", null));
        assertEquals("", text(R.id.setting_contact_text_5));
        assertEquals("", text(R.id.contact_text_img_5));
        // The icon keeps a BitmapDrawable but its bitmap is cleared.
        assertNull(((BitmapDrawable) ((ImageButton) activity.findViewById(R.id.setting_contact_icon_5)).getDrawable()).getBitmap());
        // The emptied icon opens the picker for the same slot again.
        activity.findViewById(R.id.setting_contact_icon_5).performClick();
        assertEquals(4, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("context_index", -1));
    }

    @Test
    public void changePicksAgainIntoTheSameSlot() {
        prefs.edit().putString("edge_contact_preference_3", ann.toString()).commit();
        Uri cy = TestContacts.insert(app, "cy", new String[] {"999"}, new String[0], false);
        launch();
        // Change 4 is slot 3; picking again overwrites the stored URI and the initial becomes "C".
        activity.findViewById(R.id.setting_contact_change_4).performClick();
        pick(cy, 3);
        assertEquals(cy.toString(), prefs.getString("edge_contact_preference_3", ""));
        assertEquals("cy", text(R.id.setting_contact_text_4));
        assertEquals("C", text(R.id.contact_text_img_4));
    }

    @Test
    public void backStoresAllSlotsAndUpdatesService() {
        prefs.edit().putString("edge_contact_preference_0", ann.toString()).commit();
        launch();
        // Back writes all five slots, storing "" for each empty one, sends command 1 and finishes.
        activity.onBackPressed();
        assertEquals(ann.toString(), prefs.getString("edge_contact_preference_0", null));
        // Slots 1 to 4 were never set, yet each now holds "".
        for (int i = 1; i < 5; i++) {
            assertEquals("", prefs.getString("edge_contact_preference_" + i, null));
        }
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(onTouchService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra("update_service", 0));
        assertTrue(activity.isFinishing());
    }
}
