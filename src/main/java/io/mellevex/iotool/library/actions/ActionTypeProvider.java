/*
 * Read-only content provider that returns the text of one raw resource, chosen by the subclass
 * through getRawResourceId, as a one-row, one-column cursor. onCreate registers the path
 * "action_types" under the authority "<package>.ActionProvider" with match code 1. Only query and
 * getType answer for that URI, while insert, delete and update always throw SQLException.
 */
package io.mellevex.iotool.library.actions;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class ActionTypeProvider extends ContentProvider {
    private UriMatcher uriMatcher;
    private static final String[] columns = {"action_raw_json"};

    public boolean onCreate() {
        this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The authority is built from the hosting package name, so each app that embeds a subclass
        // gets its own.
        this.uriMatcher.addURI(this.getContext().getPackageName() + ".ActionProvider", "action_types", 1);
        return true;
    }

    public Uri insert(Uri uri, ContentValues values) {
        throw new SQLException("Failed to add a record into " + uri);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = null;
        // A URI that does not match returns a null cursor.
        if (this.uriMatcher.match(uri) == 1) {
            cursor = new MatrixCursor(columns);

            try {
                cursor.addRow(new Object[]{this.readRawResource(this.getContext().getResources(), this.getRawResourceId())});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return cursor;
    }

    /**
     * Lines are joined with no separator, so line breaks are lost: "{\n\"a\":1\n}" becomes
     * "{\"a\":1}". The reader uses the default charset, and closing it also closes the raw stream.
     */
    private String readRawResource(Resources res, int id) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStream raw = res.openRawResource(id);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(raw))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }

        return sb.toString();
    }

    public String getType(Uri uri) {
        // Reports an item MIME type for the matched URI and null for anything else.
        return this.uriMatcher.match(uri) == 1 ? "vnd.android.cursor.item/vnd.iotool.action_types" : null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new SQLException("Failed to delete record from " + uri);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new SQLException("Failed to update record in " + uri);
    }

    protected abstract int getRawResourceId();
}
