/*
 * Checks the table's rules on a game that the inherited newGame() starts before each test, working
 * through the shared table, view and menu fields. Helpers lay out melds or hands directly in the
 * table's arrays, and each test then calls a rule and reads back its return value and the static
 * GameActivity state. Static fields such as phase1end are set before the assertions that read
 * them, because their values carry over between calls.
 */
package com.dravanor.remi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules that the table's play rests on, on the table of a game started from the menu.
 */
public class TableauTest extends RemiTestCase {

	@Before
	public void startGame() {
		newGame();
	}

	/**
	 * Pads the cards to a 13-slot group filled with -1 for the empty slots, which is the form
	 * checkmelding is given here; more than 13 cards would overflow the copy.
	 */
	private boolean melds(int... cards) {
		int[] group = new int[13];
		Arrays.fill(group, -1);
		System.arraycopy(cards, 0, group, 0, cards.length);
		return table.checkmelding(group);
	}

	/** Clears the table and lays the given melds on it. */
	private void lay(int[] sizes, int... cards) {
		// Clearing first keeps melds from an earlier lay() out of the arrays, since only the
		// leading slots are overwritten.
		table.inittableaucards();
		System.arraycopy(sizes, 0, table.melds, 0, sizes.length);
		System.arraycopy(cards, 0, table.tableaucards, 0, cards.length);
	}

	@Test
	public void setsOfARankAndRunsOfASuitInOrderMeld() {
		// Cards 13 apart form a set, so 6, 19 and 32 meld while 33 breaks it; 40, 41 and 42 form a
		// run in either direction but not out of order.
		assertTrue(melds(6, 19, 32));
		assertTrue(melds(6, 19, 32, 45));
		assertFalse(melds(6, 19, 33));
		assertTrue(melds(40, 41, 42));
		assertTrue(melds(42, 41, 40));
		assertFalse(melds(40, 42, 41));
		assertFalse(melds(40, 41, 29));
	}

	@Test
	public void cardsAreLaidOffAtEitherEndOfAMeldOfThreeOrMore() {
		lay(new int[] {3}, 41, 42, 43);
		// Each end of 41 to 43 takes a card (44 above, 40 below), while 46 finds no spot and
		// returns -1 first.
		assertArrayEquals(new int[] {3, 0, 1, 44}, table.addspotcomp(0, view.cards, 44, 1, false));
		assertArrayEquals(new int[] {0, 0, -1, 40}, table.addspotcomp(0, view.cards, 40, 1, false));
		assertEquals(-1, table.addspotcomp(0, view.cards, 46, 1, false)[0]);

		lay(new int[] {2}, 41, 42);
		// A two-card meld takes no lay-off, even though 43 would extend 41 and 42.
		assertEquals(-1, table.addspotcomp(0, view.cards, 43, 1, false)[0]);
	}

	@Test
	public void aDiscardWaitsForCompleteMeldsAndNeverTakesTheCardFromTheWaste() {
		table.lastfromwaste = 30;
		// Card 30 is lastfromwaste, so the discard is refused and the discard_rule toast is shown.
		assertFalse(table.possibleonwaste(1, true, 30));
		assertEquals(menu.getString(R.string.discard_rule), ShadowToast.getTextOfLatestToast());

		lay(new int[] {2}, 41, 42);
		// phase1end is reset so the assertions show whether this call set it.
		GameActivity.phase1end = false;
		assertFalse(table.possibleonwaste(1, false, 31));
		assertFalse(GameActivity.phase1end);

		lay(new int[] {3}, 41, 42, 43);
		assertTrue(table.possibleonwaste(1, false, 31));
		assertTrue(GameActivity.phase1end);
	}

	@Test
	public void theWasteBecomesTheStockOnceThenTheHandEndsWhenItRunsOut() {
		assertFalse(table.iscompleted());
		int top = table.wastecards[0];
		for (int i = 0; i < 31; i++) {
			table.moveinwastedown();
			table.wastecards[0] = table.deckcards[i];
			table.deckcards[i] = -1;
		}
		int newTop = table.wastecards[0];

		GameActivity.reuse_stock(view.cards);

		assertEquals(2, GameActivity.stock_number);
		assertEquals(newTop, table.wastecards[0]);
		assertEquals(-1, table.wastecards[1]);
		assertEquals(31, table.count_cards(6));
		assertEquals(top, table.deckcards[0]);
		assertEquals(0, view.cards.cards_face[top]);
		// 0 + 1 + … + 51 = 1326, so all 52 cards are still held after the waste is turned into the
		// stock.
		assertEquals(1326, table.sum_of_cards());
		assertFalse(table.iscompleted());

		// With an empty deck and waste, a second reuse leaves no stock, and the hand is complete.
		table.cleardeckcards();
		GameActivity.reuse_stock(view.cards);
		assertEquals(0, table.count_cards(6));
		assertTrue(table.iscompleted());
	}

	@Test
	public void thePlayersFourOfAKindIsTheGroupItFinds() {
		hand(6, 19, 32, 45, 0, 14, 28, 42, 11, 50);
		assertArrayEquals(new int[] {6, 19, 32, 45}, Arrays.copyOf(table.playermeld(), 4));
	}

	@Test
	public void aHandIsOverWhenEitherHandIsEmpty() {
		Arrays.fill(table.computerhandcards, -1);
		assertTrue(table.iscompleted());
		table.inithands();
		table.playerhandcards[0] = 5;
		table.computerhandcards[0] = 6;
		assertFalse(table.iscompleted());
		table.playerhandcards[0] = -1;
		assertTrue(table.iscompleted());
	}

	@Test
	public void theComputerNeverDiscardsTheCardItTookFromTheWaste() {
		table.inithands();
		table.lastfromwaste = 12;
		// with four cards or more it keeps what groups: the lone king and five tie
		table.computerhandcards = new int[] {43, 14, 27, 12, -1, -1, -1, -1, -1, -1, -1};
		// Both hands give 43, and card 12 (the last card taken from the waste) is never chosen.
		assertEquals(43, table.auto_discard());
		// with three or fewer it sheds high cards: the king would go first
		table.computerhandcards = new int[] {43, 12, 14, -1, -1, -1, -1, -1, -1, -1, -1};
		assertEquals(43, table.auto_discard());
	}

	@Test
	public void eachSideScoresTheCardsLeftInTheOtherHand() {
		table.inithands();
		// ace 1, jack 10, five 5 with the computer; king 10, two 2 with the player
		table.computerhandcards[0] = 0;
		table.computerhandcards[1] = 10;
		table.computerhandcards[2] = 4;
		table.playerhandcards[0] = 12;
		table.playerhandcards[1] = 1;
		// Scoring counts the other side's hand: 1 + 10 + 5 = 16 for the player and 10 + 2 = 12 for
		// the computer.
		GameActivity.cardsinmove = 5;

		GameActivity.CalculateHandScore();

		assertEquals(16, GameActivity.hand_score_human);
		assertEquals(12, GameActivity.hand_score_computer);
		StatsDataSource stats = new StatsDataSource(menu);
		stats.open();
		// The saved statistics row for the E level shows the player side and one hand counted.
		assertEquals(Arrays.asList("Player", "Easy", "0", "1"), stats.getAllStatistics("E").subList(4, 8));
		stats.close();
	}
}
