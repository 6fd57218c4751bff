/*
 * Defines the SQLite schema for three tables (score results, saved card placements and per-player
 * statistics) and creates them through SQLiteOpenHelper. The column-name constants are public so
 * the data-source classes build their projections and where clauses from the same names the create
 * statements use. The tables are created when the database file is first opened. A version
 * increase drops all three tables and recreates them empty.
 */
package com.dravanor.remi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * MySQLiteHelper class: management of tables in the sqlite database
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
	/**
	 * Results table: one row per recorded score, with player name, points and game type all
	 * required.
	 */
	public static final String TABLE_RESULTS = "gameresults";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PLAYER = "player";
	public static final String COLUMN_POINTS = "points";
	public static final String COLUMN_TYPE = "game_type";

	/**
	 * Saved table: one row per stored card placement of a saved game.
	 */
	public static final String TABLE_SAVED = "gamesaved";
	public static final String SAV_COLUMN_ID = "_id";
	public static final String SAV_COLUMN_LOCATION= "location";
	public static final String SAV_COLUMN_LINE= "line";
	public static final String SAV_COLUMN_POSITION= "position";
	public static final String SAV_COLUMN_CARD= "card";

	/**
	 * Statistics table: one row per recorded session, summed per player and level by
	 * StatsDataSource.
	 */
	public static final String TABLE_STATISTICS = "gamestatistics";
	public static final String STA_COLUMN_ID = "_id";
	public static final String STA_COLUMN_PLAYER= "player";
	public static final String STA_COLUMN_LEVEL= "level";
	public static final String STA_COLUMN_PLAYED= "played";
	public static final String STA_COLUMN_WINS= "wins";
	public static final String STA_COLUMN_DATE= "date";

	private static final String DATABASE_NAME = "gamesolitaire.db";
	/**
	 * Raising this number makes the framework call onUpgrade on existing installs, which discards
	 * every stored result, save and statistic.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
	      + TABLE_RESULTS + "(" + COLUMN_ID
	      + " integer primary key autoincrement, " + COLUMN_PLAYER
	      + " text not null, " + COLUMN_POINTS
	      + " integer not null,"  + COLUMN_TYPE
	      + " text not null);";

	/**
	 * Unlike the points column in the results table, wins and played accept null. The date is
	 * plain text, which StatsDataSource fills in yyyy-MM-dd form.
	 */
	private static final String STATISTICS_CREATE = "create table "
			+ TABLE_STATISTICS + "(" + STA_COLUMN_ID
			+ " integer primary key autoincrement, " + STA_COLUMN_PLAYER
			+ " text not null, " + STA_COLUMN_LEVEL
			+ " text not null, " + STA_COLUMN_WINS
			+ " integer, "  + STA_COLUMN_PLAYED
			+ " integer, " + STA_COLUMN_DATE
			+ " text );";

	/**
	 * Only location is required; line, position and card may be null.
	 */
	private static final String SAVED_CREATE = "create table "
			+ TABLE_SAVED + "(" + SAV_COLUMN_ID
			+ " integer primary key autoincrement, " + SAV_COLUMN_LOCATION
			+ " text not null, " + SAV_COLUMN_LINE
			+ " integer, " + SAV_COLUMN_POSITION
			+ " integer, "  + SAV_COLUMN_CARD
			+ " integer );";

	public MySQLiteHelper(Context context) {
		// A null cursor factory selects the default cursor. The file is opened later, on the first
		// getWritableDatabase call, not here.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database file does not yet exist, so all three tables must be created
		// here in one pass for every data source to find its table.
		database.execSQL(DATABASE_CREATE);
		database.execSQL(STATISTICS_CREATE);
		database.execSQL(SAVED_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  	
		Log.w(MySQLiteHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");

		// IF EXISTS keeps the drop from failing when a table is absent.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATISTICS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVED);
      
		// Reusing onCreate keeps the upgraded schema identical to a fresh install.
		onCreate(db);
	}

}
