/*
 * Bridges a settings screen and the system contact picker. onCreate keeps the slot index in mIndex
 * and immediately launches ACTION_PICK over contacts. onActivityResult then stores the chosen URI
 * for that slot, asks onTouchService to refresh, and closes the screen.
 */
package com.sun.studios.edgecenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.sun.studios.edgecenter.service.onTouchService;

/**
 * Opens the system contact picker for slot "context_index" (0 to 4) and stores the picked
 * contact's URI under "edge_contact_preference_" + index.
 */
public class PickContactActivity extends Activity {

    private static final int PICK_CONTACT_REQUEST = 1;

    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A caller that omits "context_index" falls back to slot 0, so its pick overwrites slot 0.
        mIndex = getIntent().getIntExtra("context_index", 0);
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result skips both the write and the service start, but
        // still reaches finish().
        if (requestCode == PICK_CONTACT_REQUEST && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            // commit() writes synchronously, so the value is stored before startService is called.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString("edge_contact_preference_" + mIndex, data.getData().toString()).commit();
            Intent service = new Intent(this, onTouchService.class);
            service.putExtra(onTouchService.mCommand, onTouchService.UPDATE_CONTACT);
            startService(service);
        }
        // Runs for every result, including other request codes, so the activity never stays open
        // after the picker returns.
        finish();
    }
}
