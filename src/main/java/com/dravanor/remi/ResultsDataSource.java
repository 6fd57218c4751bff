/*
 * Wraps the results table: it inserts a player's score with its game type, deletes rows by id, and
 * reads scores back sorted from highest to lowest points. Callers call open before any other
 * method and close afterwards; every query goes through the one writable database fetched in open.
 * The two low-score lookups report the lowest entry only when the table holds at least nine rows,
 * and otherwise return null or 999.
 */
package com.dravanor.remi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * ResultsDataSource class: management of the RESULTS table in the sqlite database
 */
public class ResultsDataSource {

  private static final String TAG = "ResultsDataSource";	
  
  // Database fields
  private SQLiteDatabase database;
  private MySQLiteHelper dbHelper;
  /**
   * The column order matters because cursorToResult reads by index: id, player, type, points.
   */
  private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
		  MySQLiteHelper.COLUMN_PLAYER, MySQLiteHelper.COLUMN_TYPE,
		  MySQLiteHelper.COLUMN_POINTS};

  public ResultsDataSource(Context context) {
    dbHelper = new MySQLiteHelper(context);
  }

  public void open() throws SQLException {
    // Sets the database field used by every query method; until this runs that field is null.
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
    dbHelper.close();
  }

  public Result createResult(String player, String type, int points) {

    ContentValues values = new ContentValues();
    values.put(MySQLiteHelper.COLUMN_PLAYER, player);
    values.put(MySQLiteHelper.COLUMN_TYPE, type);
    values.put(MySQLiteHelper.COLUMN_POINTS, points);

    long insertId = database.insert(MySQLiteHelper.TABLE_RESULTS, null,
        values);
    // Re-reads the row by its new id so the returned Result carries the generated id.
    Cursor cursor = database.query(MySQLiteHelper.TABLE_RESULTS,
        allColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null,
        null, null, null);
    cursor.moveToFirst();
    Result newResult = cursorToResult(cursor);
    cursor.close();
    return newResult;
  }

  public void deleteResult(Result result) {
  	long id = result.getId();
    Log.i(TAG, "Result deleted with id: " + id);
    database.delete(MySQLiteHelper.TABLE_RESULTS, MySQLiteHelper.COLUMN_ID
        + " = " + id, null);
  }

  /**
   * Rows arrive in descending points order, so the loop leaves the last, lowest-scoring row in
   * result. row_num starts at -1 and ends at the row count minus one. With 9 rows it reaches 8 and
   * the row is returned; with 8 or fewer, or an empty table, the result is null.
   */
  public Result getlowResult() {
		    
	    Cursor cursor = database.query(MySQLiteHelper.TABLE_RESULTS,
	    allColumns, null, null, null, null, MySQLiteHelper.COLUMN_POINTS+" DESC");

	    cursor.moveToFirst();

		int row_num=-1;
		Result result=null;
	    while (!cursor.isAfterLast()) {
	    	result = cursorToResult(cursor);
	    	row_num += 1;
	    	cursor.moveToNext();
	    }
	     	
    	cursor.close();

	    if (row_num < 8){
	    	result = null;
	    }
	    return result;
	}
	
  public int getlowScore() {

	    Cursor cursor = database.query(MySQLiteHelper.TABLE_RESULTS,
	    allColumns, null, null, null, null, MySQLiteHelper.COLUMN_POINTS+" DESC");

	    cursor.moveToFirst();

		int row_num=-1;
		// 999 is returned when the table has fewer than nine rows, including when it is empty.
		int score =999;
	    while (!cursor.isAfterLast()) {
	    	// Overwritten on each row, so after the loop it holds the lowest points value.
	    	score = cursorToResult(cursor).points;
	    	row_num += 1;
	    	cursor.moveToNext();
	    }
	     	
    	cursor.close();

	    if (row_num < 8){
	    	score = 999;
	    }
	    return score;
	}
	  
  public List<String> getAllResults() {
    List<String> results = new ArrayList<String>();

    Cursor cursor = database.query(MySQLiteHelper.TABLE_RESULTS,
        allColumns, null, null, null, null, MySQLiteHelper.COLUMN_POINTS+" DESC");

    cursor.moveToFirst();
    
    // Two header strings come first, so the list is a flat sequence of pairs: player, then points,
    // for a two-column grid.
    results.add(RemiApp.getAppContext().getString(R.string.player_message));
    results.add(RemiApp.getAppContext().getString(R.string.points_message));
    
    while (!cursor.isAfterLast()) {
    	Result result = cursorToResult(cursor);
    	results.add(result.player) ;
    	results.add(String.valueOf(result.points));

    	cursor.moveToNext();
    }
    // Make sure to close the cursor
    cursor.close();
    return results;
  }

  private Result cursorToResult(Cursor cursor) {
	Result result = new Result();
    result.setId(cursor.getLong(0));
    // Passes player, type and points in the order given by allColumns.
    result.setResult(cursor.getString(1), cursor.getString(2),cursor.getInt(3));
    return result;
  }
} //ResultsDataSource
