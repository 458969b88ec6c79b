package com.solterex.ui.feedbackandmore;

/**
 * The texts of the feedback screens, which the game supplies. Each id below is the index of its
 * text in the game's table (0 to 47); 7, the back label, is in the table but unused here, since
 * going back is the scene's job.
 */
public interface FeedbackAndMoreStrings
{
	byte ABOUT_US_STR = 0;
	byte ABOUT_US_TEXT_STR = 1;
	byte TWITTER_STR = 2;
	byte GIVE_USERNAME_STR = 3;
	byte OK_STR = 4;
	byte CANCEL_STR = 5;
	byte GIVE_PASSWORD_STR = 6;
	byte NEED_USERNAME_STR = 8;
	byte NEED_PASSWORD_STR = 9;

	byte TWITTER_ERROR_DID_NOT_ATTEMPT_STR = 10;
	byte TWITTER_OK_STR = 11;
	byte TWITTER_ERROR_GENERIC_STR = 12;
	byte TWITTER_ERROR_PASSWORD_STR = 13;
	byte TWITTER_ERROR_ALREADY_FOLLOWING_STR = 14;
	byte TWITTER_ERROR_RATE_LIMITED_STR = 15;
	byte TWITTER_ERROR_TWITTER_DOWN_STR = 16;
	byte TWITTER_ERROR_TWITTER_OVERLOADED_STR = 17;

	byte FEEDBACK_STR = 18;
	byte EMAIL_IS_SECURE_STR = 19;
	byte GIVE_EMAIL_STR = 20;
	byte GIVE_NAME_STR = 21;
	byte GIVE_FEEDBACK_STR = 22;
	byte CHECK_EMAIL_VALID_STR = 23;
	byte NEED_EMAIL_STR = 24;
	byte NEED_NAME_STR = 25;
	byte FEEDBACK_OK_STR = 26;
	byte FEEDBACK_ERROR_STR = 27;
	byte NEED_FEEDBACK_STR = 28;

	byte NEWSLETTER_STR = 29;
	byte NEWSLETTER_PROMPT_STR = 30;
	byte YES_STR = 31;
	byte NO_STR = 32;
	byte NEWSLETTER_ALREADY_SIGNED_UP_STR = 33;
	byte NEWSLETTER_SIGN_UP_SUCESS_STR = 34;
	byte NEWSLETTER_ERROR_STR = 35;

	byte REVIEW_STR = 36;
	byte REVIEW_PROMPT_STR = 37;
	byte FORUM_STR = 38;
	byte FORUM_PROMPT_STR = 39;
	byte FACEBOOK_STR = 40;
	byte FACEBOOK_PROMPT_STR = 41;
	byte FEEDBACK_AND_MORE_STR = 42;
	byte ABOUT_THE_GAME_STR = 43;
	byte CONTACT_STR = 44;
	byte CONTACT_TEXT_STR = 45;
	byte EMAIL_ADDRESS_STR = 46;
	byte NEWSLETTER_SUBMITTING_STR = 47;

	/**
	 * The text with this id.
	 */
	String getString(byte id);
}
