/*
 * Drives the profile screen as a user does: opening it from the menu, choosing list entries or
 * typing a name in its dialogs, then going back so the menu's onResume reads the preference file
 * again. Each test then plays on from the menu and checks where the setting took effect: the
 * game's level, the points that end a game, whether any media player is made, and the name on a
 * statistics row.
 */
package com.dravanor.remi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The profile screen, reached from the menu, stores what the menu, the game and the sounds
 * read.
 */
public class ProfileActivityTest extends RemiTestCase {

	private ProfileActivity profile;

	private AlertDialog click(int key) {
		// Finds the preference's list position by identity and clicks it, which opens its dialog;
		// a key not on the screen fails the test.
		Preference preference = profile.findPreference(profile.getString(key));
		ListView list = profile.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			if (adapter.getItem(position) == preference) {
				list.performItemClick(list, position, position);
				return (AlertDialog) ShadowDialog.getLatestDialog();
			}
		}
		throw new AssertionError("no " + preference + " on the profile screen");
	}

	/** Picks an entry of a list setting. */
	private void choose(int key, int item) {
		AlertDialog dialog = click(key);
		shadowOf(dialog).clickOnItem(item);
		// Android then dismisses the list from a task on the dialog's window, which Robolectric
		// does not run.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void openProfile() {
		profile = open(R.id.button_profile, ProfileActivity.class);
	}

	private void backToMenu() {
		profile.finish();
		// Pausing and resuming runs the menu's onResume, which reloads name and level from the
		// preference file.
		menuController.pause().resume();
	}

	@Test
	public void chosenLevelReachesTheGame() {
		openProfile();
		// Entry 1 of the level list stores M, which the game takes as play level 2.
		choose(R.string.profile_level, 1);
		backToMenu();
		assertEquals("M", RemiMainActivity.profile_level);
		newGame();
		assertEquals(2, GameActivity.current_play_level);
	}

	@Test
	public void chosenPointsEndTheGameAtThatTotal() {
		openProfile();
		// Entry 1 sets the target at 300: one hand out gives 200, short of it, and a second gives
		// 400, past it.
		choose(R.string.profile_points, 1);
		backToMenu();
		newGame();
		goOut();
		runGameLoop();
		tap(GameView.toRestartRect);
		assertFalse("200 of 300", game.isFinishing());

		deal();
		goOut();
		runGameLoop();
		tap(GameView.toRestartRect);
		assertTrue("400 of 300", game.isFinishing());
		// The result code carries the game total.
		assertEquals(400, shadowOf(game).getResultCode());
	}

	@Test
	public void soundOffDealsWithoutAMediaPlayer() {
		int[] players = {0};
		// Counts each MediaPlayer made; with sound off a deal must make none.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
		openProfile();
		choose(R.string.profile_soundon, 1);
		backToMenu();
		newGame();
		assertEquals(0, players[0]);
	}

	@Test
	public void chosenNameIsTheNameOnTheStatisticsRow() {
		openProfile();
		AlertDialog dialog = click(R.string.profile_username);
		((EditTextPreference) profile.findPreference(profile.getString(R.string.profile_username))).getEditText().setText("Ana");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		backToMenu();
		assertEquals("Ana", RemiMainActivity.user_name);
		newGame();
		goOut();
		runGameLoop();
		StatsActivity stats = open(R.id.button_statistics, StatsActivity.class);
		// Cell 4 is the first row's player, after the four headings.
		assertEquals("Ana", adapterItems(stats.gridView).get(4));
	}
}
