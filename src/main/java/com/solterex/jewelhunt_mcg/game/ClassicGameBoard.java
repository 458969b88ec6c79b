/*
 * A GameBoard variant that reports itself as untimed and never time-over; both constructors add
 * nothing to the superclass.
 */
package com.solterex.jewelhunt_mcg.game;

import com.solterex.jewelhunt_mcg.scene.GameScene;

public class ClassicGameBoard extends GameBoard {
	protected boolean isTimedVersion() {
		return false;
	}
	
	protected boolean isTimeOver() {
		return false;
	}

	public ClassicGameBoard() {
		
	}
	
	public ClassicGameBoard(GameScene parent, byte difficulty) {
		super(parent,difficulty);
	}
}
