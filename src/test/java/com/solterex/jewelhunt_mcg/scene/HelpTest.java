/*
 * Checks the help pages and the About and Credits screens, driven through MenuTaps from the main
 * menu. Each help page is checked for its title, for a first label starting with its help text and
 * for the number of pictures it shows; Credits must scroll up and then hand back to About on its
 * own.
 */
package com.solterex.jewelhunt_mcg.scene;

import static org.junit.Assert.*;

import com.solterex.jewelhunt_mcg.Host;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.ui.View;
import com.solterex.ui.control.Menu;
import com.solterex.ui.node.Label;
import com.solterex.ui.node.Sprite;
import com.solterex.util.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help pages, About and Credits. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void eachPageShowsItsTextAndPicturesAndAboutItsVersion() {
		String[] pages = { "OVERVIEW", "RULES", "TIPS", "CONTROLS", "SETTINGS" };
		int[] texts = { R.string.OVERVIEW_TEXT_STR, R.string.RULES_TEXT_STR, R.string.TIPS_TEXT_STR,
				R.string.CONTROL_TEXT_TOUCHSCREEN_STR, R.string.SETTINGS_TEXT_STR };
		// Pictures expected per page, counted as sprites wider than 0, in the same order as pages.
		int[] pictures = { 0, 2, 0, 1, 0 };
		MenuTaps.startAtMainMenu();
		MenuTaps.open("HELP");
		for (int i = 0; i < pages.length; i++) {
			MenuTaps.open(pages[i]);
			assertEquals(pages[i], MenuTaps.header());
			Menu page = MenuTaps.top();
			// The page's first item is a label whose text starts with that page's help text.
			assertTrue(((Label) page.getItem(0)).getText().startsWith(Strings.getString(texts[i])));
			int shown = 0;
			for (int j = 0; j < page.getItemCount(); j++)
				if (page.getItem(j) instanceof Sprite && page.getItem(j).getWidth() > 0)
					shown++;
			assertEquals(pictures[i], shown);
			MenuTaps.key("BACK");
			// BACK from a page must return to the HELP menu before the next page is opened.
			assertEquals("HELP", MenuTaps.header());
		}
		MenuTaps.open("ABOUT THE GAME");
		assertEquals("JEWEL HUNT", MenuTaps.header());
		// The version name reported by the running activity, followed by a fixed suffix.
		String version = "Version " + Host.controller.get().getVersionName() + " (1DBN)";
		assertNotNull(MenuTaps.find(version));
	}

	@Test
	public void creditsScrollUpThenReturnToAbout() {
		MenuTaps.startAtMainMenu();
		MenuTaps.open("HELP");
		MenuTaps.open("ABOUT THE GAME");
		MenuTaps.open("CREDITS");
		assertEquals("CREDITS", MenuTaps.header());
		int y = top("DEVELOPED BY");
		Host.pass(5);
		// Five seconds must lift the label more than 100 pixels up the screen.
		assertTrue(top("DEVELOPED BY") < y - 100);
		Host.pass(35);
		assertEquals("JEWEL HUNT", MenuTaps.header());
		assertNull(MenuTaps.find("DEVELOPED BY"));
		// Three menus stay stacked, so returning to About did not drop any more.
		assertEquals(3, MenuTaps.menuView().getMenuStackSize());
	}

	private static int top(String text) {
		// The screen y of the label's top edge, by converting its own 0,0 point.
		return View.convertPoint(MenuTaps.find(text), null, new Point.Int(0, 0)).getY();
	}
}
