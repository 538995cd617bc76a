/*
 * Defines the schema of a version-1 SQLite database whose file name the caller picks. onCreate
 * runs only when the database doesn't exist yet and builds both tables. onUpgrade does nothing,
 * and the constructor always passes version 1.
 */
package com.selmeria.studys;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the note database: user_alarm holds pending notes (column 0 _id, server or local id in id),
 * user_done the finished ones. Both tables come back when the file has been deleted.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps _id values from being reused after rows are deleted; id carries the
		// reminder's own id separately from _id.
		db.execSQL("CREATE TABLE user_alarm(_id INTEGER PRIMARY KEY AUTOINCREMENT, mtext TEXT, mtime TEXT, isalarm INTEGER, id INTEGER)");
		db.execSQL("CREATE TABLE user_done(_id INTEGER PRIMARY KEY AUTOINCREMENT, mtext TEXT, mtime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
