package com.dravanor.remi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Class StatsDataSource.
 */
public class StatsDataSource {

  /** The Constant TAG. */
	private static final String TAG = "StatsDataSource";	
  
  /** The database. */
  // Database fields
  private SQLiteDatabase database;
  
  /** The db helper. */
  private MySQLiteHelper dbHelper;
  
  /** The all columns. */
  private String[] allColumns = { MySQLiteHelper.STA_COLUMN_ID,
		  MySQLiteHelper.STA_COLUMN_PLAYER, MySQLiteHelper.STA_COLUMN_LEVEL,
		  MySQLiteHelper.STA_COLUMN_WINS,MySQLiteHelper.STA_COLUMN_PLAYED,
		  MySQLiteHelper.STA_COLUMN_DATE};

  /**
   * Instantiates a new stats data source.
   *
   * @param context the context
   */
  public StatsDataSource(Context context) {
    dbHelper = new MySQLiteHelper(context);
  }

  /**
   * Open.
   *
   * @throws SQLException the SQL exception
   */
  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  /**
   * Close.
   */
  public void close() {
    dbHelper.close();
  }

  /**
   * Creates the statistics.
   *
   * @param player the player
   * @param level the level
   * @param wins the wins
   * @param played the played
   * @return the statistics
   */
  public Statistics createStatistics(String player,String level, int wins, int played) {
	
	  // Text in yyyy-MM-dd form sorts in date order; it uses the device's default time zone.
	  String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	  
	  ContentValues values = new ContentValues();
	  
	  values.put(MySQLiteHelper.STA_COLUMN_PLAYER, player);
	  values.put(MySQLiteHelper.STA_COLUMN_LEVEL, level);
	  values.put(MySQLiteHelper.STA_COLUMN_WINS, wins);
	  values.put(MySQLiteHelper.STA_COLUMN_PLAYED, played);
	  values.put(MySQLiteHelper.STA_COLUMN_DATE, date);

	  // insert returns -1 on failure; the query then finds no row and null is returned.
	  long insertId = database.insert(MySQLiteHelper.TABLE_STATISTICS, null,
			  values);
	  Cursor cursor = database.query(MySQLiteHelper.TABLE_STATISTICS,
			  allColumns, MySQLiteHelper.STA_COLUMN_ID + " = " + insertId, null,
			  null, null, null);
	  cursor.moveToFirst();
	  Statistics newStatistics = null;
	  // moveToFirst is false on an empty cursor, so null comes back when the row was not found.
	  if (cursor != null  && cursor.moveToFirst()) {
		  newStatistics = cursorToStatistics(cursor);
	  }
	  cursor.close();
	  return newStatistics;
  }
  
  /**
   * Delete statistics.
   *
   * @param statistics the statistics
   */
  public void deleteStatistics(Statistics statistics) {
  	long id = statistics.getId();
    System.out.println("Statistics deleted with id: " + id);
    database.delete(MySQLiteHelper.TABLE_STATISTICS, MySQLiteHelper.STA_COLUMN_ID
        + " = " + id, null);
  }
  
  /**
   * Gets the all statistics.
   *
   * @param level the level
   * @return the all statistics
   */
  public List<String> getAllStatistics(String level) {
    List<String> statistics = new ArrayList<String>();
    // The sums sit at indexes 3 and 4, where cursorToStatistics reads wins and played. _id is not
    // aggregated, so SQLite takes it from one row of each group.
    String [] statColumns = { MySQLiteHelper.STA_COLUMN_ID,
  		  MySQLiteHelper.STA_COLUMN_PLAYER, MySQLiteHelper.STA_COLUMN_LEVEL,
  		  "sum(wins)",
  		  "sum(played)"};

    // Groups by player and level, one row per pair. SQLite names are case-insensitive, so _ID
    // matches _id; groups come out by that id, descending.
    Cursor cursor = database.query(MySQLiteHelper.TABLE_STATISTICS,
            statColumns, null, null, MySQLiteHelper.STA_COLUMN_PLAYER+", "+MySQLiteHelper.STA_COLUMN_LEVEL, null, "_ID DESC");

    cursor.moveToFirst();
    
	String levelname;
    
    // Four header cells, matching the four values added per group below.
    statistics.add(RemiApp.getAppContext().getString(R.string.player_message));
    statistics.add(RemiApp.getAppContext().getString(R.string.level_message));
    statistics.add(RemiApp.getAppContext().getString(R.string.won_message));
    statistics.add(RemiApp.getAppContext().getString(R.string.played_message));
    
    while (!cursor.isAfterLast()) {
    	Statistics statistic = cursorToStatistics(cursor);
    	statistics.add(statistic.player) ;
    	levelname="";
    	// level is never null because the column is not null; codes other than E, M and H give an
    	// empty cell.
    	if (statistic.level.equals("E")){levelname = RemiApp.getAppContext().getString(R.string.stats_level_E);}
    	if (statistic.level.equals("M")){levelname = RemiApp.getAppContext().getString(R.string.stats_level_M);}
    	if (statistic.level.equals("H")){levelname = RemiApp.getAppContext().getString(R.string.stats_level_H);}
    	
    	statistics.add(levelname);
    	
    	statistics.add(String.valueOf(statistic.wins));
    	
    	statistics.add(String.valueOf(statistic.played));

   	cursor.moveToNext();
    }
            // Make sure to close the cursor
    cursor.close();
    return statistics;
  }

  /**
   * Cursor to statistics.
   *
   * @param cursor the cursor
   * @return the statistics
   */
  private Statistics cursorToStatistics(Cursor cursor) {
	// Indexes follow the column array of the query; allColumns and statColumns both put wins at 3
	// and played at 4.
	Statistics statistics = new Statistics();
    statistics.setId(cursor.getLong(0));
    statistics.setStatistics(cursor.getString(1), cursor.getString(2),cursor.getInt(3),cursor.getInt(4));
    return statistics;
  }
} //StatsDataSource
