/*
 * Drives the FEEDBACK AND MORE menu, BUY NOW and MORE GAMES by tapping labels on the real screens,
 * while a local score server, started fresh for each test, records feedback, newsletter sign-ups
 * and follows. Each test reaches the menu through Screens, answers dialogs with Host.type and OK,
 * and checks three things: the label texts that Host.texts reports, the server's recorded lists,
 * and the VIEW intents the activity started. Taps made inside a synchronized block on the server
 * happen before its answer, so the waiting text and CANCEL can be checked before Host.pass lets
 * the answer arrive.
 */
package com.solterex.jewelhunt_mcg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solterex.stubs.ScoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Feedback and more, Buy Now and More Games through the screens, with the server stand-in on
 * loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndMoreTest {

	/**
	 * The menu's labels in screen order, each followed by a newline; tests compare it with the end
	 * of Host.texts() to prove they are back on this menu.
	 */
	private static final String MENU = "ABOUT US\nSEND FEEDBACK\nNEWSLETTER\nFACEBOOK\nFOLLOW ON TWITTER\nFORUM\nCONTACT\nFEEDBACK AND MORE\n";
	private static final String PAGES = "http://www.gamestudio.example/redir/jewelhunt_android_";
	private ScoreServer server;

	@Before
	public void startServer() throws Exception {
		server = ScoreServer.start(0, 0);
		// The program takes the server's base address from this property, so it must be set before
		// any screen sends a request.
		System.setProperty("scoreServer", "http://127.0.0.1:" + server.getPort() + "/");
	}

	@After
	public void stop() {
		Host.controller.pause().stop().destroy();
		server.stop();
		// Clearing the property keeps later tests from reaching this test's closed port.
		System.clearProperty("scoreServer");
	}

	private static void shows(String text) {
		// The current texts are the failure message, so a failed check prints what the screen did
		// show.
		assertTrue(Host.texts(), Host.texts().contains(text));
	}

	/** Types into the dialog's text box and presses OK. */
	private static void answer(String text) {
		Host.type(text);
		Screens.tap("OK");
	}

	@Test
	public void menuListsTheTypesAndEachOpens() {
		Screens.toMainMenu();
		Screens.tap("FEEDBACK AND MORE");
		assertTrue(Host.texts(), Host.texts().endsWith(MENU));
		// Each entry pairs a menu label with text its page must show; the CONTACT entry checks the
		// whole block, trailing newline included.
		String[][] pages = { { "ABOUT US", "We are a small studio" }, { "SEND FEEDBACK", "Your e-mail address:" },
				{ "NEWSLETTER", "Sign up for our newsletter" }, { "FACEBOOK", "Visit our Facebook page" },
				{ "FOLLOW ON TWITTER", "Your Twitter user name:" }, { "FORUM", "Talk with other players" },
				{ "CONTACT", "Write to us at this address:\nsupport@gamestudio.example\n" } };
		for (String[] page : pages) {
			Screens.tap(page[0]);
			shows(page[1]);
			// Yes/no prompts are left with NO, text-entry dialogs with CANCEL and plain pages with
			// BACK; the newlines around the label make only a whole label match.
			if (Host.texts().contains("\nNO\n")) {
				Screens.tap("NO");
			} else if (Host.texts().contains("\nCANCEL\n")) {
				Screens.tap("CANCEL");
			} else {
				Screens.back();
			}
			assertTrue(Host.texts(), Host.texts().endsWith(MENU));
		}
		// No page was confirmed, so the activity started no outside page.
		assertNull(shadowOf(Host.controller.get()).getNextStartedActivity());
	}

	@Test
	public void feedbackIsSentRecordedAndPrefilledNextTime() {
		Screens.toMainMenu();
		Screens.tap("FEEDBACK AND MORE");
		Screens.tap("SEND FEEDBACK");
		answer("ann@example.com");
		answer("Ann");
		answer("Great game");
		shows("Thank you! Your feedback has been sent.");
		// The server keeps each feedback as an array of e-mail, name and text, in that order.
		assertEquals("[ann@example.com, Ann, Great game]", Arrays.toString(server.feedback.get(0)));
		Screens.tap("OK");
		Screens.tap("SEND FEEDBACK");
		// Reopening shows the earlier answers already filled in, so OK alone moves on to the name
		// step.
		shows("Your e-mail address:\nann@example.com\n");
		Screens.tap("OK");
		shows("Your name:\nAnn\n");
	}

	@Test
	public void emptyFieldsAndABadEmailAreAskedAgain() {
		Screens.toMainMenu();
		Screens.tap("FEEDBACK AND MORE");
		Screens.tap("SEND FEEDBACK");
		answer("");
		// An empty address is refused before its form is checked; OK on the message returns to the
		// same box.
		shows("Please enter your e-mail address.");
		Screens.tap("OK");
		answer("ann@example");
		shows("Please check that your e-mail address is valid.");
		Screens.tap("OK");
		// The box keeps the refused text, so ".com" completes it to a valid address and the name
		// step follows.
		answer(".com");
		answer("");
		shows("Please enter your name.");
		Screens.tap("OK");
		answer("Ann");
		answer("");
		shows("Please enter your feedback.");
		Screens.tap("OK");
		// After the empty feedback is refused its box is shown empty again, and nothing reached
		// the server.
		shows("Your feedback:\n\nOK\n");
		assertTrue(server.feedback.isEmpty());
	}

	@Test
	public void newsletterAndTwitterShowTheServersAnswers() {
		Screens.toMainMenu();
		Screens.tap("FEEDBACK AND MORE");
		Screens.tap("NEWSLETTER");
		answer("ann@example.com");
		shows("Thank you! You are signed up for the newsletter.");
		Screens.tap("OK");
		Screens.tap("NEWSLETTER");
		Screens.tap("OK"); // the address is kept from last time
		shows("This address is already signed up for the newsletter.");
		Screens.tap("OK");
		// The second sign-up was refused as a duplicate, so the server holds the address only
		// once.
		assertEquals("[ann@example.com]", server.newsletter.toString());

		Screens.tap("FOLLOW ON TWITTER");
		answer("ann");
		answer("wrong");
		shows("The user name or password is wrong.");
		Screens.tap("OK");
		Screens.tap("FOLLOW ON TWITTER");
		answer("ann");
		// Typed without OK, so the OK tap can happen inside the block while the server is held.
		Host.type("secret");
		synchronized (server) { // the server answers only after this block
			Screens.tapNow("OK");
			shows("Sending...");
		}
		// After the block the server answers, and one second of passed time brings the answer to
		// the screen.
		Host.pass(1);
		shows("You are now following us on Twitter. Thank you!");
		assertEquals("[ann]", server.following.toString());
	}

	@Test
	public void cancelWhileSendingDropsTheAnswerAndNoServerIsSaid() {
		Screens.toMainMenu();
		Screens.tap("FEEDBACK AND MORE");
		Screens.tap("NEWSLETTER");
		Host.type("ann@example.com");
		synchronized (server) {
			Screens.tapNow("OK");
			// CANCEL comes while the sign-up is still waiting, so the answer that arrives after
			// the block must change nothing.
			Screens.tapNow("CANCEL");
		}
		Host.pass(1);
		assertTrue(Host.texts(), Host.texts().endsWith(MENU));
		// With the server stopped, the feedback request fails and the screen shows a general
		// try-again message.
		server.stop();
		Screens.tap("SEND FEEDBACK");
		Screens.tap("OK"); // the address is kept from the sign-up
		answer("Ann");
		answer("Hello");
		shows("Your feedback could not be sent. Please try again later.");
	}

	private void assertOpened(String url) {
		// Each call takes the next started intent, so it must follow every tap that opens a page.
		Intent intent = shadowOf(Host.controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	@Test
	public void pagesOpenWithViewIntents() {
		// Starts at the demo screen rather than the main menu, so the first BUY NOW is the demo
		// screen's.
		Host.startAndLoad();
		Screens.tap("BUY NOW");
		assertOpened(PAGES + "buy.html");
		Screens.tap("CONTINUE");
		Screens.tap("NO SOUNDS");
		Screens.tap("BUY NOW");
		assertOpened(PAGES + "buy.html");
		Screens.tap("MORE GAMES");
		assertOpened(PAGES + "mcg.html");
		Screens.tap("FEEDBACK AND MORE");
		Screens.tap("FACEBOOK");
		Screens.tap("YES");
		assertOpened(PAGES + "facebook.html");
		Screens.tap("FORUM");
		Screens.tap("YES");
		assertOpened(PAGES + "forum.html");
		// Only the two BUY NOW taps and entering the feedback menu log under this tag, in this
		// order; MORE GAMES and the page confirmations add nothing.
		assertEquals("[User clicked Buy Now on Demo Screen, User clicked Buy Now on Main Menu, User clicked Feedback on Main Menu]",
				ShadowLog.getLogsForTag("FlurryInterface").stream().map(l -> l.msg).toList().toString());
		// Opening the buy page leaves the program in demo mode.
		assertTrue(Host.controller.get().demoMode);
	}
}
