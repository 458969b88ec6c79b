/*
 * Offers three game types. For a new game it applies the demo limits and then pushes the
 * difficulty menu. For high scores it pushes the difficulty menu in high-score mode, and otherwise
 * it opens the statistics for the type.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.system.Preferences;
import com.solterex.ui.control.Button;
import com.solterex.ui.control.DialogView;
import com.solterex.ui.control.MenuView;

class GameTypeSelectionMenu extends FlashyButtonMenu {
	private boolean forNewGame, forHighscores;
	
	GameTypeSelectionMenu(MenuView parent, boolean forNewGame, boolean forHighscores) {
		super(parent, Strings.getString(R.string.SELECT_GAME_TYPE_STR), false);

		this.forNewGame = forNewGame;
		this.forHighscores = forHighscores;
		setDefaultActionGenerator(new FlyInActionGenerator());

		addButton(Strings.getString(R.string.CLASSIC_GAME_STR), GameBoard.CLASSIC_GAME);
		addButton(Strings.getString(R.string.TIMED_GAME_STR), GameBoard.TIMED_GAME);
		addButton(Strings.getString(R.string.QUICK_CHALLENGE_GAME_STR), GameBoard.QUICK_CHALLENGE_GAME);
	}
	
	protected void clickedMenuButton(int tag, Button button) {
		if (forNewGame) {
			// Only tags below QUICK_CHALLENGE_GAME are limited, which relies on the order of the
			// game-type constants.
			if (JewelHuntApplication.getJewelHuntApplication().demoMode && tag < GameBoard.QUICK_CHALLENGE_GAME) { // quick challenge doesn't count
				Preferences prefs = Preferences.getSharedPreferences();
				if (tag == GameBoard.CLASSIC_GAME) {
					// The per-type counters are read from shared preferences. This menu never
					// changes them.
					int gamesPlayed = prefs.getInt("demoClassicGamesPlayed");
					// At 10 or more games played, an alert is shown and no menu is pushed.
					if (gamesPlayed >= 10) {
						DialogView.alert(null, Strings.getString(R.string.DEMO_CLASSIC_10_STR),
							Strings.getString(R.string.OK_STR).toUpperCase());
						return;
					} else if (gamesPlayed == 9 && JewelHuntApplication.game != null && JewelHuntApplication.game.getGameType() == GameBoard.CLASSIC_GAME) {
						DialogView.alert(null, Strings.getString(R.string.DEMO_CLASSIC_LAST_STR),
							Strings.getString(R.string.OK_STR).toUpperCase());
						return;
					}
				} else {
					// Any limited tag other than classic uses the timed counter and timed
					// messages.
					int gamesPlayed = prefs.getInt("demoTimedGamesPlayed");
					if (gamesPlayed >= 10) {
						DialogView.alert(null, Strings.getString(R.string.DEMO_TIMED_10_STR),
							Strings.getString(R.string.OK_STR).toUpperCase());
						return;
					} else if (gamesPlayed == 9 && JewelHuntApplication.game != null && JewelHuntApplication.game.getGameType() == GameBoard.TIMED_GAME) {
						DialogView.alert(null, Strings.getString(R.string.DEMO_TIMED_LAST_STR),
							Strings.getString(R.string.OK_STR).toUpperCase());
						return;
					} 
				}
			}
			
			// The high-score flag is passed as false, so the difficulty menu's forNewGame branch
			// handles the click.
			parent.pushMenu(new DifficultySelectionMenu(parent, (byte)tag, forNewGame, false), true);
		} else if (forHighscores) {
			parent.pushMenu(new DifficultySelectionMenu(parent, (byte)tag, forNewGame, forHighscores), true);
		} else
			StatisticsMenu.gotoStatDetailScreenForGameType((byte)tag, parent);
	}
}
