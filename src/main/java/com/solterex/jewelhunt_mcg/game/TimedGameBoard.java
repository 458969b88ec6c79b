/*
 * Timed board whose timer is set from the jewel count at construction and again after the parent's
 * next-level preparation.
 */
package com.solterex.jewelhunt_mcg.game;

import com.solterex.jewelhunt_mcg.scene.GameScene;

/**
 * Use this GameBoard subclass for Timed game play.
 */

public class TimedGameBoard extends GameBoard {

	public TimedGameBoard(GameScene parent, byte difficultyLevel) {
		super(parent, difficultyLevel);

		// Five jewels give 120; each extra jewel adds 30, so 7 give 180.
		timerValue = 120 + ((numberOfJewels-5) * 30);
	}

	public TimedGameBoard() {
		super();
	}

	protected boolean isTimeOver() {
		return (parent.isInteractionEnabled() && timerValue < 0);
	}

	protected boolean isTimedVersion() {
		return true;
	}

	protected void prepareForNextLevel() {
		super.prepareForNextLevel();
		timerValue = 120 + ((numberOfJewels-5) * 30);
	}

}
