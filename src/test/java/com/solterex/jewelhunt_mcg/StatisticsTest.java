/*
 * Checks the statistics pages reached from the main menu: each test starts the app itself, reads a
 * page as the text of Host.dump and takes numbers from its "Name: digits" lines with num. This
 * file's own tap finds a label by parsing that dump, adding up each ancestor's offset to get
 * screen coordinates. The last two tests tear the app down and start it again, so what they read
 * back has come through the saved record in stats.sav.
 */
package com.solterex.jewelhunt_mcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.game.Jewel;
import com.solterex.jewelhunt_mcg.game.statistics.Statistics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The statistics pages from the main menu, their records across restarts, and reset. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@After
	public void closeApp() {
		// Runs the lifecycle down in order after every test, including those that already
		// restarted the app once.
		Host.controller.pause().stop().destroy();
	}

	@Test
	public void playedGameShowsOnOverallSessionAndGamePages() {
		Host.startAndLoad();
		toMainMenu();
		tap("STATISTICS");
		// The dump quotes label text, so the page must hold this exact label before any game
		// exists.
		assertTrue(open("CURRENT GAME").contains("\"No game in progress.\""));
		Host.key("BACK");
		Host.pass(3);
		// Comparing with playTimedEasyFor and the pages it fills, the first byte 0 gives a classic
		// game and the second byte 0 easy.
		JewelHuntApplication.startNewGame((byte) 0, (byte) 0);
		Host.pass(2);
		// One real swap: the first-game tutorial lets only its jewel's partner swap.
		Jewel jewel = GameBoard.getTutorialJewel();
		// Worked example: a tutorial jewel at column 2, row 3 gives x = 61 + 108 = 169 and y = 51
		// + 162 = 213.
		int x = 61 + jewel.getColumn() * 54, y = 51 + jewel.getRow() * 54;
		// Tries right, left, up and down in turn; once one drag has counted a swap, the check
		// skips the remaining directions, so exactly one swap is made.
		for (int[] d : new int[][] { { 54, 0 }, { -54, 0 }, { 0, -54 }, { 0, 54 } }) {
			if (num(Statistics.getStatsForCurrentGame(), "Jewels swapped") == 0) {
				Host.drag(x, y, x + d[0], y + d[1]);
			}
		}
		Play.settle(Play.board());
		// These counters are fed straight to Statistics because a single swap cannot be relied on
		// to produce them.
		Statistics.addPoints(1500);
		Statistics.addLevel();
		Statistics.checkMostCombo(5);
		Statistics.addSpear();
		Statistics.usedSpear();
		Host.key("BACK");
		Host.pass(2);
		tap("STATISTICS");
		// The first game of the first session, so all three scopes must show the same play.
		for (String page : new String[] { "OVERALL", "CURRENT SESSION", "CURRENT GAME" }) {
			String text = open(page);
			assertEquals(text, 1, num(text, "Jewels swapped"));
			// At least, not equal: the swap itself may have scored on top of the 1500 added.
			assertTrue(text, num(text, "Total points") >= 1500);
			assertEquals(text, 1, num(text, "Levels completed"));
			assertTrue(text, num(text, "Most jewels in a combo") >= 5);
			assertTrue(text, num(text, "Spears collected") >= 1);
			assertEquals(text, 1, num(text, "Spears used"));
			// The seconds must start with a non-zero digit, so at least one second was counted.
			assertTrue(text, text.matches("(?s).*Time played: 0 days 0 hours 0 min [1-9]\\d* sec.*"));
			// The game is still unfinished here, so it has not been counted yet.
			assertEquals(text, 0, num(text, "Games played"));
		}
		// The game left unfinished counts as played once a new one replaces it.
		JewelHuntApplication.startNewGame((byte) 0, (byte) 0);
		assertEquals(1, num(Statistics.getStatsForOverall(), "Games played"));
		assertEquals(0, num(Statistics.getStatsForCurrentGame(), "Total points"));
	}

	@Test
	public void byGameTypeAndByDifficultyOpenTheirMenusThenThePage() {
		playTimedEasyFor(700);
		tap("STATISTICS");
		tap("BY GAME TYPE");
		assertTrue(Host.texts().contains("SELECT GAME TYPE\n"));
		// The 700 points of the timed game are filed under TIMED and none under CLASSIC; the
		// difficulty pages below split them the same way between EASY and HARD.
		assertEquals(700, page("TIMED"));
		assertEquals(0, page("CLASSIC"));
		// BACK then three seconds brings back the statistics menu with BY DIFFICULTY ready to tap.
		Host.key("BACK");
		Host.pass(3);
		tap("BY DIFFICULTY");
		assertEquals(700, page("EASY"));
		assertEquals(0, page("HARD"));
	}

	@Test
	public void resetAsksFirstYesClearsNoKeeps() {
		playTimedEasyFor(300);
		tap("STATISTICS");
		tap("RESET STATISTICS");
		assertTrue(Host.texts().contains("Reset all statistics? This cannot be undone.\nYES\nNO\n"));
		tap("NO");
		assertFalse(Host.texts().contains("have been reset"));
		// NO must leave the record untouched.
		assertEquals(300, page("OVERALL"));
		tap("RESET STATISTICS");
		tap("YES");
		assertTrue(Host.texts().contains("The statistics have been reset.\nOK\n"));
		tap("OK");
		// YES clears every scope, including the game still in progress.
		assertEquals(0, page("OVERALL"));
		assertEquals(0, page("CURRENT GAME"));
	}

	@Test
	public void numbersSurviveRestart() {
		playTimedEasyFor(400);
		Host.controller.pause().stop().destroy();
		// Only the saved record can bring the numbers back.
		Statistics.resetStats();
		Host.startAndLoad();
		toMainMenu();
		tap("STATISTICS");
		assertEquals(400, page("OVERALL"));
		// The game left with BACK is still in progress after the restart, while the session begins
		// again at zero.
		assertEquals(400, page("CURRENT GAME"));
		assertEquals(0, page("CURRENT SESSION"));
	}

	@Test
	public void damagedRecordStartsFromZero() throws Exception {
		playTimedEasyFor(500);
		// Two passes: 300 keeps the start of the real record, 40 writes zeros instead.
		for (int cut : new int[] { 300, 40 }) {
			byte[] saved = Statistics.getSaveData();
			Host.controller.pause().stop().destroy();
			// Cut short as an interrupted write leaves it, or zeros.
			try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("stats.sav", 0)) {
				// The 300 case needs a saved record at least 300 bytes long, or the write throws.
				out.write(cut == 300 ? saved : new byte[cut], 0, cut);
			}
			Host.startAndLoad();
			assertEquals(0, num(Statistics.getStatsForOverall(), "Total points"));
			assertEquals(0, num(Statistics.getStatsForGameType((byte) 1), "Total points"));
			// Puts points back so the next pass, like the first, starts from a record holding
			// points.
			Statistics.addPoints(500);
		}
	}

	/** A timed easy game with these points, left with BACK to the main menu. */
	private static void playTimedEasyFor(long points) {
		Host.startAndLoad();
		toMainMenu();
		JewelHuntApplication.startNewGame((byte) 1, (byte) 0);
		// Waits for the board to settle first, then leaves the game in progress with BACK.
		Play.settle(Play.board());
		Statistics.addPoints(points);
		Host.key("BACK");
		Host.pass(2);
	}

	private static void toMainMenu() {
		tap("CONTINUE");
		// The sound prompt may not appear, so it is tapped only when its text is shown.
		if (Host.texts().contains("NO SOUNDS\n")) {
			tap("NO SOUNDS");
		}
	}

	/** The page behind this button, titled with it, as shown; then BACK. */
	private static String open(String button) {
		tap(button);
		// Returns the whole dump so num can read any line of the page.
		String text = Host.dump();
		assertTrue(text, text.contains("\"" + button + "\"\n"));
		Host.key("BACK");
		Host.pass(3);
		return text;
	}

	private static long page(String button) {
		return num(open(button), "Total points");
	}

	private static long num(String text, String name) {
		Matcher m = Pattern.compile(name + ": (\\d+)").matcher(text);
		// Fails with the whole text when the name has no number, and otherwise returns the first
		// match.
		assertTrue(text, m.find());
		return Long.parseLong(m.group(1));
	}

	/** Taps the middle of the shown label with this text, then lets the menus settle. */
	private static void tap(String text) {
		int[] x = new int[64], y = new int[64];
		for (String line : Host.dump().split("\n")) {
			// Each depth is indented two spaces; a line reads name, "x,y" offset from its parent,
			// "WxH" size, then attributes and the quoted text.
			int depth = (line.length() - line.trim().length()) / 2;
			String[] w = line.trim().split(" ");
			if (w.length < 3 || !w[2].matches("\\d+x\\d+")) {
				continue; // a further line of a label's text
			}
			String[] at = w[1].split(","), size = w[2].split("x");
			// Adds this offset to the parent's absolute position. Example: offsets 0,0 then 100,50
			// then 10,20 put the label at 110,70; with size 200x40 the tap lands on 210,90.
			x[depth + 1] = x[depth] + Integer.parseInt(at[0]);
			y[depth + 1] = y[depth] + Integer.parseInt(at[1]);
			// The first match in dump order wins, and lines marked hidden are passed over.
			if (line.endsWith(" \"" + text + "\"") && !line.contains(" hidden")) {
				Host.tap(x[depth + 1] + Integer.parseInt(size[0]) / 2, y[depth + 1] + Integer.parseInt(size[1]) / 2);
				Host.pass(3);
				return;
			}
		}
		throw new AssertionError("No " + text + " in\n" + Host.dump());
	}
}
