package com.solterex.jewelhunt_mcg.game;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.solterex.jewelhunt_mcg.Host;
import com.solterex.jewelhunt_mcg.Play;
import com.solterex.jewelhunt_mcg.game.special.SpecialMove;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: with easy specials on (*eaob typed at the board) a combo puts a special in the HUD, and
 * each kind leaves its slot and acts when used: the hourglass adds time, the rest change the
 * board. One-touch kinds fire on a tap; the others are dragged from the HUD onto a jewel.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialsTest {

	private static final String[] KINDS = { "BoardFlipSpecial", "SwitchColorsSpecial", "HourglassSpecial",
		"solterexBlockSpecial", "SpearSpecial", "NetGunSpecial", "VineTrapSpecial" };

	@Test
	public void eachKindOfSpecialComesFromACombosAndActsWhenUsed() {
		Play.toMainMenu();
		Play.tutorialsSeen();
		GameBoard board = Play.newEasyGame(Play.SECOND_Y); // timed, so the hourglass counts
		board.timerValue = 300; // room for every use, and under the 599 s cap
		for (String kind : KINDS) {
			for (int i = 0; i < GameBoard.MAX_SPECIALS; i++) { // room for the new one
				if (board.specialMoves[i] != null) {
					board.specialMoves[i].removeFromParent();
					board.removeSpecial(i);
				}
			}
			board.setUndoSpecialClassName("com.solterex.jewelhunt_mcg.game.special." + kind);
			Host.type("*eaob");
			int[] m = Play.swap(board, true);
			Host.drag(Play.x(m[0]), Play.y(m[1]), Play.x(m[2]), Play.y(m[3]));
			Play.settle(board);
			Host.type("*eaob");
			SpecialMove special = board.specialMoves[0];
			assertTrue(kind, special.getClass().getName().endsWith(kind));
			assertTrue(Host.dump().contains(kind + " 40,190 70x70"));

			String before = Play.colours(board);
			float time = board.timerValue;
			if (special.isOneTouchSpecial()) {
				Host.tap(Play.SPECIAL1_X, Play.SPECIAL_Y);
			} else {
				Host.drag(Play.SPECIAL1_X, Play.SPECIAL_Y, Play.x(3), Play.y(3));
			}
			Play.settle(board);
			assertTrue(kind, board.getParent().isInteractionEnabled());
			assertNotSame(kind, special, board.specialMoves[0]);
			if (kind.equals("HourglassSpecial")) {
				assertTrue(kind, board.timerValue > time + 20);
			} else {
				assertNotEquals(kind, before, Play.colours(board));
			}
		}
	}
}
