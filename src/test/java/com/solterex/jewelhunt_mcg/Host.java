package com.solterex.jewelhunt_mcg;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solterex.highscores.HighScores;
import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.ui.Director;
import com.solterex.ui.View;
import com.solterex.ui.control.DialogView;
import com.solterex.ui.node.Label;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Vector;

/**
 * The host's part under Robolectric, for the start harness and the tests: it starts the activity,
 * lets time pass, delivers input, and does what the device does for sounds (it reports each clip's
 * length and that each loaded). Everything else is the program's own code.
 */
public class Host {

	public static ActivityController<JewelHuntApplication> controller;

	/**
	 * Starts the program as a new process would. Robolectric keeps the statics of the test before,
	 * so those a new process starts without are cleared first.
	 */
	public static JewelHuntApplication start() {
		CheatCodeMonitor.easySpecialsCheat = false;
		CheatCodeMonitor.magicJewelsCheat = false;
		JewelHuntApplication.gotNameFromServer = false;
		clear(GameBoard.class, "tutorialTargetJewel");
		clear(HighScores.class, "sharedHighScores");
		return launch();
	}

	private static JewelHuntApplication launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(JewelHuntApplication.class).setup();
		return controller.get();
	}

	private static void clear(Class owner, String field) {
		try {
			Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the activity and waits out the splash. */
	public static JewelHuntApplication startAndLoad() {
		JewelHuntApplication app = start();
		pass(4);
		return app;
	}

	/** Closes the activity and starts it again in the same process. */
	public static void restart() {
		controller.pause().stop().destroy();
		launch();
	}

	/**
	 * Moves the main looper's clock, so frames, actions and posted work run. Work on other threads
	 * (loading, the network) runs in real time, so each step lets it go on until it waits.
	 */
	public static void pass(float seconds) {
		for (long left = (long) (seconds * 1000); left > 0; left -= 50) {
			letBackgroundWorkRun();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
		}
		letBackgroundWorkRun();
	}

	private static void letBackgroundWorkRun() {
		long end = System.currentTimeMillis() + 5000;
		do {
			deliverSoundLoads();
		} while (busy() && System.currentTimeMillis() < end && sleep());
	}

	/** Whether a thread of the program's own is running rather than waiting. */
	private static boolean busy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() != Thread.currentThread() && e.getKey().getState() == Thread.State.RUNNABLE) {
				for (StackTraceElement frame : e.getValue()) {
					if (frame.getClassName().startsWith("com.solterex")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean sleep() {
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	/** The device tells the sound pool that each clip it was asked for has loaded. */
	private static void deliverSoundLoads() {
		try {
			Field field = Class.forName("com.solterex.jewelhunt_mcg.util.Sound$SoundEffect").getDeclaredField("pool");
			field.setAccessible(true);
			SoundPool pool = (SoundPool) field.get(null);
			if (pool != null) {
				for (Field raw : R.raw.class.getFields()) {
					try {
						shadowOf(pool).notifyResourceLoaded(raw.getInt(null), true);
					} catch (IllegalArgumentException notAskedFor) {
						// The pool was not asked for this clip.
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		pass(0.05f);
		touch(MotionEvent.ACTION_UP, x, y);
		pass(0.1f);
	}

	public static void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 5; i++) {
			pass(0.02f);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		pass(0.1f);
	}

	private static void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A key by the end of its KEYCODE_ name: BACK, MENU, DPAD_UP, ENTER... */
	public static void key(String name) {
		try {
			int code = KeyEvent.class.getField("KEYCODE_" + name).getInt(null);
			controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No key " + name);
		}
		pass(0.1f);
	}

	public static void type(String text) {
		for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
			controller.get().dispatchKeyEvent(event);
		}
		pass(0.1f);
	}

	public static Bitmap screenshot() {
		android.view.View root = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Director.screenSize.width, Director.screenSize.height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The top scene's tree, a line a view: class, rect, opacity, label texts (line breaks as \n) and dialogs. */
	public static String dump() {
		StringBuilder out = new StringBuilder();
		dump(Director.getTopScene(), "", out);
		return out.toString();
	}

	/** Every label text now shown in the top scene, one line each. */
	public static String texts() {
		StringBuilder out = new StringBuilder();
		for (String line : dump().split("\n")) {
			int quote = line.indexOf('"');
			if (quote >= 0 && !line.contains("hidden")) {
				out.append(line.substring(quote + 1, line.length() - 1)).append('\n');
			}
		}
		return out.toString();
	}

	private static void dump(View view, String indent, StringBuilder out) {
		out.append(indent).append(view.getClass().getName().replaceAll(".*\\.", "")).append(' ')
				.append(rect(view.getRect())).append(view.getOpacity() < 1 ? " opacity " + view.getOpacity() : "")
				.append(view.isVisible() ? "" : " hidden").append(view instanceof DialogView ? " DIALOG" : "");
		if (view instanceof Label) {
			out.append(" \"").append(((Label) view).getText().replace("\n", "\\n")).append('"');
		}
		out.append('\n');
		for (Object child : children(view)) {
			dump((View) child, indent + "  ", out);
		}
	}

	private static String rect(com.solterex.util.Rect r) {
		return r.getX() + "," + r.getY() + " " + r.getWidth() + "x" + r.getHeight();
	}

	/** A view's children, in drawing order. */
	public static Vector children(View view) {
		try {
			Field field = View.class.getDeclaredField("children");
			field.setAccessible(true);
			return (Vector) field.get(view);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
