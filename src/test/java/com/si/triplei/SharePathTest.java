/*
 * Checks PlayerActivity.getRealPathFromURI with a file URI, a content URI answered by a provider
 * registered here, and a content URI whose authority has no provider.
 */
package com.si.triplei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePathTest
{
    /** A provider that reports one file's path in the MediaStore data column. */
    public static class MediaProvider extends ContentProvider
    {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with the same single row, whatever the URI or projection, so any URI
         * under this authority gives that one path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {"/storage/emulated/0/Movies/a.mp4"});
            return cursor;
        }
        /**
         * A path lookup only reads, so these return nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void fileAndContentUrisGiveTheirPaths()
    {
        Robolectric.buildActivity(PlayerActivity.class).setup();
        // Registers the provider under com.example.media, so only that authority resolves.
        Robolectric.setupContentProvider(MediaProvider.class, "com.example.media");

        // A file URI gives its path with no provider involved.
        assertEquals("/sdcard/Download/b.mp4", PlayerActivity.getRealPathFromURI("file:///sdcard/Download/b.mp4"));
        assertEquals("/storage/emulated/0/Movies/a.mp4", PlayerActivity.getRealPathFromURI("content://com.example.media/video/1"));
        // No provider holds com.example.nobody, so nothing is found and the result is null.
        assertNull(PlayerActivity.getRealPathFromURI("content://com.example.nobody/video/1"));
    }
}
