/*
 * Builds the main menu screen: a header, a footer, a title banner and a title label. Tablets also
 * get a second, left-hand menu view framed by overlay art, while other devices get five jewel
 * sprites that glow at random. On construction the chrome is parked off-screen and slid into its
 * laid-out place. The first menu is the sound prompt or, when "dontPromptSound" is set, the main
 * menu plus theme music. Escape handling, popToRootMenu and getLeftMenuView hide the one-pane
 * versus two-pane difference from the menus, which call back here to move the banner, show a back
 * button or pause the glow.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.system.Preferences;
import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.ui.Director;
import com.solterex.ui.View;
import com.solterex.ui.action.CallFunctionAction;
import com.solterex.ui.action.FadeToAction;
import com.solterex.ui.action.MoveAction;
import com.solterex.ui.action.SequenceAction;
import com.solterex.ui.action.WaitAction;
import com.solterex.ui.control.Button;
import com.solterex.ui.control.MenuView;
import com.solterex.ui.event.KeyEvent;
import com.solterex.ui.node.Label;
import com.solterex.ui.node.Sprite;
import com.solterex.ui.scene.MenuScene;
import com.solterex.util.Point;
import com.solterex.util.Rect;

public class MainScene extends MenuScene {

	/**
	 * Filled only on the non-tablet path. Index order must match positions and the nextInt(5) in
	 * doGlow. Being static, each new scene's sprites replace those of any earlier scene.
	 */
	public static Sprite[]	glowingJewels;
	/**
	 * Parallel to glowingJewels: positions[i] is where glowingJewels[i] is placed, read from the
	 * layout keys below.
	 */
	private Point[]			positions;
	private Sprite			titleHeader;
	private Label			titleNode;
	private MenuView		leftMenuView;
	/**
	 * Read by doGlow: while false no fade starts, but the timer loop keeps rescheduling, so
	 * resumeGlowing takes effect on the next tick.
	 */
	private boolean			jewelsGlowing	= true;
	/**
	 * Created lazily on the first show. backButtonIsVisible holds the last requested state, so
	 * repeated calls with the same value do nothing.
	 */
	private Button			backButton		= null;
	private boolean			backButtonIsVisible = false; 
	
	public MainScene () {
		setupNode();
	}
	
	private void setupNode () {
		LayoutDictionary sDict = Layout.getDefaultProperties().getChildDictionary("app.MainScene", false);
		
		Sprite header 	 = new Sprite ("menu_header.png");
		titleHeader      = new Sprite ("menu_titleheader.png");
		Sprite footer    = new Sprite ("menu_footer.png");
		
		int titleOverlap = sDict.getInt("titleHeaderOverlap");
		int footerHeight = sDict.getInt("footerHeight");
		
		// The menu fills the screen above the footer; the tablet branch later overrides this with
		// the right overlay's rect.
		getMenuView().setRect(0, 0, Director.screenSize.width, Director.screenSize.height - footerHeight);
		
		addChild(header);
		
		// Places the footer so its bottom edge lands one pixel past the scene's bottom edge.
		footer.setY(getHeight() - footer.getHeight() + 1);
		addChild (footer);
		
		// Centres the banner horizontally and raises it by titleOverlap, so part of it sits above
		// the top of the screen.
		titleHeader.setPosition(Director.screenSize.width / 2 - titleHeader.getWidth() / 2, -titleOverlap);
		addChild (titleHeader);
		
		titleNode = new Label ("", "ui.Label.MenuHeader");
		// The label's y subtracts the same overlap as the banner, so it stays at its offset inside
		// the banner image.
		titleNode.setRect(sDict.getInt("titleNodeX"), 
						  sDict.getInt("titleNodeYOffsetInImage") - titleOverlap, 
						  sDict.getInt("titleNodeWidth"), 
						  sDict.getInt("titleNodeHeight"));
		titleNode.setAlignment(Label.ALIGN_CENTER | Label.ALIGN_MIDDLE);
		addChild (titleNode);
		
		if (JewelHuntApplication.isTablet()) {
			// The left pane accepts input only while the right pane is interactive or empty, so it
			// locks whenever the right pane holds menus but is not interactive.
			leftMenuView = new MenuView () {
				public boolean isInteractionEnabled () {
					return super.isInteractionEnabled() && 
					 	  (MainScene.this.getMenuView().isInteractionEnabled() || MainScene.this.getMenuView().getMenuStackSize() == 0);
				}
			};
			leftMenuView.setScrollArrowsEnabled(false);
			addChild (leftMenuView);
			Sprite leftUnderlay  = new Sprite ("contentunderlay_left.png");
			Sprite rightUnderlay = new Sprite ("contentunderlay_right.png");
			Sprite leftOverlay   = new Sprite ("contentoverlay_left.png");
			Sprite rightOverlay  = new Sprite ("contentoverlay_right.png");

			addChild (leftUnderlay);
			addChild (rightUnderlay);
			// Underlays go to the back, behind both menu views; the overlays added next stay above
			// them.
			sendChildToBack(leftUnderlay);
			sendChildToBack(rightUnderlay);
			
			addChild (leftOverlay);
			addChild (rightOverlay);
			
			// Overlays must be sized before their rects are read to place the banner and the two
			// menu views.
			rightOverlay.sizeToFit();
			leftOverlay.sizeToFit();
			
			leftUnderlay.setPosition(sDict.getPoint("leftOverlayPos"));
			leftOverlay.setPosition(leftUnderlay.getPosition());
			
			rightUnderlay.setPosition(sDict.getPoint("rightOverlayPos"));
			rightOverlay.setPosition(rightUnderlay.getPosition());
			
			// On tablets the banner is re-centred over the right overlay rather than the screen.
			titleHeader.setX(rightOverlay.getX() + (rightOverlay.getWidth() / 2) - (titleHeader.getWidth() / 2));
			getMenuView().setRect(rightOverlay.getRect());
			getMenuView().setClippingEnabled(true);
			
			// The left menu uses the overlay's rect shifted down 49 pixels and resized by -49 in
			// height; for example, (x, 100, w, 500) gives (x, 149, w, 451).
			Rect leftRect = leftOverlay.getRect();
			leftRect.offset(0, 49);
			leftRect.resize(0, -49);
            leftMenuView.setRect(leftRect);
			leftMenuView.setClippingEnabled(true);
		}
		else {
			// Each sprite starts fully transparent behind everything else and only becomes visible
			// while doGlow fades it in.
			glowingJewels = new Sprite[] { new Sprite ("glow_blue.png"),
										   new Sprite ("glow_green.png"),
										   new Sprite ("glow_orange.png"),
										   new Sprite ("glow_red.png"),
										   new Sprite ("glow_white.png") };
			
			positions  	 = new Point[glowingJewels.length];
			positions[0] = sDict.getPoint("bluepos");
			positions[1] = sDict.getPoint("greenpos");
			positions[2] = sDict.getPoint("orangepos"); 
			positions[3] = sDict.getPoint("redpos"); 
			positions[4] = sDict.getPoint("whitepos");
			
			Sprite sprite;
			Point  point;
			
			for (int i = 0; i < positions.length; i++) {
				sprite = glowingJewels[i];
				point  = positions[i];
				
				sprite.setPosition(point);
				
				addChild (sprite);
				sendChildToBack (sprite);
				sprite.setOpacity(0.0f);
			}
			
			// Starts the self-rescheduling glow loop.
			setupJewelGlow();
		}
	
		// Re-raises the chrome above the overlays and jewels added after it, so nothing covers the
		// header, footer or title.
		bringChildToFront(header);
		bringChildToFront(footer);
		bringChildToFront(titleHeader);
		bringChildToFront(titleNode);
		
		// Keeps the laid-out y values, parks each node just off-screen, then animates it back to
		// the kept value.
		int headerY      = header.getY();
		int titleHeaderY = titleHeader.getY();
		int footerY		 = footer.getY();
		int titleNodeY   = titleNode.getY();
		
		header.setY(-header.getHeight());
		titleHeader.setY(-titleHeader.getHeight());
		footer.setY(Director.screenSize.height);
		// Keeps the label's offset inside the parked banner: with a banner 80 high and titleNodeY
		// 20, the label starts at -60.
		titleNode.setY(-titleHeader.getHeight() + titleNodeY);
		
		animateToRealPosition(header,      headerY,  false);
		animateToRealPosition(footer,      footerY, false);
		
		// With the prompt disabled, the main menu goes straight in and music starts. On tablets
		// the banner and label stay parked off-screen in this case.
		if (Preferences.getSharedPreferences().getBoolean("dontPromptSound")) {
			if (!JewelHuntApplication.isTablet()) {
				animateToRealPosition(titleHeader, titleHeaderY, true);
				animateToRealPosition(titleNode,   titleNodeY,   true);
			}
			
			// On phones getLeftMenuView returns the main menu view, so MainMenu gets that same
			// view for both of its arguments.
			getLeftMenuView().pushMenu(new MainMenu (getLeftMenuView(), getMenuView()), false);
			Sound.setMusic("theme.mp3");
			Sound.playMusic();
		}
		else {
			animateToRealPosition(titleHeader, titleHeaderY, true);
			animateToRealPosition(titleNode,   titleNodeY,   true);
			
			// Otherwise the banner slides in and the sound prompt is the first menu on the main
			// view.
			pushMenu (new SoundPromptMenu(getMenuView()), false);
		}
	}
	
	/**
	 * Returns true when escape was consumed; false lets the caller handle it.
	 */
	public boolean escapePressed (KeyEvent e) {
		boolean handled;
		
		// In demo mode, escape at the top level (one menu on a phone, an empty right pane on a
		// tablet) returns to the demo scene.
		if (JewelHuntApplication.getJewelHuntApplication().demoMode &&
			((getMenuStackSize() == 1 && !JewelHuntApplication.isTablet()) ||
			 (getMenuStackSize() == 0 &&  JewelHuntApplication.isTablet()))) {
			JewelHuntApplication.getJewelHuntApplication().gotoDemoScene(false);
			handled = true;
		}
		else {
			// Cleared the same way the dialogs clear it on "No".
			FlyInActionGenerator.lastButtonTag = -1;
			
			// Counts as handled even when a pop is blocked because the menu view is not
			// interactive, so escape is not passed on mid-animation.
			if (getMenuView().getMenuStackSize() > 1) {
				if (getMenuView().isInteractionEnabled())
					getMenuView().popMenu(true);
				
				handled = true;
			}
			else {
				// On a tablet with one menu in the right pane, escape empties that pane and resets
				// the left main menu instead of leaving the scene.
				if (getMenuView().getMenuStackSize() > 0 && 
					JewelHuntApplication.isTablet() && 
					getMenuView().isInteractionEnabled()) {
					MainMenu mainMenu = (MainMenu)leftMenuView.getMenuAtIndex(0);
					if (mainMenu != null) {
						mainMenu.resetToNoStack();
						getMenuView().setMenuStack(null, true);
						return true;
					}
				}
					
				handled = false;
			}
		}
		
		return handled;
	}
	
	/**
	 * On tablets the root state is the left main menu with an empty right pane. If the left view
	 * holds no menu at index 0, nothing happens.
	 */
	public void popToRootMenu(boolean animated) {
		if  (JewelHuntApplication.isTablet()) {
			MainMenu mainMenu = (MainMenu)leftMenuView.getMenuAtIndex(0);
			if (mainMenu != null) {
				mainMenu.resetToNoStack(animated);
				getMenuView().setMenuStack(null, animated);
			}
		}
		else {
			super.popToRootMenu(animated);
		}
	}
	
	public void menuAppearingWithName (String title) {
		// Titles are always shown upper-cased.
		titleNode.setText(title.toUpperCase());
	}
	
	public void setupJewelGlow () {
		// Waits 0, 1 or 2 time units before the next doGlow.
		int time = GameBoard.rand.nextInt(3);
		
		addAction (new SequenceAction (new WaitAction (time),
									   new CallFunctionAction (new Runnable () { public void run () {
																					  doGlow();
																				  } })));
	}
	
	/**
	 * On low-end devices this returns without rescheduling, so the loop ends after its first tick.
	 */
	public void doGlow () {
		if (!JewelHuntApplication.isLowEndDevice()) {
			if (jewelsGlowing) {
				int   jewel   	  = GameBoard.rand.nextInt(5);
				// Both times are 1 or 2 and are halved below; fadeIn 2 with fadeOut 1 gives a
				// fade-in over 1.0 and then a fade-out over 0.5.
				int   fadeInTime  = GameBoard.rand.nextInt(2) + 1;
				int   fadeOutTime = GameBoard.rand.nextInt(2) + 1;
				
				if (fadeOutTime < fadeInTime - 2)
					fadeOutTime = fadeInTime - 2;
				
				Sprite sprite     = glowingJewels[jewel];
			
				sprite.addAction(new FadeToAction 	(fadeInTime / 2.0f, sprite, 1.0f));
				// Both actions start together; the wait of half fadeInTime makes the fade-out
				// begin as the fade-in ends.
				sprite.addAction(new SequenceAction (new WaitAction (fadeInTime / 2.0f), 
													new FadeToAction (fadeOutTime / 2.0f, sprite, 0.0f)));
			}
			
			setupJewelGlow();
		}
	}
	
	public void pauseGlowing  () { jewelsGlowing = false; }
	public void resumeGlowing () { jewelsGlowing = true;  }
	
	/**
	 * Moves vertically to yPos over 1.0, keeping the x read at call time.
	 */
	private void animateToRealPosition (View source, int yPos, boolean bounce) {
		source.addAction(new MoveAction (1.0f, source, new Point.Int (source.getX(), yPos)));
	}
	
	public MenuView getLeftMenuView () {
		return JewelHuntApplication.isTablet() ? leftMenuView : getMenuView();
	}
	
	/**
	 * Moves the banner a full banner height above its shown position, so it is entirely
	 * off-screen; the label keeps its offset inside it.
	 */
	public void removeTitleHeaderImage (boolean animated) {
		if (JewelHuntApplication.isTablet()) {
			LayoutDictionary menuDict = Layout.getDefaultProperties().getChildDictionary("app.MainScene", true);
			int titleOverlap  = menuDict.getInt("titleHeaderOverlap");
			int headerY      = -titleHeader.getHeight() - titleOverlap;
			int titleNodeY   = -titleHeader.getHeight() + menuDict.getInt("titleNodeYOffsetInImage") - titleOverlap;
			
			if (animated) {
				animateToRealPosition(titleHeader, headerY,    false);
				animateToRealPosition(titleNode,   titleNodeY, false);
			}
			else {
				titleHeader.setY(headerY);
				titleNode.setY(titleNodeY);
			}
		}
	}
	
	/**
	 * Slides the banner and label back to the same positions setupNode computes.
	 */
	public void addTitleHeaderImage () {
		if (JewelHuntApplication.isTablet()) {
			LayoutDictionary menuDict = Layout.getDefaultProperties().getChildDictionary("app.MainScene", true);
			int titleOverlap = menuDict.getInt("titleHeaderOverlap");
			animateToRealPosition(titleHeader, -titleOverlap,    false);
			animateToRealPosition(titleNode,   menuDict.getInt("titleNodeYOffsetInImage") - titleOverlap, false);
		}
	}
	
	public void setBackButtonVisible (boolean backButtonVisible, boolean animated) {
		if (backButtonVisible != backButtonIsVisible) {
			if (backButtonVisible) {
				if (backButton == null) {
					backButton = new Button ("ui.Button.Back", false);
					backButton.sizeToFit();
					backButton.setPosition(Layout.getDefaultProperties().getChildDictionary("app.MainScene", true).getPoint("backPosition"));
					backButton.addListener(new Button.Listener () {
						public void buttonClicked (Button b) {
							escapePressed(null);
						}
					});
					
					addChild (backButton);
				}
				
				backButton.setVisible(true);
				backButtonIsVisible = true;
			}
			else {
				// Reached only after a true call has set backButtonIsVisible, so backButton
				// already exists here.
				backButton.setVisible(false);
				backButtonIsVisible = false;
			}
		}
	}
}
