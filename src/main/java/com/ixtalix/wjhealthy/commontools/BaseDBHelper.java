package com.ixtalix.wjhealthy.commontools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Keeps one SQLiteOpenHelper for "sqlite.db" at version 1, and its onCreate and onUpgrade do
 * nothing. Callers create each table themselves by passing a CREATE statement to open, which also
 * fills the shared db field. Most methods use db directly, so open or getDb must be called first
 * or they throw NullPointerException. close releases db and sets it back to null.
 */
public class BaseDBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "sqlite.db";

	private static final int DB_VERSION = 1;

	private static BaseDBHelper dbHelper;

	protected SQLiteDatabase db;

	private BaseDBHelper(Context _context) {
		super(_context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * The Context from the first call is the one kept, and later calls return the same helper
	 * whatever Context they pass.
	 */
	public static BaseDBHelper getInstance(Context _context) {
		if (dbHelper == null) {
			dbHelper = new BaseDBHelper(_context);
		}
		return dbHelper;
	}

	public void open(String createTable) throws SQLiteException {
		// If getting the writable database or running createTable throws a SQLiteException, db
		// falls back to getReadableDatabase(), so queries still work.
		try {
			db = getWritableDatabase();
			db.execSQL(createTable);
		} catch (SQLiteException e) {
			db = getReadableDatabase();
		}
	}

	@Override
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public void deleteAll(String table) {
		db.delete(table, null, null);
	}

	/**
	 * Each value is parsed to an int and put straight into its own where clause. For key "id" and
	 * ["3","7"] that gives "id=3" then "id=7". A non-numeric value throws NumberFormatException,
	 * and an empty list deletes nothing. The result is always true.
	 */
	public boolean deleteByKeys(String key, List<String> valueStr, String table) {
		for (int i = 0; i < valueStr.size(); i++) {
			int value = Integer.parseInt(valueStr.get(i));
			db.delete(table, key + "=" + value, null);
		}
		return true;
	}

	/**
	 * key is the whole where clause and must hold one ? for valueStr, e.g. "name=?". This method
	 * opens its own writable database, so it works before open.
	 */
	public boolean deleteByKey(String key, String valueStr, String table) {
		this.getWritableDatabase().delete(table, key, new String[] { valueStr });
		return true;
	}

	public void deleteById(String table, int _id) {
		db.delete(table, "_id=?", new String[] { String.valueOf(_id) });
	}

	public boolean insert(ContentValues values, String table) {
		// SQLiteDatabase.insert returns the new row ID or -1, so true means a row was added.
		return db.insert(table, null, values) > 0;
	}

	public SQLiteDatabase getDb() {
		if (db == null) {
			db = getWritableDatabase();
		}
		return db;
	}
	public Cursor query(String table) {
		return db.query(table, null, null, null, null, null, null);
	}

	public Cursor excuteSql(String sql, String[] selection) {
		return db.rawQuery(sql, selection);
	}

	public void excuteSql(String sql) {
		db.execSQL(sql);
	}

	public void update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {    
		db.update(table, values, whereClause, whereArgs);
	}

	public void update(String sql, String[] selection) {
		// Runs any non-query SQL with selection bound to its ? placeholders in order.
		db.execSQL(sql, selection);
	}

	public void clear(String table) {
		db.delete(table, null, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
