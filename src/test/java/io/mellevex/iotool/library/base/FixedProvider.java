/*
 * Acts as a sensor service's content provider for tests: every query returns the one cursor given
 * at construction, whatever its URI, projection, selection or order, and getType returns the fixed
 * type. Writes change nothing, returning no URI and zero rows.
 */
package io.mellevex.iotool.library.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** Test provider that answers one type and one cursor, registered with ShadowContentResolver. */
public class FixedProvider extends ContentProvider {
    private final String type;
    private final Cursor cursor;

    public FixedProvider(String type, Cursor cursor) {
        this.type = type;
        this.cursor = cursor;
    }

    public boolean onCreate() { return true; }
    public String getType(Uri uri) { return type; }
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return cursor; }
    public Uri insert(Uri uri, ContentValues values) { return null; }
    public int delete(Uri uri, String selection, String[] args) { return 0; }
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
