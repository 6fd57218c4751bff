package com.dravanor.remi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app from its launcher menu on a landscape 1280x800 screen and plays the table as a
 * player does: touches through GameActivity.onTouchEvent, the computer's turn through
 * GameActivity.autoplay as GameThread runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class RemiTestCase {

	ActivityController<RemiMainActivity> menuController;
	RemiMainActivity menu;
	GameActivity game;
	GameView view;
	Tableau table;

	@Before
	public void startMenu() {
		// Robolectric plays no media it has no info for: this is the host's part.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		menuController = Robolectric.buildActivity(RemiMainActivity.class).setup();
		menu = menuController.get();
	}

	/** Clicks a menu button and starts the screen it asks for. */
	<T extends Activity> T open(int button, Class<T> screen) {
		menu.findViewById(button).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Stores a profile setting, as the profile screen does, and brings the menu back to the front. */
	void profile(int key, String value) {
		menu.getSharedPreferences(menu.getString(R.string.preference_file), Context.MODE_PRIVATE).edit()
				.putString(menu.getString(key), value).commit();
		menuController.pause().resume();
	}

	static List<String> adapterItems(AdapterView<?> grid) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			items.add(String.valueOf(grid.getAdapter().getItem(i)));
		}
		return items;
	}

	/** New game from the menu. */
	void newGame() {
		game = open(R.id.button_new_game, GameActivity.class);
		view = GameActivity.gameview;
		deal();
	}

	/**
	 * What Android does when the table's surface is created, with the player to move first; the
	 * game loop is stopped.
	 */
	void deal() {
		GameActivity.firsttoplay = 0;
		view.surfaceCreated(view.getHolder());
		view.thread.setRunning(false);
		table = view.tableau;
	}

	/** Runs the computer's turn step by step, as GameThread does until the hand ends. */
	void computerTurn() {
		for (int step = 0; GameActivity.autoplay == 1 && !view.thread.GameFinished(); step++) {
			assertTrue("computer's turn ends", step < 3000);
			GameActivity.autoplay();
		}
	}

	/** Runs GameThread's loop on this thread until it ends the finished hand. */
	void runGameLoop() {
		assertTrue("the hand is over", view.thread.GameFinished());
		GameThread loop = new GameThread(view.getHolder(), view);
		loop.setRunning(true);
		loop.run();
	}

	void touch(int action, int x, int y) {
		int offsetY = GameActivity.fullscreenH - view.bgrH;
		game.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y + offsetY, 0));
	}

	void tap(Rect r) {
		touch(MotionEvent.ACTION_DOWN, r.left + 5, r.top + 5);
		touch(MotionEvent.ACTION_UP, r.left + 5, r.top + 5);
	}

	/** Drags a card by its visible left part and drops it on the middle of the target. */
	void drag(Rect from, Rect to) {
		touch(MotionEvent.ACTION_DOWN, from.left + from.width() / 4, from.centerY());
		touch(MotionEvent.ACTION_MOVE, to.centerX(), to.centerY());
		touch(MotionEvent.ACTION_UP, to.centerX(), to.centerY());
	}

	/** Drops a card past the last one on the table. */
	void meld(int handSlot) {
		drag(table.getHand(handSlot), table.tableau[25]);
	}

	/** Swaps a card into a slot of a pile, wherever in the stock, waste or hands it was. */
	void put(int card, int[] pile, int slot) {
		int old = pile[slot];
		for (int[] p : new int[][] {table.deckcards, table.wastecards, table.playerhandcards, table.computerhandcards}) {
			for (int i = 0; i < p.length; i++) {
				if (p[i] == card) {
					p[i] = old;
					view.cards.cards_face[old] = view.cards.cards_face[card];
				}
			}
		}
		pile[slot] = card;
		view.cards.cards_face[card] = 1;
	}

	void hand(int... cards) {
		for (int i = 0; i < cards.length; i++) {
			put(cards[i], table.playerhandcards, i);
		}
	}

	/**
	 * Goes out on the player's first turn: draws the three of hearts from the waste, lays four aces,
	 * three twos and three threes on the table and discards the five of clubs. The computer holds
	 * ten cards worth 10.
	 */
	void goOut() {
		for (int i = 0; i < 10; i++) {
			put(9 + i % 4 + 13 * (i / 4), table.computerhandcards, i);
		}
		hand(0, 13, 26, 39, 1, 14, 27, 2, 15, 4);
		put(28, table.wastecards, 0);
		tap(table.getWaste(0));
		for (int i = 0; i < 9; i++) {
			meld(0);
		}
		meld(1);
		drag(table.getHand(0), table.getWaste(0));
	}

}
