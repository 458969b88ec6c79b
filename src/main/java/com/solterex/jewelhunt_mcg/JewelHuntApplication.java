package com.solterex.jewelhunt_mcg;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.game.statistics.Statistics;
import com.solterex.jewelhunt_mcg.game.tutorial.Tutorial;
import com.solterex.jewelhunt_mcg.scene.DemoScene;
import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.jewelhunt_mcg.scene.GameSplashScene;
import com.solterex.jewelhunt_mcg.scene.HighScoresMenu;
import com.solterex.jewelhunt_mcg.scene.MainScene;
import com.solterex.jewelhunt_mcg.util.Backlight;
import com.solterex.jewelhunt_mcg.util.OrderedStateLoader;
import com.solterex.jewelhunt_mcg.util.OrderedStateSaver;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.system.Preferences;
import com.solterex.system.layout.Layout;
import com.solterex.system.saving.StateSaver;
import com.solterex.system.solterexApplication;
import com.solterex.ui.Director;
import com.solterex.ui.scene.MenuScene;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The launcher activity. It starts the Director behind the loading splash, loads what the game
 * keeps between runs, then shows the demo screen, and saves the game and the statistics whenever
 * it pauses. This is the demo build: demoMode stays on.
 */
public class JewelHuntApplication extends solterexApplication {

	/** The unfinished game, or null when there is none. */
	public static GameBoard game;

	public static boolean disableGameKeyEvents;
	public static boolean gotNameFromServer;
	public static boolean nameReturnedValid;
	public static boolean scoresReturnedValid;
	public static boolean submitScoreValid;

	public boolean demoMode = true;
	public boolean mcg = true;
	public String buyNowURL = "http://www.gamestudio.example/redir/jewelhunt_android_buy.html";
	private static final String MCG_URL = "http://www.gamestudio.example/redir/jewelhunt_android_mcg.html";

	private static final String GAME_FILE = "game.sav";
	private static final String STATS_FILE = "stats.sav";
	private static final String TUTORIAL_FILE = "tutorial.sav";

	/** Every sound the game asks for, by the name it asks with, so each is loaded before play. */
	private static final String[] SOUNDS = { "click.wav", "theme.mp3", "cave.mp3", "diamond1.mp3", "diamond2.mp3",
		"diamond3.mp3", "outoftime.mp3", "first_drop.mp3", "first_drop_gl_vg.mp3", "good.mp3", "great.mp3",
		"impressive.mp3", "incredible.mp3", "outstanding.mp3", "new_level_close.mp3", "new_level_open.mp3",
		"hi_tech.mp3", "swoosh.mp3", "vines.mp3", "tutorial.mp3" };

	private static final int LOADING_STEPS = 5;

	/** Trackball movement, in rolled units, that makes one step; menus take a larger roll. */
	private static final float NORMAL_TRACKBALL_STEP = 0.5f, LESS_TRACKBALL_STEP = 1f;

	private GameSplashScene splash;

	public static JewelHuntApplication getJewelHuntApplication() {
		return (JewelHuntApplication) getrisearmyApplication();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Director.start(this);
		splash = new GameSplashScene(new Runnable() {
			public void run() {
				if (demoMode) {
					gotoDemoScene(true, false);
				} else {
					gotoMainMenuOrSoundPrompt();
				}
			}
		}, LOADING_STEPS);
		Director.pushScene(splash);
		loadStep(0);
	}

	/**
	 * One loading step a frame, so the splash shows its progress. The sounds load off the main
	 * thread, since a sound's load waits for the load-complete call that the main thread delivers.
	 */
	private void loadStep(final int step) {
		switch (step) {
		case 0:
			Preferences.getSharedPreferences();
			Layout.getDefaultProperties();
			ResourceLoader.initialize();
			break;
		case 1:
			Statistics.loadFromData(readFile(STATS_FILE));
			break;
		case 2:
			if (Tutorial.getInstance() == null) {
				new Tutorial();
			}
			Tutorial.getInstance().initWithStateSaver(StateSaver.fromBytes(readFile(TUTORIAL_FILE)));
			break;
		case 3:
			byte[] saved = readFile(GAME_FILE);
			game = saved == null ? null : (GameBoard) new OrderedStateLoader(saved).readObject(null);
			break;
		default:
			new Thread() {
				public void run() {
					for (int i = 0; i < SOUNDS.length; i++) {
						Sound.getSoundNamed(SOUNDS[i]).load();
					}
					Director.runOnMainThread(new Runnable() {
						public void run() {
							splash.finish();
						}
					});
				}
			}.start();
			return;
		}
		splash.increaseProgress();
		Director.runOnMainThread(new Runnable() {
			public void run() {
				loadStep(step + 1);
			}
		});
	}

	protected void onPause() {
		super.onPause();
		if (Director.getTopScene() instanceof GameScene) {
			((GameScene) Director.getTopScene()).pause();
		}
		// Nothing is saved while the splash loads, so an unread saved game is not overwritten.
		if (Director.getTopScene() != splash) {
			saveGame(true, false);
			saveStats();
		}
		Director.pause();
		Sound.preventNewSoundsAndVibration = true;
		Backlight.setAllowScreenDim(true);
	}

	protected void onResume() {
		super.onResume();
		Sound.preventNewSoundsAndVibration = false;
		Director.resume();
	}

	public boolean onTouchEvent(MotionEvent event) {
		return Director.touch(event);
	}

	public boolean onTrackballEvent(MotionEvent event) {
		return Director.trackball(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return Director.key(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	// The device

	/** A tablet is a screen at least 600 dp across its narrow side. */
	public static boolean isTablet() {
		return getJewelHuntApplication().getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean isNook() {
		return Build.MODEL.toUpperCase().contains("NOOK");
	}

	public static boolean isLowEndDevice() {
		return ((ActivityManager) getJewelHuntApplication().getSystemService(ACTIVITY_SERVICE)).isLowRamDevice();
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	// Screens

	public void gotoMainMenuOrSoundPrompt() {
		Director.replaceScene(new MainScene());
	}

	/** The demo screen; from a game it comes over the menus, else it takes the place of all. */
	public void gotoDemoScene(boolean withContinue, boolean fromGame) {
		if (fromGame) {
			Director.pushScene(new DemoScene(withContinue, true));
		} else {
			Director.replaceScene(new DemoScene(withContinue, false));
		}
	}

	public void gotoDemoScene(boolean withContinue) {
		gotoDemoScene(withContinue, false);
	}

	public void gotoBuyNow() {
		openPage(buyNowURL);
	}

	public void gotoMCG() {
		openPage(MCG_URL);
	}

	private void openPage(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Opens a score list with the new score's row marked. */
	public static void gotoHighScores(byte gameType, byte difficulty, String listName, int place, long score) {
		MainScene scene = (MainScene) Director.getTopScene();
		scene.getMenuView().pushMenu(new HighScoresMenu(scene.getMenuView(), gameType, difficulty, listName, place, score), true);
	}

	// Games

	/** A game left unfinished counts as played once a new one replaces it. */
	public static void startNewGame(byte gameType, byte difficulty) {
		if (game != null) {
			Statistics.completeGameNotFinished();
			game = null;
		}
		Statistics.newGame(gameType, difficulty);
		Statistics.markUndo();
		Director.pushScene(new GameScene(gameType, difficulty, (MenuScene) Director.getTopScene()));
	}

	public static void resumeGame() {
		Statistics.ensureCurrentGame(game.getGameType(), game.getDifficulty());
		Director.pushScene(new GameScene(game, (MenuScene) Director.getTopScene()));
	}

	/**
	 * Keeps the game in game. With toFile it is also written to the app's files, or the file is
	 * removed when there is no game. The second flag is passed false by every caller.
	 */
	public static void saveGame(boolean toFile, boolean unused) {
		if (!toFile) {
			return;
		}
		if (game == null) {
			getJewelHuntApplication().deleteFile(GAME_FILE);
		} else {
			OrderedStateSaver saver = new OrderedStateSaver(1, 4096);
			saver.write(game, true);
			writeFile(GAME_FILE, saver.getData(), saver.length());
		}
	}

	public static void saveStats() {
		byte[] data = Statistics.getSaveData();
		writeFile(STATS_FILE, data, data.length);
	}

	public static void saveTutorials() {
		StateSaver saver = new StateSaver();
		Tutorial.getInstance().saveState(saver);
		byte[] data = saver.toBytes();
		writeFile(TUTORIAL_FILE, data, data.length);
	}

	public static void lessTrackballSensitivity() {
		Director.setTrackballStep(LESS_TRACKBALL_STEP);
	}

	public static void normalTrackballSensitivity() {
		Director.setTrackballStep(NORMAL_TRACKBALL_STEP);
	}

	/** The saved game's focus target takes the newly chosen look. */
	public static void resetGameFocusIndicator() {
		if (game != null) {
			game.resetFocusedJewelTarget();
		}
	}

	// Files

	private static void writeFile(String name, byte[] data, int length) {
		try {
			FileOutputStream out = getJewelHuntApplication().openFileOutput(name, MODE_PRIVATE);
			out.write(data, 0, length);
			out.close();
		} catch (Exception e) {
			System.err.println("Couldn't save " + name + ": " + e);
		}
	}

	/** The file's bytes, or null when it does not exist. */
	private static byte[] readFile(String name) {
		try {
			InputStream in = getJewelHuntApplication().openFileInput(name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
