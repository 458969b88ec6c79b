/*
 * Asks, on first run, how much sound to use. Sound effects are switched off while it is shown. A
 * choice sets the sound and music flags, plays a click, starts the theme, and replaces this prompt
 * with the main menu. On tablets that means an empty right pane, MainMenu in the left pane and the
 * banner hidden; on phones the stack is replaced by a single MainMenu.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.ui.control.Button;
import com.solterex.ui.control.MenuView;

import java.util.Stack;

class SoundPromptMenu extends FlashyButtonMenu {

	SoundPromptMenu (MenuView view) {
		super(view, Strings.getString(R.string.ENABLE_SOUNDS_STR), false);
		
		addButton(Strings.getString(R.string.ALL_SOUNDS_STR));
		addButton(Strings.getString(R.string.SOUND_FX_ONLY_STR));
		addButton(Strings.getString(R.string.NO_SOUNDS_STR));
		
		// Keeps effects off until the player answers.
		Sound.setSoundsEnabled(false);
	}
	
	/**
	 * Tags 0 and 1 pick all sounds and effects only; any other tag turns everything off.
	 */
	protected void clickedMenuButton (int tag, Button button) {
		if (tag == 0) {
			Sound.setSoundsEnabled(true);
			Sound.setMusicEnabled(true);
		}
		else if (tag == 1) {
			Sound.setSoundsEnabled(true);
			Sound.setMusicEnabled(false);
		}
		else {
			Sound.setSoundsEnabled(false);
			Sound.setMusicEnabled(false);
		}
		
		Sound.getSoundNamed("click.wav").play();
		Sound.setMusic("theme.mp3");
		Sound.playMusic();
		
		if (JewelHuntApplication.isTablet()) {
			parent.setMenuStack(null, true);
			MenuView viewForMainMenu = ((MainScene)parent.getScene()).getLeftMenuView();
			viewForMainMenu.pushMenu(new MainMenu (viewForMainMenu, parent), true);
			((MainScene)parent.getScene()).removeTitleHeaderImage(true);
		}
		else {
			// The new one-item stack drops the prompt, so backing out cannot return to it.
			Stack stack = new Stack ();
			stack.addElement(new MainMenu (parent, parent));
			parent.setMenuStack(stack, true);
		}
	}
}
