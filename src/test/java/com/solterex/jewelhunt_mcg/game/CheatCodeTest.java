/*
 * Checks that codes typed at the board change the game: the flags live in static fields of
 * CheatCodeMonitor, and the board fields they affect are read straight after typing. Each test
 * starts a new easy game with the tutorials marked seen.
 */
package com.solterex.jewelhunt_mcg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solterex.jewelhunt_mcg.CheatCodeMonitor;
import com.solterex.jewelhunt_mcg.Host;
import com.solterex.jewelhunt_mcg.Play;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the codes typed at the board act as CheatCodeMonitor says. */
@RunWith(RobolectricTestRunner.class)
public class CheatCodeTest {

	private GameBoard board;

	@Before
	public void classicGame() {
		Play.toMainMenu();
		Play.tutorialsSeen();
		board = Play.newEasyGame(Play.FIRST_Y);
	}

	private void swap() {
		int[] m = Play.swap(board, true);
		Host.drag(Play.x(m[0]), Play.y(m[1]), Play.x(m[2]), Play.y(m[3]));
		Play.settle(board);
	}

	@Test
	public void easySpecialsToggleAndAnExtraColour() {
		// A stray key before the code must not stop it from matching.
		Host.type("x*eaob");
		assertTrue(CheatCodeMonitor.easySpecialsCheat);
		assertNull(board.specialMoves[0]);
		swap();
		// Before the code no combo had earned a special, so this slot was empty.
		assertNotNull(board.specialMoves[0]); // any combo now earns one
		Host.type("*eaob");
		// Typing the same code again turns it off.
		assertFalse(CheatCodeMonitor.easySpecialsCheat);

		assertEquals(5, board.numberOfJewels);
		// This code raises the number of jewel colours from 5 to 6.
		Host.type("*jamz");
		assertEquals(6, board.numberOfJewels);
	}

	@Test
	public void magicJewelsOnlyInTheTopRowFromTheNextLevel() {
		Host.type("*bzem");
		assertTrue(CheatCodeMonitor.magicJewelsCheat);
		int[] m = Play.swap(board, true);
		// Swaps through the board directly, then Play.magicOnlyInLines runs before 15 seconds pass
		// for the level to end.
		board.tryToSwapJewels(board.jewelsGrid[m[0]][m[1]], m[2], m[3]);
		Play.magicOnlyInLines(board);
		Host.pass(15);
		assertEquals(2, board.getHumanReadableLevel());
		// Rows 1 to 7 must hold no magic jewel at the new level, while the top row at column 1
		// holds one.
		for (int x = 0; x < 8; x++) {
			for (int y = 1; y < 8; y++) {
				assertFalse(x + "," + y, board.jewelsGrid[x][y].isLevelEndJewel());
			}
		}
		assertTrue(board.jewelsGrid[1][0].isLevelEndJewel());
	}
}
