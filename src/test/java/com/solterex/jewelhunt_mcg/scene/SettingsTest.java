/*
 * Checks the settings page through its controls. The first test flips each switch and steps two
 * choice rows, reads the saved preferences, then restarts and finds the controls showing the same
 * values. The second checks that resetting tutorials asks first and acts only on YES. Each switch
 * is found as the second child of the view that holds the row's label.
 */
package com.solterex.jewelhunt_mcg.scene;

import static org.junit.Assert.*;

import com.solterex.jewelhunt_mcg.Host;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.jewelhunt_mcg.game.tutorial.Tutorial;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.system.Preferences;
import com.solterex.system.saving.StateSaver;
import com.solterex.ui.control.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings page: each control saves its preference, and reset tutorials. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Casts the row's control to Switch, so a row whose control is something else fails here.
	 */
	private static boolean on(String row) {
		return ((Switch) MenuTaps.accessory(row)).isOn();
	}

	@Test
	public void eachSettingSavesAndHoldsAfterRestart() {
		Host.startAndLoad();
		// Sound's switches are static and outlive a test; on a first run they are on.
		Sound.setVibrateEnabled(true);
		// No dontPromptSound is set yet, so CONTINUE leads to the sound prompt and ALL SOUNDS then
		// opens the main menu.
		MenuTaps.open("CONTINUE");
		MenuTaps.open("ALL SOUNDS");
		MenuTaps.open("SETTINGS");
		assertTrue(on("SOUND PROMPT"));
		assertTrue(on("VIBRATION"));
		assertFalse(on("CONFIRM UNDO"));
		assertFalse(on("SPECIALS TARGET"));
		// Each tap flips one switch, so the four preferences checked below are the opposites of
		// the states checked above.
		for (String row : new String[] { "SOUND PROMPT", "VIBRATION", "CONFIRM UNDO", "SPECIALS TARGET" })
			MenuTaps.tap(MenuTaps.accessory(row));
		// Tapping a choice label moves it one step: ALL SOUNDS becomes SOUND EFFECTS ONLY (sounds
		// on, music off) and LOW becomes MEDIUM, saved as 1, as the checks after the restart
		// confirm.
		MenuTaps.tap("ALL SOUNDS");
		MenuTaps.tap("LOW");
		Preferences prefs = Preferences.getSharedPreferences();
		assertTrue(prefs.getBoolean("dontPromptSound"));
		assertTrue(prefs.getBoolean("vibrateDisabled"));
		assertTrue(prefs.getBoolean("confirmUndosPref"));
		assertTrue(prefs.getBoolean("showTargetPref"));
		assertFalse(prefs.getBoolean("soundDisabled"));
		assertTrue(prefs.getBoolean("musicDisabled"));
		assertEquals(1, prefs.getInt("animationsPreference"));
		MenuTaps.key("BACK");

		Host.restart();
		Host.pass(4);
		// With dontPromptSound now saved as true, CONTINUE skips the prompt and opens the main
		// menu.
		MenuTaps.open("CONTINUE");
		assertEquals("MAIN MENU", MenuTaps.header());
		MenuTaps.open("SETTINGS");
		assertFalse(on("SOUND PROMPT"));
		assertFalse(on("VIBRATION"));
		assertTrue(on("CONFIRM UNDO"));
		assertTrue(on("SPECIALS TARGET"));
		assertNotNull(MenuTaps.find("SOUND EFFECTS ONLY"));
		assertNotNull(MenuTaps.find("MEDIUM"));
	}

	@Test
	public void resetTutorialsAsksAndResetsOnlyOnYes() {
		MenuTaps.startAtMainMenu();
		// A fresh saver with only hasShownFirstGame set, so before any reset the first-game
		// tutorial counts as seen.
		StateSaver seen = new StateSaver();
		seen.set("hasShownFirstGame", true);
		Tutorial.getInstance().initWithStateSaver(seen);
		MenuTaps.open("SETTINGS");

		MenuTaps.open("RESET TUTORIALS");
		assertNotNull(MenuTaps.find(Strings.getString(R.string.CONFIRM_RESET_TUTORIALS_STR)));
		MenuTaps.open("NO");
		assertNull(MenuTaps.find(Strings.getString(R.string.CONFIRM_RESET_TUTORIALS_STR)));
		assertFalse(Tutorial.needsFirstGameTutorial());

		MenuTaps.open("RESET TUTORIALS");
		MenuTaps.open("YES");
		assertTrue(Tutorial.needsFirstGameTutorial());
		// After YES the dialog closes and the settings page stays on top.
		assertEquals("SETTINGS", MenuTaps.header());
	}
}
