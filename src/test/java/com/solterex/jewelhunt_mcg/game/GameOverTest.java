/*
 * Checks the two ends of a game in the trial: no possible move, and a timed game running out of
 * time. Each builds an easy game, forces the end by setting board state directly, and reads the
 * game-over texts, then for the first test the return to the demo screen and the count of trial
 * games played.
 */
package com.solterex.jewelhunt_mcg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solterex.jewelhunt_mcg.Host;
import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.Play;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.jewelhunt_mcg.scene.DemoScene;
import com.solterex.system.Preferences;
import com.solterex.ui.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: no more moves, or no more time, ends the game; the trial submits no score. */
@RunWith(RobolectricTestRunner.class)
public class GameOverTest {

	@Test
	public void noMoreMovesShowsTheBannerThenTheTrialNotice() {
		Play.toMainMenu();
		Play.tutorialsSeen();
		GameBoard board = Play.newEasyGame(Play.FIRST_Y);
		// Five colours laid so that no swap lines up three; the board checks after a special.
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				// Worked example: row 0 reads 0,1,2,3,4,0,1,2 and column 0 reads 0,2,4,1,3,0,2,4.
				if (board.jewelsGrid[x][y] != Jewel.NO_SPACE_FOR_JEWEL) board.jewelsGrid[x][y].setColor((x + 2 * y) % 5);
			}
		}
		board.specialFinishedResetTakenSnapShot();
		String CANT_SUBMIT = Strings.getString(R.string.GAMEOVER_DEMO_CANT_SUBMIT_STR);
		Host.pass(1);
		// The banner is known only by its size in the dump; the trial notice must not be up yet.
		assertTrue(Host.dump().contains(" 400x80")); // the no-more-moves banner
		assertFalse(Host.texts().contains(CANT_SUBMIT));
		Host.pass(4);
		String texts = Host.texts();
		// The moves message is followed by the score 0, then the notice that the trial cannot
		// submit.
		assertTrue(texts, texts.contains(Strings.getString(R.string.GAMEOVER_MOVES_STR) + " 0" + CANT_SUBMIT));
		Play.tapText(Strings.getString(R.string.OK_STR).toUpperCase());
		Host.pass(2);
		// OK returns to the demo screen, clears the game and counts one trial classic game.
		assertTrue(Director.getTopScene() instanceof DemoScene);
		assertNull(JewelHuntApplication.game);
		assertEquals(1, Preferences.getSharedPreferences().getInt("demoClassicGamesPlayed"));
	}

	@Test
	public void aTimedGameEndsWhenTheTimeRunsOut() {
		Play.toMainMenu();
		Play.tutorialsSeen();
		GameBoard board = Play.newEasyGame(Play.SECOND_Y);
		assertTrue(Host.texts().contains("1:5"));
		// One second left, so two seconds of play run the clock out.
		board.timerValue = 1;
		Host.pass(2);
		String texts = Host.texts();
		assertTrue(texts, texts.contains("0:00"));
		assertTrue(texts, texts.contains(Strings.getString(R.string.GAMEOVER_TIME_STR) + " 0"
				+ Strings.getString(R.string.GAMEOVER_DEMO_CANT_SUBMIT_STR)));
	}
}
