/*
 * Checks the three ways of swapping jewels on a new easy game with the tutorials already marked
 * seen. Play.swap chooses a pair of cells as {column1, row1, column2, row2}, with true asking for
 * a swap that lines up jewels and false for one that does not; Play.x and Play.y turn cells into
 * screen points.
 */
package com.solterex.jewelhunt_mcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solterex.jewelhunt_mcg.game.GameBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: swapping two jewels by drag, taps or keys. */
@RunWith(RobolectricTestRunner.class)
public class SwapTest {

	private GameBoard board;

	@Before
	public void classicGame() {
		Play.toMainMenu();
		Play.tutorialsSeen();
		board = Play.newEasyGame(Play.FIRST_Y);
	}

	@Test
	public void dragTapsAndKeysSwapClearScoreAndRefill() {
		int[] m = Play.swap(board, true);
		Host.drag(Play.x(m[0]), Play.y(m[1]), Play.x(m[2]), Play.y(m[3]));
		Host.pass(5);
		long afterDrag = board.getScore();
		// The drag must score, and Play.colours on the next line reads the board once it has been
		// refilled.
		assertTrue(afterDrag > 0);
		Play.colours(board); // refilled

		m = Play.swap(board, true);
		Host.tap(Play.x(m[0]), Play.y(m[1]));
		Host.tap(Play.x(m[2]), Play.y(m[3]));
		Host.pass(5);
		long afterTaps = board.getScore();
		// Each way of swapping must raise the score further than the one before.
		assertTrue(afterTaps > afterDrag);

		// The arrows walk the focus, the centre key picks the jewel up and an arrow swaps it.
		m = Play.swap(board, true);
		Play.walkFocusTo(m[0], m[1]);
		Host.key("DPAD_CENTER");
		// Right when the partner's column is the greater one, otherwise down.
		Host.key(m[2] > m[0] ? "DPAD_RIGHT" : "DPAD_DOWN");
		Host.pass(5);
		assertTrue(board.getScore() > afterTaps);
		// The new score must also show on screen as text.
		assertTrue(Host.texts().contains(Long.toString(board.getScore())));
	}

	@Test
	public void aSwapThatLinesUpNothingSwapsBack() {
		int[] m = Play.swap(board, false);
		String before = Play.colours(board);
		Host.tap(Play.x(m[0]), Play.y(m[1]));
		Host.tap(Play.x(m[2]), Play.y(m[3]));
		Host.pass(2);
		assertEquals(before, Play.colours(board));
		assertEquals(0, board.getScore());
		// A swap that was undone on its own leaves nothing to undo.
		assertFalse(board.hasUndo());

		// Selecting another jewel straight after the first leaves one highlight.
		Host.tap(Play.x(m[0]), Play.y(m[1]));
		// Counts the board's child views while the first jewel is selected; moving the selection
		// must not add another.
		int views = Host.children(board).size();
		board.setSelectedJewel(board.getJewelsGrid()[m[2]][m[3]]);
		assertEquals(views, Host.children(board).size());
	}
}
