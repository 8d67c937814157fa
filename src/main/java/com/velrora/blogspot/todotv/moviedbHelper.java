/*
 * Keeps the watch list in one SQLite table keyed by show id, with every write built from the same
 * ContentValues taken from a moviedb. Adding replaces any row with the same id, updating and
 * deleting match on the id bound as text, and reading builds a fresh list from a query with no
 * ORDER BY.
 */
package com.velrora.blogspot.todotv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch list. The id is an INTEGER key, so "0903747" and "903747" name the same show.
 */
public class moviedbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "moviesManager";
	private static final String TABLE_SHOWS = "shows";

	public moviedbHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_SHOWS
				+ " (id INTEGER PRIMARY KEY, name TEXT, year TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any schema version change drops every saved show before the table is recreated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOWS);
		onCreate(db);
	}

	private ContentValues values(moviedb show) {
		ContentValues values = new ContentValues();
		values.put("id", show.getID());
		values.put("name", show.getName());
		values.put("year", show.getYear());
		return values;
	}

	public void addShow(moviedb show) {
		SQLiteDatabase db = getWritableDatabase();
		// CONFLICT_REPLACE makes a second add with an existing id overwrite its name and year
		// rather than fail.
		db.insertWithOnConflict(TABLE_SHOWS, null, values(show),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns the number of rows changed, 0 when the id is not saved; it never inserts.
	 */
	public int updateShow(moviedb show) {
		return getWritableDatabase().update(TABLE_SHOWS, values(show), "id = ?",
				new String[] { String.valueOf(show.getID()) });
	}

	public void deleteShow(moviedb show) {
		getWritableDatabase().delete(TABLE_SHOWS, "id = ?",
				new String[] { String.valueOf(show.getID()) });
	}

	public List<moviedb> getAllShows() {
		List<moviedb> shows = new ArrayList<moviedb>();
		Cursor cursor = getReadableDatabase().query(TABLE_SHOWS,
				new String[] { "id", "name", "year" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			shows.add(new moviedb(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		return shows;
	}

	public int getShowsCount() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM " + TABLE_SHOWS, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Returns a boxed Boolean that is never null.
	 */
	public Boolean Exists(String id) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT id FROM " + TABLE_SHOWS + " WHERE id = ?", new String[] { id });
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}
}
