/*
 * Maps a URI to a path by its scheme alone: file: URIs are read directly, and content: URIs need
 * one provider query for the data column.
 */
package com.si.triplei;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the URI of a shared file into a file system path.
 */
public class QSharePathResolver {
    /**
     * A file: URI gives its path; a content: URI gives the path that its provider reports in the
     * MediaStore data column. Anything else gives null.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every return, and a null cursor, as when no
        // provider holds the authority, falls through to null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider leaves the column out, so such a
                // provider yields null.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        }
        return null;
    }
}
