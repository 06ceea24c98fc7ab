/*
 * Base for SQLite-backed providers whose in-memory database is built from the given CREATE TABLE
 * statements; delete and update change nothing.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** Base of the SQLite-backed stand-ins: an in-memory database made from the given CREATE TABLE statements. */
abstract class SqliteProvider extends ContentProvider {

    protected SQLiteOpenHelper mHelper;
    private final String[] mTables;

    SqliteProvider(String... tables) {
        mTables = tables;
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : mTables) {
                    db.execSQL(table);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
