/*
 * Builds the About menu: a version line with a build tag, an optional demo notice, credits text, a
 * tappable logo, the URL, a music credit and a button that opens CreditsMenu. Tapping the logo
 * counts taps and shows a cheat name instead of the URL at 8, 10 and 12 taps. When the menu
 * disappears, the tap count at that moment decides which cheat, if any, is applied or toggled.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.CheatCodeMonitor;
import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.system.layout.Layout;
import com.solterex.ui.control.Button;
import com.solterex.ui.control.MenuView;
import com.solterex.ui.event.TouchEvent;
import com.solterex.ui.node.Label;
import com.solterex.ui.node.Sprite;

class AboutMenu extends FlashyButtonMenu
{
	private ClickableImageView solterexLogo;
	private Label urlLabel;

	private String url;

	AboutMenu(MenuView p)
	{
		super(p, Strings.getString(R.string.APPLICATION_TITLE_STR), false);

		setDefaultActionGenerator(new FlyInActionGenerator());

		// The closing parenthesis is stripped so the build letter goes inside it: the default
		// becomes (Dev Build F) for a full build, while "(12)" becomes "(12F)".
		String buildString= Layout.getBuild().getString("buildversion", "(Dev Build)");
		if (buildString.endsWith(")"))
		{
			buildString= buildString.substring(0, buildString.length()-1);
		}

		if (buildString.equals("(Dev Build")) buildString= buildString+" "+getBuildLetter()+")";
		else buildString=  buildString+ getBuildLetter()+")";

		String versionText= Strings.getString(R.string.VERSION_STR)+" "+
			JewelHuntApplication.getJewelHuntApplication().getVersionName()+" "+
			buildString;
		addLabel(versionText, 0);

		if (JewelHuntApplication.getJewelHuntApplication().demoMode)
		{
			addLabel(Strings.getString(R.string.DEMO_STR), 0);
		}

		addLabel(Strings.getString(R.string.CREATED_BY_STR), 0);

		solterexLogo= new ClickableImageView("logo.png");
		addMenuItem(solterexLogo, 0);

		urlLabel= addLabel(Strings.getString(R.string.URL_STR), 0);

  
		url=Strings.getString(R.string.URL_STR);

		addLabel(Strings.getString(R.string.MUSIC_CREDIT_STR), 0);

		// Tag 0 is what clickedMenuButton checks to open the credits.
		addButton("CREDITS", 0, Label.ALIGN_CENTER);

	}

	protected void clickedMenuButton(int tag, Button b)
	{
		if (tag==0)
		{
			parent.pushMenu(new CreditsMenu(parent), true);
		}
	}

	/**
	 * Only an exact count acts: leaving after 9 taps does nothing, while 10 flips
	 * easySpecialsCheat.
	 */
	public void menuWillDisappear(boolean animated)
	{
		super.menuWillDisappear(animated);

		if (solterexLogo.clickCount==8)
		{
			CheatCodeMonitor.addJewelToGame();
		}
		else if (solterexLogo.clickCount==10)
		{
			CheatCodeMonitor.easySpecialsCheat= !CheatCodeMonitor.easySpecialsCheat;
		}
		else if (solterexLogo.clickCount==12)
		{
			CheatCodeMonitor.magicJewelsCheat= !CheatCodeMonitor.magicJewelsCheat;
		}

	}

	/**
	 * Demo builds give D, or DBN when a buy-now URL is set; other builds give M when mcg is set,
	 * else F.
	 */
	private String getBuildLetter()
	{
		JewelHuntApplication app= JewelHuntApplication.getJewelHuntApplication();
		if (app.demoMode) return app.buyNowURL!=null ? "DBN" : "D";
		return app.mcg ? "M" : "F";
	}

	private class ClickableImageView extends Sprite
	{
		public int clickCount;

		public ClickableImageView(String imageName)
		{
			super(imageName);
			setInteractionEnabled(true);
		}

		public boolean touchDown(TouchEvent.Touch t, TouchEvent e)
		{
			return true;
		}

		/**
		 * Any count other than 8, 10 or 12 shows the URL again, so tapping past a threshold hides
		 * its cheat name.
		 */
		public boolean touchUp(TouchEvent.Touch t, TouchEvent e)
		{
			clickCount++;
			if (clickCount==8)
			{
				Sound.getSoundNamed("click.wav").play();
				urlLabel.setText(Strings.getString(R.string.ADD_JEWEL_CHEAT_STR));
			}
			else if (clickCount==10)
			{
				Sound.getSoundNamed("click.wav").play();
				urlLabel.setText(Strings.getString(R.string.EASY_SPECIALS_CHEAT_STR));
			}
			else if (clickCount==12)
			{
				Sound.getSoundNamed("click.wav").play();
				urlLabel.setText(Strings.getString(R.string.LESS_MAGIC_JEWELS_CHEAT_STR));
			}
			else
			{
				urlLabel.setText(url);
			}
			urlLabel.sizeToFit();

			return true;
		}
	}
}
