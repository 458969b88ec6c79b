package com.solterex.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solterex.ui.event.KeyEvent;
import com.solterex.ui.event.TouchEvent;
import com.solterex.ui.event.TrackballEvent;
import com.solterex.util.Point;
import com.solterex.util.Size;

import java.util.Stack;
import java.util.Vector;

/**
 * Runs the scenes: keeps the scene stack, ticks the top scene about 30 times a second on the main
 * looper, draws it into one Android view and hands it the input.
 */
public class Director {

	public static Size.Int screenSize = new Size.Int(854, 480);

	private static final long FRAME_MILLIS = 33;

	private static Stack scenes = new Stack();
	private static Activity activity;
	private static Handler handler;
	private static android.view.View surface;
	private static boolean running;
	private static long lastTick;
	private static TouchEvent.Touch currentTouch;
	private static float trackballStep = 0.5f, trackballX, trackballY;
	private static Vector pauseRunnables = new Vector();
	private static Vector resumeRunnables = new Vector();

	private static Runnable ticker = new Runnable() {
		public void run() {
			if (!running) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			float dt = Math.min((now - lastTick) / 1000f, 0.1f);
			lastTick = now;
			Scene top = getTopScene();
			if (top != null) {
				View.frame(top, dt);
			}
			surface.invalidate();
			handler.postDelayed(this, FRAME_MILLIS);
		}
	};

	/**
	 * Takes the activity's screen size and gives it the one view that shows the scenes.
	 */
	public static void start(Activity activity) {
		Director.activity = activity;
		// A new activity's frames start at its resume, whatever an earlier one left running.
		running = false;
		screenSize = new Size.Int(activity.getResources().getDisplayMetrics().widthPixels,
				activity.getResources().getDisplayMetrics().heightPixels);
		scenes.clear();
		surface = new android.view.View(activity) {
			protected void onDraw(Canvas canvas) {
				canvas.drawColor(Color.BLACK);
				Scene top = getTopScene();
				if (top != null) {
					top.drawTree(canvas, 1);
				}
			}
		};
		activity.setContentView(surface);
	}

	public static void pushScene(Scene scene) {
		Scene old = getTopScene();
		if (old != null) {
			old.sceneWillDisappear(false);
		}
		scene.sceneWillAppear(false);
		scenes.push(scene);
		if (old != null) {
			old.sceneDidDisappear(false);
		}
		scene.sceneDidAppear(false);
	}

	/** The scene below the top one shows again; popping the last scene ends the app. */
	public static void popScene() {
		if (scenes.size() < 2) {
			activity.finish();
			return;
		}
		Scene old = (Scene) scenes.peek();
		Scene next = (Scene) scenes.elementAt(scenes.size() - 2);
		old.sceneWillDisappear(false);
		next.sceneWillAppear(false);
		scenes.pop();
		old.sceneDidDisappear(false);
		next.sceneDidAppear(false);
	}

	/** The whole stack gives way to the one scene. */
	public static void replaceScene(Scene scene) {
		Scene old = getTopScene();
		if (old != null) {
			old.sceneWillDisappear(false);
		}
		scene.sceneWillAppear(false);
		scenes.clear();
		scenes.push(scene);
		if (old != null) {
			old.sceneDidDisappear(false);
		}
		scene.sceneDidAppear(false);
	}

	public static Scene getTopScene() {
		return scenes.isEmpty() ? null : (Scene) scenes.peek();
	}

	public static void runOnMainThread(Runnable r) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.post(r);
	}

	public static boolean isTouchScreen() {
		return true;
	}

	public static boolean isOpenGLVersion() {
		return false;
	}

	public static boolean isOpenVGVersion() {
		return false;
	}

	/** Runs on every pause, before the frames stop. */
	public static void runBeforeRenderPause(Runnable r) {
		pauseRunnables.addElement(r);
	}

	/** Runs on every resume, right before the frames start again. */
	public static void runBeforeRenderResume(Runnable r) {
		resumeRunnables.addElement(r);
	}

	public static void pause() {
		for (int i = 0; i < pauseRunnables.size(); i++) {
			((Runnable) pauseRunnables.elementAt(i)).run();
		}
		running = false;
	}

	public static void resume() {
		for (int i = 0; i < resumeRunnables.size(); i++) {
			((Runnable) resumeRunnables.elementAt(i)).run();
		}
		if (!running) {
			running = true;
			lastTick = SystemClock.uptimeMillis();
			runOnMainThread(ticker);
		}
	}

	/** The modal view of the top scene when there is one, else the scene. */
	private static View inputTarget() {
		Scene top = getTopScene();
		return top == null || top.getModalView() == null ? top : top.getModalView();
	}

	public static boolean touch(MotionEvent e) {
		View target = inputTarget();
		if (target == null) {
			return false;
		}
		Point p = new Point.Int((int) e.getX(), (int) e.getY());
		int type;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (currentTouch != null) {
				currentTouch.end();
			}
			currentTouch = new TouchEvent.Touch(p);
			type = TouchEvent.DOWN;
			break;
		case MotionEvent.ACTION_MOVE:
			type = TouchEvent.MOVE;
			break;
		case MotionEvent.ACTION_UP:
			type = TouchEvent.UP;
			break;
		case MotionEvent.ACTION_CANCEL:
			type = TouchEvent.CANCEL;
			break;
		default:
			return false;
		}
		if (currentTouch == null) {
			return false;
		}
		TouchEvent.Touch touch = currentTouch;
		touch.setLocation(p);
		if (type == TouchEvent.UP || type == TouchEvent.CANCEL) {
			touch.end();
			currentTouch = null;
		}
		target.touchEvent(new TouchEvent.Touch[] { touch }, new TouchEvent(type));
		return true;
	}

	/**
	 * A key press: BACK is escape, MENU is the menu key, the direction pad moves and clicks like a
	 * trackball, and every other key goes to the scene as typed.
	 */
	public static boolean key(int keyCode, android.view.KeyEvent e) {
		View target = inputTarget();
		if (target == null) {
			return false;
		}
		KeyEvent event = new KeyEvent(keyCode, (char) e.getUnicodeChar(),
				(char) e.getUnicodeChar(android.view.KeyEvent.META_ALT_ON));
		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_BACK:
			// A scene that takes no input now (a board busy with a cascade) keeps BACK from
			// closing it, as its pause menu offers only Resume then.
			return !target.isInteractionEnabled() || target.escapePressed(event);
		case android.view.KeyEvent.KEYCODE_MENU:
			return target.menuPressed(event);
		case android.view.KeyEvent.KEYCODE_DPAD_UP:
			return trackball(0, -1, target);
		case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
			return trackball(0, 1, target);
		case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
			return trackball(-1, 0, target);
		case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
			return trackball(1, 0, target);
		case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
			return trackballClick(target);
		}
		return target.keyEvent(event);
	}

	/** How far the ball must roll to make one step. */
	public static void setTrackballStep(float step) {
		trackballStep = step;
	}

	/** A trackball roll, gathered into whole steps; a press of the ball is a click. */
	public static boolean trackball(MotionEvent e) {
		View target = inputTarget();
		if (target == null) {
			return false;
		}
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			return trackballClick(target);
		}
		trackballX += e.getX();
		trackballY += e.getY();
		float dx = Math.abs(trackballX) >= trackballStep ? Math.signum(trackballX) : 0;
		float dy = Math.abs(trackballY) >= trackballStep ? Math.signum(trackballY) : 0;
		if (dx == 0 && dy == 0) {
			return true;
		}
		trackballX = 0;
		trackballY = 0;
		return trackball(dx, dy, target);
	}

	/** The focused view moves first; the scene has the event when it does not. */
	private static boolean trackball(float dx, float dy, View target) {
		TrackballEvent event = new TrackballEvent(dx, dy);
		View focused = getTopScene().getFocusedView();
		if (within(focused, target) && focused.trackballMove(event)) {
			return true;
		}
		return target.trackballEvent(event);
	}

	private static boolean within(View view, View target) {
		Node n = view;
		while (n != null && n != target) {
			n = n.getParentNode();
		}
		return n != null;
	}

	private static boolean trackballClick(View target) {
		TrackballEvent event = new TrackballEvent(0, 0);
		View focused = getTopScene().getFocusedView();
		if (within(focused, target) && focused.trackballClick(event)) {
			return true;
		}
		return target.trackballEvent(event);
	}
}
