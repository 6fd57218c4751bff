/*
 * Starts the launcher menu and checks the statics its onCreate and onResume fill and each screen
 * its buttons open. The score board and statistics are seeded through their data sources, opened
 * through the menu and read back through adapterItems. The last tests feed scores into
 * onActivityResult with Robolectric's receiveResult and read the results table to see which scores
 * the nine-row board keeps.
 */
package com.dravanor.remi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher menu, the screens it opens and the board it keeps.
 */
public class RemiMainActivityTest extends RemiTestCase {

	@Test
	public void theManifestsLauncherIsTheMenuWithItsStatics() {
		Intent launcher = menu.getPackageManager().getLaunchIntentForPackage(menu.getPackageName());
		assertEquals(RemiMainActivity.class.getName(), launcher.getComponent().getClassName());
		// Built from the launcher intent, the menu runs onCreate and onResume, filling metrics,
		// heap size, name and level.
		RemiMainActivity started = Robolectric.buildActivity(RemiMainActivity.class, launcher).setup().get();
		int[] buttons = {R.id.button_new_game, R.id.button_continue, R.id.button_score_board, R.id.button_statistics,
				R.id.button_profile, R.id.button_help};
		List<String> words = new ArrayList<>();
		for (int button : buttons) {
			words.add(((Button) started.findViewById(button)).getText().toString());
		}
		assertEquals(Arrays.asList("New game", "Continue saved game", "Score board", "Statistics", "Profile", "Help"), words);
		// The configured 1280dp width at mdpi, where one dp is one pixel.
		assertEquals(1280, RemiMainActivity.outMetrics.widthPixels);
		assertTrue(RemiMainActivity.heapsize > 0);
		// With no profile stored the defaults apply.
		assertEquals("Player", RemiMainActivity.user_name);
		assertEquals("E", RemiMainActivity.profile_level);
	}

	@Test
	public void scoreBoardShowsPlayersAndPointsBestFirstAndGoesBack() {
		ResultsDataSource results = new ResultsDataSource(menu);
		results.open();
		// Stored lower score first, yet the board lists 250 before 120.
		results.createResult("Ana", "E", 120);
		results.createResult("Bor", "M", 250);
		results.close();
		ScoreBoardActivity board = open(R.id.button_score_board, ScoreBoardActivity.class);
		assertEquals(2, board.gridView.getNumColumns());
		assertEquals(Arrays.asList("Player", "Points", "Bor", "250", "Ana", "120"), adapterItems(board.gridView));
		board.findViewById(R.id.button_exit).performClick();
		assertTrue(board.isFinishing());
	}

	@Test
	public void statisticsShowEachPlayersLevelWinsAndGamesAndGoBack() {
		StatsDataSource stats = new StatsDataSource(menu);
		stats.open();
		// Ana's two Hard rows merge into one: 1 won of 2 played.
		stats.createStatistics("Ana", "H", 1, 1);
		stats.createStatistics("Ana", "H", 0, 1);
		stats.close();
		StatsActivity screen = open(R.id.button_statistics, StatsActivity.class);
		assertEquals(4, screen.gridView.getNumColumns());
		assertEquals(Arrays.asList("Player", "Level", "Won", "Played", "Ana", "Hard", "1", "2"), adapterItems(screen.gridView));
		screen.findViewById(R.id.button_exit).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void helpShowsTheRulesAndGoesBack() {
		HelpActivity help = open(R.id.button_help, HelpActivity.class);
		String rules = ((TextView) help.findViewById(R.id.HelpView)).getText().toString();
		assertTrue(rules, rules.contains("Lay off") && rules.contains("Discard") && rules.contains("Undo"));
		// The second child of the layout two levels above the text is clicked, and the screen must
		// finish.
		View layout = (View) help.findViewById(R.id.HelpView).getParent().getParent();
		((ViewGroup) layout).getChildAt(1).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void continueWithNothingSavedSaysSoAndStartsNothing() {
		// A fresh test has no saved rows, so a toast is shown and no game starts.
		menu.findViewById(R.id.button_continue).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(menu.getString(R.string.no_saved_game), ShadowToast.getTextOfLatestToast());
	}

	private void gameReturns(int score) {
		menu.findViewById(R.id.button_new_game).performClick();
		// The score comes back as the result code, as the game returns it.
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), score, new Intent());
	}

	private List<String> board() {
		ResultsDataSource results = new ResultsDataSource(menu);
		results.open();
		List<String> rows = results.getAllResults();
		results.close();
		// Drops the two headings, leaving name and points pairs.
		return rows.subList(2, rows.size());
	}

	@Test
	public void theBoardKeepsNineScoresAndABetterOneReplacesTheLowest() {
		// Zero and negative scores are ignored, so the board stays empty.
		gameReturns(0);
		gameReturns(-30);
		assertEquals(Arrays.asList(), board());
		// Nine scores, 10 to 90: while fewer than nine rows exist there is no lowest, so each is
		// added.
		for (int score = 10; score <= 90; score += 10) {
			gameReturns(score);
		}
		// 5 does not beat the lowest, 10, so the board keeps 18 cells with Player and 10 last.
		gameReturns(5);
		assertEquals(18, board().size());
		assertEquals(Arrays.asList("Player", "10"), board().subList(16, 18));

		// 55 beats 10, which is deleted, so 55 sits between 60 and 50 among nine scores.
		gameReturns(55);
		List<String> points = new ArrayList<>();
		// Odd cells hold the points, one per row.
		for (int i = 1; i < board().size(); i += 2) {
			points.add(board().get(i));
		}
		assertEquals(Arrays.asList("90", "80", "70", "60", "55", "50", "40", "30", "20"), points);
	}
}
