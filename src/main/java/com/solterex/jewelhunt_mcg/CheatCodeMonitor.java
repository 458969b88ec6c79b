package com.solterex.jewelhunt_mcg;

import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.ui.Director;
import com.solterex.ui.event.KeyEvent;

public class CheatCodeMonitor {
	public static boolean easySpecialsCheat;
	public static boolean magicJewelsCheat;
	/**
	 * Rolling buffer of the last 8 typed characters, oldest first; codes longer than 8 can never
	 * match.
	 */
	private static char lastChars[] = new char[8];

	public static boolean keyEvent(KeyEvent event)
	{
		// Shift every character left by one, dropping the oldest, so the newest always lands in
		// the last slot.
		for (int i = 0; i < lastChars.length - 1; i++)
		{
			lastChars[i] = lastChars[i+1];
		}
		lastChars[lastChars.length-1] = event.getCharacter();

		// A code fires when its final character is typed, and only the first matching code is
		// acted on.
		if (entered("*eaob"))
			{easySpecialsCheat = !easySpecialsCheat;}
		else if (entered("*bzem"))
			{magicJewelsCheat = !magicJewelsCheat;}
		else if (entered("*jamz"))
			{addJewelToGame();}

		// Return false so the key event is not consumed
		return false;
	}

	// Determines whether any cheat activation code has been entered
	private static boolean entered(String cheatCode)
	{
		// If the code is longer than the rolling string, then it could not be entered
		if (cheatCode.length() > lastChars.length)
			return false;

		// Calculate where in the rolling string "lastChars" the code would begin
		int startingChar = lastChars.length - cheatCode.length();

		// Check each relevant character in the rolling string against the code string
		for (int i = 0; i < (lastChars.length - startingChar); i++)
		{
			// If any character does not match, then the full code has not been entered
			if (cheatCode.charAt(i) != lastChars[i + startingChar])
				return false;
		}
		return true;
	}

	// Adds a jewel to the running game
	public static void addJewelToGame()
	{
		// Prefers the visible game scene, falls back to the stored game, and does nothing if
		// neither exists.
		if (Director.getTopScene() instanceof GameScene)
			{((GameScene) Director.getTopScene()).addJewelFromCheat();}
		else if (JewelHuntApplication.game != null)
			{JewelHuntApplication.game.addJewelFromCheat();}
	}
}
