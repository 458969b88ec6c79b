/*
 * Starts a game from the main menu, using Play's fixed tap spots, and checks the trial limits:
 * CLASSIC with EASY opens a game scene whose board holds a jewel in every cell and whose level,
 * score and undo show in the HUD. The second difficulty shows the demo notice without leaving the
 * main scene, and ten classic games already played stop the difficulty menu from showing.
 */
package com.solterex.jewelhunt_mcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.jewelhunt_mcg.scene.MainScene;
import com.solterex.system.Preferences;
import com.solterex.ui.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: PLAY, a game type and EASY open the game screen; the trial holds back the rest. */
@RunWith(RobolectricTestRunner.class)
public class NewGameTest {

	@Test
	public void classicEasyOpensAFullBoardWithHudAndUndo() {
		Play.toMainMenu();
		GameBoard board = Play.newEasyGame(Play.FIRST_Y);
		assertTrue(Director.getTopScene() instanceof GameScene);
		assertEquals(GameBoard.CLASSIC_GAME, board.getGameType());
		assertEquals(GameBoard.EASY_DIFFICULTY, board.getDifficulty());
		Play.colours(board); // every cell holds a jewel
		String dump = Host.dump();
		// Exact rects pin the HUD layout; a new game shows level 1 and score 0.
		assertTrue(dump, dump.contains("Label 157,20 17x30 \"1\"")); // level
		assertTrue(dump, dump.contains("Label 156,62 19x35 \"0\"")); // score
		assertTrue(dump, dump.contains("Button 619,400 100x44")); // undo
	}

	@Test
	public void mediumShowsTheDemoNoticeAndStartsNothing() {
		Play.toMainMenu();
		Host.tap(427, Play.PLAY_Y);
		Host.pass(2);
		Host.tap(427, Play.FIRST_Y);
		Host.pass(2);
		Host.tap(427, Play.SECOND_Y);
		Host.pass(2);
		// The demo notice appears on top, and the main scene stays on top.
		assertTrue(Host.texts().contains(Strings.getString(R.string.DEMO_DIFFICULTY_STR)));
		assertTrue(Director.getTopScene() instanceof MainScene);
	}

	@Test
	public void tenClassicGamesInTheTrialAreTheCap() {
		Play.toMainMenu();
		// The saved count is set to 10 before PLAY, and the notice then replaces the difficulty
		// menu, so EASY never shows.
		Preferences.getSharedPreferences().set("demoClassicGamesPlayed", 10);
		Host.tap(427, Play.PLAY_Y);
		Host.pass(2);
		Host.tap(427, Play.FIRST_Y);
		Host.pass(2);
		String texts = Host.texts();
		assertTrue(texts, texts.contains(Strings.getString(R.string.DEMO_CLASSIC_10_STR)));
		assertFalse(texts, texts.contains("EASY"));
	}
}
