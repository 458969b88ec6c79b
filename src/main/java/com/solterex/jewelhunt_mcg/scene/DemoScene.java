/*
 * Shows the demo screen: a button at the bottom-left that continues or exits, plus a Buy Now
 * button at the bottom-right when the application has a buy URL. Both buttons use this scene as
 * their listener, and buttonClicked routes on their tags. The two constructor flags choose the
 * first button's label and where Continue leads.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.system.FlurryInterface;
import com.solterex.ui.Director;
import com.solterex.ui.Scene;
import com.solterex.ui.control.Button;
import com.solterex.util.Point;

public class DemoScene extends Scene implements Button.Listener {
	private static final int CONTINUE_IDX = 0;
	private static final int BUY_IDX = CONTINUE_IDX + 1;
	
	private boolean showContinue, fromGameScreen;
	
	public DemoScene(boolean withContinue, boolean fromGame) {
		super("app.DemoScene");
		
		showContinue = withContinue;
		fromGameScreen = fromGame;
				
		setupNode();
	}
	
	private void setupNode() {
		Button button;
		
        if (showContinue) {
            button = createButton(Strings.getString(R.string.CONTINUE_STR), CONTINUE_IDX);
            addChild(button);
        } else {
            addChild(createButton(Strings.getString(R.string.EXIT_STR), CONTINUE_IDX));
        }

        if (JewelHuntApplication.getJewelHuntApplication().buyNowURL != null) {
	        button = createButton(Strings.getString(R.string.BUY_NOW_STR), BUY_IDX);
	        // The first button stays at x 0, and this lines up the buy button's right edge with
	        // the scene's right edge.
	        button.setX(getWidth() - button.getWidth());
	        addChild(button);
        }
	}
	
	private Button createButton(String str, int tag) {
		// The button starts with its top at the scene height, just off the bottom, and is then
		// raised by h. For a 40-pixel button on a 480x360 screen, h becomes 60, so the button ends
		// 20 pixels above the bottom.
		Button button = new TextOnlyButton(new Point.Int(0, getHeight()), str.toUpperCase(), this);
		
		int h = button.getHeight();
		if ((com.solterex.ui.Director.screenSize.width == 360 && com.solterex.ui.Director.screenSize.height == 400)
				|| (com.solterex.ui.Director.screenSize.width == 480 && com.solterex.ui.Director.screenSize.height == 360)) {
			h = (h*3)/2;
		}
		
		button.setY(button.getY() - h);
		
		button.tag = tag;
		
		return button;
	}
	
	public void buttonClicked(Button b) {
		switch (b.tag) {
		// The Exit button shares this tag, so without Continue a click simply pops the scene. With
		// Continue, it pops back to the game or goes to the main menu or sound prompt.
		case CONTINUE_IDX:
			if (showContinue) {
				if (fromGameScreen)
					Director.popScene();
				else
					JewelHuntApplication.getJewelHuntApplication().gotoMainMenuOrSoundPrompt();
			} else
				Director.popScene();
			break;
		case BUY_IDX:
			FlurryInterface.logFlurryEvent("User clicked Buy Now on Demo Screen", null);
			JewelHuntApplication.getJewelHuntApplication().gotoBuyNow();
			break;
		}
	}
}
