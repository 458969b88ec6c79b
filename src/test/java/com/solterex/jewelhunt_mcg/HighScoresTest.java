/*
 * Checks the high-score screens against a local score server: the PERSONAL, DAILY and ALL TIME
 * lists, submitting a score with its name prompt, a taken name, a server that does not answer, and
 * CANCEL during requests. Each test starts a new server and the program at the main menu, and
 * plant posts scores straight to the server over HTTP as another player's device would. Taps made
 * inside a synchronized block on the server happen before its answer, so the waiting messages and
 * CANCEL can be checked before Host.pass delivers the answers.
 */
package com.solterex.jewelhunt_mcg;

import static org.junit.Assert.*;

import com.solterex.jewelhunt_mcg.scene.MainMenu;
import com.solterex.stubs.ScoreServer;
import com.solterex.system.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

/**
 * High scores through the screens, with the score server stand-in on loopback: the lists, a
 * submitted score, and CANCEL while the server is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {

	private ScoreServer server;

	@Before
	public void freshStart() throws Exception {
		server = ScoreServer.start(0, 0);
		System.setProperty("scoreServer", "http://127.0.0.1:" + server.getPort() + "/");
		Screens.toMainMenu();
	}

	@After
	public void stop() {
		// Paused as a device would, so the next test's activity starts its frames again.
		Host.controller.pause().stop().destroy();
		server.stop();
		System.clearProperty("scoreServer");
	}

	/** A score from another player's device, dated at time (ms). */
	private void plant(String name, String device, long score, long time) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/score").openConnection();
		c.setDoOutput(true);
		// Type 0 and difficulty 0 are the list that CLASSIC and EASY open in openList, so planted
		// scores show there.
		c.getOutputStream().write(("type=0&difficulty=0&device=" + device + "&name=" + name + "&score=" + score + "&time=" + time).getBytes());
		// A 200 response confirms the server took the score before the test goes on.
		assertEquals(200, c.getResponseCode());
	}

	private static void openList(String list) {
		Screens.tap("HIGH SCORES");
		Screens.tap("CLASSIC");
		Screens.tap("EASY");
		Screens.tap(list);
	}

	@Test
	public void listsShowNamesScoresAndDates() throws Exception {
		plant("Ann", "a", 300, System.currentTimeMillis());
		plant("Bob", "b", 500, 1709640000000L); // 2024-03-05 12:00 UTC
		// PERSONAL lists only this device's scores, so neither planted score shows.
		openList("PERSONAL");
		assertTrue(Host.texts(), Host.texts().contains("No scores yet."));
		Screens.back();
		synchronized (server) { // the server answers only after this block
			Screens.tapNow("ALL TIME");
			assertTrue(Host.texts(), Host.texts().contains("Retrieving scores..."));
		}
		Host.pass(1);
		// (?s) lets .* cross lines; each entry shows rank, name, score and an M/d/yy date, Bob's
		// 500 ranks above Ann's 300, and Ann's date is skipped by .*.
		assertTrue(Host.texts(), Host.texts().matches("(?s).*1\\. Bob\n500\n3/5/24\n2\\. Ann\n300\n.*ALL TIME\n"));
	}

	@Test
	public void submittedScoreOpensItsListMarked() {
		// A saved name is offered in the name box, so OK alone submits it.
		Preferences.getSharedPreferences().set("savedUsername", "Ann");
		MainMenu.submitHighScore((byte) 0, (byte) 0, 1234);
		Host.pass(1);
		assertTrue(Host.texts(), Host.texts().matches("(?s).*What is your name\\?\nAnn\n.*"));
		Screens.tap("OK");
		// The just-submitted entry is marked by an outer view at opacity 0.9; the back-reference
		// \1 requires the inner view to have the same rect.
		assertTrue(Host.dump(), Host.dump().matches("(?s).*View (\\S+ \\S+) opacity 0.9\n +View \\1\n +Label \\S+ \\S+ \"1\\. Ann\".*"));
		// The new score is dated today in the list's M/d/yy form, and ALL TIME is the list that
		// opens.
		assertTrue(Host.texts(), Host.texts().endsWith("1234\n" + new java.text.SimpleDateFormat("M/d/yy").format(new java.util.Date()) + "\nALL TIME\n"));
	}

	@Test
	public void takenNameIsAskedAgain() throws Exception {
		plant("Bob", "b", 500, System.currentTimeMillis());
		MainMenu.submitHighScore((byte) 0, (byte) 0, 100);
		Host.pass(1);
		Host.type("Bob");
		Screens.tap("OK");
		assertTrue(Host.texts(), Host.texts().contains("That name is already taken. Choose another name?"));
		// YES returns to the name box with the refused name still in it.
		Screens.tap("YES");
		assertTrue(Host.texts(), Host.texts().contains("What is your name?\nBob\n"));
		// Three DEL keys erase the three letters of Bob before Cid is typed.
		Host.key("DEL");
		Host.key("DEL");
		Host.key("DEL");
		Host.type("Cid");
		Screens.tap("OK");
		assertTrue(Host.texts(), Host.texts().contains("1. Bob\n500\n"));
		assertTrue(Host.texts(), Host.texts().contains("2. Cid\n100\n"));
	}

	@Test
	public void serverDownKeepsTheScoreOnTheDeviceAndSaysSo() throws Exception {
		// Opening and closing a socket on port 0 gives a port with nothing listening, so the
		// program's requests fail.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("scoreServer", "http://127.0.0.1:" + free.getLocalPort() + "/");
		}
		MainMenu.submitHighScore((byte) 0, (byte) 0, 777);
		Host.pass(1);
		Host.type("Dee");
		Screens.tap("OK");
		assertTrue(Host.texts(), Host.texts().contains("Your score could not be submitted. It was saved on this device. The server did not answer in time."));
		Screens.tap("OK");
		openList("PERSONAL");
		// The score kept on the device shows in PERSONAL even though the server never took it.
		assertTrue(Host.texts(), Host.texts().contains("1. Dee\n777\n"));
		Screens.back();
		Screens.tap("DAILY");
		// DAILY needs the server, so it reports that the scores could not be refreshed.
		assertTrue(Host.texts(), Host.texts().contains("The scores could not be refreshed. Please try again later."));
	}

	@Test
	public void cancelLeavesTheMenuUsableAndLateAnswersChangeNothing() {
		Screens.tap("HIGH SCORES");
		Screens.tap("CLASSIC");
		Screens.tap("EASY");
		// A list request has two waiting steps, contacting and retrieving, and each has its own
		// CANCEL.
		synchronized (server) {
			Screens.tapNow("DAILY");
			assertTrue(Host.texts(), Host.texts().contains("Contacting the score server..."));
			Screens.tapNow("CANCEL");
			assertTrue(Host.texts(), Host.texts().contains("Retrieving scores..."));
			Screens.tapNow("CANCEL");
		}
		Host.pass(2);
		// Both CANCELs lead back to the list picker, and the late answers do not move the screen
		// away from it.
		assertTrue(Host.texts(), Host.texts().endsWith("PERSONAL\nDAILY\nWEEKLY\nALL TIME\nPICK A LIST\n"));
		Screens.tap("PERSONAL");
		// The late answers added nothing to the device's personal scores.
		assertTrue(Host.texts(), Host.texts().endsWith("No scores yet.\nPERSONAL\n"));
	}

	@Test
	public void cancelOnContactingDropsTheLateName() {
		synchronized (server) {
			MainMenu.submitHighScore((byte) 0, (byte) 0, 50);
			// The submission is still at its contacting step, so CANCEL drops it before the name
			// prompt.
			Screens.tapNow("CANCEL");
		}
		Host.pass(1);
		assertTrue(Host.texts(), Host.texts().endsWith("EXIT\nMAIN MENU\n"));
		Screens.tap("HIGH SCORES");
		// HIGH SCORES opens the game type menu, not a list or a name prompt, so the late answer
		// opened nothing.
		assertTrue(Host.texts(), Host.texts().endsWith("QUICK CHALLENGE\nSELECT GAME TYPE\n"));
	}
}
