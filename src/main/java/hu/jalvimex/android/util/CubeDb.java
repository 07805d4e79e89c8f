/*
 * Opens the game's SQLite database file and creates two tables on first use. The first holds a
 * level, mode, time, step count, text and long values and a sent flag per row. The second has
 * fewer columns and no time column. Any version change drops both tables and builds them again.
 */
package hu.jalvimex.android.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CubeDb extends SQLiteOpenHelper {
	public static final String ID = "id";
	public static final String LEVEL = "level";
	public static final String MODE = "mode";
	public static final String TIME = "time";
	public static final String STEPS = "steps";
	public static final String INIT = "init";
	public static final String INIT2 = "init2";
	public static final String SENT = "sent";

	public static final String TABLE_NAME = "cp";
	public static final String BAD_TABLE_NAME = "cpbad";
	private static final String DB_NAME = "cp.db";

	/**
	 * Raising this number makes onUpgrade run on existing installs, which discards every stored
	 * row.
	 */
	private static final int DB_VERSION = 15;

	public CubeDb(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An integer primary key column is SQLite's rowid alias, so inserts that leave the id out
		// get one assigned.
		db.execSQL("create table " + TABLE_NAME + " (" + ID
				+ " integer primary key, " + LEVEL + " integer, " + MODE
				+ " integer, " + TIME + " long, " + STEPS + " integer, "
				+ INIT + " text, " + INIT2 + " long, " + SENT + " integer);");
		db.execSQL("create table " + BAD_TABLE_NAME + " (" + ID
				+ " integer primary key, " + LEVEL + " integer, " + MODE
				+ " integer, " + INIT + " text,"
				+ SENT + " integer, " + STEPS + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables must exist here, and their data is not migrated: each upgrade starts from
		// empty tables.
		db.execSQL("drop table " + TABLE_NAME + ";");
		db.execSQL("drop table " + BAD_TABLE_NAME + ";");
		onCreate(db);
	}

}
