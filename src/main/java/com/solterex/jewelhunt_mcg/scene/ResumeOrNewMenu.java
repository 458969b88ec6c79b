/*
 * Shown when a saved game exists, offering to resume it or start a new one. Resuming goes straight
 * to the application. A new game first asks for confirmation, since it replaces the saved game,
 * and only then pushes the game-type menu.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.ui.control.Button;
import com.solterex.ui.control.DialogView;
import com.solterex.ui.control.MenuView;

class ResumeOrNewMenu extends FlashyButtonMenu {

	ResumeOrNewMenu (MenuView parent) {
		super (parent, Strings.getString(R.string.GAME_IN_PROGRESS_STR), false);
		setDefaultActionGenerator(new FlyInActionGenerator ());
		
		addTextArea(Strings.getString(R.string.RESUME_OR_NEW_PROMPT_STR));
		addButton (Strings.getString(R.string.RESUME_GAME_STR), 0);
		addButton (Strings.getString(R.string.NEW_GAME_STR),    1);
	}
	
	/**
	 * Tag 1 is "new game"; any other tag resumes.
	 */
	protected void clickedMenuButton (int tag, Button b) {
		if (tag == 1) {
			DialogView.ask(new DialogView.DialogListener () {
							 public void dialogComplete (DialogView d) {
								 // Response 0 is the first button, YES. Otherwise the fly-in tag
								 // is cleared and this menu stays.
								 if (d.getResponseIndex() == 0) {
									 parent.pushMenu(new GameTypeSelectionMenu (parent, true, false), true);
								 }
								 else 
									 FlyInActionGenerator.lastButtonTag = -1;
							 }
						 }, 
						 Strings.getString(R.string.CONFIRM_OVERWRITE_GAME_STR), 
						 new String [] { Strings.getString(R.string.YES_STR).toUpperCase(), 
						 				 Strings.getString(R.string.NO_STR).toUpperCase()} );
		}
		else {
			JewelHuntApplication.resumeGame();
		}
	}
}
