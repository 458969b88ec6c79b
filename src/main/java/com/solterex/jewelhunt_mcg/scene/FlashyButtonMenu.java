package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.ui.Director;
import com.solterex.ui.View;
import com.solterex.ui.control.Button;
import com.solterex.ui.control.Menu;
import com.solterex.ui.control.MenuView;
import com.solterex.util.Point;

import java.util.Vector;

// this subclass of menu just makes it so that the menu won't reposition its items
// after we've done our flashy intro style
public class FlashyButtonMenu extends Menu {
	private Button.Listener defaultListener;
	
	public boolean dontCenterContent;
	
	public FlashyButtonMenu(MenuView parent, String title, boolean addTitle) {
		super(parent, title, addTitle);
		
		defaultListener = new Button.Listener() {
			public void buttonClicked(Button b) {
				clickedMenuButton(b.tag, b);
			}
		};
		dontCenterContent = false;
	}
	
	public Button addButton(String title, int tag, int align) {
		return addButton(title, tag, align, false);
	}

	public Button addButton(String title, int tag, int align, boolean leftJustify) {
		Button button = new TextOnlyButton(new Point.Int(0, 0), title.toUpperCase(), defaultListener, leftJustify);
		button.tag = tag;
		addMenuItem(button, align);
		return button;
	}

	public void menuDidAppear(boolean animated) {
		// Clears the tag FlyInActionGenerator uses to give one button its special out animation,
		// so a fresh appearance has none chosen.
		FlyInActionGenerator.lastButtonTag = -1;
		
		// reset fonts
		int count = this.getItemCount();
		for (int i=0; i<count; ++i) {
			View item = this.getItem(i);
			if (item instanceof TextOnlyButton)
				((TextOnlyButton)item).resetFont();
		}
	}

	public boolean shouldHaveBackButton() {
		// The back button is shown only on Nook and only when another menu lies beneath this one.
		return JewelHuntApplication.isNook() && parent.getMenuStackSize() > 1;
	}
	
	public void menuWillAppear(boolean animated) {
		
		// set up the scene's back button if present
		if (parent.getScene() instanceof MainScene) {
			MainScene scene = (MainScene)parent.getScene();
			scene.setBackButtonVisible(shouldHaveBackButton(), animated);
		}
		
		// Centering runs only on the first appearance; after that the flag stays set and items
		// keep the positions they already have.
		if (dontCenterContent) {
			super.menuWillAppear(animated);
		} else {
			dontCenterContent = true;
			
			// ordinarily, we would just call super now, but we'd like to test to see if we even need to reposition the items
			
			// find the boundaries
			// note that menu uses container members so don't worry about nesting
			Vector items = getUnfixedItems();
			int size = items.size();
			int minY = Integer.MAX_VALUE, maxY =  Integer.MIN_VALUE;
			int i;
			for (i=0; i<size; ++i) {
				View curItem = (View)items.elementAt(i);
				minY = Math.min(curItem.getY(), minY);
				maxY = Math.max(curItem.getRect().bottomEdge(), maxY);
			}
			
			// With no items minY stays at MAX and maxY at MIN, so this skips repositioning, as it
			// does for zero-height content.
			if (maxY > minY) {
				int free = parent.getHeight() -getMargins().getTop() - getMargins().getBottom() - (maxY - minY);
				
				int yScroll = 0;
				if(free > 0){
					Point menuViewInScene = View.convertPoint(parent, parent.getScene(), Point.POINT_ZERO);
					// Centres the content on the screen, then converts that screen y into the
					// menu's space below its top margin. For example, screen 480 and content 200
					// give realY 140.
					int realY = (com.solterex.ui.Director.screenSize.height - (maxY - minY))/2;
					yScroll = realY - menuViewInScene.getY() - getMargins().getTop();
				}		

				// Items are only moved down; a zero or negative offset leaves them in place.
				if (yScroll > 0)
					for (i=0; i<size; ++i) {
						View curItem = (View)items.elementAt(i);
						curItem.setY(curItem.getY() + yScroll);
					}
			}
			
			// now that we had that fun, let menu do the rest
			super.menuWillAppear(animated);
		}
	}
}
