package com.solterex.jewelhunt_mcg;

import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.game.Jewel;
import com.solterex.jewelhunt_mcg.game.tutorial.Tutorial;
import com.solterex.system.saving.StateSaver;
import com.solterex.ui.Director;
import com.solterex.ui.View;
import com.solterex.ui.node.Label;

import java.util.Arrays;
import java.util.Vector;

/**
 * What the game tests share: the way to the main menu and into a game, the spots of the game
 * screen (board at 20,10 with 14 px insets and 54 px cells; specials and undo in the HUD), and
 * reading the board that the game scene shows.
 */
public class Play {

	public static final int PLAY_Y = 103, FIRST_Y = 203, SECOND_Y = 240;
	public static final int UNDO_X = 669, UNDO_Y = 422, SPECIAL1_X = 579, SPECIAL_Y = 235;

	/** Starts the program and passes the demo screen and the sound prompt. */
	public static void toMainMenu() {
		Host.startAndLoad();
		Host.tap(60, 450);
		Host.pass(2);
		Host.tap(430, 200);
		Host.pass(2);
	}

	/** PLAY, then the game type and EASY, then the entry animation. */
	public static GameBoard newEasyGame(int typeY) {
		Host.tap(427, PLAY_Y);
		Host.pass(2);
		return newEasyGameFromTypeMenu(typeY);
	}

	public static GameBoard newEasyGameFromTypeMenu(int typeY) {
		Host.tap(427, typeY);
		Host.pass(2);
		Host.tap(427, FIRST_Y);
		Host.pass(6);
		return board();
	}

	/** Lets time pass until the board takes input again (a cascade can run long). */
	public static void settle(GameBoard board) {
		Host.pass(3);
		for (int i = 0; i < 40 && !board.getParent().isInteractionEnabled(); i++) Host.pass(0.5f);
	}

	/** The board of the game scene on top, or null. */
	public static GameBoard board() {
		for (Object child : Host.children(Director.getTopScene())) {
			if (child instanceof GameBoard) return (GameBoard) child;
		}
		return null;
	}

	/** Marks every tutorial but the named ones as shown, as a player who has seen them. */
	public static void tutorialsSeen(String... except) {
		StateSaver saver = new StateSaver();
		for (String key : "hasShownFirstGame shownSwitchColors shownSpear shownNetGun shownHourglass shownrisearmyBlock shownBoardFlip shownVineTrap shownMagicJewels shownSpecials shownUndo".split(" ")) {
			saver.set(key, !Arrays.asList(except).contains(key));
		}
		Tutorial.getInstance().initWithStateSaver(saver);
	}

	/** Taps the middle of the shown label with this text (a button's title). */
	public static void tapText(String text) {
		int[] at = find(Director.getTopScene(), text, 0, 0);
		if (at == null) throw new AssertionError("No label " + text + " in\n" + Host.dump());
		Host.tap(at[0], at[1]);
	}

	private static int[] find(View view, String text, int x, int y) {
		x += view.getX();
		y += view.getY();
		if (view instanceof Label && view.isVisible() && text.equals(((Label) view).getText())) {
			return new int[] { x + view.getWidth() / 2, y + view.getHeight() / 2 };
		}
		Vector children = Host.children(view);
		for (int i = children.size() - 1; i >= 0; i--) {
			int[] at = find((View) children.elementAt(i), text, x, y);
			if (at != null) return at;
		}
		return null;
	}


	public static int x(int column) {
		return 20 + 14 + 54 * column + 27;
	}

	public static int y(int row) {
		return 10 + 14 + 54 * row + 27;
	}

	/** Walks the focus with the arrow keys from the focused jewel to the given cell. */
	public static void walkFocusTo(int column, int row) {
		Jewel from = (Jewel) Director.getTopScene().getFocusedView();
		int dx = column - from.getColumn(), dy = row - from.getRow();
		boolean downFirst = from.getRow() == 7; // row 7 has holes at both ends
		if (downFirst) keys(dy < 0 ? "DPAD_UP" : "DPAD_DOWN", Math.abs(dy));
		keys(dx < 0 ? "DPAD_LEFT" : "DPAD_RIGHT", Math.abs(dx));
		if (!downFirst) keys(dy < 0 ? "DPAD_UP" : "DPAD_DOWN", Math.abs(dy));
	}

	private static void keys(String key, int times) {
		for (int i = 0; i < times; i++) Host.key(key);
	}

	/** The colours of the board a row a line; fails on an empty cell. */
	public static String colours(GameBoard board) {
		StringBuilder s = new StringBuilder();
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) s.append(board.getJewelsGrid()[col][row].getJewelColor()).append(' ');
			s.append('\n');
		}
		return s.toString();
	}

	/** The colours by [column][row]; each hole gets a colour of its own. */
	private static int[][] grid(GameBoard board) {
		int[][] c = new int[8][8];
		for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) {
			Jewel j = board.getJewelsGrid()[x][y];
			c[x][y] = j == Jewel.NO_SPACE_FOR_JEWEL ? -2 - x - 8 * y : j.getJewelColor();
		}
		return c;
	}

	private static boolean inLine(int[][] c, int x, int y) {
		int h = 1, v = 1;
		for (int i = x - 1; i >= 0 && c[i][y] == c[x][y]; i--) h++;
		for (int i = x + 1; i < 8 && c[i][y] == c[x][y]; i++) h++;
		for (int i = y - 1; i >= 0 && c[x][i] == c[x][y]; i--) v++;
		for (int i = y + 1; i < 8 && c[x][i] == c[x][y]; i++) v++;
		return c[x][y] >= 0 && (h >= 3 || v >= 3);
	}

	private static boolean linesUp(int[][] c, int x, int y, int x2, int y2) {
		if (x2 < 0 || y2 < 0 || x2 > 7 || y2 > 7 || c[x][y] < 0 || c[x2][y2] < 0) return false;
		int t = c[x][y]; c[x][y] = c[x2][y2]; c[x2][y2] = t;
		boolean lines = inLine(c, x, y) || inLine(c, x2, y2);
		t = c[x][y]; c[x][y] = c[x2][y2]; c[x2][y2] = t;
		return lines;
	}

	/** The first neighbour swap {x1,y1,x2,y2} of two colours that lines up three, or does not. */
	public static int[] swap(GameBoard board, boolean matching) {
		int[][] c = grid(board);
		for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) for (int d = 0; d < 2; d++) {
			int x2 = x + 1 - d, y2 = y + d;
			if (x2 < 8 && y2 < 8 && c[x][y] >= 0 && c[x2][y2] >= 0 && c[x][y] != c[x2][y2]
					&& linesUp(c, x, y, x2, y2) == matching) return new int[] { x, y, x2, y2 };
		}
		return null;
	}

	/** The first neighbour (right, left, up, down) whose swap with the cell lines up three. */
	public static int[] partner(GameBoard board, int col, int row) {
		int[][] c = grid(board);
		int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, -1 }, { 0, 1 } };
		for (int[] d : steps) {
			if (linesUp(c, col, row, col + d[0], row + d[1])) return new int[] { col + d[0], row + d[1] };
		}
		return null;
	}

	/** Marks as magic just the jewels that stand in a line of three now. */
	public static void magicOnlyInLines(GameBoard board) {
		int[][] c = grid(board);
		for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) {
			Jewel j = board.getJewelsGrid()[x][y];
			if (j == Jewel.NO_SPACE_FOR_JEWEL) continue;
			if (inLine(c, x, y)) j.becomeLevelEndJewel(); else j.noLongerLevelEndJewel();
		}
	}
}
