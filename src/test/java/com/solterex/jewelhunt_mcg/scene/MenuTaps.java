package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.Host;
import com.solterex.system.Preferences;
import com.solterex.ui.Director;
import com.solterex.ui.View;
import com.solterex.ui.control.Menu;
import com.solterex.ui.control.MenuView;
import com.solterex.ui.node.Label;
import com.solterex.util.Point;

import java.util.Vector;

/** What the menu tests see and touch on the top scene, as a player would. */
final class MenuTaps {

	/** The shown label with this text, or null. */
	static Label find(String text) {
		return find(Director.getTopScene(), text);
	}

	private static Label find(View view, String text) {
		if (!view.isVisible())
			return null;
		if (view instanceof Label && text.equals(((Label) view).getText()))
			return (Label) view;
		for (Object child : Host.children(view)) {
			Label found = find((View) child, text);
			if (found != null)
				return found;
		}
		return null;
	}


	/** The control beside a settings row's label. */
	static View accessory(String rowLabel) {
		return (View) Host.children(find(rowLabel).getSuperView()).elementAt(1);
	}

	static void tap(View view) {
		Point p = View.convertPoint(view, null, new Point.Int(view.getWidth() / 2, view.getHeight() / 2));
		Host.tap(p.getX(), p.getY());
	}

	static void tap(String text) {
		Label label = find(text);
		if (label == null)
			throw new AssertionError("No \"" + text + "\" on screen:\n" + Host.dump());
		tap(label);
	}

	/** Taps and waits out the menu change that follows. */
	static void open(String text) {
		tap(text);
		Host.pass(3);
	}

	static void key(String name) {
		Host.key(name);
		Host.pass(3);
	}

	/** The header's text: the label drawn last on a menu scene. */
	static String header() {
		Vector views = Host.children(Director.getTopScene());
		return ((Label) views.lastElement()).getText();
	}

	static MenuView menuView() {
		return ((MainScene) Director.getTopScene()).getMenuView();
	}

	static Menu top() {
		return menuView().getTopMenu();
	}

	/** From the start to the main menu, with the sound prompt turned off. */
	static void startAtMainMenu() {
		Host.startAndLoad();
		Preferences.getSharedPreferences().set("dontPromptSound", true);
		open("CONTINUE");
	}
}
