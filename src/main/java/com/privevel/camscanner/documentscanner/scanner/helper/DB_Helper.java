/*
 * Keeps an SQLite database with two tables: Name holds document ids, and Image links an id (in
 * column unique1) to page paths, one row per page. insertId and insertPagePath each open the
 * writable database, add one row and close it again. getAllIds and getAllPath read the tables back
 * into lists and return an empty list when no rows match.
 */
package com.privevel.camscanner.documentscanner.scanner.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DB_Helper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops both tables and
     * every stored row.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "information";

    //Table Name
    private static final String TABLE_Name = "Name";
    private static final String KEY_ID = "id";
    private static final String TABLE_Image = "Image";
    private static final String KEY_PATH = "path";
    private static final String KEY_UNIQUE = "unique1";

    public DB_Helper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // No primary key or unique constraint, so the same id can be inserted more than once and
        // getAllIds will then return it more than once.
        String CREATE_TABLE_Name = "CREATE TABLE " + TABLE_Name + "(" + KEY_ID + " INTEGER" + " )";
        db.execSQL(CREATE_TABLE_Name);

        // Column order matters: with SELECT *, getAllPath reads the path at index 1, after
        // unique1.
        String CREATE_TABLE_Image = "CREATE TABLE " + TABLE_Image + "(" + KEY_UNIQUE + " INTEGER, " + KEY_PATH + " TEXT" + " )";
        db.execSQL(CREATE_TABLE_Image);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Drop older Table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Name);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Image);
        // Recreates the empty tables after the drop, so the schema after an upgrade matches a
        // fresh install.
        onCreate(db);
    }

    public boolean insertId(int id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ID, id);
        SQLiteDatabase db = this.getWritableDatabase();
        long rowInserted = db.insert(TABLE_Name, null, contentValues);
        db.close();
        // SQLite's insert returns -1 on failure and a positive rowid on success, so this is true
        // only if a row was written.
        return rowInserted > 0;
    }

    public boolean insertPagePath(int id, String path) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_UNIQUE, id);
        contentValues.put(KEY_PATH, path);
        SQLiteDatabase db = this.getWritableDatabase();
        long rowInserted = db.insert(TABLE_Image, null, contentValues);
        db.close();
        return rowInserted > 0;
    }

    public List<String> getAllPath(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<String> pathList = new ArrayList<String>();
        // The id is written in as a quoted literal, and SQLite converts it to a number because
        // unique1 has INTEGER affinity; for example, '3' matches rows stored with 3.
        String selectQuery = "SELECT * FROM " + TABLE_Image + " WHERE " + KEY_UNIQUE + " = '" + id + "'";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {

                String path = cursor.getString(1);
                pathList.add(path);
            } while (cursor.moveToNext());
            // After the loop, the logged position equals the number of rows read; in the else
            // branch it is -1.
            Log.i("Cursor", String.valueOf(cursor.getPosition()));
            cursor.close();
            return pathList;
        } else {
            Log.i("Cursor", String.valueOf(cursor.getPosition()));
            cursor.close();
            return pathList;

        }
    }

    public List<Integer> getAllIds() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Integer> idList = new ArrayList<Integer>();
        String selectQuery = "select * from " + TABLE_Name;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {

                // Column 0 is the only column of the Name table.
                int id1 = cursor.getInt(0);
                idList.add(id1);
            } while (cursor.moveToNext());
            Log.i("Cursor", String.valueOf(cursor.getPosition()));
            cursor.close();
            return idList;
        } else {
            Log.i("Cursor", String.valueOf(cursor.getPosition()));
            cursor.close();
            return idList;

        }
    }

}
