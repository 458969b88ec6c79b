package com.solterex.ui.feedbackandmore;

import static com.solterex.ui.feedbackandmore.FeedbackAndMoreStrings.*;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.solterex.highscores.HighScores;
import com.solterex.system.Preferences;
import com.solterex.system.solterexApplication;
import com.solterex.ui.Director;
import com.solterex.ui.control.Button;
import com.solterex.ui.control.DialogView;
import com.solterex.ui.control.Menu;
import com.solterex.ui.control.MenuView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The feedback and more screens. Type -1 is the menu of feedback types; each type opens its own
 * menu on the menu view: 0 about us, 7 about the game and 8 contact are text pages, while 1
 * feedback, 2 review, 3 newsletter, 4 facebook, 5 twitter and 6 forum run dialogs over theirs and
 * leave it when done. Sending goes to the score server on a background thread, with the
 * submitting dialog up meanwhile.
 */
public class FeedbackAndMoreHandler implements Button.Listener
{
	private static final int ABOUT_US = 0;
	private static final int FEEDBACK = 1;
	private static final int REVIEW = 2;
	private static final int NEWSLETTER = 3;
	private static final int FACEBOOK = 4;
	private static final int TWITTER = 5;
	private static final int FORUM = 6;
	private static final int ABOUT_GAME = 7;
	private static final int CONTACT = 8;
	/**
	 * Default menu titles, by type.
	 */
	private static final byte[] TITLES = { ABOUT_US_STR, FEEDBACK_STR, REVIEW_STR, NEWSLETTER_STR, FACEBOOK_STR, TWITTER_STR, FORUM_STR, ABOUT_THE_GAME_STR, CONTACT_STR };

	private static final int MAX_EMAIL_LENGTH = 100;
	private static final int MAX_NAME_LENGTH = 40;
	private static final int MAX_FEEDBACK_LENGTH = 1000;
	private static final int MAX_USERNAME_LENGTH = 15;
	private static final int MAX_PASSWORD_LENGTH = 100;
	/**
	 * The server's own test of an address, so nothing it would refuse is sent.
	 */
	private static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
	private static final int TIMEOUT_MILLIS = 30000;

	private MenuView menuView;
	private Menu.ActionGenerator actionGenerator;
	private boolean demoMode;
	private solterexApplication app;
	private String appName;
	private String emailKey;
	private String nameKey;
	private String fullReviewURL;
	private String demoReviewURL;
	private String facebookURL;
	private String forumURL;
	private String gameName;
	private String version;
	private FeedbackAndMoreStrings strings;
	private DelegateAdapter delegate;

	/**
	 * The menu of the dialogs running now, left when they end.
	 */
	private Menu dialogMenu;
	/**
	 * The submitting dialog while its answer is awaited; null once cancelled.
	 */
	private DialogView submitting;
	// Answers kept between the dialogs of one form.
	private String email;
	private String name;
	private String username;

	/**
	 * Lets the game choose the types listed and the menus used. The defaults list every type and
	 * leave the menus, with their titles, to the handler.
	 */
	public static class DelegateAdapter
	{
		public boolean shouldShowFeedbackType(FeedbackAndMoreHandler sender, int type)
		{
			return true;
		}

		/**
		 * The menu for the type, or null for the handler's own.
		 */
		public Menu createMenuForFeedbackType(FeedbackAndMoreHandler sender, int type, MenuView menuView)
		{
			return null;
		}

		/**
		 * Whether the handler's own menu for the type shows its title.
		 */
		public boolean shouldAddTitleToMenu(FeedbackAndMoreHandler sender, int type)
		{
			return true;
		}
	}

	/**
	 * appName and version go with everything sent; the email and name are kept under the two
	 * preference keys; the review URL is the demo one in demo mode; gameName heads the about the
	 * game page; pages open from app.
	 */
	public FeedbackAndMoreHandler(MenuView menuView, Menu.ActionGenerator actionGenerator, boolean demoMode, solterexApplication app, String appName,
		String emailKey, String nameKey, String fullReviewURL, String demoReviewURL, String facebookURL, String forumURL,
		String gameName, String version, FeedbackAndMoreStrings strings, DelegateAdapter delegate)
	{
		this.menuView = menuView;
		this.actionGenerator = actionGenerator;
		this.demoMode = demoMode;
		this.app = app;
		this.appName = appName;
		this.emailKey = emailKey;
		this.nameKey = nameKey;
		this.fullReviewURL = fullReviewURL;
		this.demoReviewURL = demoReviewURL;
		this.facebookURL = facebookURL;
		this.forumURL = forumURL;
		this.gameName = gameName;
		this.version = version;
		this.strings = strings;
		this.delegate = delegate;
	}

	public Menu.ActionGenerator getActionGenerator()
	{
		return actionGenerator;
	}

	public String getTitleForFeedbackMenuOfType(int feedbackType)
	{
		return text(feedbackType >= 0 && feedbackType < TITLES.length ? TITLES[feedbackType] : FEEDBACK_AND_MORE_STR);
	}

	/**
	 * Fills the menu of a type: -1 gets a button, tagged with the type, for each type the delegate
	 * shows; 0, 7 and 8 get their text. The dialog types need nothing.
	 */
	public void setupMenu(int menuType, Menu menu)
	{
		switch(menuType)
		{
			case -1:
				for(int type = 0; type < TITLES.length; type++)
				{
					if(delegate.shouldShowFeedbackType(this, type))
						menu.addButton(getTitleForFeedbackMenuOfType(type), type).addListener(this);
				}
				break;
			case ABOUT_US:
				menu.addTextArea(text(ABOUT_US_TEXT_STR));
				break;
			case ABOUT_GAME:
				menu.addTextArea(gameName + " " + version);
				break;
			case CONTACT:
				menu.addTextArea(text(CONTACT_TEXT_STR));
				menu.addTextArea(text(EMAIL_ADDRESS_STR));
				break;
		}
	}

	/**
	 * Pushes the menu of the type (the delegate's, else a plain one), set up by setupMenu, and
	 * starts its dialogs if it has any.
	 */
	public void showFeedbackType(int type)
	{
		Menu menu = delegate.createMenuForFeedbackType(this, type, menuView);

		if(menu == null)
		{
			menu = new Menu(menuView, getTitleForFeedbackMenuOfType(type), delegate.shouldAddTitleToMenu(this, type));
			menu.setDefaultActionGenerator(actionGenerator);
		}
		setupMenu(type, menu);
		menuView.pushMenu(menu, true);

		// Types 1 to 6 run dialogs over their menu.
		dialogMenu = type >= FEEDBACK && type <= FORUM ? menu : null;
		switch(type)
		{
			case FEEDBACK:
			case NEWSLETTER:
				askEmail(type);
				break;
			case REVIEW:
				askToOpen(REVIEW_PROMPT_STR, demoMode ? demoReviewURL : fullReviewURL);
				break;
			case FACEBOOK:
				askToOpen(FACEBOOK_PROMPT_STR, facebookURL);
				break;
			case TWITTER:
				askUsername();
				break;
			case FORUM:
				askToOpen(FORUM_PROMPT_STR, forumURL);
				break;
		}
	}

	/**
	 * The buttons of the type menu are tagged with their type.
	 */
	public void buttonClicked(Button b)
	{
		showFeedbackType(b.tag);
	}

	private String text(byte id)
	{
		return strings.getString(id);
	}

	private String buttonText(byte id)
	{
		return text(id).toUpperCase();
	}

	/**
	 * Leaves the menu of the dialogs that just ended, if it is still on top.
	 */
	private void dialogsDone()
	{
		if(dialogMenu != null && menuView.getTopMenu() == dialogMenu)
			menuView.popMenu(true);
		dialogMenu = null;
	}

	private void askToOpen(byte prompt, final String url)
	{
		DialogView.ask(new DialogView.DialogListener()
		{
			public void dialogComplete(DialogView d)
			{
				if(d.getResponseIndex() == 0)
					openPage(url);
				dialogsDone();
			}
		}, text(prompt), new String[]{ buttonText(YES_STR), buttonText(NO_STR) });
	}

	private void openPage(String url)
	{
		try
		{
			app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch(ActivityNotFoundException e)
		{
			// Nothing here can show a web page.
		}
	}

	/**
	 * Checks a typed answer and goes on with it.
	 */
	private interface Check
	{
		/**
		 * The complaint about the text, or -1 when it passed and the form went on.
		 */
		byte accept(String text);
	}

	/**
	 * Asks for one line of text. CANCEL ends the dialogs; after a complaint the question comes
	 * again with the text as typed.
	 */
	private void input(final String prompt, String initialText, final int maxLength, final Check check)
	{
		DialogView.inputTextFullWidth(new DialogView.DialogListener()
		{
			public void dialogComplete(DialogView d)
			{
				if(d.getResponseIndex() != 0)
				{
					dialogsDone();
					return;
				}
				final String typed = d.getResponseString() == null ? "" : d.getResponseString();
				byte complaint = check.accept(typed);
				if(complaint >= 0)
				{
					DialogView.alert(new DialogView.DialogListener()
					{
						public void dialogComplete(DialogView d)
						{
							input(prompt, typed, maxLength, check);
						}
					}, text(complaint), buttonText(OK_STR));
				}
			}
		}, prompt, new String[]{ buttonText(OK_STR), buttonText(CANCEL_STR) }, initialText, maxLength);
	}

	private static String saved(String key)
	{
		String ret = Preferences.getSharedPreferences().getString(key);

		return ret == null ? "" : ret;
	}

	/**
	 * The email for feedback (then the name and message) or for the newsletter (then sent).
	 */
	private void askEmail(final int type)
	{
		String prompt = text(type == FEEDBACK ? EMAIL_IS_SECURE_STR : NEWSLETTER_PROMPT_STR) + "\n\n" + text(GIVE_EMAIL_STR);

		input(prompt, saved(emailKey), MAX_EMAIL_LENGTH, new Check()
		{
			public byte accept(String typed)
			{
				typed = typed.trim();
				if(typed.isEmpty())
					return NEED_EMAIL_STR;
				if(!typed.matches(EMAIL_PATTERN))
					return CHECK_EMAIL_VALID_STR;

				email = typed;
				Preferences.getSharedPreferences().set(emailKey, email);
				if(type == FEEDBACK)
					askName();
				else
					submit(NEWSLETTER, "newsletter", new String[]{ "email", email });
				return -1;
			}
		});
	}

	private void askName()
	{
		input(text(GIVE_NAME_STR), saved(nameKey), MAX_NAME_LENGTH, new Check()
		{
			public byte accept(String typed)
			{
				typed = typed.trim();
				if(typed.isEmpty())
					return NEED_NAME_STR;

				name = typed;
				Preferences.getSharedPreferences().set(nameKey, name);
				askFeedback();
				return -1;
			}
		});
	}

	private void askFeedback()
	{
		input(text(GIVE_FEEDBACK_STR), "", MAX_FEEDBACK_LENGTH, new Check()
		{
			public byte accept(String typed)
			{
				typed = typed.trim();
				if(typed.isEmpty())
					return NEED_FEEDBACK_STR;

				submit(FEEDBACK, "feedback", new String[]{ "email", email, "name", name, "message", typed });
				return -1;
			}
		});
	}

	private void askUsername()
	{
		input(text(GIVE_USERNAME_STR), "", MAX_USERNAME_LENGTH, new Check()
		{
			public byte accept(String typed)
			{
				typed = typed.trim();
				if(typed.isEmpty())
					return NEED_USERNAME_STR;

				username = typed;
				askPassword();
				return -1;
			}
		});
	}

	private void askPassword()
	{
		input(text(GIVE_PASSWORD_STR), "", MAX_PASSWORD_LENGTH, new Check()
		{
			public byte accept(String typed)
			{
				// Taken as typed, spaces and all.
				if(typed.isEmpty())
					return NEED_PASSWORD_STR;

				submit(TWITTER, "follow", new String[]{ "user", username, "password", typed });
				return -1;
			}
		});
	}

	/**
	 * Sends the pairs (name, value, ...) to the server's path while the submitting dialog shows,
	 * then shows the answer. CANCEL on the submitting dialog drops the answer.
	 */
	private void submit(final int type, final String path, final String[] pairs)
	{
		final DialogView dialog = DialogView.ask(new DialogView.DialogListener()
		{
			public void dialogComplete(DialogView d)
			{
				// Reached by CANCEL, or by the answer after it has cleared submitting.
				if(submitting == d)
				{
					submitting = null;
					dialogsDone();
				}
			}
		}, text(NEWSLETTER_SUBMITTING_STR), new String[]{ buttonText(CANCEL_STR) });
		submitting = dialog;

		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				final int error = post(path, pairs);

				Director.runOnMainThread(new Runnable()
				{
					public void run()
					{
						if(submitting != dialog)
							return;
						submitting = null;
						dialog.dialogComplete();
						DialogView.alert(new DialogView.DialogListener()
						{
							public void dialogComplete(DialogView d)
							{
								dialogsDone();
							}
						}, text(getAnswer(type, error)), buttonText(OK_STR));
					}
				});
			}
		}, "FeedbackAndMore");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * The text answering the server's error code for a submission of the type. -1 means the
	 * server was not reached.
	 */
	private static byte getAnswer(int type, int error)
	{
		if(type == FEEDBACK)
			return error == 0 ? FEEDBACK_OK_STR : FEEDBACK_ERROR_STR;
		if(type == NEWSLETTER)
			return error == 0 ? NEWSLETTER_SIGN_UP_SUCESS_STR : error == 5 ? NEWSLETTER_ALREADY_SIGNED_UP_STR : NEWSLETTER_ERROR_STR;

		switch(error)
		{
			case 0:
				return TWITTER_OK_STR;
			case -1:
				return TWITTER_ERROR_DID_NOT_ATTEMPT_STR;
			case 6:
				return TWITTER_ERROR_PASSWORD_STR;
			case 7:
				return TWITTER_ERROR_ALREADY_FOLLOWING_STR;
			case 8:
				return TWITTER_ERROR_RATE_LIMITED_STR;
			case 9:
				return TWITTER_ERROR_TWITTER_DOWN_STR;
			case 10:
				return TWITTER_ERROR_TWITTER_OVERLOADED_STR;
			default:
				return TWITTER_ERROR_GENERIC_STR;
		}
	}

	/**
	 * Posts the pairs, with the app's name and version, form-encoded to the server's path. Returns
	 * the answer's "error" (0 is success), the HTTP status when it is not 200, -1 when the server
	 * was not reached and -2 when its answer was unreadable.
	 */
	private int post(String path, String[] pairs)
	{
		try
		{
			StringBuilder body = new StringBuilder("app=").append(encode(appName)).append("&version=").append(encode(version));
			for(int i = 0; i + 1 < pairs.length; i += 2)
				body.append('&').append(pairs[i]).append('=').append(encode(pairs[i + 1]));

			HttpURLConnection connection = (HttpURLConnection)new URL(HighScores.getServerAddress() + path).openConnection();
			try
			{
				connection.setConnectTimeout(TIMEOUT_MILLIS);
				connection.setReadTimeout(TIMEOUT_MILLIS);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();

				int status = connection.getResponseCode();
				if(status != HttpURLConnection.HTTP_OK)
					return status;

				InputStream in = connection.getInputStream();
				String answer = new String(in.readAllBytes(), "UTF-8");
				in.close();
				return new JSONObject(answer).getInt("error");
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch(IOException e)
		{
			return -1;
		}
		catch(JSONException e)
		{
			return -2;
		}
	}

	private static String encode(String s) throws IOException
	{
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
