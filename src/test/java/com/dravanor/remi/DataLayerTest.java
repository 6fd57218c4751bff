/*
 * Calls the three data sources straight on the app's database, with no screen started: results are
 * stored and the lowest found and deleted, statistics rows are merged and named by level, and
 * saved rows are written, deleted one at a time and cleared. Each test opens its source, acts,
 * then reads back through the source's own getters or by counting table rows.
 */
package com.dravanor.remi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The data layer's own rules: the results table's low score, the statistics' groups and level
 * names, and the saved rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private final Context context = RemiApp.getAppContext();

	@Test
	public void theLowResultIsTheLowestOnceNineRowsAreStored() {
		ResultsDataSource results = new ResultsDataSource(context);
		results.open();
		// Eight rows worth 10 to 80; while fewer than nine rows are stored getlowResult gives
		// null, which is why the menu adds every positive score without removing one.
		for (int i = 1; i <= 8; i++) {
			results.createResult("P" + i, "E", 10 * i);
		}
		assertNull(results.getlowResult());
		// The ninth and tenth rows; with nine or more stored, the lowest, 5 by Low, is the one
		// returned.
		results.createResult("Low", "H", 5);
		results.createResult("P9", "M", 90);
		Result low = results.getlowResult();
		assertEquals("Low", low.player);
		assertEquals(5, low.points);
		// Deleting that row leaves 10 as the lowest of the nine still stored.
		results.deleteResult(low);
		assertEquals(10, results.getlowResult().points);
		// getAllResults is one flat list: the two headings, then name and points for each row,
		// best first, so P9 with 90 comes before P8 with 80.
		assertEquals(Arrays.asList("Player", "Points", "P9", "90", "P8", "80"), results.getAllResults().subList(0, 6));
		results.close();
	}

	@Test
	public void statisticsAddUpPerPlayerAndLevelUnderTheLevelsName() {
		StatsDataSource stats = new StatsDataSource(context);
		stats.open();
		// Ana's two E rows must merge into one row of one win in two games, while her H row stays
		// apart.
		stats.createStatistics("Ana", "E", 1, 1);
		stats.createStatistics("Bor", "M", 0, 1);
		stats.createStatistics("Ana", "E", 0, 1);
		stats.createStatistics("Ana", "H", 1, 1);
		// X is none of E, M and H, so its level name is expected to be empty.
		stats.createStatistics("Cid", "X", 1, 1);
		// The E argument does not narrow these rows: all four groups come back.
		List<String> cells = stats.getAllStatistics("E");
		stats.close();
		assertEquals(Arrays.asList("Player", "Level", "Won", "Played"), cells.subList(0, 4));
		List<List<String>> rows = new ArrayList<>();
		// Splits the cells into rows of four after the headings; only the set of rows is checked,
		// not their order.
		for (int i = 4; i < cells.size(); i += 4) {
			rows.add(cells.subList(i, i + 4));
		}
		assertEquals(4, rows.size());
		assertTrue(rows.containsAll(Arrays.asList(Arrays.asList("Ana", "Easy", "1", "2"), Arrays.asList("Ana", "Hard", "1", "1"),
				Arrays.asList("Bor", "Medium", "0", "1"), Arrays.asList("Cid", "", "1", "1"))));
	}

	@Test
	public void aSavedRowComesBackAsWrittenAndIsRemoved() {
		SavedDataSource saved = new SavedDataSource(context);
		saved.open();
		// createSaved returns the row it wrote, with location, line, position and card as passed.
		Saved card = saved.createSaved("T", 0, 4, 17);
		saved.createSaved("L", 0, 0, 2);
		assertEquals(Arrays.asList("T", 0, 4, 17), Arrays.asList(card.location, card.line, card.position, card.card));
		// Of the two rows only this one goes, leaving one; clearSaved then empties the table.
		saved.deleteSaved(card);
		MySQLiteHelper helper = new MySQLiteHelper(context);
		assertEquals(1, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), MySQLiteHelper.TABLE_SAVED));
		saved.clearSaved();
		assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), MySQLiteHelper.TABLE_SAVED));
		helper.close();
		saved.close();
	}
}
