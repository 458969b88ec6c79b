/*
 * Base for specials that change jewels in place. postPerformSpecial turns input back on, then
 * refocuses a jewel and resets the snapshot only when the board finds no jewels to remove.
 */
package com.solterex.jewelhunt_mcg.game.special;

import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.scene.GameScene;

public abstract class JewelChangerSpecial extends SpecialMove {
		
	public JewelChangerSpecial() {
		super();
	}
	
	public JewelChangerSpecial(GameBoard board, GameScene scene, int indexOfSpecial) {
		super(board, scene, indexOfSpecial);
	}
	
	protected void postPerformSpecial() {
		scene.setInteractionEnabled(true);
		
		if(board.checkForJewelsToRemove() == false) {
			board.setJewelAsFocused();
			board.specialFinishedResetTakenSnapShot();
		}
	}
}
