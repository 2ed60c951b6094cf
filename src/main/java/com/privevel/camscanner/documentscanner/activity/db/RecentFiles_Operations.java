/*
 * Keeps a table of recently viewed documents in SQLite through one shared instance, which opens a
 * writable database when it is first built. Writes insert, update or delete rows inside short
 * transactions. Reads run a query and turn each row into a Recent_File with parseRecentFile, which
 * depends on the column order in RECENT_FILES_TABLE_COLUMNS. The recent list and the pruning step
 * both use MAX_RECENT_DOCUMENTS and order rows by last view time, newest first, and pruning also
 * tries to remove the stored file of each row it drops.
 */
package com.privevel.camscanner.documentscanner.activity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RecentFiles_Operations {

    /**
     * Shared by the LIMIT in getRecentFiles and by removeOldDocumentsIfNeeded; it is not final, so
     * changing it at runtime changes both.
     */
    public static int MAX_RECENT_DOCUMENTS = 50;

    private static RecentFiles_Operations INSTANCE = null;
    /**
     * parseRecentFile reads these by position, 0 to 6, so new columns must be appended and the
     * order kept; _original_uri at index 7 is only matched in queries and never read into the
     * result.
     */
    private String[] RECENT_FILES_TABLE_COLUMNS = {"_id", "_name", "_size",
            "_last_view", "_uri",
            "_last_page_view",
            "_is_password_protected",
            "_original_uri" };

    private SQLiteDatabase database;
    private DataBase_Wrapper dbHelper;

    private RecentFiles_Operations(Context context) {
        dbHelper = new DataBase_Wrapper(context);
        open();
    }

    /**
     * Not synchronized; the first caller's context builds the database helper, and later contexts
     * are ignored until close clears the instance.
     */
    public static RecentFiles_Operations getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new RecentFiles_Operations(context);
        }
        return INSTANCE;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
        // Clearing INSTANCE makes the next getInstance build a fresh helper and open the database
        // again, so callers must not keep using this object after close.
        INSTANCE = null;
    }

    public Recent_File addRecentFile(String name, Long size, Date lastViewed, Uri uri, boolean isPasswordProtected, Uri originated_uri) {
        ContentValues values = new ContentValues();
        values.put("_name", name);
        values.put("_size", size);
        // Stored as epoch milliseconds so ORDER BY _last_view sorts by time; parseRecentFile turns
        // it back into a Date.
        values.put("_last_view", lastViewed.getTime());
        values.put("_uri", uri.toString());
        values.put("_is_password_protected", isPasswordProtected ? 1 : 0);
        // Both Uri arguments must be non-null, since toString is called on them.
        values.put("_original_uri", originated_uri.toString());

        database.beginTransaction();
        long insertId = database.insert("Files", null, values);
        database.setTransactionSuccessful();
        database.endTransaction();

        // Reads the row back by the id that insert returned, so the caller gets the id the
        // database assigned.
        Cursor cursor = database.query("Files", RECENT_FILES_TABLE_COLUMNS,
                "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Recent_File newRecentFile = parseRecentFile(cursor);
        cursor.close();

        return newRecentFile;
    }


    public void updateFileInDB(long recentFileId, Date lastViewed) {
        ContentValues values = new ContentValues();
        values.put("_last_view", lastViewed.getTime());

        database.beginTransaction();
        database.update("Files", values, "_id = " + recentFileId, null);
        database.setTransactionSuccessful();
        database.endTransaction();
    }


    // Will return null if didn't find a file
    public Recent_File getFileFromDB(Integer recentFileId) {
        Recent_File recentFile = null;
        Cursor cursor = database.query("Files", RECENT_FILES_TABLE_COLUMNS,
                "_id = " + recentFileId, null, null, null, null);
        try {
            // On an empty cursor the getters in parseRecentFile throw and the catch leaves
            // recentFile null; with several matching rows only the first is returned.
            cursor.moveToFirst();
            recentFile = parseRecentFile(cursor);
        } catch (Exception e) {
        }

        cursor.close();
        return recentFile;
    }

    // Will return null if didn't find a file
    public Recent_File getFileFromDB(String origin_uri) {
        Recent_File recentFile = null;

        String columns = convertArrayToQuery(RECENT_FILES_TABLE_COLUMNS);
        String selectQuery = "SELECT " +
                columns +
                " FROM Files" +
                " WHERE _original_uri = " + DatabaseUtils.sqlEscapeString(origin_uri);

        Cursor cursor = database.rawQuery(selectQuery, null);

        try {
            cursor.moveToFirst();
            recentFile = parseRecentFile(cursor);
        } catch (Exception e) {
        }

        cursor.close();
        return recentFile;
    }

    public void deleteRecentFile(Recent_File recentFile) {
        // Delete the saved file; a failure here doesn't stop removing the entry from the DB
        try {
            File fileToDelete = new File(recentFile.getUri().toString());
            if (fileToDelete.exists()) {
                fileToDelete.delete();
            }
        } catch (Exception e) {
        }

        // The row is removed by id whether or not the file on disk existed or could be deleted.
        long id = recentFile.getId();
        System.out.println("recentFile deleted with id: " + id);

        database.beginTransaction();
        database.delete("Files", "_id = " + id, null);
        database.setTransactionSuccessful();
        database.endTransaction();
    }


    public void deleteAllRecentFiles() {
        database.beginTransaction();
        // A null where clause deletes every row; stored files stay on disk, unlike in
        // deleteRecentFile.
        database.delete("Files", null, null);
        database.setTransactionSuccessful();
        database.endTransaction();
    }


    /**
     * Returns at most MAX_RECENT_DOCUMENTS rows, most recently viewed first. filesByName keeps the first
     * (newest) row per name. Later rows with the same name are only logged and are still added to
     * the list.
     */
    public List<Recent_File> getRecentFiles() {
        List<Recent_File> recentFiles_list = new ArrayList<>();

        HashMap<String, Recent_File> filesByName = new HashMap<String, Recent_File>();

        String columns = convertArrayToQuery(RECENT_FILES_TABLE_COLUMNS);
        String selectQuery = "SELECT " +
                columns +
                " FROM Files" +
                " ORDER BY _last_view DESC" +
                " LIMIT " + String.valueOf(MAX_RECENT_DOCUMENTS);

        Cursor cursor = database.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Recent_File newRecentFile = parseRecentFile(cursor);
            recentFiles_list.add(newRecentFile);

            // The map only drives the debug logs below: a repeated name logs its URI once when
            // both URIs match, or logs both URIs when they differ.
            Recent_File dupFile = filesByName.get(newRecentFile.getName());

            if(dupFile == null){
                filesByName.put(newRecentFile.getName(), newRecentFile);
            }else{
                if(newRecentFile.getUri().equals(dupFile.getUri())) {
                    Log.d("---------dup----------", " " + newRecentFile.getUri().toString());
                }else{
                    Log.d("---------dup------111", " " + newRecentFile.getUri().toString());
                    Log.d("---------dup------222", " " + dupFile.getUri().toString());
                }
            }
            cursor.moveToNext();
        }
        cursor.close();

        return recentFiles_list;
    }

    /**
     * Expects the cursor to sit on a row; the upload fields are left unset.
     */
    private Recent_File parseRecentFile(Cursor cursor) {
        Recent_File newRecentFile = new Recent_File();

        newRecentFile.setId(cursor.getInt(0));
        newRecentFile.setName(cursor.getString(1));
        newRecentFile.setSize(cursor.getLong(2));
        newRecentFile.setLastViewed(new Date(cursor.getLong(3)));

        newRecentFile.setUri(Uri.parse(cursor.getString(4)));

        newRecentFile.setLastPageView(cursor.getInt(5));

        // Maps a stored 0 to NO, 1 to YES and any other number to UNKNOWN.
        newRecentFile.setPasswordProtected(cursor.getInt(6) == 0 ? Recent_File.PASSWORD_PROTECTED.NO : cursor.getInt(6) == 1 ? Recent_File.PASSWORD_PROTECTED.YES : Recent_File.PASSWORD_PROTECTED.UNKNOWN);

        return newRecentFile;
    }


    public void removeOldDocumentsIfNeeded() {
        // Delete old files
        List<Recent_File> filesToDelete = new ArrayList<>();

        Cursor cursor = database.query("Files", RECENT_FILES_TABLE_COLUMNS,
                null, null, null, null,
                "_last_view DESC");

        cursor.moveToFirst();
        int rowCount = 0;
        while (!cursor.isAfterLast()) {
            rowCount++;
            // With 53 rows and a limit of 50, rows 51 to 53, the three least recently viewed, are
            // collected.
            if (rowCount > MAX_RECENT_DOCUMENTS) {
                filesToDelete.add(parseRecentFile(cursor));
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Deleting runs after the cursor is closed, and each call also tries to remove the stored
        // file.
        for (Recent_File file : filesToDelete) {
            deleteRecentFile(file);
        }
    }

    public void updateFileLastPageView(long recentFileId, int lastPageView) {
        ContentValues values = new ContentValues();
        values.put("_last_page_view", lastPageView);

        database.beginTransaction();
        database.update("Files", values, "_id = " + recentFileId, null);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void updateIsPasswordProtected(long recentFileId, boolean isPasswordProtected) {
        ContentValues values = new ContentValues();
        values.put("_is_password_protected", isPasswordProtected ? 1 : 0);

        database.beginTransaction();
        database.update("Files", values, "_id = " + recentFileId, null);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Joins names with commas, e.g. {"_id", "_name"} gives "_id,_name"; the array needs at least
     * one element, since with none the substring end would be -1 and throw.
     */
    private String convertArrayToQuery(String[] array) {
        String query = "";
        for (String s : array) {
            query += s + ",";
        }
        // We take the substring in order to remove the last comma
        return query.substring(0, query.length() - 1);
    }
}
