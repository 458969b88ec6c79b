package com.solterex.jewelhunt_mcg.scene;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.solterex.jewelhunt_mcg.Host;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.system.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

/** The first-run sound prompt and the theme music. */
@RunWith(RobolectricTestRunner.class)
public class SoundPromptTest {

	/** The device's sound pool, which every clip of the game plays through here. */
	private static ShadowSoundPool pool() throws Exception {
		Field field = Class.forName("com.solterex.jewelhunt_mcg.util.Sound$SoundEffect").getDeclaredField("pool");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(null));
	}

	/**
	 * Sound's switches are static and outlive a test: back to a new process's, with no music
	 * started, and past the end of any clip an earlier test started (clips end by the clock).
	 */
	private static void freshSound(boolean sounds) throws InterruptedException {
		Sound.stopMusic();
		Sound.setSoundsEnabled(sounds);
		Sound.setMusicEnabled(true);
		Thread.sleep(1100);
	}

	@Test
	public void eachChoiceSetsSoundAndMusicAndOpensMainMenu() throws Exception {
		String[] choices = { "NO SOUNDS", "SOUND EFFECTS ONLY", "ALL SOUNDS" };
		Host.startAndLoad();
		freshSound(true);
		for (int i = 0; i < choices.length; i++) {
			if (i > 0) {
				Host.restart();
				Host.pass(4);
			}
			MenuTaps.open("CONTINUE");
			assertEquals("ENABLE SOUNDS?", MenuTaps.header());
			pool().clearPlayed();
			MenuTaps.open(choices[i]);
			boolean sounds = i > 0, music = i == 2;
			assertEquals(sounds, Sound.getSoundsEnabled());
			assertEquals(music, Sound.getMusicEnabled());
			assertEquals(sounds, pool().wasResourcePlayed(R.raw.click));
			assertEquals(music, pool().wasResourcePlayed(R.raw.theme));
			Preferences prefs = Preferences.getSharedPreferences();
			assertEquals(!sounds, prefs.getBoolean("soundDisabled"));
			assertEquals(!music, prefs.getBoolean("musicDisabled"));
			assertEquals("MAIN MENU", MenuTaps.header());
			// The main menu replaces the prompt: BACK cannot return to it.
			assertEquals(1, MenuTaps.menuView().getMenuStackSize());
		}
	}

	@Test
	public void mainMenuStartsThemeUnlessSoundsAreOff() throws Exception {
		Host.startAndLoad();
		Preferences.getSharedPreferences().set("dontPromptSound", true);
		freshSound(false);
		pool().clearPlayed();
		MenuTaps.open("CONTINUE");
		assertEquals("MAIN MENU", MenuTaps.header());
		assertFalse(pool().wasResourcePlayed(R.raw.theme));

		Sound.stopMusic();
		Sound.setSoundsEnabled(true);
		Host.restart();
		Host.pass(4);
		pool().clearPlayed();
		MenuTaps.open("CONTINUE");
		assertTrue(pool().wasResourcePlayed(R.raw.theme));

		// The theme loops past its length: leaving the app pauses it, coming back resumes it,
		// and it plays until it is stopped.
		Thread.sleep(1100);
		Sound theme = Sound.getSoundNamed("theme.mp3");
		assertTrue(theme.isPlaying());
		Host.controller.pause();
		assertTrue(theme.isPaused());
		Host.controller.resume();
		assertTrue(theme.isPlaying());
		Sound.stopMusic();
		assertFalse(theme.isPlaying());
	}
}
