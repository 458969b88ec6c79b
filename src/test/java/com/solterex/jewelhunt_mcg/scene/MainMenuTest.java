/*
 * Drives the main menu through MenuTaps as a player would. Each test starts at the main menu, taps
 * labels or presses keys, then checks the header text, the class of the top menu, the depth of the
 * menu stack, the texts Host lists and the pages the activity started. MenuTaps.open and
 * MenuTaps.key each pass three seconds, so most checks run after a menu change has finished; the
 * one bare Host.key checks the middle of a change.
 */
package com.solterex.jewelhunt_mcg.scene;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solterex.jewelhunt_mcg.Host;
import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.ui.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu: its pages, BACK, EXIT and the outside pages. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void eachButtonOpensItsMenu() {
		// Each row pairs a button title with the header of the page it opens; HIGH SCORES opens
		// the same game type page as PLAY, so both expect SELECT GAME TYPE.
		String[][] pages = { { "PLAY", "SELECT GAME TYPE" }, { "SETTINGS", "SETTINGS" },
				{ "HIGH SCORES", "SELECT GAME TYPE" }, { "STATISTICS", "STATISTICS" }, { "HELP", "HELP" },
				{ "FEEDBACK AND MORE", "FEEDBACK AND MORE" } };
		// Read by the same index as pages, so the two arrays must keep the same order.
		Class[] menus = { GameTypeSelectionMenu.class, SettingsMenu.class, GameTypeSelectionMenu.class,
				StatisticsMenu.class, HelpMenu.class, FlashyButtonMenu.class };
		MenuTaps.startAtMainMenu();
		for (int i = 0; i < pages.length; i++) {
			MenuTaps.open(pages[i][0]);
			assertEquals(pages[i][1], MenuTaps.header());
			assertEquals(menus[i], MenuTaps.top().getClass());
			// One page opened from the root makes a stack of two: the main menu and that page.
			assertEquals(2, MenuTaps.menuView().getMenuStackSize());
			MenuTaps.key("BACK");
			assertEquals("MAIN MENU", MenuTaps.header());
		}
	}

	@Test
	public void backPopsOneMenuWithItsAnimation() {
		MenuTaps.startAtMainMenu();
		MenuTaps.open("HELP");
		MenuTaps.open("TIPS");
		assertEquals(3, MenuTaps.menuView().getMenuStackSize());
		// Host.key rather than MenuTaps.key, so the checks below run before the three-second wait
		// and see the change halfway.
		Host.key("BACK");
		// The header changes at once; the page's text flies out before the help menu comes in.
		assertEquals("HELP", MenuTaps.header());
		String tips = Strings.getString(R.string.TIPS_TEXT_STR);
		assertNotNull(MenuTaps.find(tips));
		assertNull(MenuTaps.find("OVERVIEW"));
		// Once the change is waited out, the stack drops from 3 to 2 and the help menu's own
		// labels replace the tips text.
		Host.pass(3);
		assertEquals(2, MenuTaps.menuView().getMenuStackSize());
		assertNull(MenuTaps.find(tips));
		assertNotNull(MenuTaps.find("OVERVIEW"));
		MenuTaps.key("BACK");
		assertEquals("MAIN MENU", MenuTaps.header());
		assertEquals(1, MenuTaps.menuView().getMenuStackSize());
	}

	@Test
	public void exitAndBackAtTheRootReturnToTheDemoScreen() {
		MenuTaps.startAtMainMenu();
		MenuTaps.open("EXIT");
		assertTrue(Director.getTopScene() instanceof DemoScene);
		assertEquals("EXIT\nBUY NOW\n", Host.texts());

		// Four seconds after a restart carries it past the splash to the demo screen, where
		// CONTINUE is tapped.
		Host.restart();
		Host.pass(4);
		MenuTaps.open("CONTINUE");
		// BACK on a one-menu stack leaves the menus for the demo screen instead of popping.
		MenuTaps.key("BACK");
		assertTrue(Director.getTopScene() instanceof DemoScene);
		assertEquals("EXIT\nBUY NOW\n", Host.texts());
		// The demo screen's EXIT then leaves the game.
		JewelHuntApplication app = Host.controller.get();
		MenuTaps.tap("EXIT");
		assertTrue(app.isFinishing());
	}

	@Test
	public void moreGamesAndBuyNowOpenTheirPages() {
		MenuTaps.startAtMainMenu();
		JewelHuntApplication app = Host.controller.get();
		MenuTaps.open("MORE GAMES");
		// getNextStartedActivity takes started pages one at a time, so the BUY NOW check below
		// reads its own page, not this one.
		Intent more = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertTrue(more.getDataString().endsWith("_mcg.html"));
		MenuTaps.open("BUY NOW");
		assertEquals(app.buyNowURL, shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals("MAIN MENU", MenuTaps.header());
	}
}
