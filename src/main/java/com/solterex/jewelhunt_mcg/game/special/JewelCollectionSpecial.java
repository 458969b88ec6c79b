/*
 * Base for specials that collect a set of jewels. Subclasses fill jewelsToRemove and
 * hasLevelEndJewel, then call postPerformSpecial, which scores the count and hands the jewels to
 * the board to fly off and tumble.
 */
package com.solterex.jewelhunt_mcg.game.special;

import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.scene.GameScene;

import java.util.Vector;

public abstract class JewelCollectionSpecial extends SpecialMove {

	/**
	 * Must be filled before postPerformSpecial, which reads its size.
	 */
	protected Vector jewelsToRemove;
	protected boolean hasLevelEndJewel;
	
	public JewelCollectionSpecial() {
		super();
	}
	
	public JewelCollectionSpecial(GameBoard board, GameScene scene, int indexOfSpecial) {
		super(board, scene, indexOfSpecial);
	}

	protected void postPerformSpecial(boolean jewelsNeedAnimations) {
		board.scoreAndAddToCombo(jewelsToRemove.size(), hasLevelEndJewel);
		board.flyOffThenTumbleJewels(jewelsToRemove, jewelsNeedAnimations);
	}
	
}
