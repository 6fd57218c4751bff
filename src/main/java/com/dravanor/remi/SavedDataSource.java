/*
 * Wraps the saved table, which holds card placements as location, line, position and card values.
 * After open, callers insert one row per placement with createSaved, delete single rows by id, or
 * empty the whole table with clearSaved; close releases the helper. cursorToSaved is static and
 * package-visible, so any cursor over this table with columns in allColumns order can be
 * converted.
 */
package com.dravanor.remi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * SavedDataSource class: management of the SAVED table in the sqlite database
 */
public class SavedDataSource {

  private static final String TAG = "SavedDataSource";  

  // Database fields
  private SQLiteDatabase database;
  private MySQLiteHelper dbHelper;
  private String[] allColumns = { MySQLiteHelper.SAV_COLUMN_ID,
		  MySQLiteHelper.SAV_COLUMN_LOCATION,MySQLiteHelper.SAV_COLUMN_LINE,
		  MySQLiteHelper.SAV_COLUMN_POSITION,MySQLiteHelper.SAV_COLUMN_CARD };
  
  /**
   * These are instance fields rather than locals, so each createSaved call overwrites the values
   * left by the previous call.
   */
  Cursor cursor;
  ContentValues values;
  long insertId;
  /**
   * Static, so it is shared by all instances; cursorToSaved writes here, and it holds the last row
   * converted.
   */
  static Saved saved;
  Saved newSaved;

  public SavedDataSource(Context context) {
    dbHelper = new MySQLiteHelper(context);
  }

  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
    dbHelper.close();
  }


  public Saved createSaved(String location, int line, int position, int card) {
 	  
	    values = new ContentValues();
	    values.put(MySQLiteHelper.SAV_COLUMN_LOCATION, location);
	    values.put(MySQLiteHelper.SAV_COLUMN_LINE, line);
	    values.put(MySQLiteHelper.SAV_COLUMN_POSITION, position);
	    values.put(MySQLiteHelper.SAV_COLUMN_CARD, card);

	    insertId = database.insert(MySQLiteHelper.TABLE_SAVED, null,
	        values);
	    // Re-reading by the generated id returns the stored row with its new id.
	    cursor = database.query(MySQLiteHelper.TABLE_SAVED,
	        allColumns, MySQLiteHelper.SAV_COLUMN_ID + " = " + insertId, null,
	        null, null, null);
	    cursor.moveToFirst();
	    newSaved = cursorToSaved(cursor);
	    cursor.close();
	    return newSaved;
	  }

  public void deleteSaved(Saved saved) {
  	long id = saved.getId();
    Log.i(TAG, "Saved deleted with id: " + id);
    database.delete(MySQLiteHelper.TABLE_SAVED, MySQLiteHelper.SAV_COLUMN_ID
        + " = " + id, null);
  }  

  public void clearSaved() {
    // A null where clause deletes every row. The autoincrement sequence is kept, so new ids
    // continue above the old ones.
    database.delete(MySQLiteHelper.TABLE_SAVED, null, null);
  }	  

	/**
	 * Reads by index, so the cursor's columns must come in this order: id, location, line,
	 * position, card.
	 */
	static Saved cursorToSaved(Cursor cursor) {
        saved = new Saved();
        saved.setId(cursor.getLong(0));
        saved.setSaved(cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
        return saved;
    }

	
} //SavedDataSource
