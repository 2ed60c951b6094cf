/*
 * Defines the schema of a local SQLite database with four tables. Two tables hold file records
 * with identical columns, one holds folder names with drive ids, and one holds email addresses
 * with an access timestamp. The Android helper calls onCreate on a fresh install to build every
 * table at the current schema. On an older database file it calls onUpgrade, which applies each
 * versioned step in ascending order. The column and table name constants are public so other
 * classes build their queries and ContentValues from the same strings.
 */
package com.privevel.camscanner.documentscanner.activity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase_Wrapper extends SQLiteOpenHelper {

	public static final String RECENT_EMAILS_LAST_ACCESS = "_last_access";
	public static final String EMAIL_ADDRESS = "_address";
	/**
	 * Several constants share one string: the three id columns are all "_id", and FOLDER_NAME and
	 * FILE_NAME are both "_name". They are interchangeable in SQL, so only the table name tells
	 * which table a statement touches.
	 */
	public static final String EMAIL_ID = "_id";
    public static final String FOLDER_DRIVE_ID = "_drive_id";
	public static final String FOLDER_NAME = "_name";
	public static final String FOLDER_ID = "_id";
	public static final String FILE_LAST_VIEW = "_last_view";
	public static final String FILE_SIZE = "_size";
	public static final String FILE_NAME = "_name";
	public static final String FILE_LAST_PAGE_VIEW = "_last_page_view";
	public static final String FILE_URI = "_uri";
	public static final String FILE_ORIGINAL_URI = "_original_uri";
	public static final String FILE_ID = "_id";
	/**
	 * Stored as an integer with three states: 0 no, 1 yes, 2 unknown. The schema default of 2
	 * means a row inserted without this column reads back as unknown.
	 */
	public static final String FILE_IS_PASSWORD_PROTECTED = "_is_password_protected";
	public static final String FILE_LAST_UPLOAD_DATE = "_last_upload_date";
	public static final String FILE_UPLOAD_ID = "_upload_id";

	public static final String FILES = "Files";
	public static final String LOCAL_FILES = "LocalFiles";
	public static final String DRIVE_FOLDERS = "Drive_folders";
	public static final String RECENT_EMAILS = "recent_emails";
	private static final String DATABASE_NAME = "recent.db";
	/**
	 * Raising this number makes the helper call onUpgrade with the old and new values. Any schema
	 * change therefore needs a matching step there as well as in the create strings.
	 */
	private static final int DATABASE_VERSION = 10;
	private static final String DATABASE_CREATE = "create table " + FILES + "(" + FILE_ID
			+ " integer primary key autoincrement, " + FILE_NAME
			+ " text not null," + FILE_SIZE + " integer, " + FILE_LAST_VIEW
			+ " integer," + FILE_LAST_PAGE_VIEW + " integer DEFAULT 0,"
                + FILE_IS_PASSWORD_PROTECTED + " integer DEFAULT 2,"
			+ FILE_URI + " text," + FILE_ORIGINAL_URI + " text,"
				+ FILE_LAST_UPLOAD_DATE + " integer, " + FILE_UPLOAD_ID + " text);";

	private static final String DATABASE_CREATE_LOCAL_FILES = "create table " + LOCAL_FILES + "(" + FILE_ID
			+ " integer primary key autoincrement, " + FILE_NAME
			+ " text not null," + FILE_SIZE + " integer, " + FILE_LAST_VIEW
			+ " integer," + FILE_LAST_PAGE_VIEW + " integer DEFAULT 0,"
			+ FILE_IS_PASSWORD_PROTECTED + " integer DEFAULT 2,"
			+ FILE_URI + " text," + FILE_ORIGINAL_URI + " text,"
			+ FILE_LAST_UPLOAD_DATE + " integer, " + FILE_UPLOAD_ID + " text);";

	private static final String DATABASE_CREATE_DRIVE_FOLDERS = "create table " + DRIVE_FOLDERS + "(" + FOLDER_ID
			+ " integer primary key autoincrement, " + FOLDER_NAME
			+ " text," + FOLDER_DRIVE_ID + " text);";

	private static final String DATABASE_CREATE_RECENT_EMAILS = "create table " + RECENT_EMAILS + "(" + EMAIL_ID
			+ " integer primary key autoincrement, " + EMAIL_ADDRESS
			+ " text," + RECENT_EMAILS_LAST_ACCESS + " DATE DEFAULT (DATETIME('now')));";

	public DataBase_Wrapper(Context context) {
		super(context,DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A new database gets all four tables in their latest form, so none of the ALTER steps in
		// onUpgrade apply to it.
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE_LOCAL_FILES);
		db.execSQL(DATABASE_CREATE_DRIVE_FOLDERS);
		db.execSQL(DATABASE_CREATE_RECENT_EMAILS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step runs when its version lies above oldVersion and at or below newVersion. For
		// example, an upgrade from 7 to 10 runs addDriveFoldersDB, addUploadIdColumn and
		// addRecentEmailsDB, in that order.
		if (oldVersion < 2 && newVersion >= 2) {
			addLastViewPageColumn(db);
		}
		if (oldVersion < 3 && newVersion >= 3) {
			addPasswordProtectedColumn(db);
		}
		if (oldVersion < 4 && newVersion >= 4) {
			addLocalFilesDB(db);
		}
		if (oldVersion < 6 && newVersion >= 6) {
			addOriginalUriColumn(db);
		}
		if (oldVersion < 7 && newVersion >= 7) {
			addLastUploadedColumn(db);
		}
		if (oldVersion < 8 && newVersion >= 8) {
			addDriveFoldersDB(db);
		}
		if (oldVersion < 9 && newVersion >= 9) {
			addUploadIdColumn(db);
		}
		if (oldVersion < 10 && newVersion >= 10) {
			addRecentEmailsDB(db);
		}
	}

	private void addUploadIdColumn(SQLiteDatabase db) {
		// This migration and the two that follow catch SQLiteException and only print it, so a
		// failing statement does not abort the rest of onUpgrade. In the older steps without a
		// try, an exception ends the upgrade.
		try {
			db.execSQL("ALTER TABLE " + FILES + " ADD COLUMN " + FILE_UPLOAD_ID
					+ " text");

			db.execSQL("ALTER TABLE " + LOCAL_FILES + " ADD COLUMN " + FILE_UPLOAD_ID
					+ " text");
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	private void addDriveFoldersDB(SQLiteDatabase db) {
		try {
			db.execSQL(DATABASE_CREATE_DRIVE_FOLDERS);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	private void addRecentEmailsDB(SQLiteDatabase db) {
		try {
			db.execSQL(DATABASE_CREATE_RECENT_EMAILS);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	private void addLastUploadedColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE " + FILES + " ADD COLUMN "
					+ FILE_LAST_UPLOAD_DATE + " INTEGER DEFAULT 0");

			// A LocalFiles table built from DATABASE_CREATE_LOCAL_FILES already has this column.
			// In that case this ALTER throws after the Files ALTER has succeeded, and the catch
			// lets the upgrade continue.
			db.execSQL("ALTER TABLE " + LOCAL_FILES + " ADD COLUMN "
					+ FILE_LAST_UPLOAD_DATE + " INTEGER DEFAULT 0");
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	private void addOriginalUriColumn(SQLiteDatabase db) {
		// Only Files is altered here, since DATABASE_CREATE_LOCAL_FILES already declares this
		// column for a LocalFiles table created by addLocalFilesDB.
		db.execSQL("ALTER TABLE " + FILES + " ADD COLUMN " + FILE_ORIGINAL_URI
				+ " text");
	}

	private void addLocalFilesDB(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_LOCAL_FILES);
	}

	private void addLastViewPageColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + FILES + " ADD COLUMN "
				+ FILE_LAST_PAGE_VIEW + " INTEGER DEFAULT 0");
	}

	private void addPasswordProtectedColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + FILES + " ADD COLUMN "
				+ FILE_IS_PASSWORD_PROTECTED + " INTEGER DEFAULT 2");
	}

}
