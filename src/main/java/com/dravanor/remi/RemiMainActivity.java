package com.dravanor.remi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

/**
 * RemiMainActivity class: the menu that starts the game and the other screens, and keeps the
 * statics that they read
 */
public class RemiMainActivity extends Activity {

	private static final int GAME_REQUEST = 1;

	public static DisplayMetrics outMetrics = new DisplayMetrics();
	public static int heapsize;
	public static int last_score;
	public static String profile_level;
	public static String user_name;
	public static int games_played;
	public static int games_won;
	public static boolean saved_game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		heapsize = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

	/**
	 * Runs after onCreate and whenever the menu comes back to the front, so a changed profile
	 * applies.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file), Context.MODE_PRIVATE);
		user_name = sharedPref.getString(getString(R.string.profile_username), getString(R.string.profile_username_default));
		profile_level = sharedPref.getString(getString(R.string.profile_level), getString(R.string.profile_level_default));
	}

	public void newGame(View view) {
		startGame();
	}

	/**
	 * Starts the saved game when the saved table holds rows; otherwise says there is none.
	 */
	public void continueGame(View view) {
		MySQLiteHelper dbHelper = new MySQLiteHelper(this);
		long rows = DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), MySQLiteHelper.TABLE_SAVED);
		dbHelper.close();
		if (rows > 0) {
			saved_game = true;
			startGame();
		} else {
			Toast.makeText(this, R.string.no_saved_game, Toast.LENGTH_SHORT).show();
		}
	}

	private void startGame() {
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("LEVEL_MESSAGE", profile_level);
		intent.putExtra("PLAY_MESSAGE", profile_level);
		startActivityForResult(intent, GAME_REQUEST);
	}

	public void scoreBoard(View view) {
		startActivity(new Intent(this, ScoreBoardActivity.class).putExtra("PLAY_MESSAGE", profile_level));
	}

	public void statistics(View view) {
		startActivity(new Intent(this, StatsActivity.class).putExtra("PLAY_MESSAGE", profile_level));
	}

	public void profile(View view) {
		startActivity(new Intent(this, ProfileActivity.class));
	}

	public void help(View view) {
		startActivity(new Intent(this, HelpActivity.class));
	}

	/**
	 * The game reports its score as the result code. A positive one goes on the board, which keeps
	 * nine rows: a better score replaces the lowest.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != GAME_REQUEST || resultCode <= 0) {
			return;
		}
		ResultsDataSource datasource = new ResultsDataSource(this);
		datasource.open();
		Result lowest = datasource.getlowResult();
		if (lowest == null || resultCode > lowest.points) {
			if (lowest != null) {
				datasource.deleteResult(lowest);
			}
			datasource.createResult(user_name, profile_level, resultCode);
		}
		datasource.close();
	}
}
