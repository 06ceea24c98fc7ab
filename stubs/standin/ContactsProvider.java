/*
 * A contacts provider backed by SQLite. Unlike the platform, it accepts inserts straight into
 * Contacts.CONTENT_URI.
 */
package standin;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. Backed by SQLite: contacts (_id, display_name) and data rows (contact_id, mimetype, data1,
 * data15). has_phone_number is counted from the phone rows. Tests and the start example register
 * it with Robolectric.setupContentProvider; the app's manifest does not.
 */
public class ContactsProvider extends SqliteProvider {

    public ContactsProvider() {
        super("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data15 BLOB)");
    }

    /** Contacts.CONTENT_URI takes contacts; Data.CONTENT_URI takes data rows. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean contact = uri.equals(ContactsContract.Contacts.CONTENT_URI);
        long id = mHelper.getWritableDatabase().insert(contact ? "contacts" : "data", null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        List<String> path = uri.getPathSegments();
        if ("contacts".equals(path.get(0)) && path.size() == 2) {
            // has_phone_number is a count here, so a contact with two phones gives 2, where the
            // platform gives only 1 or 0.
            return db.rawQuery("SELECT _id, display_name, (SELECT COUNT(*) FROM data WHERE data.contact_id = contacts._id"
                    + " AND mimetype = ?) AS has_phone_number FROM contacts WHERE _id = ?",
                    new String[] {Phone.CONTENT_ITEM_TYPE, path.get(1)});
        }
        if ("contacts".equals(path.get(0)) && path.size() == 3) {
            return db.query("data", projection, "contact_id = ? AND mimetype = ?",
                    new String[] {path.get(1), Photo.CONTENT_ITEM_TYPE}, null, null, null);
        }
        if (uri.equals(Phone.CONTENT_URI) || uri.equals(Email.CONTENT_URI)) {
            String type = uri.equals(Phone.CONTENT_URI) ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE;
            // Ignores sortOrder and any selection argument after the first, and always orders by
            // _id.
            return db.query("data", projection, "(" + selection + ") AND mimetype = ?",
                    new String[] {selectionArgs[0], type}, null, null, "_id");
        }
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }
}
