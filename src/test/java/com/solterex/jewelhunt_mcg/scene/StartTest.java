/*
 * Follows the first screens after a start. The splash reveals its glow sprites over time; after
 * that the demo screen offers CONTINUE and BUY NOW. CONTINUE leads to the sound prompt, or to the
 * main menu once dontPromptSound is set. The checks depend on the times passed with Host.pass.
 */
package com.solterex.jewelhunt_mcg.scene;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solterex.jewelhunt_mcg.Host;
import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.system.Preferences;
import com.solterex.ui.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: splash, demo screen, and where CONTINUE leads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Sprites of the splash that have been revealed. */
	private static int shownGlows() {
		// Counts dump lines that start with two spaces and Sprite and do not say hidden.
		int shown = 0;
		for (String line : Host.dump().split("\n"))
			if (line.startsWith("  Sprite") && !line.contains("hidden"))
				shown++;
		return shown;
	}

	@Test
	public void splashRevealsGlowsThenDemoContinuesToSoundPrompt() {
		Host.start();
		Host.pass(0.25f);
		assertTrue(Director.getTopScene() instanceof GameSplashScene);
		// At 0.25 s one glow shows, at 0.75 s at least three, and at 3.75 s the demo screen has
		// replaced the splash.
		assertEquals(1, shownGlows());
		Host.pass(0.5f);
		assertTrue(Director.getTopScene() instanceof GameSplashScene);
		assertTrue(shownGlows() >= 3);
		Host.pass(3);
		assertTrue(Director.getTopScene() instanceof DemoScene);
		assertEquals("CONTINUE\nBUY NOW\n", Host.texts());

		MenuTaps.open("CONTINUE");
		assertEquals("ENABLE SOUNDS?", MenuTaps.header());
		assertTrue(MenuTaps.top() instanceof SoundPromptMenu);
		assertTrue(Host.texts().contains("ALL SOUNDS\nSOUND EFFECTS ONLY\nNO SOUNDS\n"));
	}

	@Test
	public void continueOpensMainMenuOnceThePromptIsOff() {
		Host.startAndLoad();
		Preferences.getSharedPreferences().set("dontPromptSound", true);
		MenuTaps.open("CONTINUE");
		// With the prompt off, the main menu is the only menu on the stack.
		assertEquals("MAIN MENU", MenuTaps.header());
		assertTrue(MenuTaps.top() instanceof MainMenu);
		assertEquals(1, MenuTaps.menuView().getMenuStackSize());
	}

	@Test
	public void buyNowOnTheDemoScreenOpensTheBuyPage() {
		JewelHuntApplication app = Host.startAndLoad();
		MenuTaps.tap("BUY NOW");
		// BUY NOW opens a view page for the app's buyNowURL and leaves the demo screen on top.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(app.buyNowURL, intent.getDataString());
		assertTrue(Director.getTopScene() instanceof DemoScene);
	}
}
