/*
 * Checks undo and the hint on a new easy game. The setup saves the board's colours in before; move
 * makes one scoring drag and asserts that an undo is available, so each test starts from a known
 * move.
 */
package com.solterex.jewelhunt_mcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.game.Jewel;
import com.solterex.system.Preferences;
import com.solterex.ui.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: undo takes back the last move; the hint marks a jewel that can move. */
@RunWith(RobolectricTestRunner.class)
public class UndoTest {

	private GameBoard board;
	private String before;

	@Before
	public void classicGame() {
		Play.toMainMenu();
		Play.tutorialsSeen();
		board = Play.newEasyGame(Play.FIRST_Y);
		// The colours before any move, which a working undo must bring back.
		before = Play.colours(board);
	}

	private void move() {
		int[] m = Play.swap(board, true);
		Host.drag(Play.x(m[0]), Play.y(m[1]), Play.x(m[2]), Play.y(m[3]));
		Host.pass(5);
		// Fails here if the move itself did not happen, rather than later at the undo.
		assertTrue(board.hasUndo());
	}

	@Test
	public void undoRestoresTheBoardAndScoreBeforeTheMove() {
		move();
		Host.tap(Play.UNDO_X, Play.UNDO_Y);
		Host.pass(2);
		assertEquals(before, Play.colours(board));
		assertEquals(0, board.getScore());
		// The one undo is used up once taken.
		assertFalse(board.hasUndo());
	}

	@Test
	public void withConfirmUndoOnItAsksFirst() {
		// Set before the move, so the undo that follows asks for confirmation.
		Preferences.getSharedPreferences().set("confirmUndosPref", true);
		move();
		String after = Play.colours(board);
		Host.tap(Play.UNDO_X, Play.UNDO_Y);
		Host.pass(1);
		assertTrue(Host.texts().contains(Strings.getString(R.string.PLEASE_CONFIRM_UNDO_STR)));
		Play.tapText(Strings.getString(R.string.NO_STR).toUpperCase());
		Host.pass(1);
		// NO leaves the board as the move left it.
		assertEquals(after, Play.colours(board));
		Host.tap(Play.UNDO_X, Play.UNDO_Y);
		Host.pass(1);
		Play.tapText(Strings.getString(R.string.YES_STR).toUpperCase());
		Host.pass(2);
		assertEquals(before, Play.colours(board));
		// Proves the move changed the board, so the equality checks above have meaning.
		assertNotEquals(after, before);
	}

	@Test
	public void theHintFromThePauseMenuMarksAJewelThatCanMove() {
		// MENU opens the pause menu, where the hint is found.
		Host.key("MENU");
		Host.pass(1);
		Play.tapText(Strings.getString(R.string.HINT_STR));
		Host.pass(0.1f);
		int marked = 0;
		for (int col = 0; col < 8; col++) {
			for (int row = 0; row < 8; row++) {
				Jewel jewel = board.getJewelsGrid()[col][row];
				for (Object child : Host.children(jewel)) {
					if (((View) child).getWidth() == 24) { // the twinkle
						// Each marked jewel must have a partner it can swap with to line up
						// jewels.
						assertTrue(col + "," + row, Play.partner(board, col, row) != null);
						marked++;
					}
				}
			}
		}
		// The hint marks exactly one jewel on the 8x8 board.
		assertEquals(1, marked);
	}
}
