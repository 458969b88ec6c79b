package com.solterex.ui.control;

import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.ui.View;
import com.solterex.ui.action.Action;
import com.solterex.ui.event.TouchEvent;
import com.solterex.ui.node.Sprite;
import com.solterex.ui.scene.MenuScene;

import java.util.Stack;
import java.util.Vector;

/**
 * Shows the top menu of a stack of menus. When the top menu changes, the leaving menu hears
 * menuWillDisappear and the arriving one menuWillAppear; if animated, the leaving menu's items run
 * its generator's out actions, then the arriving menu's items its in actions; then the menus hear
 * menuDidDisappear and menuDidAppear. Input is off until the change is over. Arrows show when the
 * top menu has content scrolled above or below it.
 * Style "ui.MenuView": scrollUpImage, scrollDownImage.
 */
public class MenuView extends View {

	private Stack menus = new Stack();
	private Sprite upArrow, downArrow;
	private boolean scrollArrowsEnabled = true;
	// The change under way: the menu going until its items are out, the one coming until they are in
	private Menu leaving, arriving;
	private boolean animated, goingUp;
	/** Each animating item as { item, saved state, action, generator }. */
	private Vector running = new Vector();

	public MenuView() {
		LayoutDictionary dict = Layout.getStyle("ui.MenuView");
		upArrow = new Sprite(dict.getString("scrollUpImage", null));
		downArrow = new Sprite(dict.getString("scrollDownImage", null));
		upArrow.setVisible(false);
		downArrow.setVisible(false);
		addChild(upArrow);
		addChild(downArrow);
	}

	public void setScrollArrowsEnabled(boolean enabled) {
		scrollArrowsEnabled = enabled;
	}

	// The stack

	public Menu getTopMenu() {
		return menus.isEmpty() ? null : (Menu) menus.peek();
	}

	public int getMenuStackSize() {
		return menus.size();
	}

	/** The menu at a depth, 0 being the root; null past the top. */
	public Menu getMenuAtIndex(int index) {
		return index < menus.size() ? (Menu) menus.elementAt(index) : null;
	}

	public void pushMenu(Menu menu, boolean animated) {
		Menu top = getTopMenu();
		menus.push(menu);
		change(top, menu, animated, false);
	}

	public void popMenu(boolean animated) {
		Menu top = (Menu) menus.pop();
		change(top, getTopMenu(), animated, true);
	}

	/** Replaces the whole stack (null empties it); a shorter stack counts as going up. */
	public void setMenuStack(Stack stack, boolean animated) {
		Menu top = getTopMenu();
		int oldSize = menus.size();
		menus = new Stack();
		if (stack != null)
			menus.addAll(stack);
		change(top, getTopMenu(), animated, menus.size() < oldSize);
	}

	// Changing the top menu

	private void change(Menu from, Menu to, boolean animated, boolean goingUp) {
		endChange();
		if (from == to)
			return;
		leaving = from;
		arriving = to;
		this.animated = animated;
		this.goingUp = goingUp;
		setInteractionEnabled(false);
		if (from != null)
			from.menuWillDisappear(animated);
		if (to != null) {
			to.menuWillAppear(animated);
			if (getScene() instanceof MenuScene)
				((MenuScene) getScene()).menuAppearingWithName(to.getTitle());
		}
		if (from != null)
			animateItems(from, false);
		advance();
	}

	/** Starts the generator's actions on the menu's items (when animated), keeping their states. */
	private void animateItems(Menu menu, boolean in) {
		Menu.ActionGenerator generator = menu.getDefaultActionGenerator();
		if (!animated || generator == null)
			return;
		for (int i = 0; i < menu.getItemCount(); i++) {
			View item = menu.getItem(i);
			if (generator.shouldAnimate(this, item, menu, in, goingUp)) {
				Object state = generator.saveState(item);
				Action action = in ? generator.getInAction(this, item, i, menu, goingUp, 0)
						: generator.getOutAction(this, item, i, menu, goingUp);
				item.addAction(action);
				running.addElement(new Object[] { item, state, action, generator });
			}
		}
	}

	/**
	 * Once the running actions are done, restores the items' states and moves the change on: the
	 * leaving menu goes, the arriving one comes in, and then input is back.
	 */
	private void advance() {
		for (int i = 0; i < running.size(); i++) {
			if (!((Action) ((Object[]) running.elementAt(i))[2]).isDone())
				return;
		}
		for (int i = 0; i < running.size(); i++) {
			Object[] r = (Object[]) running.elementAt(i);
			((Menu.ActionGenerator) r[3]).loadState((View) r[0], r[1]);
		}
		running.removeAllElements();
		if (leaving != null) {
			Menu gone = leaving;
			leaving = null;
			gone.removeFromParent();
			gone.menuDidDisappear(animated);
		}
		if (arriving != null && arriving.getSuperView() != this) {
			addChild(arriving);
			sendChildToBack(arriving);
			animateItems(arriving, true);
			if (!running.isEmpty())
				return;
		}
		Menu shown = arriving;
		arriving = null;
		setInteractionEnabled(true);
		if (shown != null)
			shown.menuDidAppear(animated);
	}

	/** A change still under way ends at once. */
	private void endChange() {
		while (leaving != null || arriving != null) {
			for (int i = 0; i < running.size(); i++)
				((View) ((Object[]) running.elementAt(i))[0]).finishAllActions();
			advance();
		}
	}

	protected void update(float dt) {
		if (leaving != null || arriving != null)
			advance();
		Menu top = getTopMenu();
		boolean arrows = scrollArrowsEnabled && top != null && leaving == null && arriving == null;
		if (arrows) {
			top.measureContent();
			// Centred just inside the top and bottom of the menu
			upArrow.setPosition((getWidth() - upArrow.getWidth()) / 2, top.getY());
			downArrow.setPosition((getWidth() - downArrow.getWidth()) / 2,
					top.getY() + top.getHeight() - downArrow.getHeight());
		}
		upArrow.setVisible(arrows && top.contentTop < 0);
		downArrow.setVisible(arrows && top.contentBottom > top.getHeight());
	}

	// Drags on the margins scroll the top menu too

	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		return getTopMenu() != null && getTopMenu().touchDown(touch, event);
	}

	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
		return getTopMenu() != null && getTopMenu().touchMove(touch, event);
	}
}
