/*
 * Checks the end of a level: a scoring swap clears the last magic jewels, the level-end animation
 * and its view show, and after a few seconds level 2 starts with new magic jewels while the same
 * board stays the saved game.
 */
package com.solterex.jewelhunt_mcg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solterex.jewelhunt_mcg.Host;
import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: clearing the last magic jewels ends the level, and the next one starts. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {

	@Test
	public void clearingTheMagicJewelsShowsTheLevelEndThenTheNextLevel() {
		Play.toMainMenu();
		Play.tutorialsSeen();
		GameBoard board = Play.newEasyGame(Play.FIRST_Y);
		int[] m = Play.swap(board, true);
		board.tryToSwapJewels(board.jewelsGrid[m[0]][m[1]], m[2], m[3]);
		Play.magicOnlyInLines(board); // the swap clears the last magic jewels
		// Polls for at most 100 steps of 0.1 s, ten seconds in all.
		for (int i = 0; i < 100 && !board.isShowingLevelEndAnimation(); i++) {
			Host.pass(0.1f);
		}
		assertTrue(board.isShowingLevelEndAnimation());
		Host.pass(1);
		assertTrue(Host.dump().contains("LevelEndView"));
		// Clearing the level must have scored at least 500.
		assertTrue(board.getScore() >= 500);

		Host.pass(6);
		assertEquals(2, board.getHumanReadableLevel());
		// The first shown text is the new level number.
		assertTrue(Host.texts().startsWith("2\n"));
		int magic = 0;
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if (board.jewelsGrid[x][y].isLevelEndJewel()) magic++;
			}
		}
		// The new level must lay down magic jewels of its own.
		assertTrue(magic > 0);
		assertSame(board, JewelHuntApplication.game); // saved at the new level
	}
}
