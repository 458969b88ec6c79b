/*
 * Lists three difficulties for a game type chosen earlier. A click starts a new game, pushes a
 * high-score menu or opens statistics, depending on the constructor flags, and forNewGame is
 * checked before forHighscores.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.ui.control.Button;
import com.solterex.ui.control.DialogView;
import com.solterex.ui.control.MenuView;

class DifficultySelectionMenu extends FlashyButtonMenu {
	private byte gameType;
	private boolean forNewGame, forHighscores;
	
	DifficultySelectionMenu(MenuView parent, byte gameType, boolean forNewGame, boolean forHighscores) {
		super(parent, Strings.getString(R.string.DIFFICULTY_STR), false);
		
		this.gameType = gameType;
		this.forNewGame = forNewGame;
		this.forHighscores = forHighscores;
		setDefaultActionGenerator(new FlyInActionGenerator());
		
		addButton(Strings.getString(R.string.EASY_STR), GameBoard.EASY_DIFFICULTY);
		addButton(Strings.getString(R.string.MEDIUM_STR), GameBoard.MEDIUM_DIFFICULTY);
		addButton(Strings.getString(R.string.HARD_STR), GameBoard.HARD_DIFFICULTY);
	}
	
	protected void clickedMenuButton(int tag, Button button) {
		if (forNewGame) {
			// In demo mode, any tag whose value is above EASY_DIFFICULTY only shows a dialog, so
			// this depends on the order of the difficulty constants.
			if (JewelHuntApplication.getJewelHuntApplication().demoMode && tag > GameBoard.EASY_DIFFICULTY) {
				DialogView.ask(null, Strings.getString(R.string.DEMO_DIFFICULTY_STR), new String[] {
					Strings.getString(R.string.OK_STR).toUpperCase()
				});
			} else {
				JewelHuntApplication.startNewGame(gameType, (byte)tag);
			}
		} else if (forHighscores) {
			// The difficulty tag is narrowed to a byte for the high-score and statistics screens,
			// as it is for starting a game.
			parent.pushMenu(new HighScoresMenu(parent, gameType, (byte)tag), true);
		} else {
			StatisticsMenu.gotoStatDetailScreenForDifficulty((byte)tag, parent);
		}
	}
}
