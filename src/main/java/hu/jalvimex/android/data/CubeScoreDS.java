/*
 * Wraps the SQLite tables cp (best score per level and mode) and cpbad (rejected attempts),
 * reading and writing the static UserData state. open must run before any other method, since
 * database stays null until then. storeScore decides whether an attempt is rejected, a new record
 * or neither. getUploadable, setUpload, updateAll and getScoresTable drive the sent flag, where 0
 * marks rows not yet uploaded.
 */
package hu.jalvimex.android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import hu.jalvimex.android.util.CubeDb;
import hu.jalvimex.cubepuzledemo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CubeScoreDS {

	private SQLiteDatabase database;
	private String[] allColumns = { "id", "level",
			"mode", "time", "steps",
			"init", "init2" };
	private Context context;
	private CubeDb dbHelper;

	public CubeScoreDS(Context context) {
		this.context = context;
		dbHelper = new CubeDb(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Records the current UserData attempt with sent = 0 so getBadMixes can later return it.
	 */
	public void storeBadInit() {
		database.execSQL("INSERT INTO cpbad( id, level, mode, init, sent, steps) VALUES (NULL,?,?,?,0,?);",
				new String[] { new Integer(UserData.getLevel()).toString(), new Integer(UserData.getMode()).toString(), UserData.getInit(),
						new Integer(UserData.getStep()).toString() });
	}

	/**
	 * Returns only cpbad rows with sent = 0; an empty table gives an empty list.
	 */
	public ArrayList<BadMix> getBadMixes() {
		ArrayList<BadMix> badInits = new ArrayList<BadMix>();
		StringBuilder sql = new StringBuilder("select id, level,mode,init,sent, steps from cpbad where sent = 0 ");
		Cursor cursor = database.rawQuery(sql.toString(), null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			badInits.add(new BadMix(cursor.getInt(0), cursor.getShort(1), cursor.getShort(2), cursor.getString(3), cursor.getInt(4), cursor.getShort(5)));
			cursor.moveToNext();
		}
		cursor.close();
		return badInits;
	}
	/**
	 * Returns null for a rejected attempt. Otherwise it returns the record to show: the new values
	 * on a new record, or the stored best.
	 */
	public CubeDbData storeScore() {
		// A step count of exactly 1000 is left unchanged; only counts above it are capped to 999.
		if (UserData.getStep() > 1000 ) {
			UserData.setStep(999);
		}
		if (UserData.getTime() > 1000000000l ) {
			UserData.setTime(999999999l);
		}
		CubeDbData cubeDbData = new CubeDbData();
		UserData.setNewRecord(false);
		// An attempt that solves in too few steps is treated as bad; level 2 requires at least 30
		// steps, so 25 steps is stored in cpbad and null is returned.
		if ((UserData.getLevel()+1)*10 > UserData.step ) {
			storeBadInit();
			UserData.setBadInit(true);
			UserData.setNewRecord(false);
			cubeDbData = null;
		} else {
			StringBuilder sql = new StringBuilder("select * from cp where id = ? ");
			// Row id packs level and mode as level*10+mode, so level 2 mode 1 is id 21.
			Cursor cursor = database.rawQuery(sql.toString(), new String[] { new Integer(UserData.getLevel() * 10 + UserData.getMode()).toString() });
			int count = cursor.getCount();
			// With no stored best, any valid attempt is a record, and the old values are zeroed.
			if (count == 0) {
				UserData.setNewRecord(true);
				cubeDbData.setId(UserData.getLevel() * 10 + UserData.getMode());
				cubeDbData.setLevel(UserData.getLevel());
				cubeDbData.setMode(UserData.getMode());
				cubeDbData.setTime(UserData.getTime());
				cubeDbData.setSteps(UserData.getStep());
				cubeDbData.setInit(UserData.getInit());
				cubeDbData.setSent(0);

				UserData.setOldStep(0);
				UserData.setOldTime(0);
			} else {
				// get current record
				cursor.moveToFirst();
				cubeDbData.setId(cursor.getInt(0));
				cubeDbData.setLevel(cursor.getInt(1));
				cubeDbData.setMode(cursor.getInt(2));
				// check records
				UserData.setOldTime(cursor.getLong(3));
				cubeDbData.setTime(UserData.getOldTime());
				UserData.setOldStep(cursor.getInt(4));
				cubeDbData.setSteps(UserData.getOldStep());
				// Because && binds tighter than ||, the equal-time, fewer-steps branch applies in
				// every mode. Example: mode 0 with old 60000 ms and new 55000 ms is a record.
				if (UserData.getMode() == 0 && UserData.getOldTime() > UserData.getTime() || UserData.getOldTime() == UserData.getTime() && UserData.getOldStep() > UserData.getStep()) {
					UserData.setNewRecord(true);
				} else if (UserData.getMode() == 1 && UserData.getOldStep() > UserData.getStep() || UserData.getOldStep() == UserData.getStep() && UserData.getOldTime() > UserData.getTime()) {
					UserData.setNewRecord(true);
				}
			}
			cursor.close();
			if (UserData.isNewRecord()) {
				cubeDbData.setInit(UserData.getInit());
				cubeDbData.setTime(UserData.getTime());
				cubeDbData.setSteps(UserData.getStep());
				// Called after time and steps are set, because ch reads both.
				cubeDbData.setInit2(Ch.ch(cubeDbData));
				cubeDbData.setSent(0);
				// INSERT OR REPLACE keyed on the packed id keeps one row per level and mode.
				database.execSQL("INSERT OR REPLACE INTO cp( id, level, mode, time, steps, init, init2, sent) VALUES (?,?,?,?,?,?,?,?);",
						new String[] { new Integer(cubeDbData.getId()).toString(), new Integer(cubeDbData.getLevel()).toString(),
								new Integer(cubeDbData.getMode()).toString(), new Long(cubeDbData.getTime()).toString(),
								new Integer(cubeDbData.getSteps()).toString(), cubeDbData.getInit(), new Long(cubeDbData.getInit2()).toString(), new Integer(cubeDbData.getSent()).toString() });
			}
		}
		return cubeDbData;
	}

	/**
	 * Builds CASE expressions that turn the numeric level and mode into label strings from
	 * Constants. It returns a heading line followed by one formatted line per cp row.
	 */
	public String[] getScores() {
		StringBuilder sql = new StringBuilder("select case ");
		Integer i;
		for (i=0; i < Constants.levels.length; i++) {
			sql.append("when level = " + i.toString() + " then '" + Constants.levels[i] + "' ");			
		}
		sql.append(" end as level, case ");
		for (i=0; i < Constants.modes.length; i++) {
			sql.append("when mode = " + i.toString() + " then '" + Constants.modes[i] + "' ");			
		}
		sql.append(" end as mode, time, steps from cp order by level, mode");
		Cursor cursor = database.rawQuery(sql.toString(), null);
		// One extra slot holds the heading at index 0.
		String[] levels = new String[cursor.getCount()+1];
		int line = 0;
		
		cursor.moveToFirst();
		levels[line++] = context.getResources().getString(R.string.score_list);
		while (!cursor.isAfterLast()) {
			levels[line++] = String.format(context.getResources().getString(R.string.score_line), cursor.getString(0), cursor.getString(1), (Ch.formatTime(cursor.getLong(2))), cursor.getInt(3));
			cursor.moveToNext();
		}
		cursor.close();
		return levels;
	}

	/**
	 * Same query plus the sent column, returning one map per row keyed by the Constants column
	 * names.
	 */
	public ArrayList<HashMap> getScoresTable() {
		StringBuilder sql = new StringBuilder("select case ");
		Integer i;
		for (i=0; i < Constants.levels.length; i++) {
			sql.append("when level = " + i.toString() + " then '" + Constants.levels[i] + "' ");			
		}
		sql.append(" end as level, case ");
		for (i=0; i < Constants.modes.length; i++) {
			sql.append("when mode = " + i.toString() + " then '" + Constants.modes[i] + "' ");			
		}
		sql.append(" end as mode, time, steps, sent from cp order by level, mode");
		Cursor cursor = database.rawQuery(sql.toString(), null);
		
		ArrayList<HashMap> scoreList = new ArrayList<HashMap>();
		HashMap<String, String> levels;
		
		cursor.moveToFirst();
    	// Reset first, then set if any row still has sent = 0, so it reflects only this read.
    	UserData.setHasUpload(false);
		while (!cursor.isAfterLast()) {
			levels = new HashMap<String, String>();
			levels.put(Constants.LEVEL_COULUMN, cursor.getString(0));
			levels.put(Constants.MODE_COULUMN, cursor.getString(1));
			levels.put(Constants.TIME_COULUMN, (Ch.formatTime(cursor.getLong(2))));
			levels.put(Constants.STEP_COULUMN, new Integer(cursor.getInt(3)).toString());
			scoreList.add(levels);
			if (cursor.getInt(4) == 0) {
				UserData.setHasUpload(true);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return scoreList;
	}
	
	/**
	 * Deletes each listed row from cpbad by id rather than marking it as sent.
	 */
	public void updateBads(ArrayList<BadMix> badInits) {
		for (BadMix badInit: badInits) {
			database.execSQL("DELETE FROM cpbad WHERE id = ?",
					new String[] {badInit.getId().toString()});
		}
	}
	
	public void setUpload(CubeDbData cubeDbData) {
		database.execSQL("UPDATE cp SET sent = 1 WHERE ID = ?",
				new String[] {new Integer(cubeDbData.getId()).toString()});
	}
	
	/**
	 * Reads unsent cp rows by position: id, level, mode, time, steps, init, init2.
	 */
	public  ArrayList<CubeDbData> getUploadable() {
		ArrayList<CubeDbData> uploadable = new ArrayList<CubeDbData>();
		Cursor cursor = database.rawQuery("select * from cp where sent = 0", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CubeDbData cubeDbData = new CubeDbData();
			cubeDbData.setId(cursor.getShort(0));
			cubeDbData.setLevel(cursor.getShort(1));
			cubeDbData.setMode(cursor.getShort(2));
			cubeDbData.setTime(cursor.getInt(3));
			cubeDbData.setSteps(cursor.getShort(4));
			cubeDbData.setInit(cursor.getString(5));
			cubeDbData.setInit2(cursor.getInt(6));
			uploadable.add(cubeDbData);
			cursor.moveToNext();
		}
		cursor.close();
		return uploadable;
	}
	/**
	 * For each unsent row whose init2 matches checkCh, rewrites init2 with ch, which adds
	 * userid%52. With userid 55, init2 grows by 3.
	 */
	public void updateAll() {
		ArrayList<CubeDbData> uploadable = getUploadable();
		for (CubeDbData cubeDbData: uploadable) {
			if (Ch.checkCh(cubeDbData)) {
				Long init2 = Ch.ch(cubeDbData);
				cubeDbData.setInit2(init2);
				database.execSQL("UPDATE cp SET init2 = " + init2.toString() + " WHERE ID = ?",
						new String[] {new Integer(cubeDbData.getId()).toString()});
			}
		}
	}
}
