/*
 * Fills the SQLite-backed contacts provider through the ordinary ContentResolver, so the app reads
 * contacts by the same URIs and columns it uses on a device. register must run before insert, or
 * the resolver finds no provider for the contacts authority. A contact becomes one row in contacts
 * plus one data row per phone, email and photo, each linked by the contact's row id.
 */
package edgecenter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;

import standin.ContactsProvider;

/** Puts contacts into the contacts stand-in, as the phone's contacts app would. */
public final class TestContacts {

    private TestContacts() {
    }

    public static void register() {
        // setupContentProvider creates the provider, runs its onCreate so the database exists, and
        // binds it to the contacts authority.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact; phones and emails may be empty. Returns the URI that the picker returns. */
    public static Uri insert(Context context, String name, String[] phones, String[] emails, boolean photo) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        Uri contact = resolver.insert(ContactsContract.Contacts.CONTENT_URI, values);
        long id = ContentUris.parseId(contact);
        // A null array throws NullPointerException here; an empty one adds no rows.
        for (String phone : phones) {
            data(resolver, id, Phone.CONTENT_ITEM_TYPE, phone);
        }
        for (String email : emails) {
            data(resolver, id, Email.CONTENT_ITEM_TYPE, email);
        }
        if (photo) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The PNG bytes go into Photo.PHOTO, which the contract maps to data15, the BLOB
            // column the provider's photo query returns.
            Bitmap face = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            face.eraseColor(0xFF3F51B5);
            face.compress(Bitmap.CompressFormat.PNG, 100, png);
            // A fresh ContentValues keeps the display name from being written into the data row.
            values = new ContentValues();
            values.put(ContactsContract.Data.CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            values.put(Photo.PHOTO, png.toByteArray());
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
        return contact;
    }

    private static void data(ContentResolver resolver, long id, String type, String value) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, type);
        // Phone.NUMBER and Email.ADDRESS are both aliases of DATA1, so one helper serves both
        // kinds.
        values.put(ContactsContract.Data.DATA1, value);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }
}
