/*
 * Shows high score lists for one game type and difficulty. One constructor gives four list buttons
 * (personal, daily, weekly, all-time). The public constructor shows a single list at once, with a
 * given place or score highlighted. A button click may first fetch the player name from the server
 * behind a waiting dialog. It then refreshes a stale list through HighScoreScoreListener, whose
 * main-thread callback pushes the detail menu, or pushes the detail menu at once for a fresh list.
 * waitingDialog is shared by these steps and is set to null once it has been closed.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.highscores.HighScores;
import com.solterex.highscores.Score;
import com.solterex.highscores.ScoreList;
import com.solterex.highscores.ScoreListListener;
import com.solterex.highscores.ScoreTables;
import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.system.Preferences;
import com.solterex.system.solterexFont;
import com.solterex.ui.Director;
import com.solterex.ui.View;
import com.solterex.ui.control.Button;
import com.solterex.ui.control.DialogView;
import com.solterex.ui.control.Menu;
import com.solterex.ui.control.MenuView;
import com.solterex.ui.node.Label;
import com.solterex.util.RGBAColor;
import com.solterex.util.Rect;
import com.solterex.util.Size;

import java.text.DateFormat;
import java.util.Date;

public class HighScoresMenu extends FlashyButtonMenu implements HighScores.NameResultListener
{
	/**
	 * Set in clickedMenuButton and used there by checkForListStaleAndGotoDetail to refresh the
	 * list.
	 */
	ScoreTables table;
	private ScoreList list;
	private byte gameType;
	private byte difficulty;
	private String humanReadableListName;
	/**
	 * Tag of the last list button clicked, or -1. It is handed to FlyInActionGenerator once
	 * refreshed data arrives.
	 */
	private int lastButtonTag = -1;
	
	HighScoresMenu(MenuView parent, byte gameType, byte difficulty)
	{
		super(parent, Strings.getString(R.string.PICK_LIST_STR), false);
		
		this.gameType = gameType;
		this.difficulty = difficulty;

		setDefaultActionGenerator(new FlyInActionGenerator());

		addButton(Strings.getString(R.string.PERSONAL_STR), 0);
		addButton(Strings.getString(R.string.DAILY_STR), 1);
		addButton(Strings.getString(R.string.WEEKLY_STR), 2);
		addButton(Strings.getString(R.string.ALL_TIME_STR), 3);
	}

	/**
	 * A null listName means the personal list. place then becomes -1 so no row is chosen by
	 * position, but score can still add a last-game row. The title comes from
	 * getHumanReadableListName, which also gives the personal title for null.
	 */
	public HighScoresMenu(MenuView parent, byte gameType, byte difficulty, String listName, int place, long score)
	{
		super(parent, getHumanReadableListName(listName), false);
		
		this.gameType = gameType;
		this.difficulty = difficulty;
		
		setDefaultActionGenerator(new FlyInActionGenerator());
		
		humanReadableListName = getHumanReadableListName(listName);
		
		if(listName == null)
		{
			listName = "personal";
			place = -1;
		}

		// Local table: only the list field is kept for addContent.
		ScoreTables table = HighScores.getSharedHighScores().get(gameType, difficulty);
		list = table.getScoreList(listName);

		addContent(this, place, score);
	}
	
	protected void clickedMenuButton(int tag, Button sender)
	{
		String listName = null;

		switch(tag)
		{
			// A tag outside 0 to 3 leaves listName null when it is passed to getScoreList.
			case 0: listName = "personal"; humanReadableListName = Strings.getString(R.string.PERSONAL_STR); break;
			case 1: listName = "daily"; humanReadableListName = Strings.getString(R.string.DAILY_STR); break;
			case 2: listName = "weekly"; humanReadableListName = Strings.getString(R.string.WEEKLY_STR); break;
			case 3: listName = "overall"; humanReadableListName = Strings.getString(R.string.ALL_TIME_STR); break;
		}
		
		table = HighScores.getSharedHighScores().get(gameType, difficulty);
		list = table.getScoreList(listName);

		lastButtonTag = sender.tag;
		
		// The name is fetched only while the static flag is false. The flag is set before the
		// request, so later clicks skip straight to the stale check. A null savedUsername is first
		// replaced with "".
		if(!JewelHuntApplication.gotNameFromServer)
		{
			if(Preferences.getSharedPreferences().getString("savedUsername") == null)
				Preferences.getSharedPreferences().set("savedUsername", "");
			
			JewelHuntApplication.gotNameFromServer = true;
			JewelHuntApplication.nameReturnedValid = true;

			// Cancel clears nameReturnedValid, so a late nameReturned leaves the dialog alone, and
			// the flow goes on without a name.
			waitingDialog = DialogView.ask(new DialogView.DialogListener()
			{
				public void dialogComplete(DialogView dialog)
				{
					/*
					 * If the user presses Cancel, we just assume he means "go to detail with no username".
					 */
					JewelHuntApplication.nameReturnedValid = false;
					checkForListStaleAndGotoDetail();
				}
			}, Strings.getString(R.string.CONTACTING_SERVER_STR), new String[]{Strings.getString(R.string.CANCEL_STR).toUpperCase()});
			
			HighScores.getSharedHighScores().fetchNameFromServer(this);
		}
		else
			checkForListStaleAndGotoDetail();
	}
	
	private void checkForListStaleAndGotoDetail()
	{
		System.out.println("Checking for list stale.");
		
		if(list.isStale())
		{
			// While the refresh runs the fly-in tag is -1. HighScoreScoreListener sets it back to
			// lastButtonTag when data arrives.
			FlyInActionGenerator.lastButtonTag = -1;
			
			JewelHuntApplication.scoresReturnedValid = true;
			
			final HighScoreScoreListener listener = new HighScoreScoreListener(this);

			// Cancel marks the listener invalid and unregisters it. The refresh keeps running, but
			// its results are then ignored.
			waitingDialog = DialogView.ask(new DialogView.DialogListener()
			{
				public void dialogComplete(DialogView dialog)
				{
					listener.valid = false;
					list.removeListener(listener);
				}
			}, Strings.getString(R.string.RETRIEVING_SCORES_STR), new String[]{Strings.getString(R.string.CANCEL_STR).toUpperCase()});

			// The listener is registered before refresh() starts so the refresh callbacks reach
			// it.
			list.addListener(listener);
			table.refresh();
		}
		else
		{
			waitingDialog = null;
			
			gotoHighscoreDetail();
		}
	}
	
	/**
	 * until the name is retrieved, we cannot display the detail menu.
	 */
	private DialogView waitingDialog;
	
	/**
	 * On errorCode 0, a non-empty name is stored, cut to MainMenu.MAX_NAME_LENGTH characters. With
	 * a limit of 10, a 14-character name keeps its first 10. The dialog is closed on the main
	 * thread only if Cancel has not already cleared nameReturnedValid.
	 */
	public void nameReturned(String name, int errorCode)
	{
		if(errorCode == 0)
		{
			if(name != null && !name.equals(""))
				Preferences.getSharedPreferences().set("savedUsername", name.length() > MainMenu.MAX_NAME_LENGTH ? name.substring(0, MainMenu.MAX_NAME_LENGTH) : name);
		}
		
		if(JewelHuntApplication.nameReturnedValid)
		{
			Director.runOnMainThread(new Runnable(){ public void run() {
			
				if(waitingDialog != null)
					waitingDialog.dialogComplete(); 
			
			}});
		}
	}

	private void gotoHighscoreDetail()
	{
		System.out.println("Going to detail.");

		// Nothing is pushed once the parent's scene is no longer the top scene.
		if(Director.getTopScene() != parent.getScene())
			System.out.println("Decided top scene wasn't correct.");
		else
		{
			Director.runOnMainThread(new Runnable(){ public void run() {
		
				if(waitingDialog != null)
				{
					waitingDialog.dialogComplete();
					waitingDialog = null;
				}
		
			}});
			FlashyButtonMenu nextMenu = new FlashyButtonMenu(parent, humanReadableListName, false);
			nextMenu.setDefaultActionGenerator(new FlyInActionGenerator());
			
			// Passing -1 for place and score makes addContent highlight only the first row whose
			// name matches the saved username.
			addContent(nextMenu, -1, -1);
	
			parent.pushMenu(nextMenu, true);
		}
	}
	
	/**
	 * The extra side margin starts at 9. It is 36 when the screen width is 854, and 0 when the
	 * height is 320 and the width is not 854. Padding is set to 0 on 480-wide screens.
	 */
	private void addContent(FlashyButtonMenu nextMenu, int place, long score)
	{
		int widthMargin = 9;
		
		if(Director.screenSize.width == 854)
			widthMargin += 27;
		else if(Director.screenSize.height == 320)
			widthMargin -= 9;
		
		if(Director.screenSize.width == 480)
			nextMenu.setPadding(0); 
		
		nextMenu.dontCenterContent = true;
		
		nextMenu.setMargin(new Size.Int(nextMenu.getMargin().getWidth() + widthMargin, nextMenu.getMargin().getHeight()));
		
		if(list.getScoreCount() == 0)
			nextMenu.addLabel(Strings.getString(R.string.NO_SCORES_STR));
		
		View itemToHighlight = null;
		
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		
		String savedUsername = Preferences.getSharedPreferences().getString("savedUsername");
		
		// Ranks start at 1 while i starts at 0, so place is a zero-based index: place 0 marks the
		// row "1. ".
		for(int i = 0; i < list.getScoreCount(); ++i)
		{
			Score scoreEntry = list.getScoreAt(i);
		
			View row = createRow(nextMenu, Integer.toString(i + 1) + ". ", scoreEntry.getName(), Long.toString(scoreEntry.getScore()), df.format(scoreEntry.getDate()));
			nextMenu.addMenuItem(row);
			
			// The row at place wins. A row found by the saved username counts only when both place
			// and score are -1, and then only the first match.
			if(i == place)
				itemToHighlight = row;
			else if(savedUsername != null && !savedUsername.equals("") && place == -1 && score == -1 && scoreEntry.getName().equals(savedUsername))
			{
				if(itemToHighlight == null)
					itemToHighlight = row;
			}
		}

		// A score that matched no row gets an extra "--. " row with today's date.
		if(itemToHighlight == null && score != -1)
		{
			itemToHighlight = createRow(nextMenu, "--. ", Strings.getStringWithTrailingSpace(R.string.LAST_GAME_STR), Long.toString(score), df.format(new Date()));
			nextMenu.addMenuItem(itemToHighlight);
		}
		
		if(itemToHighlight != null)
		{
			// The highlight copies the row's rectangle. Then switchItems swaps the two indexes, so
			// the orange view takes the row's place in the item order.
			View highlight = new View(new Rect.Int(itemToHighlight.getX(), itemToHighlight.getY(), itemToHighlight.getWidth(), itemToHighlight.getHeight()));
			highlight.setBackgroundColor(RGBAColor.getOrangeColor());
			highlight.setOpacity(0.9f);
			nextMenu.addMenuItem(highlight, null, false);
			nextMenu.switchItems(nextMenu.indexOfItem(highlight), nextMenu.indexOfItem(itemToHighlight));
		}
	}
	
	private View createRow(Menu nextMenu, String rank, String name, String score, String date)
	{
		// Rows always use the three-column layout with the date.
		return createRowWithDate(nextMenu, rank, name, score, date);
	}
	
	private View createRowWithDate(Menu nextMenu, String rank, String name, String score, String date)
	{
		// The row is as wide as the menu. The score is centred, and a name wider than the score's
		// x is clipped to it. Width 300 with a 60-wide score gives x = 120. A date 80 wide is
		// placed at 300 - 80 = 220.
		View ret = new View(new Rect.Int(0, 0, nextMenu.getWidth(), 0));
		
		Label nameAndPosition = new Label(rank + name);
		nameAndPosition.sizeToFit();
		Label scoreLabel = new Label(score);
		scoreLabel.sizeToFit();
		scoreLabel.setPosition((ret.getWidth() - scoreLabel.getWidth()) / 2, 0);
		if(nameAndPosition.getWidth() > scoreLabel.getX())
			nameAndPosition.setWidth(scoreLabel.getX());
		Label dateLabel = new Label(date);
		dateLabel.sizeToFit();
		dateLabel.setPosition(ret.getWidth() - dateLabel.getWidth(), 0);
		ret.addChild(nameAndPosition);
		ret.addChild(scoreLabel);
		ret.addChild(dateLabel);
		ret.setHeight(nameAndPosition.getHeight());

		// On 480-wide screens each label is shifted by its font metrics. The date label moves only
		// vertically.
		if(Director.screenSize.width == 480)
		{

			readjustLabelPosition(nameAndPosition, true, true);
			readjustLabelPosition(scoreLabel, true, true);
			readjustLabelPosition(dateLabel, false, true);
		}
		
		return ret;
	}
	
	private void readjustLabelPosition(Label labelToAdjust, boolean xAxis, boolean yAxis)
	{
		solterexFont font = labelToAdjust.getFont();
		
		String name = labelToAdjust.getText();
		
		// offsetX is the full string width minus the width of the characters alone, minus the left
		// offset. offsetY is half the gap between font height and cap height, rounded up: a height
		// of 20 and a cap height of 13 give (20 - 13 + 1) / 2 = 4.
		int offsetX = font.stringWidth(name) - font.charWidthOnly(name, 0, name.length()) - font.leftOffset(name);
		int offsetY = ((font.getHeight() - font.getCapHeight() + 1) / 2);

		if(xAxis)
			labelToAdjust.setX(labelToAdjust.getX() + offsetX);
		
		if(yAxis)
			labelToAdjust.setY(labelToAdjust.getY() + offsetY);
	}
	
	private View createRowWithoutDate(Menu nextMenu, String rank, String name, String score, String date)
	{
		View ret = new View(new Rect.Int(0, 0, nextMenu.getWidth(), 0));
		
		Label nameAndPosition = new Label(rank + name);
		nameAndPosition.sizeToFit();
		Label scoreLabel = new Label(score);
		scoreLabel.sizeToFit();
		scoreLabel.setPosition(ret.getWidth() - scoreLabel.getWidth(), 0);
		ret.addChild(nameAndPosition);
		ret.addChild(scoreLabel);
		ret.setHeight(nameAndPosition.getHeight());
		
		return ret;
	}
	
	private static String getHumanReadableListName(String listName)
	{
		// Null and any unknown name give the personal title.
		String ret = Strings.getString(R.string.PERSONAL_STR);
		
		if(listName != null)
		{
			if(listName.equals("daily")) ret = Strings.getString(R.string.DAILY_STR);
			else if(listName.equals("weekly")) ret = Strings.getString(R.string.WEEKLY_STR);
			else if(listName.equals("overall")) ret = Strings.getString(R.string.ALL_TIME_STR);
		}
		
		return ret;
	}

	/**
	 * valid is cleared by the waiting dialog's Cancel, which makes both callbacks ignore results.
	 * Each callback does its UI work on the main thread and unregisters itself from the list.
	 */
	private static class HighScoreScoreListener implements ScoreListListener
	{
		private HighScoresMenu menu;
		private boolean valid;
		
		public HighScoreScoreListener(HighScoresMenu menu)
		{
			this.menu = menu;
			valid = true;
		}
		
		public void dataRefreshed(ScoreList list)
		{
			if(valid)
			{
				System.out.println("Data has been refreshed.");
				
				final ScoreList theList = list;
				Director.runOnMainThread(new Runnable(){ public void run() {
					
					// Restores the button tag that was hidden while waiting, then opens the detail
					// menu, which also closes the waiting dialog.
					FlyInActionGenerator.lastButtonTag = menu.lastButtonTag;
					
					theList.removeListener(HighScoreScoreListener.this);
					
					menu.gotoHighscoreDetail();
					
				}});
			}
		}

		public void refreshFailed(ScoreList list)
		{
			if(valid)
			{
				System.out.println("The refresh has failed.");
				
				final ScoreList theList = list;
				Director.runOnMainThread(new Runnable(){ public void run() {
					
					// A failed refresh closes the waiting dialog, shows an error dialog with OK,
					// and pushes no detail menu.
					if(menu.waitingDialog != null)
					{
						menu.waitingDialog.dialogComplete();
						menu.waitingDialog = null;
					}
					
					DialogView.ask(new DialogView.DialogListener()
					{
						public void dialogComplete(DialogView dialog){}
					}, Strings.getString(R.string.ERROR_REFRESHING_DATA_STR), new String[] {Strings.getString(R.string.OK_STR).toUpperCase()});
	
					theList.removeListener(HighScoreScoreListener.this);
					
				}});
			}
		}
	}
}
