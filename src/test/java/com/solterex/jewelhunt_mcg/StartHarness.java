package com.solterex.jewelhunt_mcg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.solterex.stubs.ScoreServer;
import com.solterex.system.FlurryInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start command: launches the game at 854x480 with the score server stand-in on loopback and
 * plays the script named by -Dscript, one command a line: tap X Y, drag X1 Y1 X2 Y2, key NAME,
 * type TEXT, wait SECONDS, shot FILE.png, dump, restart. Lines starting with # are skipped. After
 * each command it prints the pages opened and the analytics events logged.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHarness {

	@Test
	public void run() throws Exception {
		ScoreServer server = ScoreServer.start(8765, 0);
		try {
			Host.start();
			System.out.println("started");
			printPagesAndEvents();
			for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
				String[] w = line.trim().split(" ");
				switch (w[0]) {
				case "tap": Host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "drag": Host.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
				case "key": Host.key(w[1]); break;
				case "type": Host.type(line.trim().substring(5)); break;
				case "wait": Host.pass(Float.parseFloat(w[1])); break;
				case "shot":
					try (FileOutputStream out = new FileOutputStream(w[1])) {
						Host.screenshot().compress(Bitmap.CompressFormat.PNG, 100, out);
					}
					break;
				case "dump": System.out.print(Host.dump()); break;
				case "restart": Host.restart(); break;
				default: continue;
				}
				System.out.println("> " + line.trim());
				printPagesAndEvents();
			}
		} finally {
			server.stop();
		}
	}

	private int eventsPrinted;

	/**
	 * The device's part: each page that the program asked to open since the last call (only named
	 * here, not shown), then each analytics event that the stand-in logged.
	 */
	private void printPagesAndEvents() {
		Intent page;
		while ((page = shadowOf(Host.controller.get()).getNextStartedActivity()) != null) {
			System.out.println("page " + page.getAction() + " " + page.getDataString());
		}
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag(FlurryInterface.TAG);
		for (; eventsPrinted < events.size(); eventsPrinted++) {
			System.out.println("analytics " + events.get(eventsPrinted).msg);
		}
	}
}
