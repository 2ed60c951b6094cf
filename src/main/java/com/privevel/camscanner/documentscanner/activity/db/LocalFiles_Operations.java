/*
 * Keeps the LocalFiles table in step with the PDF documents on the device and serves its rows as
 * Recent_File objects. A shared instance opens the database writable when built; close releases it
 * and drops the instance, so the next getInstance opens it again. getLocalFiles either reads the
 * table ordered by last view, or scans the media store for PDFs, inserts a row for each file not
 * yet stored and then deletes rows the scan did not return. Every read turns a cursor row into a
 * Recent_File through parseRecentFile, which depends on the column order of
 * LOCAL_FILES_TABLE_COLUMNS. Writes address rows by id.
 */
package com.privevel.camscanner.documentscanner.activity.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalFiles_Operations {

	public static final String SORT_ORDER = "prefs_sort_order";
	public static final String SORT_BY = "prefs_sort_by";
	private static LocalFiles_Operations INSTANCE;
	private SQLiteDatabase database;
	private DataBase_Wrapper dbHelper;
	/**
	 * Every query here uses this array, and parseRecentFile reads the results by position.
	 * Reordering it or inserting a column means changing those indexes too.
	 */
	private String[] LOCAL_FILES_TABLE_COLUMNS = {DataBase_Wrapper.FILE_ID,
			DataBase_Wrapper.FILE_NAME, DataBase_Wrapper.FILE_SIZE,
			DataBase_Wrapper.FILE_LAST_VIEW, DataBase_Wrapper.FILE_URI,
			DataBase_Wrapper.FILE_LAST_PAGE_VIEW,
			DataBase_Wrapper.FILE_IS_PASSWORD_PROTECTED,
			DataBase_Wrapper.FILE_ORIGINAL_URI,
			DataBase_Wrapper.FILE_LAST_UPLOAD_DATE,
			DataBase_Wrapper.FILE_UPLOAD_ID};

	private LocalFiles_Operations(Context context) {
		dbHelper = new DataBase_Wrapper(context);
		open();
	}

	/**
	 * Later calls ignore the context passed in and return the instance built by the first call.
	 */
	public static LocalFiles_Operations getInstance(Context context) {
		if (INSTANCE == null)
			INSTANCE = new LocalFiles_Operations(context);
		return INSTANCE;
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
		// Clearing INSTANCE means a later getInstance builds a new helper and opens the database
		// again, rather than returning this closed one.
		INSTANCE = null;
	}

	public boolean isOpen() {
		if (database == null)
			return false;

		return database.isOpen();
	}

	public Recent_File addLocalFile(String fileName, Long size, Date lastViewed, Uri uri, Boolean isPasswordProtected) {
		ContentValues values = new ContentValues();
		values.put(DataBase_Wrapper.FILE_NAME, fileName);
		values.put(DataBase_Wrapper.FILE_SIZE, size);
		values.put(DataBase_Wrapper.FILE_LAST_VIEW, lastViewed.getTime());
		values.put(DataBase_Wrapper.FILE_URI, uri.toString());
		// 2 = unknown, 1 = protected, 0 = not protected
		values.put(DataBase_Wrapper.FILE_IS_PASSWORD_PROTECTED, isPasswordProtected == null ? 2 : isPasswordProtected ? 1 : 0);
		// The original URI starts out equal to the URI.
		values.put(DataBase_Wrapper.FILE_ORIGINAL_URI, uri.toString());

		database.beginTransaction();
		long insertId = database.insert(DataBase_Wrapper.LOCAL_FILES, null, values);
		database.setTransactionSuccessful();
		database.endTransaction();

		// Reading the row back by its new id returns what the table stored, including defaults
		// such as a last page view of 0, not only the values put above.
		Cursor cursor = database.query(DataBase_Wrapper.LOCAL_FILES, LOCAL_FILES_TABLE_COLUMNS, DataBase_Wrapper.FILE_ID + " = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		Recent_File newFile = parseRecentFile(cursor);
		cursor.close();
		return newFile;
	}

	public void updateFileInDB(long id, Date lastViewed) {
		ContentValues values = new ContentValues();
		values.put(DataBase_Wrapper.FILE_LAST_VIEW, lastViewed.getTime());

		database.beginTransaction();
		database.update(DataBase_Wrapper.LOCAL_FILES, values, DataBase_Wrapper.FILE_ID + " = " + id, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public Recent_File getFileFromDB(Integer id) {
		// When no row matches, moveToFirst leaves the cursor before any row and parseRecentFile
		// throws on column 0. The catch turns that into a null return, which callers treat as not
		// stored yet.
		Cursor cursor = database.query(DataBase_Wrapper.LOCAL_FILES, LOCAL_FILES_TABLE_COLUMNS, DataBase_Wrapper.FILE_ID + " = " + id, null, null, null, null);
		Recent_File recentFile = null;
		try {
			cursor.moveToFirst();
			recentFile = parseRecentFile(cursor);
		} catch (Exception e) {
		}
		cursor.close();
		return recentFile;
	}

	public Recent_File getFileFromDB(String uriStr) {
		Recent_File recentFile = null;
		// sqlEscapeString quotes the URI as a SQL literal, so quotes inside a path cannot end the
		// string. The match is exact text against the stored URI.
		String sql = "SELECT " + convertArrayToQuery(LOCAL_FILES_TABLE_COLUMNS) + " FROM " + DataBase_Wrapper.LOCAL_FILES + " WHERE " + DataBase_Wrapper.FILE_URI + " = " + DatabaseUtils.sqlEscapeString(uriStr);
		Cursor cursor = database.rawQuery(sql, null);
		try {
			cursor.moveToFirst();
			recentFile = parseRecentFile(cursor);
		} catch (Exception e) {
		}
		cursor.close();
		return recentFile;
	}

	public synchronized List<Recent_File> getLocalFiles(Context context, boolean onlyFromDatabase) {
		List<Recent_File> files = new ArrayList<>();
		if (onlyFromDatabase) {
			// This branch reads the table as it stands, most recently viewed first, with no scan
			// and no pruning.
			Cursor cursor = database.query(DataBase_Wrapper.LOCAL_FILES, LOCAL_FILES_TABLE_COLUMNS, null, null, null, null, DataBase_Wrapper.FILE_LAST_VIEW + " DESC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Recent_File recentFile = parseRecentFile(cursor);
				files.add(recentFile);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			// Run query

			Log.e("llll.....", "....................."+"arrayList ::: "+files.size());

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// Unset preferences fall back to name, ascending. Only the exact value "descending"
			// gives DESC, and an unknown sort type sorts by title.
			String sortType = preferences.getString(SORT_BY, "name");
			String sortOrder = preferences.getString(SORT_ORDER, "ascending");



			ContentResolver cr = context.getContentResolver();
			Uri uri;
			String selection;
			String[] selectionArgs;
			String[] projection;
			String sortClause;
			uri = MediaStore.Files.getContentUri("external");
			selection = "mime_type=?";
			// Filtering on the MIME type that MimeTypeMap gives for the pdf extension limits the
			// query to PDFs. Only the file path column is fetched.
			selectionArgs = new String[]{ MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf")};
			projection = new String[]{MediaStore.Files.FileColumns.DATA};

			String orderBy = TextUtils.equals(sortOrder, "descending") ?"DESC" : "ASC";
			switch (sortType) {
				case "date modified":
					sortClause = "date_modified  COLLATE NOCASE " + orderBy;
					break;
				case "name":
					sortClause = "title  COLLATE NOCASE " + orderBy;
					break;
				case "size":
					sortClause = "_size  COLLATE NOCASE " + orderBy;
					break;
				default:
					sortClause = "title  COLLATE NOCASE " + orderBy;
					break;
			}
			Cursor allFiles = null;
			try {
				allFiles = cr.query(uri, projection, selection, selectionArgs,    sortClause);

				if (allFiles != null && allFiles.moveToFirst()) {
					do {
						String path = allFiles.getString(allFiles.getColumnIndex(MediaStore.Files.FileColumns.DATA));
						File file = new File(path);

						Log.e("llll....", "....................."+"file ::: "+file);

						// File.length returns 0 both for an empty file and for a path that no
						// longer exists. Such files stay out of the list, so the pruning step
						// below removes their rows.
						if (file.length() != 0) {

							Log.e("llll....", "..........len..................."+"file ::: "+file);
							Recent_File fileFromDB = getFileFromDB(Uri.fromFile(file).toString());
							Log.e("llll....", "....................."+"fileFromDB ::: "+fileFromDB);

							if (fileFromDB == null) {
								fileFromDB = addLocalFile(file.getName(), file.length(), new Date(file.lastModified()), Uri.fromFile(file), null);
							}
							files.add(fileFromDB);

							Log.e("llll....", "....................."+"arrayList ::: "+files);
						}
					} while (allFiles.moveToNext());
				}


			} catch (Exception e) {
				// Scan errors are logged, and a list cut short by one does not drive the pruning.
				Log.e("llll....", "....................."+"e ::: "+e);
				e.printStackTrace();
				return files;
			} finally {
				if (allFiles != null) allFiles.close();
			}

			//remove if exists on DB but not on File System
			removeDeletedDocumentsFromDBIfNeeded(files);

		}

		Log.e("llll....", "....................."+"arrayList ::: "+files.size());
		return files;
	}

	private Recent_File parseRecentFile(Cursor cursor) {
		Recent_File recentFile = new Recent_File();
		recentFile.setId(cursor.getInt(0));
		recentFile.setName(cursor.getString(1));
		recentFile.setSize(cursor.getLong(2));
		recentFile.setLastViewed(new Date(cursor.getLong(3)));
		recentFile.setUri(Uri.parse(cursor.getString(4)));
		recentFile.setLastPageView(cursor.getInt(5));
		int protectedFlag = cursor.getInt(6);
		// Any flag other than 0 or 1, including the default 2, maps to UNKNOWN.
		Recent_File.PASSWORD_PROTECTED passwordProtected = protectedFlag == 0 ? Recent_File.PASSWORD_PROTECTED.NO : (protectedFlag == 1 ? Recent_File.PASSWORD_PROTECTED.YES : Recent_File.PASSWORD_PROTECTED.UNKNOWN);
		recentFile.setPasswordProtected(passwordProtected);
		// Index 7, the original URI, is not read. A stored upload date of 0 becomes a null
		// last-upload date.
		Long lastUploaded = cursor.getLong(8);
		recentFile.setLastUploaded(lastUploaded == 0 ? null : new Date(lastUploaded));
		recentFile.setUploadId(cursor.getString(9));
		return recentFile;
	}

	public void removeLocalFileFromDB(Recent_File recentFile) {
		try {
			// A File is built from the URI's string form and deleted if that path exists. Any
			// exception there is swallowed, so the row delete below still runs.
			File file = new File(recentFile.getUri().toString());
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
		long id = recentFile.getId();
		System.out.println("recentFile deleted with id: " + id);
		database.beginTransaction();
		database.delete(DataBase_Wrapper.LOCAL_FILES, DataBase_Wrapper.FILE_ID
				+ " = " + id, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Removes every row whose URI equals none in keptFiles, so an empty list removes all rows. Rows
	 * are collected first and deleted after the cursor walk.
	 */
	public void removeDeletedDocumentsFromDBIfNeeded(List<Recent_File> keptFiles) {
		List<Recent_File> filesToDelete = new ArrayList<>();
		Cursor cursor = database.query(DataBase_Wrapper.LOCAL_FILES, LOCAL_FILES_TABLE_COLUMNS, null, null, null, null, DataBase_Wrapper.FILE_LAST_VIEW + " DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Recent_File recentFile = parseRecentFile(cursor);
			boolean finded = false;
			for (Recent_File file : keptFiles) {
				// Uri.equals compares the encoded string forms, so a row matches only when it
				// spells the URI exactly as the scan does.
				if (file.getUri().equals(recentFile.getUri())) {
					finded = true;
					break;
				}
			}
			if (!finded) {
				filesToDelete.add(recentFile);
			}
			cursor.moveToNext();
		}
		cursor.close();

		// Each delete goes through removeLocalFileFromDB in its own transaction.
		for (Recent_File fileToDelete : filesToDelete) {
			removeLocalFileFromDB(fileToDelete);
		}
	}

	public void updateFileLastPageView(long id, int page) {
		ContentValues values = new ContentValues();
		values.put(DataBase_Wrapper.FILE_LAST_PAGE_VIEW, page);

		database.beginTransaction();
		database.update(DataBase_Wrapper.LOCAL_FILES, values, DataBase_Wrapper.FILE_ID + " = " + id, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void updateIsPasswordProtected(long id, boolean isPasswordProtected) {
		ContentValues values = new ContentValues();
		values.put(DataBase_Wrapper.FILE_IS_PASSWORD_PROTECTED, isPasswordProtected ? 1 : 0);

		database.beginTransaction();
		database.update(DataBase_Wrapper.LOCAL_FILES, values, DataBase_Wrapper.FILE_ID + " = " + id, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void updateLastUploaded(long id, Date date, String uploadId) {
		ContentValues values = new ContentValues();
		// A null date stores 0, which parseRecentFile reads back as null. A null uploadId leaves
		// the stored upload id unchanged.
		values.put(DataBase_Wrapper.FILE_LAST_UPLOAD_DATE, date == null ? 0 : date.getTime());
		if (uploadId != null) {
			values.put(DataBase_Wrapper.FILE_UPLOAD_ID, uploadId);
		}

		database.beginTransaction();
		database.update(DataBase_Wrapper.LOCAL_FILES, values, DataBase_Wrapper.FILE_ID + " = " + id, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public ArrayList<Recent_File> walkDir(File dir){
		ArrayList<Recent_File> list = new ArrayList<>();
		// listFiles returns null for a path that is not a readable directory, which yields an
		// empty list. Subdirectories are walked recursively and their results appended in listing
		// order.
		File listFile[] = dir.listFiles();

		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {

				if (listFile[i].isDirectory()) {
					list.addAll(walkDir(listFile[i]));
				} else {
					// The extension test ignores case, so ".PDF" matches. Unlike the media store
					// scan, empty files are included and no rows are pruned.
					if(listFile[i].getName().toLowerCase().endsWith(".pdf"))
					{
						File file=listFile[i];
						Recent_File fileFromDB = getFileFromDB(Uri.fromFile(file).toString());

						if (fileFromDB == null) {
							fileFromDB = addLocalFile(file.getName(), file.length(), new Date(file.lastModified()), Uri.fromFile(file), null);
						}
						list.add(fileFromDB);
					}
				}
			}
		}
		return list;
	}

	private String convertArrayToQuery(String[] array) {
		String result = "";
		for (String string : array) {
			result += string + ",";
		}
		// Drops the trailing comma, so {"_id","_name"} becomes "_id,_name," and then "_id,_name".
		// The array must not be empty, since that gives substring(0, -1), which throws.
		return result.substring(0, result.length() - 1);
	}

	public List<Recent_File> getLocalFilesNeedsBackup(Context context, int maxSize) {
		List<Recent_File> files = new ArrayList<>();
		// The first call scans the media store, adding new PDFs and pruning missing ones. Its
		// result is then replaced by a read of the updated table, ordered by last view.
		List<Recent_File> documents = getLocalFiles(context, false);
		documents = getLocalFiles(context, true);

		// The long literals make the product long, so for example maxSize 10 gives 10485760 bytes
		// with no int overflow.
		long maxSizeBytes = maxSize * 1024l * 1024l;
		for (Recent_File file : documents) {

			if (file.getLastUploaded() == null || file.getLastUploaded().before(file.getLastViewed())) {
				File physical_file = new File(file.getUri().getPath());
				if (physical_file.length() < maxSizeBytes) {
					files.add(file);
				}
			}
		}
		return files;
	}
}
