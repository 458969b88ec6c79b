/*
 * Builds the game's main menu, sends each button press to a submenu shown in a second menu view,
 * and runs the online high-score submission. On tablets a chosen submenu replaces the right view's
 * whole stack and the pressed button stays lit, and lastTabletButton records which one is lit.
 * Submission starts in the static submitHighScore, which asks the MainMenu on top of a MainScene's
 * left view for a name. getUsername either fetches the name from the server or prompts for it,
 * then submitScore posts the score and resultsReturned shows the table or an error. The
 * application flags nameReturnedValid and submitScoreValid are set before each request and cleared
 * when its progress dialog closes, so a reply after a cancel does not move the flow on.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.highscores.HighScores;
import com.solterex.highscores.Score;
import com.solterex.highscores.ScoreResultListener;
import com.solterex.highscores.ScoreTables;
import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.system.FlurryInterface;
import com.solterex.system.Preferences;
import com.solterex.ui.Director;
import com.solterex.ui.control.Button;
import com.solterex.ui.control.DialogView;
import com.solterex.ui.control.Menu;
import com.solterex.ui.control.MenuView;
import com.solterex.ui.feedbackandmore.FeedbackAndMoreHandler;
import com.solterex.util.Insets;

import java.util.Stack;

public class MainMenu extends FlashyButtonMenu implements ScoreResultListener, HighScores.NameResultListener
{
	/**
	 * Button tags, passed to addButton and matched in clickedMenuButton; they must stay distinct
	 * and must not be -1, which lastTabletButton uses for "no button lit".
	 */
	private static final int PLAY_IDX = 1;
	private static final int SETTINGS_IDX = 3;
	private static final int STATS_IDX = 4;
	private static final int FAM_IDX = 5;
	private static final int MCG_IDX = 6;
	private static final int BUY_NOW_IDX = 7;
	private static final int HIGHSCORES_IDX = 8;
	private static final int HELP_IDX = 2;
	private static final int EXIT_IDX = 9;
	/**
	 * Used both to cut a server-returned name before saving it and as the length limit of the name
	 * input field.
	 */
	static final int MAX_NAME_LENGTH = 15;	

	/**
	 * Receives every submenu: pushed onto it on phones, set as its whole stack on tablets.
	 */
	private MenuView rightMenuView;
	private boolean canceledDialog;

	/**
	 * The progress dialog of the request in flight; the reply handlers close it through
	 * dialogComplete().
	 */
	private DialogView highscoresDialog;
	
	// Holding for last submission's info.
	private static byte lastType;
	/**
	 * Static because submitHighScore is static and has no MainMenu at hand; submitScore and
	 * resultsReturned later read them from whichever instance is on top.
	 */
	private static byte lastDifficulty;
	private static long lastScore;
	
	/**
	 * Tag of the lit tablet button, or -1 when none is lit and the right view is empty.
	 */
	private int lastTabletButton;
	/**
	 * Kept so that a successful submission can light this button as if the user had pressed it.
	 */
	private TextOnlyButton highscoresButton;
	
	
	MainMenu(MenuView menuView, MenuView otherMenuView)
	{
		// Tablets pass an empty title.
		super(menuView, JewelHuntApplication.isTablet()?"":Strings.getString( R.string.MAIN_MENU_STR), false);
		rightMenuView = otherMenuView;
		lastTabletButton = -1;
		
		boolean tablet = JewelHuntApplication.isTablet();
		int align = getDefaultAlignment();
		
		if(tablet)
		{
			this.setMargins(new Insets.Int(14, 18, 65, 12));
			this.setPadding(this.getPadding() + 1);
		}
		// The same generator is later handed to the feedback handler through
		// getDefaultActionGenerator().
		setDefaultActionGenerator(new FlyInActionGenerator());
		this.addButton(Strings.getString(R.string.PLAY_STR), PLAY_IDX, align, tablet);
		this.addButton(Strings.getString(R.string.SETTINGS_STR), SETTINGS_IDX, align, tablet);
		highscoresButton = (TextOnlyButton) this.addButton(Strings.getString(R.string.HIGHSCORES_STR), HIGHSCORES_IDX, align, tablet);
		this.addButton(Strings.getString(R.string.STATISTICS_STR), STATS_IDX, align, tablet);
		this.addButton(Strings.getString(R.string.HELP_STR), HELP_IDX, align, tablet);
		this.addButton(Strings.getString(R.string.FEEDBACK_AND_MORE_STR), FAM_IDX, align, tablet);
		// Optional buttons; the order of addButton calls sets the on-screen order, independent of
		// the tag values.
		if(JewelHuntApplication.getJewelHuntApplication().mcg)
			this.addButton(Strings.getString(R.string.MCG_STR), MCG_IDX, align, tablet);
		if(JewelHuntApplication.getJewelHuntApplication().buyNowURL != null)
			this.addButton(Strings.getString(R.string.BUY_NOW_STR), BUY_NOW_IDX, align, tablet);
		this.addButton(Strings.getString(R.string.EXIT_STR), EXIT_IDX, align, tablet);
	}
	
	/**
	 * On tablets the right view holds only one menu directly under the main menu, so a new
	 * single-element stack replaces whatever was open and the animate argument is not used.
	 */
	public void pushMenu(Menu menu, boolean animate)
	{
		if (JewelHuntApplication.isTablet())
		{

			Stack<Menu> menuStack = new Stack<Menu>();
			menuStack.addElement(menu);
			
			rightMenuView.setMenuStack(menuStack, true);		
		}
		else
			rightMenuView.pushMenu(menu, animate);
	}
	
	@Override
	protected void clickedMenuButton(int tag, Button b) 
	{
		if (JewelHuntApplication.isTablet())
		{
			// On tablets the pressed button is lit before the toggle check, so a repeated press
			// lights it and then resetToNoStack turns it off again.
			FlyInActionGenerator.lastButtonTag = -1;
			((TextOnlyButton)b).setAlwaysOn();
			// A second press of the lit button closes the right view instead of reopening it.
			// resetToNoStack must run while lastTabletButton still holds the tag, because
			// turnOffLastButton finds the button by that tag.
			if(lastTabletButton != -1 && b.tag == lastTabletButton)
			{
				resetToNoStack();
				lastTabletButton = -1;
				rightMenuView.setMenuStack(null, true);
				if(JewelHuntApplication.isNook() && parent.getScene() instanceof MainScene)
				{
					MainScene mc = (MainScene)parent.getScene();
					mc.setBackButtonVisible(false, true);		
				}
				return;
			}
			else if(lastTabletButton != -1)
			{
				turnOffLastButton();
				lastTabletButton = b.tag;
			}
			else
			{
				((MainScene)parent.getScene()).addTitleHeaderImage();
				lastTabletButton = b.tag;
			}
		}
		
		switch(tag)
		{
			case PLAY_IDX:
			{
			    // With no game in progress the player picks a game type; otherwise the player is
			    // offered to resume or start anew.
			    if (JewelHuntApplication.game == null)
				pushMenu(new GameTypeSelectionMenu(rightMenuView, true, false), true);
			    else
				pushMenu(new ResumeOrNewMenu(rightMenuView), true);
			    break;
			}
			case SETTINGS_IDX:
			{
				pushMenu(new SettingsMenu(rightMenuView), true);
				break;
			}
			case HIGHSCORES_IDX:
			{
				// Same selection menu as Play, with its two flags swapped.
				pushMenu(new GameTypeSelectionMenu(rightMenuView, false, true), true);
				break;
			}
			case HELP_IDX:
			{
				pushMenu(new HelpMenu(rightMenuView), true);
				break;
			}
			case STATS_IDX:
			{
				pushMenu(new StatisticsMenu(rightMenuView), true);
				break;
			}
			case FAM_IDX:
			{
				// Feedback and More!
				FlurryInterface.logFlurryEvent("User clicked Feedback on Main Menu", null);
				// Copies this game's sound setting into the system sound class before handing
				// control to the feedback handler.
				com.solterex.system.Sound.setSoundsEnabled(Sound.getSoundsEnabled());
				// The key "savedName" given here is also the key getUsername falls back to for a
				// starting name.
				new FeedbackAndMoreHandler(rightMenuView, this.getDefaultActionGenerator(), JewelHuntApplication.getJewelHuntApplication().demoMode, JewelHuntApplication.getJewelHuntApplication(), Strings.getString(R.string.APPLICATION_TITLE_STR), 
					"savedEmail",
					"savedName",
					"http://www.gamestudio.example/redir/jewelhunt_android_full_review.html",
					"http://www.gamestudio.example/redir/jewelhunt_android_demo_review.html",
					"http://www.gamestudio.example/redir/jewelhunt_android_facebook.html",
					"http://www.gamestudio.example/redir/jewelhunt_android_forum.html",
					Strings.getString(R.string.APPLICATION_TITLE_STR),
					JewelHuntApplication.getJewelHuntApplication().getVersionName(),
					new Strings(),
					new FeedbackAndMoreHandler.DelegateAdapter()
					{
						
						@Override
						public boolean shouldShowFeedbackType(FeedbackAndMoreHandler sender, int type)
						{
							// The about game entry (7) is never shown.
							return type != 7;
						}
						
						@Override
						public Menu createMenuForFeedbackType(FeedbackAndMoreHandler sender, int type, MenuView menuView)
						{
							// Each feedback submenu takes its title from
							// getTitleForFeedbackMenuOfType and the handler's action generator.
							Menu menu = new FlashyButtonMenu(menuView,
									sender.getTitleForFeedbackMenuOfType(type)
									,false);
							menu.setDefaultActionGenerator(sender.getActionGenerator());
							
							return menu;
						}

						// No title is added because createMenuForFeedbackType already passes it to
						// the menu constructor.
						@Override
						public boolean shouldAddTitleToMenu(FeedbackAndMoreHandler sender, int type)
						{
							return false;
						}
						
					})
					{
						@Override
						public void setupMenu(int menuType, Menu menu)
						{
							// -1 is the top-level feedback menu.
							if(menuType==-1)
							{
								// Parallel arrays: menuTypes[i] is the tag for the button labelled
								// typeStrings[i].
								int[]  menuTypes = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
								String[] typeStrings = { 
										Strings.getString(R.string.ABOUT_US_STR) , 
										Strings.getString(R.string.TYPE_FEEDBACK_STR) , 
										Strings.getString(R.string.TYPE_REVIEW_STR) , 
										Strings.getString(R.string.TYPE_NEWSLETTER_STR) , 
										Strings.getString(R.string.TYPE_FACEBOOK_STR) , 
										Strings.getString(R.string.TYPE_TWITTER_STR) , 
										Strings.getString(R.string.TYPE_FORUM_STR) , 
										Strings.getString(R.string.ABOUT_GAME_STR) , 
										Strings.getString(R.string.CONTACT_STR) };
								for(int i=0 ; i<menuTypes.length ; i++)
								{
									// Reviews (2) and about game (7) are left out.
									if( menuTypes[i] != 2 && menuTypes[i] != 7 )
										menu.addButton(typeStrings[i], menuTypes[i]).addListener(this);
								}
							}
							else
								super.setupMenu(menuType, menu);
						}
						
						@Override
						public String getTitleForFeedbackMenuOfType(int feedbackType)
						{
							// Types 1 to 6 get this game's own strings; any other type, for
							// example 0 or 8, falls through to the handler's default title.
							return  (feedbackType==6?Strings.getString(R.string.TYPE_FORUM_STR):
								(feedbackType==5?Strings.getString(R.string.TYPE_TWITTER_STR): 
									(feedbackType==4?Strings.getString(R.string.TYPE_FACEBOOK_STR): 
										(feedbackType==2?Strings.getString(R.string.TYPE_REVIEW_STR): 
											(feedbackType==1?Strings.getString(R.string.TYPE_FEEDBACK_STR): 
												(feedbackType==3?Strings.getString(R.string.TYPE_NEWSLETTER_STR): 
													super.getTitleForFeedbackMenuOfType(feedbackType)))))));
									
						}						
					}
					.showFeedbackType(-1);
				break;
			}
			case MCG_IDX:
			{
		    	// Leaving for another screen, so on tablets the lit button, header image and right
		    	// view are cleared without animation.
		    	JewelHuntApplication.getJewelHuntApplication().gotoMCG();
		    	if(JewelHuntApplication.isTablet())
		    	{
		    		turnOffLastButton();
					((MainScene)parent.getScene()).removeTitleHeaderImage(false);
					lastTabletButton = -1;
					rightMenuView.setMenuStack(null, false);
		    	}
		    	break;
			}
			case BUY_NOW_IDX:
			{
				FlurryInterface.logFlurryEvent("User clicked Buy Now on Main Menu", null);
		    	JewelHuntApplication.getJewelHuntApplication().gotoBuyNow();
		    	if(JewelHuntApplication.isTablet())
		    	{
		    		turnOffLastButton();
		    		((MainScene)parent.getScene()).removeTitleHeaderImage(false);
					lastTabletButton = -1;
					rightMenuView.setMenuStack(null, false);
		    	}
		    	break;
			}
			case EXIT_IDX:
			{
				// Demo mode returns to the demo scene instead of popping this scene.
				if (JewelHuntApplication.getJewelHuntApplication().demoMode)
					JewelHuntApplication.getJewelHuntApplication().gotoDemoScene(false);
				else
					Director.popScene();
				break;
			}
		}
	}
	
	//
	//The following members are used for high scores.
	//

	public static void submitHighScore(byte type, byte difficulty, long score)
	{
		lastType = type;
		lastDifficulty = difficulty;
		lastScore = score;
		// Runs on the main thread and acts only if the top scene is a MainScene whose left view
		// shows a MainMenu; otherwise the values are stored but no prompt appears.
		Runnable r = new Runnable(){

			public void run() {	
				if(Director.getTopScene() instanceof MainScene)
				{
					MainScene scene = (MainScene)Director.getTopScene();
					Menu menu = scene.getLeftMenuView().getTopMenu();
					if(menu instanceof MainMenu)
					{
						((MainMenu)menu).getUsername();
					}
				}
			}};
        Director.runOnMainThread(r);
	}
	
	/**
	 * A name is saved whenever the fetch succeeds with a non-empty name, even after a cancel; a
	 * 20-character name is cut to its first 15. The flow continues only while nameReturnedValid
	 * still holds.
	 */
	public void nameReturned(String n, int error)
	{
		if (error == 0 && n != null && !n.isEmpty())
			Preferences.getSharedPreferences().set("savedUsername", n.length() > MAX_NAME_LENGTH ? n.substring(0, MAX_NAME_LENGTH) : n);
		
		if (JewelHuntApplication.nameReturnedValid)
		{
		Runnable r = new Runnable(){
			public void run() {	
				// The contacting-server dialog is closed (its listener only clears
				// nameReturnedValid), else it stays up over the name input and the list.
				if (highscoresDialog != null)
					highscoresDialog.dialogComplete();
				highscoresDialog = null;
				// gotNameFromServer is now true, so this call takes the prompt branch with the
				// fetched name filled in.
				getUsername();
			}
		};
        Director.runOnMainThread(r);
		}
	}
	
	private void getUsername() 
	{
		// The server is asked only once, tracked by an application-wide flag. The flag is set
		// before fetching so that the call made from nameReturned goes straight to the prompt.
		if (!JewelHuntApplication.gotNameFromServer)
		{
			// Gives the key a value, so a failed fetch leaves an empty string rather than null.
			if (Preferences.getSharedPreferences().getString("savedUsername") == null)
			{
				Preferences.getSharedPreferences().set("savedUsername", "");
			}
			JewelHuntApplication.gotNameFromServer = true;
			canceledDialog = true;
			JewelHuntApplication.nameReturnedValid = true;
			// Progress dialog with a single Cancel button; closing it by any path clears
			// nameReturnedValid.
			highscoresDialog = DialogView.ask(new DialogView.DialogListener(){
				public void dialogComplete(DialogView dialog) {
					JewelHuntApplication.nameReturnedValid = false;
				}
			}, Strings.getString(R.string.CONTACTING_SERVER_STR), new String[]{Strings.getString(R.string.CANCEL_STR).toUpperCase()});
			HighScores.getSharedHighScores().fetchNameFromServer(this);
		}
		else
		{
			// Starting name order: saved username, else the "savedName" value, else an empty
			// string.
			String startingName = Preferences.getSharedPreferences().getString("savedUsername");
			if (startingName == null || startingName.isEmpty())
				startingName = Preferences.getSharedPreferences().getString("savedName");
			if (startingName == null)
				startingName = "";
			
			DialogView.inputTextFullWidth(new DialogView.DialogListener(){
				public void dialogComplete(DialogView dialog) {
					// Response 0 is OK; Cancel saves nothing and submits nothing.
					if (dialog.getResponseIndex() == 0)
					{
						Preferences.getSharedPreferences().set("savedUsername", dialog.getResponseString());
						submitScore();
					}
				}
			}, Strings.getString(R.string.WHAT_IS_YOUR_NAME_STR), 
					new String[]{Strings.getString(R.string.OK_STR).toUpperCase(),Strings.getString(R.string.CANCEL_STR).toUpperCase()}, startingName, MAX_NAME_LENGTH);
		}
	}
	
	/**
	 * Posts the stored score under the saved username, behind a cancellable progress dialog whose
	 * closing clears submitScoreValid. The reply comes back through resultsReturned on this
	 * instance.
	 */
	private void submitScore() 
	{		
		canceledDialog = true;
		JewelHuntApplication.submitScoreValid = true;
		highscoresDialog = DialogView.ask(new DialogView.DialogListener(){
			public void dialogComplete(DialogView dialog) {
				JewelHuntApplication.submitScoreValid = false;
			}
			}, 
			Strings.getString(R.string.SUBMITTING_SCORE_STR),
			new String[]{Strings.getString(R.string.CANCEL_STR).toUpperCase()});
		
		ScoreTables table = HighScores.getSharedHighScores().get(lastType, lastDifficulty);
		Score tableScore = new Score(Preferences.getSharedPreferences().getString("savedUsername"), lastScore);
		table.putScoreOnline(tableScore, 30, this);
	}
	
	public void resultsReturned(String listName, int place, int error) 
	{  
		if (JewelHuntApplication.submitScoreValid)
		{
			// Copied into finals so that the main-thread runnable can read them.
			final String theListName = listName;
			final int thePlace = place;
			final int theError = error;
			
			canceledDialog = false;
			System.out.println("In results returned.");
			
			{
				Runnable r = new Runnable(){

					public void run() {	
						// The flag is checked again on the main thread because the user may cancel
						// between the reply and this run.
						if(JewelHuntApplication.submitScoreValid && Director.getTopScene() instanceof MainScene)
						{
							MainScene scene = (MainScene)Director.getTopScene();
							Menu menu = scene.getLeftMenuView().getTopMenu();
							if(menu instanceof MainMenu && highscoresDialog != null)
							{
								// Closes the progress dialog first, so that it does not stay up
								// under the result or error dialog.
								highscoresDialog.dialogComplete();

								if(theError != 0)
								{
									System.out.println("Found error.");
									System.out.println("Error submitting score: " + theError);
									
									// 1: the name is already taken.
									if(theError == 1)
									{
										DialogView.ask(new DialogView.DialogListener() 
										{
											public void dialogComplete(DialogView dialog) 
											{
												// Yes restarts the prompt so that the user can
												// choose another name; No drops the submission.
												if (dialog.getResponseIndex() == 0)
													getUsername();
											}
										}, Strings.getString(R.string.ERROR_NAME_TAKEN_STR), new String[]{Strings.getString(R.string.YES_STR).toUpperCase(),Strings.getString(R.string.NO_STR).toUpperCase()});
									}
									else
									{
										// -2: parse error, -1: timeout, 4: version too old.
										String errorStr = null;
										if(theError == -2)
											errorStr = Strings.getString(R.string.ERROR_PARSE_ERROR_STR);
										else if(theError == -1)
											errorStr = Strings.getString(R.string.ERROR_TIMEOUT_STR);
										else if(theError == 4)
											errorStr = Strings.getString(R.string.ERROR_TOO_OLD_STR);
										
										// Add score offline.
										ScoreTables table = HighScores.getSharedHighScores().get(lastType, lastDifficulty);
										Score tableScore = new Score(Preferences.getSharedPreferences().getString("savedUsername"), lastScore);
										table.putScoreOffline(tableScore, new ScoreResultListener(){
											public void resultsReturned(String listName, int place, int error) { }
										});
										
										// Known codes get their own text; any other code, for
										// example 3, shows the error-code string followed by 3.
										DialogView.ask(null, 
												(Strings.getStringWithTrailingSpace(R.string.ERROR_SUBMITTING_STR)) 
												+ (errorStr != null ? errorStr : (Strings.getStringWithTrailingSpace(R.string.ERROR_CODE_STR) + theError))
												, new String[]{Strings.getString(R.string.OK_STR).toUpperCase()});
									}
								} 
								else {
									System.out.println("Going to tables.");
									
									// Without a list name the place is passed as -1.
									int realPlace = -1;
									if(theListName != null)
										realPlace = thePlace;
									
									// On tablets the high-scores button is lit and tracked as if
									// the user had pressed it, so that a later press of it toggles
									// the view closed.
									if (JewelHuntApplication.isTablet())
									{
										FlyInActionGenerator.lastButtonTag = -1;
										highscoresButton.setAlwaysOn();
										if(lastTabletButton != -1)
										{
											turnOffLastButton();
										}
										else
											((MainScene)parent.getScene()).addTitleHeaderImage();
										
										lastTabletButton = highscoresButton.tag;
									}
									JewelHuntApplication.gotoHighScores(lastType, lastDifficulty, theListName, realPlace, lastScore);
								}
							}
						}
					}};
		        Director.runOnMainThread(r);
			}
		}
	}
	
	/**
	 * Clears the tablet selection with animation.
	 */
	public void resetToNoStack()
	{
		resetToNoStack(true);
	}
	
	public void resetToNoStack(boolean animate)
	{
		// Runs before removing the header so that the lit button is turned off while
		// lastTabletButton still identifies it.
		turnOffLastButton();
		((MainScene)parent.getScene()).removeTitleHeaderImage(animate);
		if(JewelHuntApplication.isNook() && parent.getScene() instanceof MainScene)
		{
			MainScene mc = (MainScene)parent.getScene();
			mc.setBackButtonVisible(false, true);		
		}
	}

	/**
	 * Unlights every item whose tag matches lastTabletButton, then marks none lit. Nothing happens
	 * when no button is lit.
	 */
	public void turnOffLastButton()
	{
		if(lastTabletButton != -1)
		{
			for(int i=0 ; i < this.getItemCount() ; i++)
			{
				if(this.getItem(i).tag == lastTabletButton)
				{
					if(this.getItem(i) instanceof TextOnlyButton)
					{
						TextOnlyButton tob = (TextOnlyButton)this.getItem(i);
						tob.setNoLongerAlwaysOn();
					}
				}
			}
				
			lastTabletButton = -1;
		}
	}
} // end Main Menu
