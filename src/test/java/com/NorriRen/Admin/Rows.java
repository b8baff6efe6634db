/*
 * Returns, for any query on an authority it is set up for, the cursor held in the static next,
 * which the test assigns beforehand. Every other operation does nothing.
 */
package com.NorriRen.Admin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** A provider that answers any query with the rows a test sets (Robolectric runs no system providers). */
public class Rows extends ContentProvider {
    /**
     * Static and never reset, so each test must assign it before the query it expects.
     */
    static Cursor next;

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return next; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
