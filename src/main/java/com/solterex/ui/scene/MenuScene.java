package com.solterex.ui.scene;


import com.solterex.ui.Scene;
import com.solterex.ui.control.Menu;
import com.solterex.ui.control.MenuView;
import com.solterex.ui.event.KeyEvent;

import java.util.Stack;

/**
 * A scene of menus: one MenuView fills it, over the background of style "ui.MenuScene".
 */
public class MenuScene extends Scene {

	private MenuView menuView = new MenuView();

	public MenuScene() {
		super("ui.MenuScene");
		menuView.setRect(0, 0, getWidth(), getHeight());
		addChild(menuView);
	}

	public MenuView getMenuView() {
		return menuView;
	}

	public int getMenuStackSize() {
		return menuView.getMenuStackSize();
	}

	public void pushMenu(Menu menu, boolean animated) {
		menuView.pushMenu(menu, animated);
	}

	/** Leaves only the root menu on the stack. */
	public void popToRootMenu(boolean animated) {
		if (menuView.getMenuStackSize() > 1) {
			Stack root = new Stack();
			root.push(menuView.getMenuAtIndex(0));
			menuView.setMenuStack(root, animated);
		}
	}

	/** Back pops one menu; false when only the root is left. */
	public boolean escapePressed(KeyEvent event) {
		if (menuView.getMenuStackSize() < 2)
			return false;
		menuView.popMenu(true);
		return true;
	}

	/** Called with a menu's title as the menu appears, for a header to show. */
	public void menuAppearingWithName(String title) {
	}

}
