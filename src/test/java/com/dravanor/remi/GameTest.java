/*
 * Plays hands through RemiTestCase's touch helpers: the deal, drawing, melding and laying off,
 * moving cards in the hand, discarding, the computer's turn at several levels, undo, the end of a
 * hand, exit, save and continue, and the shuffle sound. Each test rigs the cards with hand,
 * computerHand and put before acting, then reads Tableau's arrays and counts. The computer's turn
 * runs through computerTurn and a finished hand through runGameLoop; several tests end by checking
 * that every card id from 0 to 51 is present exactly once.
 */
package com.dravanor.remi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * A hand played from the menu's New game, the computer's turn, undo, the end
 * of a hand, exit, save and continue, and the shuffle sound.
 */
public class GameTest extends RemiTestCase {

	/**
	 * Ids run through the thirteen ranks of each suit in turn, so a seven is 6 plus 13 for each
	 * suit before it: 6, 19, 32 and 45.
	 */
	private static final int SEVEN_CLUBS = 6, SEVEN_DIAMONDS = 19, SEVEN_HEARTS = 32, SEVEN_SPADES = 45;

	/**
	 * Gathers every id above -1, the mark of an empty slot, from the five piles and sorts them; a
	 * card lost or held twice makes the result differ from 0 to 51.
	 */
	private int[] piles() {
		int[] all = new int[52];
		int n = 0;
		for (int[] pile : new int[][] {table.deckcards, table.wastecards, table.tableaucards, table.playerhandcards, table.computerhandcards}) {
			for (int card : pile) {
				if (card > -1) {
					all[n++] = card;
				}
			}
		}
		Arrays.sort(all);
		return all;
	}

	/**
	 * Holds only when the table counts 52 cards and the piles hold each id exactly once.
	 */
	private void assertWholeDeck() {
		int[] ids = new int[52];
		for (int i = 0; i < 52; i++) {
			ids[i] = i;
		}
		assertEquals(52, table.count_cards(0));
		assertArrayEquals(ids, piles());
	}

	/** Every pile, meld and face of the table. */
	private String snapshot() {
		// Compared as text before saving and after continuing.
		return Arrays.deepToString(new int[][] {table.deckcards, table.wastecards, table.tableaucards,
				table.playerhandcards, table.computerhandcards, table.melds, view.cards.cards_face});
	}

	private boolean holds(int[] pile, int card) {
		for (int c : pile) {
			if (c == card) {
				return true;
			}
		}
		return false;
	}

	private void computerHand(int... cards) {
		for (int i = 0; i < cards.length; i++) {
			// put swaps, so the card that held each slot goes where the rigged card was and no id
			// is doubled.
			put(cards[i], table.computerhandcards, i);
		}
	}

	/** Draws from the stock, lays the first three cards of the hand and discards from a hand slot. */
	private void layThreeAndDiscard(int slot) {
		// Each meld(0) takes slot 0 and the hand closes up, so three calls lay the first three
		// cards and the card drawn into slot 10 ends up in slot 7.
		tap(table.getDeck());
		meld(0);
		meld(0);
		meld(0);
		drag(table.getHand(slot), table.getWaste(0));
	}

	@Test
	public void dealGivesTenCardsEachOneToTheWasteAndTheRestToTheStock() {
		newGame();
		// 10 in each hand, 31 in the stock and 1 in the waste make 52, and ids 0 to 51 add up to
		// 51 * 52 / 2 = 1326.
		assertEquals(10, table.count_cards(4));
		assertEquals(10, table.count_cards(5));
		assertEquals(1, table.count_cards(1) - table.count_cards(6));
		assertEquals(31, table.count_cards(6));
		assertEquals(1326, table.sum_of_cards());
		assertWholeDeck();
		// deal set firsttoplay to 0, so the player moves first.
		assertTrue(GameActivity.yourmove);
	}

	@Test
	public void drawsFromTheStockAndInAnotherHandFromTheWaste() {
		newGame();
		int top = table.deckcards[0];
		// The stock's top card goes to the eleventh hand slot, the stock drops to 30 and the phase
		// becomes 1.
		tap(table.getDeck());
		assertEquals(top, table.playerhandcards[10]);
		assertEquals(30, table.count_cards(6));
		assertEquals(1, GameActivity.phase);

		// A new deal brings the stock back to 31; this time the waste card is drawn and its slot
		// is left empty.
		deal();
		int waste = table.wastecards[0];
		tap(table.getWaste(0));
		assertEquals(waste, table.playerhandcards[10]);
		assertEquals(-1, table.wastecards[0]);
		assertEquals(31, table.count_cards(6));
	}

	@Test
	public void meldsASetAndARunAndLaysOffOnBothEnds() {
		profile(R.string.profile_level, "M");
		newGame();
		// three sevens, then two, three and four of spades; the seven of spades is laid off at the
		// right end of the sevens, the ace of spades at the left end of the run
		hand(SEVEN_CLUBS, SEVEN_DIAMONDS, SEVEN_HEARTS, 40, 41, 42, SEVEN_SPADES, 39);
		// The drawn card lands in slot 10, behind the eight rigged ones, so six meld(0) calls lay
		// just the three sevens and the three spades, and melds reads 3 and 3.
		tap(table.getDeck());
		for (int i = 0; i < 6; i++) {
			meld(0);
		}
		assertArrayEquals(new int[] {3, 3, 0, 0, 0, 0, 0}, table.melds);
		// Melds sit one after another in tableaucards, so laying into the first meld shifts the
		// run one slot right; slot 4 is then the run's first card, where the ace of spades goes.
		drag(table.getHand(0), table.getTableau(0));
		drag(table.getHand(0), table.getTableau(4));
		assertArrayEquals(new int[] {SEVEN_CLUBS, SEVEN_DIAMONDS, SEVEN_HEARTS, SEVEN_SPADES, 39, 40, 41, 42, -1},
				Arrays.copyOf(table.tableaucards, 9));
		assertArrayEquals(new int[] {4, 4, 0, 0, 0, 0, 0}, table.melds);
		// Eleven cards after the draw, eight of them laid: three left.
		assertEquals(11 - 8, table.count_cards(4));
	}

	@Test
	public void aCardThatMeldsWithNothingGoesBackToTheHand() {
		newGame();
		hand(SEVEN_CLUBS, 34);
		tap(table.getDeck());
		// 34 makes no meld with the seven of clubs, so this drop leaves the table at one card and
		// the card in the hand.
		meld(0);
		meld(0);
		assertArrayEquals(new int[] {SEVEN_CLUBS, -1}, Arrays.copyOf(table.tableaucards, 2));
		assertEquals(1, table.melds[0]);
		assertTrue(holds(table.playerhandcards, 34));
		// Eleven after the draw, less the one seven laid.
		assertEquals(10, table.count_cards(4));
	}

	@Test
	public void movesACardInsideTheHand() {
		newGame();
		tap(table.getDeck());
		int[] before = table.playerhandcards.clone();
		// Dropping slot 4 on slot 0 inserts it there and moves slots 0 to 3 one place right;
		// nothing leaves the hand.
		drag(table.getHand(4), table.getHand(0));
		assertArrayEquals(new int[] {before[0], before[4], before[1], before[2], before[3], before[5]},
				Arrays.copyOf(table.playerhandcards, 6));
		assertEquals(11, table.count_cards(4));
	}

	@Test
	public void discardHandsTheTurnToTheComputerButNotTheCardFromTheWaste() {
		newGame();
		int waste = table.wastecards[0];
		tap(table.getWaste(0));
		// The card just taken from the waste may not be discarded the same turn: the toast shows
		// the rule, the card stays in slot 10 and the turn stays with the player.
		drag(table.getHand(10), table.getWaste(0));
		assertEquals(menu.getString(R.string.discard_rule), ShadowToast.getTextOfLatestToast());
		assertEquals(waste, table.playerhandcards[10]);
		assertTrue(GameActivity.yourmove);

		int card = table.playerhandcards[0];
		// Any other card is discarded: it tops the waste, the hand is back at ten and autoplay
		// becomes 1, the flag computerTurn runs on.
		drag(table.getHand(0), table.getWaste(0));
		assertEquals(card, table.wastecards[0]);
		assertEquals(10, table.count_cards(4));
		assertFalse(GameActivity.yourmove);
		assertEquals(1, GameActivity.autoplay);
	}

	@Test
	public void computerDrawsMeldsLaysOffDiscardsAndHandsTheTurnBack() {
		newGame();
		hand(SEVEN_CLUBS, SEVEN_DIAMONDS, SEVEN_HEARTS);
		// The computer holds the three kings to meld and the seven of spades to lay off on the
		// player's sevens.
		computerHand(12, 25, 38, SEVEN_SPADES);
		layThreeAndDiscard(0);
		// Stock size and the player's discard, noted before the turn, tell afterwards which pile
		// the computer drew from.
		int stock = table.count_cards(6);
		int discard = table.wastecards[0];

		computerTurn();

		assertTrue(GameActivity.yourmove);
		assertEquals(0, GameActivity.phase);
		for (int card : new int[] {12, 25, 38, SEVEN_SPADES}) {
			assertTrue(holds(table.tableaucards, card));
		}
		// The seven of spades joined the player's three sevens, making the first meld four long.
		assertEquals(4, table.melds[0]);
		// drawn from the stock, or the player's discard taken from the waste
		assertEquals(table.count_cards(6) == stock - 1, table.wastecards[1] == discard);
		// Either way a different card now tops the waste: the computer's own discard.
		assertNotEquals(discard, table.wastecards[0]);
		assertWholeDeck();
	}

	@Test
	public void atMediumTheComputerHoldsItsSetBackWhileThePlayerHasNoMeld() {
		profile(R.string.profile_level, "M");
		newGame();
		// The player lays nothing and discards the drawn card at once, so the table is still empty
		// when the computer plays.
		hand(0, 2, 4, 19, 21, 23, 27, 29, 44, 46);
		computerHand(12, 25, 38);
		tap(table.getDeck());
		drag(table.getHand(10), table.getWaste(0));

		computerTurn();

		assertTrue(GameActivity.yourmove);
		// An empty first tableau slot means the computer laid nothing, its kings staying in hand.
		assertEquals(-1, table.tableaucards[0]);
		assertTrue(holds(table.computerhandcards, 12) && holds(table.computerhandcards, 25) && holds(table.computerhandcards, 38));
	}

	/**
	 * The player draws the first of the two stock cards, lays the first three cards of the hand
	 * and discards what was drawn (slot 7 once three are laid); the computer plays its turn. No
	 * meld may then be left short, and the player's next discard is taken unless the computer
	 * went out.
	 */
	private void computerMeldsWhole(int[] player, int[] stock, int[] computer) {
		newGame();
		hand(player);
		computerHand(computer);
		// Fixes the top two stock cards: the player draws the first, leaving the second on top for
		// the computer.
		put(stock[0], table.deckcards, 0);
		put(stock[1], table.deckcards, 1);
		layThreeAndDiscard(7);

		computerTurn();

		// Each meld length must be 0 for an unused meld or at least 3; a length of 1 or 2 is a
		// meld left short.
		for (int size : table.melds) {
			assertTrue(Arrays.toString(table.melds), size == 0 || size >= 3);
		}
		// If the computer did not go out, the player draws and discards, and the turn must pass
		// back to the computer.
		if (!view.thread.GameFinished()) {
			tap(table.getDeck());
			drag(table.getHand(0), table.getWaste(0));
			assertFalse(GameActivity.yourmove);
		}
	}

	@Test
	public void atHighTheComputerLaysTenCardsAndGoesOut() {
		profile(R.string.profile_level, "H");
		// At H these ten computer cards and its draw are expected to go out.
		computerMeldsWhole(new int[] {25, 12, 51, 1, 47, 20, 9, 0, 18, 36}, new int[] {43, 28},
				new int[] {15, 10, 7, 41, 23, 6, 2, 49, 5, 14});
		assertTrue(view.thread.GameFinished());
	}

	@Test
	public void theComputersNewSetDoesNotJoinTheRunBeforeIt() {
		// The computer's set must stand as a meld of its own: the second meld is exactly three
		// long.
		computerMeldsWhole(new int[] {20, 21, 22, 0, 2, 4, 29, 31, 44, 46}, new int[] {51, 23},
				new int[] {10, 36, 3, 5, 30, 42, 48, 7, 33, 45});
		assertEquals(3, table.melds[1]);
	}

	@Test
	public void onceItsDiscardIsChosenTheComputerStartsNoMeld() {
		profile(R.string.profile_level, "H");
		newGame();
		hand(19, 26, 37, 12, 28, 20, 9, 3, 4, 44);
		computerHand(32, 18, 21, 5, 8, 31, 45, 47, 6, 30);
		put(43, table.deckcards, 0);
		put(34, table.deckcards, 1);
		tap(table.getDeck());
		drag(table.getHand(10), table.getWaste(0));

		computerTurn();

		assertTrue(GameActivity.yourmove);
		// 30 tops the waste and the computer's hand is back at ten, so after drawing one and
		// discarding one it laid nothing.
		assertEquals(30, table.wastecards[0]);
		assertEquals(10, table.count_cards(5));
		assertWholeDeck();
	}

	@Test
	public void withNoFreeSpotOnTheTableTheComputerKeepsItsCardsAndDiscards() {
		newGame();
		// six melds fill the table: aces, twos and threes of four, fours, fives and sixes of three
		int[] laid = {0, 13, 26, 39, 1, 14, 27, 40, 2, 15, 28, 41, 3, 16, 29, 4, 17, 30, 5, 18, 31};
		// Each card is swapped to the stock top and copied to its tableau slot; moveindeckup then
		// takes it off the stock so assertWholeDeck counts it once.
		for (int i = 0; i < laid.length; i++) {
			put(laid[i], table.deckcards, 0);
			table.tableaucards[i] = laid[i];
			table.moveindeckup();
		}
		// 4 + 4 + 4 + 3 + 3 + 3 = 21, the lengths of the cards just laid.
		System.arraycopy(new int[] {4, 4, 4, 3, 3, 3}, 0, table.melds, 0, 6);
		// kings to meld and the four of spades to lay off, once the computer has laid cards before
		computerHand(12, 25, 38, 42);
		// The flag stands for a computer that has laid cards before, so only the full table can
		// keep its cards back.
		GameActivity.allow_layoff_computer = true;
		tap(table.getDeck());
		drag(table.getHand(10), table.getWaste(0));

		computerTurn();

		assertTrue(GameActivity.yourmove);
		// The table still holds only the 21 cards laid, and the computer's hand is back at ten.
		assertEquals(21, table.count_cards(2));
		assertTrue(holds(table.computerhandcards, 12) && holds(table.computerhandcards, 25) && holds(table.computerhandcards, 38));
		assertEquals(10, table.count_cards(5));
		assertWholeDeck();
	}

	@Test
	public void undoPutsTheLastCardFromTheTableBackInTheHand() {
		newGame();
		hand(SEVEN_CLUBS, SEVEN_DIAMONDS);
		tap(table.getDeck());
		meld(0);
		meld(0);
		// Undo takes back only the last card laid, the seven of diamonds, which returns to slot 0;
		// the seven of clubs stays.
		tap(GameView.toUndoRect);
		assertArrayEquals(new int[] {SEVEN_CLUBS, -1}, Arrays.copyOf(table.tableaucards, 2));
		assertEquals(1, table.melds[0]);
		assertEquals(SEVEN_DIAMONDS, table.playerhandcards[0]);
		assertEquals(10, table.count_cards(4));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aHandEndsWithScoresOnTheSheetAStatisticsRowAndNextDealsAgain() {
		// A game target of 300 keeps the game going after one hand worth 200.
		profile(R.string.profile_points, "300");
		newGame();
		goOut();
		assertEquals(0, table.count_cards(4));

		runGameLoop();

		// the player went out in one turn: the computer's ten cards of 10 count twice
		assertEquals(200, GameActivity.hand_score_human);
		assertEquals(0, GameActivity.hand_score_computer);
		// Draws the finished table into a bitmap: the sheet keeps its background color at a corner
		// and must hold more than 100 black pixels of written scores.
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(screen));
		Rect sheet = GameView.toPaperRect;
		assertEquals(Color.parseColor("#FFF8DC"), screen.getPixel(sheet.left + 2, sheet.top + 2));
		int ink = 0;
		for (int x = sheet.left; x < sheet.right; x++) {
			for (int y = sheet.top; y < sheet.bottom; y++) {
				ink += screen.getPixel(x, y) == Color.BLACK ? 1 : 0;
			}
		}
		assertTrue("scores written on the sheet", ink > 100);
		// The hand added one statistics row: the default name, Easy, one win in one game.
		StatsDataSource stats = new StatsDataSource(menu);
		stats.open();
		assertEquals(Arrays.asList("Player", "Easy", "1", "1"), stats.getAllStatistics("E").subList(4, 8));
		stats.close();

		// With 200 of 300 restart keeps the game open and carries the total; deal then gives a
		// full new hand.
		tap(GameView.toRestartRect);
		assertFalse(game.isFinishing());
		assertEquals(200, GameActivity.game_score_human);
		deal();
		assertEquals(10, table.count_cards(4));
		assertEquals(31, table.count_cards(6));
	}

	@Test
	public void exitReturnsTheScoreToTheMenusBoard() {
		profile(R.string.profile_points, "300");
		newGame();
		goOut();
		runGameLoop();
		tap(GameView.toRestartRect);
		deal();

		// Cancel ends the game and returns the total, 200, as the result code.
		tap(GameView.toCancelRect);

		assertTrue(game.isFinishing());
		assertEquals(200, shadowOf(game).getResultCode());
		// Robolectric delivers no result on its own, so the menu is handed the one for the intent
		// it started.
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, 200, null);
		ScoreBoardActivity board = open(R.id.button_score_board, ScoreBoardActivity.class);
		assertEquals(Arrays.asList("Player", "Points", "Player", "200"), adapterItems(board.gridView));
	}

	@Test
	public void leavingDuringTheComputersMoveKeepsTheNextDealWhole() {
		newGame();
		tap(table.getDeck());
		drag(table.getHand(10), table.getWaste(0));
		// Steps the computer's turn until activeobject is no longer -1, then leaves in the middle
		// of the move.
		while (GameActivity.activeobject == -1) {
			GameActivity.autoplay();
		}
		tap(GameView.toCancelRect);

		game = open(R.id.button_new_game, GameActivity.class);
		view = GameActivity.gameview;
		// 1 gives the computer the first move, where deal would give it to the player.
		GameActivity.firsttoplay = 1;
		view.surfaceCreated(view.getHolder());
		view.thread.setRunning(false);
		table = view.tableau;
		// The computer's turn on the new deal must still leave every card once.
		computerTurn();
		assertWholeDeck();
	}

	@Test
	public void saveAndContinueBringBackTheWholeGame() {
		newGame();
		// the totals of earlier hands
		GameActivity.game_score_human = 120;
		GameActivity.game_score_computer = 45;
		hand(SEVEN_CLUBS, SEVEN_DIAMONDS, SEVEN_HEARTS);
		layThreeAndDiscard(0);
		// A turn each, so the saved state holds melds, a discard and the computer's play.
		computerTurn();
		String before = snapshot();

		// Save ends the game with result code 0, which the menu leaves off the board.
		tap(GameView.toSaveRect);
		assertTrue(game.isFinishing());
		assertEquals(0, shadowOf(game).getResultCode());
		// Changed to H before continuing, yet the saved level 1 must come back.
		profile(R.string.profile_level, "H");
		game = open(R.id.button_continue, GameActivity.class);
		view = GameActivity.gameview;
		// deal sets firsttoplay to 0, but continuing restores the saved 1 with the stock number
		// and whose move it is.
		deal();

		assertEquals(before, snapshot());
		assertEquals(120, GameActivity.game_score_human);
		assertEquals(45, GameActivity.game_score_computer);
		assertEquals(1, GameActivity.current_play_level);
		assertEquals(1, GameActivity.firsttoplay);
		assertEquals(1, GameActivity.stock_number);
		assertTrue(GameActivity.yourmove);
		MySQLiteHelper helper = new MySQLiteHelper(menu);
		// The saved rows are gone once the game has read them back.
		assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), MySQLiteHelper.TABLE_SAVED));
		helper.close();
	}

	@Test
	public void aDealPlaysTheShuffleSound() {
		newGame();
		// The deal's player is playing and has the same data source as one made from the shuffling
		// sound.
		assertTrue(GameSetup.mp.isPlaying());
		MediaPlayer shuffle = MediaPlayer.create(menu, R.raw.shufflingcards);
		assertEquals(shadowOf(shuffle).getDataSource(), shadowOf(GameSetup.mp).getDataSource());
	}
}
