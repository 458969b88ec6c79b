package com.solterex.jewelhunt_mcg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solterex.ui.Director;
import com.solterex.ui.View;
import com.solterex.ui.node.Label;
import com.solterex.ui.scene.MenuScene;
import com.solterex.util.Point;

import java.time.Duration;

/**
 * The player's path for the tests: from the start to the main menu, and taps on what a label says.
 */
class Screens {

	/** Starts the game, continues past the demo screen and turns sounds off at the prompt. */
	static JewelHuntApplication toMainMenu() {
		JewelHuntApplication app = Host.startAndLoad();
		tap("CONTINUE");
		tap("NO SOUNDS");
		return app;
	}

	/** Taps the middle of the frontmost shown label reading text, once what holds it takes input. */
	static void tap(String text) {
		Point p = find(text, true);
		Host.tap(p.getX(), p.getY());
		settle();
	}

	/** Lets the menus of the top scene finish moving. */
	private static void settle() {
		Host.pass(0.2f);
		for (int i = 0; i < 50 && Director.getTopScene() instanceof MenuScene
				&& !((MenuScene) Director.getTopScene()).getMenuView().isInteractionEnabled(); i++) {
			Host.pass(0.1f);
		}
	}

	/** BACK, once the menus have stopped moving (a moving menu view swallows it). */
	static void back() {
		settle();
		Host.key("BACK");
		settle();
	}

	/**
	 * Taps without letting background work run, for while a server answer is held back: only the
	 * main looper moves.
	 */
	static void tapNow(String text) {
		Point p = find(text, false);
		long now = SystemClock.uptimeMillis();
		Host.controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.getX(), p.getY(), 0));
		Host.controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.getX(), p.getY(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits (up to five seconds) for the label to show in a view that takes input: menus fly in first. */
	private static Point find(String text, boolean background) {
		for (int i = 0; i < 50; i++) {
			Label found = find(Director.getTopScene(), text, null);
			if (found != null && takesInput(found.getSuperView())) {
				return View.convertPoint(found, null, new Point.Int(found.getWidth() / 2, found.getHeight() / 2));
			}
			if (background) {
				Host.pass(0.1f);
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
		}
		throw new AssertionError("No label \"" + text + "\" to tap in\n" + Host.dump());
	}

	private static boolean takesInput(View view) {
		for (; view != null; view = view.getSuperView()) {
			if (!view.isInteractionEnabled()) {
				return false;
			}
		}
		return true;
	}

	/** The last match in drawing order, so a dialog's label wins over the screen's behind it. */
	private static Label find(View view, String text, Label found) {
		if (!view.isVisible()) {
			return found;
		}
		if (view instanceof Label && text.equals(((Label) view).getText())) {
			found = (Label) view;
		}
		for (Object child : Host.children(view)) {
			found = find((View) child, text, found);
		}
		return found;
	}
}
