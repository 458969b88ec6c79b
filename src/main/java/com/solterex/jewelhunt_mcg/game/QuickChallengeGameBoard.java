/*
 * Timed board that starts each game with a timer of 300 and treats time as over only below zero
 * while the scene accepts interaction.
 */
package com.solterex.jewelhunt_mcg.game;

import com.solterex.jewelhunt_mcg.scene.GameScene;

public class QuickChallengeGameBoard extends GameBoard {

	public QuickChallengeGameBoard(GameScene parent, byte difficultyLevel) {
		super(parent, difficultyLevel);

		timerValue = 300.0f;

	}

	public QuickChallengeGameBoard() {
		super();
	}

	protected boolean isTimeOver() {
		return (parent.isInteractionEnabled() && timerValue < 0);
	}

	protected boolean isTimedVersion() {
		return true;
	}

}
