/*
 * Checks that a game that is left stays available: PLAY offers it back as RESUME GAME, in the same
 * process with the same board object, and after Host.restart as a board loaded from the save with
 * the same grid, score, level and specials. specials() collects the dump lines of the special
 * views, so their kinds and rects can be compared before and after. Each test marks the tutorials
 * as seen first, so no tutorial blocks the taps; other tests cover the pause menu, its held clock
 * and the overwrite prompt for a new game.
 */
package com.solterex.jewelhunt_mcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.jewelhunt_mcg.scene.MainScene;
import com.solterex.ui.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: leaving a game saves it; PLAY offers it back, also after the app restarts. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {

	private static String specials() {
		StringBuilder s = new StringBuilder();
		for (String line : Host.dump().split("\n")) {
			// Keeps the dump lines of views whose class name ends in Special, indentation trimmed,
			// so a compare ignores nesting depth.
			if (line.matches(" *\\w+Special .*")) s.append(line.trim()).append('\n');
		}
		return s.toString();
	}

	private static void resumeFromMainMenu() {
		Host.tap(427, Play.PLAY_Y);
		Host.pass(2);
		// The offer is checked before it is tapped, so a missing offer fails here rather than in
		// tapText.
		assertTrue(Host.texts().contains(Strings.getString(R.string.RESUME_GAME_STR).toUpperCase()));
		Play.tapText(Strings.getString(R.string.RESUME_GAME_STR).toUpperCase());
		Host.pass(3);
		assertTrue(Director.getTopScene() instanceof GameScene);
	}

	@Test
	public void backSavesAndResumeBringsBoardScoreAndSpecialsBack() {
		Play.toMainMenu();
		Play.tutorialsSeen();
		GameBoard board = Play.newEasyGame(Play.FIRST_Y);
		Host.type("*eaob"); // a special for every combo
		int[] m = Play.swap(board, true);
		Host.drag(Play.x(m[0]), Play.y(m[1]), Play.x(m[2]), Play.y(m[3]));
		Host.pass(0.5f);
		Host.key("BACK"); // ignored while the jewels fall
		assertTrue(Director.getTopScene() instanceof GameScene);
		// Waits for the cascade so the grid, score and specials read next are final.
		Play.settle(board);
		String grid = Play.colours(board), specials = specials();
		long score = board.getScore();
		assertTrue(specials, specials.length() > 0);

		Host.key("BACK");
		Host.pass(2);
		assertTrue(Director.getTopScene() instanceof MainScene);
		// The left game is kept in memory as the very same board.
		assertSame(board, JewelHuntApplication.game);
		resumeFromMainMenu();
		assertSame(board, Play.board());
		assertEquals(grid, Play.colours(board));

		// A restart keeps the test's statics, and a later check shows the resumed board is a new
		// object, so it comes from the save.
		Host.restart();
		Host.pass(4);
		// The same taps as Play.toMainMenu, which is not called because it would start the
		// activity again.
		Host.tap(60, 450);
		Host.pass(2);
		Host.tap(430, 200);
		Host.pass(2);
		resumeFromMainMenu();
		GameBoard loaded = Play.board();
		assertNotSame(board, loaded);
		assertEquals(grid, Play.colours(loaded));
		assertEquals(score, loaded.getScore());
		assertEquals(board.getHumanReadableLevel(), loaded.getHumanReadableLevel());
		assertEquals(specials, specials());
	}

	@Test
	public void pausingTheAppShowsThePauseMenuWhoseMainMenuLeavesAndSaves() {
		Play.toMainMenu();
		Play.tutorialsSeen();
		GameBoard board = Play.newEasyGame(Play.FIRST_Y);
		// Pausing and resuming the activity is what brings up the pause menu.
		Host.controller.pause().resume();
		Host.pass(1);
		assertTrue(Host.texts().contains(Strings.getString(R.string.GAME_IS_PAUSED_STR)));
		Play.tapText(Strings.getString(R.string.MAIN_MENU_ONLY_STR));
		Host.pass(2);
		assertTrue(Director.getTopScene() instanceof MainScene);
		assertSame(board, JewelHuntApplication.game);
		// Leaving through the pause menu wrote a non-empty save file.
		assertTrue(JewelHuntApplication.getJewelHuntApplication().getFileStreamPath("game.sav").length() > 0);
	}

	@Test
	public void thePauseMenuHoldsTheClockUntilResume() {
		Play.toMainMenu();
		Play.tutorialsSeen();
		GameBoard board = Play.newEasyGame(Play.SECOND_Y);
		Host.key("MENU");
		// The clock is read right after MENU; had it kept running, the ten seconds that follow
		// would change the shown text.
		String clock = board.getTimerString();
		Host.pass(10);
		assertTrue(Host.texts().contains(clock));
		Play.tapText(Strings.getString(R.string.RESUME_STR));
		Host.pass(2);
		// After RESUME the clock runs again, so the old text is gone.
		assertFalse(Host.texts().contains(clock));
	}

	@Test
	public void newGameAsksBeforeOverwritingTheSavedOne() {
		Play.toMainMenu();
		Play.tutorialsSeen();
		GameBoard board = Play.newEasyGame(Play.FIRST_Y);
		Host.key("BACK");
		Host.pass(2);
		Host.tap(427, Play.PLAY_Y);
		Host.pass(2);
		Play.tapText(Strings.getString(R.string.NEW_GAME_STR).toUpperCase());
		Host.pass(1);
		assertTrue(Host.texts().contains(Strings.getString(R.string.CONFIRM_OVERWRITE_GAME_STR)));
		// YES confirms the overwrite and leads on to the game type menu.
		Play.tapText(Strings.getString(R.string.YES_STR).toUpperCase());
		Host.pass(2);
		Play.newEasyGameFromTypeMenu(Play.FIRST_Y);
		// A new board replaces the saved one.
		assertNotSame(board, Play.board());
	}
}
