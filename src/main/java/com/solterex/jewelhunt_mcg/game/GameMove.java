/*
 * Holds one undo snapshot of the board: cloned current and next jewel grids, cloned specials, the
 * score and the timer. takeSnapshot first sends the previous snapshot's jewels back to Pool, then
 * deep-copies the live state so later play cannot change the snapshot. restoreSnapshot clones
 * again into the caller's grids, so one snapshot can be restored more than once. saveState and
 * initWithStateLoader handle the same fields in the same order and must change together.
 * Jewel.NO_SPACE_FOR_JEWEL is kept by reference and is never cloned or pooled here.
 */
package com.solterex.jewelhunt_mcg.game;

import com.solterex.jewelhunt_mcg.Pool;
import com.solterex.jewelhunt_mcg.game.special.SpecialMove;
import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.jewelhunt_mcg.util.OrderedSavable;
import com.solterex.jewelhunt_mcg.util.OrderedStateLoader;
import com.solterex.jewelhunt_mcg.util.OrderedStateSaver;

import java.util.Vector;

public class GameMove implements OrderedSavable {

	private Jewel[][] jewelsGrid;
	private Jewel[][] nextJewelsGrid;
	private SpecialMove[] specialMoves;
	private long score;
	private float timer;

	public void takeSnapshot(Jewel[][] jewels, Jewel[][] next,
			SpecialMove[] specials, long oldScore, float oldTimer) {
		// Recycles the clones from the previous snapshot before they are overwritten by the new
		// copy.
		returnJewelsToPool();
		if (jewelsGrid == null) {
			// The grids are allocated once, as squares sized from the first dimension, and later
			// snapshots reuse them.
			jewelsGrid = new Jewel[jewels.length][jewels.length];
		}
		if (nextJewelsGrid == null) {
			nextJewelsGrid = new Jewel[next.length][next.length];
		}

		deepCopyJewels(jewels, jewelsGrid);
		deepCopyJewels(next, nextJewelsGrid);

		specialMoves = deepCopySpecials(specials);

		score = oldScore;
		timer = oldTimer;
	}

	public void returnJewelsToPool() {
		if (jewelsGrid != null) {
			for (int i = 0; i < jewelsGrid.length; i++) {
				// The inner bound also uses the outer length, so only square grids are fully
				// walked. Nulling each slot keeps a second call from pooling the same jewel twice.
				for (int j = 0; j < jewelsGrid.length; j++) {
					if (jewelsGrid[i][j] != null
							&& jewelsGrid[i][j] != Jewel.NO_SPACE_FOR_JEWEL) {
						Pool.returnJewelToPool(jewelsGrid[i][j]);
					}
					jewelsGrid[i][j] = null;
				}
			}
		}
		if (nextJewelsGrid != null) {
			for (int i = 0; i < nextJewelsGrid.length; i++) {
				for (int j = 0; j < nextJewelsGrid.length; j++) {
					if (nextJewelsGrid[i][j] != null
							&& nextJewelsGrid[i][j] != Jewel.NO_SPACE_FOR_JEWEL) {
						Pool.returnJewelToPool(nextJewelsGrid[i][j]);
					}
					nextJewelsGrid[i][j] = null;
				}
			}
		}
	}

	private void deepCopyJewels(Jewel[][] copyFrom, Jewel[][] grid) {
		for (int i = 0; i < copyFrom.length; i++) {
			for (int j = 0; j < copyFrom.length; j++) {
				if (copyFrom[i][j] != null
						&& copyFrom[i][j] != Jewel.NO_SPACE_FOR_JEWEL) {
					// Cloning gives the snapshot its own jewels. The marker is copied by
					// reference, so the == checks elsewhere still recognise it.
					grid[i][j] = copyFrom[i][j].clone();
				} else if (copyFrom[i][j] == Jewel.NO_SPACE_FOR_JEWEL) {
					grid[i][j] = Jewel.NO_SPACE_FOR_JEWEL;
				} else {
					grid[i][j] = null;
				}
			}
		}
	}

	private SpecialMove[] deepCopySpecials(SpecialMove[] copyFrom) {
		SpecialMove[] specials = new SpecialMove[copyFrom.length];
		for (int i = 0; i < copyFrom.length; i++) {
			if (copyFrom[i] != null) {
				specials[i] = copyFrom[i].clone();
			} else {
				specials[i] = null;
			}
		}
		return specials;
	}

	/**
	 * This needs a snapshot that was taken or loaded first, since jewelsGrid is null otherwise. A
	 * null saved cell leaves the caller's cell untouched. The saved score is returned to the
	 * caller.
	 */
	public long restoreSnapshot(Jewel[][] jewels, Jewel[][] next,
			SpecialMove[] specials, GameBoard board, GameScene scene) {

		for (int i = 0; i < jewelsGrid.length; i++) {
			for (int j = 0; j < jewelsGrid.length; j++) {

				Jewel restoreJewel = jewelsGrid[i][j];
				if (restoreJewel == Jewel.NO_SPACE_FOR_JEWEL) {
					jewels[i][j] = Jewel.NO_SPACE_FOR_JEWEL;
					board.addJewelFromRestore(jewels[i][j]);

				} else if (restoreJewel != null) {
					// Cloning again keeps the snapshot reusable. Restored board jewels are made
					// focusable, while next-grid jewels are not.
					jewels[i][j] = restoreJewel.clone();
					board.addJewelFromRestore(jewels[i][j]);
					jewels[i][j].smallerJewelForBag = false;
					jewels[i][j].setFocusable(true);
				}

				Jewel nextRestoreJewel = nextJewelsGrid[i][j];
				if (nextRestoreJewel == Jewel.NO_SPACE_FOR_JEWEL) {
					next[i][j] = Jewel.NO_SPACE_FOR_JEWEL;
				} else if (nextRestoreJewel != null) {
					next[i][j] = nextRestoreJewel.clone();
					next[i][j].smallerJewelForBag = false;
					next[i][j].setFocusable(false);
				}
			}
		}

		// Swap in the saved specials wherever they differ from the current ones
		for (int i = 0; i < specialMoves.length; i++) {
			// The live specials array must be at least as long as the saved one. Equal pairs are
			// left alone. A replaced special is removed, and its class name is recorded on the
			// board. The saved special itself, not a copy, becomes the live one.
			SpecialMove special = specials[i];
			SpecialMove restoreSpecial = specialMoves[i];
			if (special == null
					|| restoreSpecial == null
					|| !(special.isEqualToOtherSpecialMove(restoreSpecial))) {
				if (special != null) {
					board.removeSpecial(special.getIndexOfSpecial());
					special.removeFromParent();
					board.setUndoSpecialClassName(special.getClass().getName());
				}
				if (restoreSpecial != null) {
					restoreSpecial.setBoardAndScene(board, scene);
					board.addSpecial(restoreSpecial,
							restoreSpecial.getIndexOfSpecial());
				}
			}
		}

		board.restoreTimer(timer);

		return score;
	}

	/*
	 * Ordered state saver
	 */

	public void saveState(OrderedStateSaver stateSaver) {
		// Writes JEWELS_GRID_SIZE squared cells, each as a current/next pair, so both grids must
		// be at least that size.
		for (int i = 0; i < GameBoard.JEWELS_GRID_SIZE; i++) {
			for (int j = 0; j < GameBoard.JEWELS_GRID_SIZE; j++) {
				stateSaver.write(jewelsGrid[i][j], false);
				stateSaver.write(nextJewelsGrid[i][j], false);
			}
		}

		// Now write out the specials
		Vector specials = new Vector();
		for (int i = 0; i < specialMoves.length; i++) {
			if (specialMoves[i] != null) {
				specials.addElement(specialMoves[i]);
			}
		}
		// Only non-null specials are written; on load, each one's slot comes from
		// getIndexOfSpecial.
		stateSaver.write(specials, true);

		stateSaver.write(score);
		stateSaver.write(timer);
	}

	public void initWithStateLoader(OrderedStateLoader stateLoader) {
		specialMoves = new SpecialMove[GameBoard.MAX_SPECIALS];

		// Read in jewels
		jewelsGrid = new Jewel[GameBoard.JEWELS_GRID_SIZE][GameBoard.JEWELS_GRID_SIZE];
		nextJewelsGrid = new Jewel[GameBoard.JEWELS_GRID_SIZE][GameBoard.JEWELS_GRID_SIZE];

		String jewelClassName = Jewel.class.getName();

		for (int i = 0; i < GameBoard.JEWELS_GRID_SIZE; i++) {
			for (int j = 0; j < GameBoard.JEWELS_GRID_SIZE; j++) {
				// A missing jewel, or one with color -1, becomes NO_SPACE_FOR_JEWEL, so no cell of
				// a loaded snapshot is null.
				jewelsGrid[i][j] = (Jewel) stateLoader.readObject(jewelClassName);

				if (jewelsGrid[i][j] == null
						|| jewelsGrid[i][j].getJewelColor() == -1) {
					jewelsGrid[i][j] = Jewel.NO_SPACE_FOR_JEWEL;
				}

				nextJewelsGrid[i][j] = (Jewel) stateLoader
						.readObject(jewelClassName);
				if (nextJewelsGrid[i][j] == null
						|| nextJewelsGrid[i][j].getJewelColor() == -1) {
					nextJewelsGrid[i][j] = Jewel.NO_SPACE_FOR_JEWEL;
				}
			}
		}

		// Now read the specials
		Vector specials = stateLoader.readVector(null);
		for (int i = 0; i < specials.size(); i++) {
			SpecialMove special = (SpecialMove) specials.elementAt(i);
			// Each saved index must be below MAX_SPECIALS, or the array store throws.
			specialMoves[special.getIndexOfSpecial()] = special;
		}

		// Read order is score then timer, matching the order saveState writes them.
		score = stateLoader.readLong();
		timer = stateLoader.readFloat();
	}
}
