/*
 * Builds a scrolling credits view. The names, favourite jewels and favourite specials are shuffled
 * each time the menu is made and stacked as centred labels. The view is added to the parent
 * MenuView just below the menu and moved up with a MoveAction of duration 40 until it is off the
 * top. The menu then pops itself if it is still on top. The view belongs to the parent, not the
 * menu, so menuWillDisappear removes it.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.ui.Director;
import com.solterex.ui.View;
import com.solterex.ui.action.CallFunctionAction;
import com.solterex.ui.action.MoveAction;
import com.solterex.ui.action.SequenceAction;
import com.solterex.ui.control.MenuView;
import com.solterex.ui.node.Label;
import com.solterex.util.Point;

import java.util.Collections;
import java.util.Vector;

public class CreditsMenu extends FlashyButtonMenu
{
	
	private View credits;

	public CreditsMenu(MenuView p)
	{
		super(p, "CREDITS", false);
		
		String developerString="";
		String[] devs= {"Avery Stone", "Blake Harper", "Casey Rivers", "Devon Brooks", "Emery Fields",
				"Finley Woods", "Harley Banks", "Jesse Lane", "Kendall Frost", "Logan Price", "Morgan Reed",
				"Parker Vale", "Quinn Hale", "Reese Calloway", "Rowan Pike", "Skyler Marsh",
				"Taylor Quill", "Sydney Thorne"};
		Vector developers= new Vector();
		int i;
		for (i=0; i<devs.length; i++){
			developers.addElement(devs[i]);
		}
		// Every name is listed, in a new random order each time.
		Collections.shuffle(developers);
		for (i=0; i<developers.size(); i++){
			developerString+= developers.elementAt(i)+"\n";
		}
		
		String jewelString="";
		String[] jws= {"Diamond", "Ruby", "Sapphire", "Emerald", "Pearl", "Opal", "Amethyst", 
				"Aquamarine", "Axinite", "Topaz", "Turquoise", "Dilithium", "Andalusite", "Cassiterite",
				"Red Beryl", "Clinohumite"};
		Vector jewels= new Vector();
		for (i=0; i<jws.length; i++){
			jewels.addElement(jws[i]);
		}
		Collections.shuffle(jewels);
		// Only the first three shuffled jewels are listed.
		for (i=0; i<3; i++){
			jewelString+= jewels.elementAt(i)+"\n";
		}

		String specialString="";
		String[] spcls= {"Acme Block", "Hourglass", "Net Gun", "Spear", "Vine Trap", "Switch Colors"};
		Vector specials= new Vector();
		for (i=0; i<spcls.length; i++){
			specials.addElement(spcls[i]);
		}
		Collections.shuffle(specials);
		// Lists half of the specials, three of the six.
		for (i=0; i<spcls.length/2; i++){
			specialString+= specials.elementAt(i)+"\n";
		}
		
		credits= new View();
		
		Label devBy= new Label("DEVELOPED BY", "ui.Label.MenuHeader");
		devBy.sizeToFit();
		devBy.setAlignment(Label.ALIGN_CENTER);
		// Headers are centred by x against the parent width; body labels span that width with
		// centred text instead.
		devBy.setX(parent.getWidth()/2-devBy.getWidth()/2);
		credits.addChild(devBy);
		
		Label studioLabel= new Label("ACME STUDIOS", "ui.Label.MenuHeader");
		studioLabel.sizeToFit();
		studioLabel.setAlignment(Label.ALIGN_CENTER);
		studioLabel.setX(parent.getWidth()/2-studioLabel.getWidth()/2);
		studioLabel.setY(devBy.getHeight());
		credits.addChild(studioLabel);
		
		Label creditsLabel= new Label(developerString);
		creditsLabel.setWraps(true);
		creditsLabel.setWidth(parent.getWidth());
		creditsLabel.setAlignment(Label.ALIGN_CENTER);
		creditsLabel.sizeToFit();
		creditsLabel.setY(studioLabel.getY()+ studioLabel.getHeight());
		credits.addChild(creditsLabel);
		
		Label favJewels= new Label("FAVORITE JEWELS", "ui.Label.MenuHeader");
		favJewels.setWidth(parent.getWidth());
		favJewels.setAlignment(Label.ALIGN_CENTER);
		favJewels.sizeToFit();
		favJewels.setX(parent.getWidth()/2-favJewels.getWidth()/2);
		// Each label starts at the bottom of the one above; this header also skips one header
		// height as a gap.
		favJewels.setY(creditsLabel.getY()+ creditsLabel.getHeight()+favJewels.getHeight());
		credits.addChild(favJewels);
		
		Label jewelsLabel= new Label(jewelString);
		jewelsLabel.setWraps(true);
		jewelsLabel.setWidth(parent.getWidth());
		jewelsLabel.setAlignment(Label.ALIGN_CENTER);
		jewelsLabel.sizeToFit();
		jewelsLabel.setY(favJewels.getY()+ favJewels.getHeight());
		credits.addChild(jewelsLabel);
		
		Label favSpecials= new Label("FAVORITE SPECIALS", "ui.Label.MenuHeader");
		favSpecials.setWidth(parent.getWidth());
		favSpecials.setAlignment(Label.ALIGN_CENTER);
		favSpecials.sizeToFit();
		favSpecials.setX(parent.getWidth()/2-favSpecials.getWidth()/2);
		favSpecials.setY(jewelsLabel.getY()+ jewelsLabel.getHeight()+favSpecials.getHeight());
		credits.addChild(favSpecials);
		
		Label specialsLabel= new Label(specialString);
		specialsLabel.setWraps(true);
		specialsLabel.setWidth(parent.getWidth());
		specialsLabel.setAlignment(Label.ALIGN_CENTER);
		specialsLabel.sizeToFit();
		specialsLabel.setY(favSpecials.getY()+ favSpecials.getHeight());
		credits.addChild(specialsLabel);
		
		parent.addChild(credits);
		credits.sizeToFit();
		// Reduces to parent top plus parent height, so the credits start just below the menu view.
		credits.setY(Director.screenSize.height-(Director.screenSize.height-parent.getY()-parent.getHeight()));
		
		// On tablets the credits start 100 higher.
		if (JewelHuntApplication.isTablet())	credits.setY(credits.getY()-100);
		
		
		
		// scroll the credits up off the screen, then leave the menu
		credits.addAction(
				new SequenceAction(
						new MoveAction(40.0f, credits, new Point.Int(credits.getX(), -credits.getHeight())),
						new CallFunctionAction(new Runnable(){
							public void run(){
								// Pops only if this menu is still on top, so a scroll that ends
								// after the player has left or opened another menu does not pop
								// the wrong one.
								if (parent.getTopMenu() instanceof CreditsMenu){
									parent.popMenu(true);
								}
							}
						})
				)	
		);
		
	}
	
	/**
	 * The credits hang off the parent, so they must be detached here or they would keep scrolling
	 * there.
	 */
	public void menuWillDisappear(boolean animated){
		credits.removeFromParent();
	}

}
