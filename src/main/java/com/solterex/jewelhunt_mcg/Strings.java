/*
 * Turns the byte identifiers used by FeedbackAndMoreStrings callers into localized text. The
 * static getString(int) resolves a string resource id through the application context. The
 * instance getString(byte) uses the identifier as a position in a lazily built table of resource
 * ids, then defers to that static lookup. The order of the table is therefore the mapping itself.
 */
package com.solterex.jewelhunt_mcg;

import com.solterex.system.solterexApplication;
import com.solterex.ui.feedbackandmore.FeedbackAndMoreStrings;

import java.util.Vector;

public class Strings
	implements FeedbackAndMoreStrings {
	/**
	 * Element n holds the resource id for identifier n. It stays null until the first instance
	 * lookup fills it.
	 */
	private Vector translations;	
	
	/**
	 * Convenience method for looking up localized strings
	 */
	public static String getString(int id) {
		// The id must name an existing string resource; the text is looked up fresh on every call,
		// with no caching here.
		return solterexApplication.getrisearmyApplication()
				.getApplicationContext().getString(id);
	}
	
	
	
	/**
	 * Convenience method for looking up localized strings, 
	 * appending a space as well.
	 */
	public static String getStringWithTrailingSpace(int id) {
		// The result is always one character longer than the looked-up string, with the space at
		// the end.
		return getString(id) + " ";
	}

	/**
	 * Returns the localized translation of a string.
	 * 
	 * @param strIdentifier
	 *            index of the string in the translation table
	 * @return Localized string
	 */
	@Override
	public String getString(byte strIdentifier) {
		// The table is built on the first call only, and each later call on the same instance
		// reuses it.
		if (translations == null)
		{
			translations = new Vector();
			// Each element's position is the byte identifier callers pass, so inserting or
			// reordering entries shifts every later mapping. For example, identifier 4 selects
			// OK_STR and identifier 5 selects CANCEL_STR. The int ids are autoboxed to Integer
			// when added.
			translations.addElement(R.string.ABOUT_US_STR);
			translations.addElement(R.string.ABOUT_US_TEXT_STR);
			translations.addElement(R.string.TWITTER_STR);
			translations.addElement(R.string.GIVE_USERNAME_STR);
			translations.addElement(R.string.OK_STR);
			translations.addElement(R.string.CANCEL_STR);
			translations.addElement(R.string.GIVE_PASSWORD_STR);
			translations.addElement(R.string.BACK_STR);
			translations.addElement(R.string.NEED_USERNAME_STR);
			translations.addElement(R.string.NEED_PASSWORD_STR);
			
			translations.addElement(R.string.TWITTER_ERROR_DID_NOT_ATTEMPT_STR);
			translations.addElement(R.string.TWITTER_OK_STR);
			translations.addElement(R.string.TWITTER_ERROR_GENERIC_STR);
			translations.addElement(R.string.TWITTER_ERROR_PASSWORD_STR);
			translations.addElement(R.string.TWITTER_ERROR_ALREADY_FOLLOWING_STR);
			translations.addElement(R.string.TWITTER_ERROR_RATE_LIMITED_STR);
			translations.addElement(R.string.TWITTER_ERROR_TWITTER_DOWN_STR);
			translations.addElement(R.string.TWITTER_ERROR_TWITTER_OVERLOADED_STR);
			
			translations.addElement(R.string.FEEDBACK_STR);
			translations.addElement(R.string.EMAIL_IS_SECURE_STR);
			translations.addElement(R.string.GIVE_EMAIL_STR);
			translations.addElement(R.string.GIVE_NAME_STR);
			translations.addElement(R.string.GIVE_FEEDBACK_STR);
			translations.addElement(R.string.CHECK_EMAIL_VALID_STR);
			translations.addElement(R.string.NEED_EMAIL_STR);
			translations.addElement(R.string.NEED_NAME_STR);
			
			translations.addElement(R.string.FEEDBACK_OK_STR);
			translations.addElement(R.string.FEEDBACK_ERROR_STR);
			translations.addElement(R.string.NEED_FEEDBACK_STR);
			
			translations.addElement(R.string.NEWSLETTER_STR);
			translations.addElement(R.string.NEWSLETTER_PROMPT_STR);
			
			translations.addElement(R.string.YES_STR);
			translations.addElement(R.string.NO_STR);
			
			translations.addElement(R.string.NEWSLETTER_ALREADY_SIGNED_UP_STR);
			translations.addElement(R.string.NEWSLETTER_SIGN_UP_SUCESS_STR);
			translations.addElement(R.string.NEWSLETTER_ERROR_STR);
			
			translations.addElement(R.string.REVIEW_STR);
			translations.addElement(R.string.REVIEW_PROMPT_STR);
			translations.addElement(R.string.FORUM_STR);
			translations.addElement(R.string.FORUM_PROMPT_STR);
			translations.addElement(R.string.FACEBOOK_STR);
			translations.addElement(R.string.FACEBOOK_PROMPT_STR);
			translations.addElement(R.string.FEEDBACK_AND_MORE_STR);
			translations.addElement(R.string.ABOUT_THE_GAME_STR);
			translations.addElement(R.string.CONTACT_STR);
			translations.addElement(R.string.CONTACT_TEXT_STR);
			translations.addElement(R.string.EMAIL_ADDRESS_STR);
			// This is the 48th entry, so the valid identifiers run from 0 to 47.
			translations.addElement(R.string.NEWSLETTER_SUBMITTING_STR);
		}
		// The stored Integer is unboxed back to the resource id. An identifier above 47, or a
		// negative byte, makes elementAt throw ArrayIndexOutOfBoundsException.
		return getString(((Integer)translations.elementAt(strIdentifier)).intValue());
	}
}
