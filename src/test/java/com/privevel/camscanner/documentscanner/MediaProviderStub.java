package com.privevel.camscanner.documentscanner;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Test stand-in for the device's MediaStore provider (authority "media"), which the Robolectric
 * host lacks. Every media Uri (images, files) reads one in-memory table; an Uri ending in an id
 * selects that row. insert gives a new row a file under the shared Pictures folder, which
 * openFile opens, so MediaStore.Images.Media.insertImage works and the image reads back.
 */
public class MediaProviderStub extends ContentProvider {
    private static SQLiteDatabase db;

    /** Registers a fresh provider for "media" in the running test. */
    public static MediaProviderStub register() {
        return Robolectric.setupContentProvider(MediaProviderStub.class, "media");
    }

    /** Adds a row for an existing file, as the media scanner would, and returns its Uri. */
    public static Uri addFile(File file, String mimeType) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", mimeType);
        values.put("_display_name", file.getName());
        values.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put("_size", file.length());
        values.put("date_modified", file.lastModified() / 1000);
        return ContentUris.withAppendedId(Uri.parse("content://media/external/file"), db.insert("files", null, values));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT,"
                + " _display_name TEXT, title TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " is_pending INTEGER DEFAULT 0)");
        return true;
    }

    /** "_id = n" for an Uri ending in a number, else the given selection. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? "_id = " + last : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = where(uri, selection);
        return db.query("files", projection, where, where == selection ? selectionArgs : null, null, null, sortOrder);
    }

    /** "scan_file", which Android calls on a file Uri handed to the camera: the file's row Uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, addFile(new File(arg), "image/jpeg"));
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        values = new ContentValues(values);
        values.put("_data", new File(dir, System.nanoTime() + "_" + values.getAsString("_display_name")).getAbsolutePath());
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        try {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            c.close();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        return db.update("files", values, where, where == selection ? selectionArgs : null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        return db.delete("files", where, where == selection ? selectionArgs : null);
    }

    @Override
    public String getType(Uri uri) {
        Cursor c = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
