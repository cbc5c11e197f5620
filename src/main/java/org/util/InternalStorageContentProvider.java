/*
 * Content provider that serves one fixed JPEG file in the app's internal files directory, whatever
 * URI is asked for. Only openFile and getType do real work; query and insert return null, and
 * delete and update report zero rows.
 */
package org.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera write its picture to sglm_temp.jpg in the app's files dir when there is no
 * external storage.
 */
public class InternalStorageContentProvider extends ContentProvider {
    /**
     * Base URI handed to other apps; any path under it reaches the same file, since openFile
     * ignores the URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.example.sglm.internal/");
    private static final String TEMP_PHOTO_FILE_NAME = "sglm_temp.jpg";

    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true marks the provider as loaded.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
        // Ignores the requested mode and always opens read-write, creating the file if absent, so
        // an outside writer can fill it and the app can read it back afterwards.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
