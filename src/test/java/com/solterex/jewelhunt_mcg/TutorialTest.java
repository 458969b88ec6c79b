/*
 * Checks that tutorial messages show on first use and stay away after that, until Settings resets
 * them. shows looks for a message's text among the shown texts, and menus are reached through
 * fixed taps and the app's own strings. The last test builds a PopupMessage by hand to check that
 * it hides once and hands the focus back.
 */
package com.solterex.jewelhunt_mcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.game.Jewel;
import com.solterex.jewelhunt_mcg.game.tutorial.PopupMessage;
import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.ui.Director;
import com.solterex.ui.View;
import com.solterex.util.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: each tutorial shows once, and again after RESET TUTORIALS in Settings. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	private static boolean shows(int message) {
		// True when any shown text contains the whole resource string.
		return Host.texts().contains(Strings.getString(message));
	}

	private static GameBoard newGameOverTheSavedOne() {
		// x 427 is the middle of the 854-wide screen; a saved game is in progress, so NEW GAME
		// then needs YES before the type menu opens.
		Host.tap(427, Play.PLAY_Y);
		Host.pass(2);
		Play.tapText(Strings.getString(R.string.NEW_GAME_STR).toUpperCase());
		Host.pass(1);
		Play.tapText(Strings.getString(R.string.YES_STR).toUpperCase());
		Host.pass(2);
		return Play.newEasyGameFromTypeMenu(Play.FIRST_Y);
	}

	@Test
	public void theFirstGameTutorialShowsOnceAndAgainAfterAReset() {
		Play.toMainMenu();
		GameBoard board = Play.newEasyGame(Play.FIRST_Y);
		assertTrue(shows(R.string.FIRST_GAME_TUTORIAL_STR));
		Jewel target = GameBoard.getTutorialJewel();
		// Only this jewel and its partner may swap while the first-game tutorial is up.
		int[] to = Play.partner(board, target.getColumn(), target.getRow());
		Host.drag(Play.x(target.getColumn()), Play.y(target.getRow()), Play.x(to[0]), Play.y(to[1]));
		Play.settle(board);
		// The message must be gone once the shown move has been made.
		assertFalse(shows(R.string.FIRST_GAME_TUTORIAL_STR));
		assertTrue(board.getScore() > 0);
		Host.key("BACK");
		Host.pass(2);

		newGameOverTheSavedOne();
		// The second game must not bring the tutorial back.
		assertFalse(shows(R.string.FIRST_GAME_TUTORIAL_STR));
		Host.key("BACK");
		Host.pass(2);

		Host.tap(427, 140); // SETTINGS
		Host.pass(2);
		for (int i = 0; i < 8; i++) Host.key("DPAD_DOWN"); // scrolls to the last row
		Play.tapText(Strings.getString(R.string.RESET_TUTORIAL_STR).toUpperCase());
		Host.pass(1);
		Play.tapText(Strings.getString(R.string.YES_STR).toUpperCase());
		Host.pass(1);
		Host.key("BACK");
		Host.pass(4); // the main menu's buttons fly back in
		newGameOverTheSavedOne();
		// The reset must make it show again in the next new game.
		assertTrue(shows(R.string.FIRST_GAME_TUTORIAL_STR));
	}

	/** The drag that shows the message is swallowed; the next drag acts on the board. */
	@Test
	public void aSpecialsFirstTimeMessageShowsOnceAndTheNextDragActs() {
		Play.toMainMenu();
		Play.tutorialsSeen("shownSpear");
		GameBoard board = Play.newEasyGame(Play.FIRST_Y);
		Host.type("*eaob"); // a special for every combo
		// Makes the special the next combo earns a spear.
		board.setUndoSpecialClassName("com.solterex.jewelhunt_mcg.game.special.SpearSpecial");
		int[] m = Play.swap(board, true);
		Host.drag(Play.x(m[0]), Play.y(m[1]), Play.x(m[2]), Play.y(m[3]));
		Play.settle(board);
		String before = Play.colours(board);
		Host.drag(Play.SPECIAL1_X, Play.SPECIAL_Y, Play.x(3), Play.y(3));
		Host.pass(1);
		// The first drag of the spear only brings up its message.
		assertTrue(shows(R.string.TUT_SPEAR_2_STR));
		Host.tap(700, 100); // anywhere dismisses it
		Host.pass(1);
		assertFalse(shows(R.string.TUT_SPEAR_2_STR));
		// The drag that showed the message left the board as it was.
		assertEquals(before, Play.colours(board));
		Host.drag(Play.SPECIAL1_X, Play.SPECIAL_Y, Play.x(3), Play.y(3));
		Play.settle(board);
		assertFalse(shows(R.string.TUT_SPEAR_2_STR));
		// The second drag reaches the board and changes it.
		assertNotEquals(before, Play.colours(board));
	}

	/** A popup hides once, however often it is tapped as it fades, and gives the focus back. */
	@Test
	public void aPopupHidesOnceAndGivesTheFocusBack() {
		Play.toMainMenu();
		Play.tutorialsSeen();
		Play.newEasyGame(Play.FIRST_Y);
		GameScene scene = (GameScene) Director.getTopScene();
		View focused = scene.getFocusedNode();
		// A one-element array, so the lambda can count the calls to the hide callback.
		final int[] hides = { 0 };
		PopupMessage popup = new PopupMessage("Tap me", scene, (Point) null, () -> hides[0]++);
		scene.addChild(popup);
		popup.setAutoDismissOnTap();
		popup.setAutoDismissOnTrackballClick();
		popup.show(PopupMessage.ANIMATE_FADE_IN);
		Host.pass(1);
		// Both taps arrive while the popup is fading and moving, yet the callback may run only
		// once.
		Host.tap(427, 275);
		Host.tap(427, 275); // it slides down as it fades
		Host.pass(1);
		assertEquals(1, hides[0]);

		popup = new PopupMessage("Gone at once", scene, (Point) null, null);
		scene.addChild(popup);
		popup.setAutoDismissOnTrackballClick();
		// Hidden at once with no callback; the focus must go back to the node that held it before.
		popup.hide(PopupMessage.NO_ANIMATION);
		assertSame(focused, scene.getFocusedNode());
	}
}
