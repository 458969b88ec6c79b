/*
 * Builds the help menu: six buttons, each opening a help page that is pushed onto the parent
 * MenuView. Each page is a FlashyButtonMenu that pauses the MainScene glow while it shows and
 * resumes it when it goes away. Most pages hold one text area. The rules page and the controls
 * page mix text with jewel and gadget images, and the last button opens a separate AboutMenu.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.ui.Director;
import com.solterex.ui.View;
import com.solterex.ui.control.Button;
import com.solterex.ui.control.Menu;
import com.solterex.ui.control.MenuView;
import com.solterex.ui.node.Sprite;

class HelpMenu extends FlashyButtonMenu
{
	/**
	 * Short local form for Strings.getString so the many lookups below stay compact.
	 */
	private static String getString(int i)
	{
		return Strings.getString(i);
	}
	
	HelpMenu(MenuView parent)
	{
		super(parent, Strings.getString(R.string.HELP_STR), false);

		// Pages opened from here set the same FlyInActionGenerator, so the menu and its pages
		// animate alike.
		setDefaultActionGenerator(new FlyInActionGenerator());

		addButton(getString(R.string.OVERVIEW_STR));
		addButton(getString(R.string.RULES_STR));
		addButton(getString(R.string.TIPS_STR));
		addButton(getString(R.string.CONTROL_STR));
		addButton(getString(R.string.SETTINGS_INSTRUCTIONS_STR));
		addButton(getString(R.string.ABOUT_THE_GAME_STR));
	}

	/**
	 * The switch treats tags 0 to 5 as the six buttons in the order the constructor added them.
	 * Cases 1 and 3 build their own image pages and return early. Cases 0, 2 and 4 only set title
	 * and text and fall through to the shared text page at the end. Case 5 pushes AboutMenu, and
	 * any other tag does nothing.
	 */
	public void clickedMenuButton(int tag, Button sender)
	{
		Menu nextMenu;

		String title;
		String text;
		String text2;
		String text3;

		switch(tag)
		{
			case 0:
				title = getString(R.string.OVERVIEW_STR);
				text = getString(R.string.OVERVIEW_TEXT_STR);
				break;
			case 1:
				title = getString(R.string.RULES_STR);
				text = getString(R.string.RULES_TEXT_STR);
				View magicJewelView = new Sprite("magicsquare4.png");
				Sprite magicJewel = new Sprite("jewel_ruby.png");
				// Centres the ruby inside the square sprite. For example, a 64-pixel square and a
				// 40-pixel jewel give x = (64 - 40) / 2 = 12.
				magicJewel.setPosition((magicJewelView.getWidth() - magicJewel.getWidth()) / 2, (magicJewelView.getHeight() - magicJewel.getHeight()) / 2);
				magicJewelView.addChild(magicJewel);
				text2 = getString(R.string.RULES_TEXT_2_STR);
				text3 = getString(R.string.RULES_TEXT_3_STR);
				nextMenu = new FlashyButtonMenu(parent, title, false)
				{
					public void menuWillAppear(boolean forward)
					{
						((MainScene)parent.getScene()).pauseGlowing();
						super.menuWillAppear(forward);
					}
					
					public void menuWillDisappear(boolean forward)
					{
						((MainScene)parent.getScene()).resumeGlowing();
						super.menuWillDisappear(forward);
					}
				};
				nextMenu.setDefaultActionGenerator(new FlyInActionGenerator());
				nextMenu.addTextArea(text, 0);
				nextMenu.addMenuItem(new Sprite("jewel_ruby.png"), 0);
				nextMenu.addTextArea(text2, 0);
				nextMenu.addMenuItem(magicJewelView, 0);
				nextMenu.addTextArea(text3, 0);
				parent.pushMenu(nextMenu, true);
				return;
			case 2:
				title = getString(R.string.TIPS_STR);
				text = getString(R.string.TIPS_TEXT_STR);
				break;
			case 3:
				title = getString(R.string.CONTROL_STR);
				// Touch and non-touch devices get different control texts, each split into two
				// parts around the image.
				if(Director.isTouchScreen())
				{
					text = getString(R.string.CONTROL_TEXT_TOUCHSCREEN_STR);
					text2 = getString(R.string.CONTROL_TEXT_TOUCHSCREEN_2_STR);
				}
				else
				{
					text = getString(R.string.CONTROL_TEXT_STR);
					text2 = getString(R.string.CONTROL_TEXT_2_STR);
				}
				// The specials paragraph joins only the first part, after a blank line, so it
				// appears above the net gun image.
				text = text + "\n\n" + getString(R.string.CONTROL_TEXT_SPECIALS);
				nextMenu = new FlashyButtonMenu(parent, title, false)
				{
					public void menuWillAppear(boolean forward)
					{
						((MainScene)parent.getScene()).pauseGlowing();
						super.menuWillAppear(forward);
					}
					
					public void menuWillDisappear(boolean forward)
					{
						((MainScene)parent.getScene()).resumeGlowing();
						super.menuWillDisappear(forward);
					}
				};
				nextMenu.setDefaultActionGenerator(new FlyInActionGenerator());
				nextMenu.addTextArea(text, 0);
				nextMenu.addMenuItem(new Sprite("special_netgun.png"), 0);
				nextMenu.addTextArea(text2, 0);
				parent.pushMenu(nextMenu, true);
				return;
			case 4:
				title = getString(R.string.SETTINGS_INSTRUCTIONS_STR);
				// Low-end devices show only the vibration text. Other devices show the general
				// settings text, then the vibration text after a blank line.
				if(JewelHuntApplication.isLowEndDevice())
				{
					text = getString(R.string.SETTINGS_TEXT_VIBRATION_STR);
				}
				else
				{
					text = getString(R.string.SETTINGS_TEXT_STR);
					text = text + "\n\n" + getString(R.string.SETTINGS_TEXT_VIBRATION_STR); 
				}
				if(!Director.isTouchScreen())
				{
					// The trackball text is added only without a touch screen, and no separator is
					// inserted before it.
					text = text + getString(R.string.SETTINGS_TEXT_TRACKBALL_STR);
				}
				text = text + getString(R.string.SETTINGS_TEXT_2_STR);
				break;
			case 5:
				parent.pushMenu(new AboutMenu(parent), true);
				return;
			default:
				return;
		}
		// Shared page for cases 0, 2 and 4. Each of those cases sets both title and text before
		// the break.
		nextMenu = new FlashyButtonMenu(parent, title, false)
		{
			public void menuWillAppear(boolean forward)
			{
				((MainScene)parent.getScene()).pauseGlowing();
				super.menuWillAppear(forward);
			}
			
			public void menuWillDisappear(boolean forward)
			{
				((MainScene)parent.getScene()).resumeGlowing();
				super.menuWillDisappear(forward);
			}
		};
		nextMenu.setDefaultActionGenerator(new FlyInActionGenerator());
		nextMenu.addTextArea(text, 0);
		parent.pushMenu(nextMenu, true);
	}
}
