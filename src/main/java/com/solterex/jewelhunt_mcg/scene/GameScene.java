/*
 * Hosts one game in progress: a board, a background image, a HUD overlay, a net-gun target sprite,
 * an undo button and, on Nook devices, a menu button. Both constructors attach the board and then
 * call setupNode, which reads positions from the layout dictionary and builds the overlays. Key
 * and touch input is filtered here (entry-animation gating, special-move interception, shortcut
 * keys) before reaching the board or its children. Jewels removed from the board are reparented to
 * the scene and fall, staggered by jewelWaitTime, into the bag before returning to the pool.
 * update drives the board timer unless the pause dialog is up, and leaveGameScreen pops the scene
 * and saves or clears the game.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.CheatCodeMonitor;
import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.Pool;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.game.HUD;
import com.solterex.jewelhunt_mcg.game.Jewel;
import com.solterex.jewelhunt_mcg.game.special.NetGun;
import com.solterex.jewelhunt_mcg.game.special.SpecialMove;
import com.solterex.jewelhunt_mcg.game.statistics.Statistics;
import com.solterex.jewelhunt_mcg.game.tutorial.PopupMessage;
import com.solterex.jewelhunt_mcg.game.tutorial.Tutorial;
import com.solterex.jewelhunt_mcg.util.Backlight;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.system.Preferences;
import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.ui.Director;
import com.solterex.ui.Scene;
import com.solterex.ui.View;
import com.solterex.ui.action.CallFunctionAction;
import com.solterex.ui.action.FadeToAction;
import com.solterex.ui.control.Button;
import com.solterex.ui.control.DialogView;
import com.solterex.ui.event.KeyEvent;
import com.solterex.ui.event.TouchEvent;
import com.solterex.ui.event.TrackballEvent;
import com.solterex.ui.node.Sprite;
import com.solterex.ui.scene.MenuScene;
import com.solterex.util.Point;

import java.util.Vector;

/**
 * This is the scene for playing the game, and is the root node for the Sprites
 * that make up the visuals
 * 
 * 
 */
public class GameScene extends Scene implements Button.Listener {

	private static final float WAIT_CAVE_TIME = 2.5f;

	/**
	 * May be null; leaveGameScreen and sceneDidAppear check before returning it to its root menu.
	 */
	private MenuScene menuScene;

	private Sprite backgroundSprite;
	private GameBoard gameBoard;
	private HUD hud;
	private NetGun netGun;
	/**
	 * Jewels currently falling toward the bag; animateJewelIntoBag adds them and removeJewel takes
	 * them out.
	 */
	private Vector animatingJewelsIntoBag;
	/**
	 * Fall speed in scene units per second, so a fall of 270 units takes 270 / 450 = 0.6 s.
	 */
	private static final float JEWEL_MOVE_TO_BAG_SPEED = 450f;
	/**
	 * Length of a jewel's removal animation; it is also the delay before that jewel starts toward
	 * the bag and the value animateJewelsOut returns.
	 */
	private static final float JEWEL_REMOVE_TIME = 0.5f;
	/**
	 * Stagger delay for the next falling jewel; each jewel adds its height divided by the fall
	 * speed, and update counts it down to zero.
	 */
	private float jewelWaitTime;
	private Button undoButton;
	private Button menuButton;
	/**
	 * True while the pause dialog is open; it blocks a second dialog and stops board timers in
	 * update.
	 */
	private boolean menuShown;
	/**
	 * When set, it is brought above falling jewels together with the HUD.
	 */
	private Sprite levelFieldOnly;

	private static final int JEWEL_ROTATIONS = 1;

	/**
	 * Non-null while a tutorial popup is up; pause, isTutorialShown and the input handlers check
	 * it.
	 */
	private PopupMessage currentTutorial;
	/**
	 * These four values come from the layout dictionary in setupNode.
	 */
	private int bagx;
	private int bagy;
	private int jewelStartFallingY;
	private int touchNetGunYOffset;

	private Point boardPosition;

	/**
	 * Starts a new game: the board factory receives this scene as its owner, and the background is
	 * added before the board.
	 */
	public GameScene(byte gameType, byte difficultyLevel, MenuScene menuScene) {
		this.menuScene = menuScene;
		backgroundSprite = new Sprite();
		addChild(backgroundSprite);

		gameBoard = GameBoard.createGameBoard(this, gameType, difficultyLevel);
		addChild(gameBoard);
		setupNode();
	}

	/**
	 * Adopts an existing board, detaching it from any earlier parent before adding it here.
	 */
	public GameScene(GameBoard gameBoard, MenuScene menuScene) {
		this.menuScene = menuScene;
		this.gameBoard = gameBoard;
		backgroundSprite = new Sprite();
		addChild(backgroundSprite);

		gameBoard.removeFromParent();
		addChild(gameBoard);

		setupNode();
		gameBoard.setParent(this); // fixup game board parent.
	}

	/**
	 * Called by both constructors and by layout; each call creates and adds a new HUD background,
	 * HUD, net gun and undo button and rereads the layout values.
	 */
	private void setupNode() {
		animatingJewelsIntoBag = new Vector();
		hudBackground = new Sprite("board_overlay_background.png");
		// Centres the overlay horizontally, e.g. screen 480 wide and image 440 wide gives x = 20.
		hudBackground.setX((Director.screenSize.width - hudBackground.getWidth()) / 2);
		addChild(hudBackground);

		LayoutDictionary gameDict = Layout.getDefaultProperties().getChildDictionary("app.game.GameScene", false);

		bagx = gameDict.getInt("bagxOpenGL");
		bagy = gameDict.getInt("bagy");
		boardPosition = gameDict.getPoint("boardPosition");
		touchNetGunYOffset = gameDict.getInt("touchNetGunYOffset");
		jewelStartFallingY = gameDict.getInt("jewelStartFallingY");

		// Position the board from the layout
		gameBoard.setPosition(boardPosition);
		// The background uses the board's layout position so the two line up.
		backgroundSprite.setPosition(boardPosition);
		
		hud = new HUD();
		hud.updateLevel(gameBoard.getHumanReadableLevel());
		hud.updateScore(gameBoard.getScore());
		// An empty timer string leaves the HUD time untouched, so games without a clock show no
		// time.
		String time = gameBoard.getTimerString();
		if (!time.equals("")) {
			hud.updateTime(time);
		}

		netGun = new NetGun();
		addChild(netGun);

		undoButton = new Button("app.game.UndoButton", true);
		undoButton.addListener(this);
		// Move to side of scene
		Point undoPosition = Point.makePoint(0, getHeight() - undoButton.getHeight());
		undoPosition.offset(gameDict.getPoint("undoOffset", 0, 0));
		undoButton.setPosition(undoPosition);
		addChild(undoButton);
		
		// On Nook the on-screen button stands in for a menu key; it calls menuPressed with a null
		// event, which is passed on to the tutorial.
		if (JewelHuntApplication.isNook()) {
			menuButton = new Button("ui.Button.Menu", false);
			menuButton.addListener(new Button.Listener() {

				public void buttonClicked(Button button) {
					menuPressed(null);

				}
			});
			addChild(menuButton);
			menuButton.sizeToFit();
			// Defaults to the bottom-right corner; a menuPos entry in the layout overrides it.
			menuButton.setPosition(getWidth() - menuButton.getWidth(), getHeight() - menuButton.getHeight());
			Point menuPos = gameDict.getPoint("menuPos", null);
			if (menuPos != null) {
				menuButton.setPosition(menuPos);
			}
		}

		// The HUD is added last, then the buttons and any tutorial are raised, so the tutorial
		// ends up on top of everything.
		addChild(hud);
		bringChildToFront(undoButton);
		if (JewelHuntApplication.isNook()) {
			bringChildToFront(menuButton);
		}
		if (currentTutorial != null) {
			bringChildToFront(currentTutorial);
		}
		// The undo button only accepts input when the board has something to undo.
		hasUndo(gameBoard.hasUndo());

	}

	public MenuScene getMenuScene() {
		return menuScene;
	}

	/**
	 * Set up our controllers and sprites
	 */
	protected void layout() {

		// Rebuilds the overlays and rereads layout positions via setupNode.
		setupNode();
	}

	public void setBackgroundImageName(String newName) {
		// Resizes the sprite to the new image's size.
		backgroundSprite.setImageName(newName);
		backgroundSprite.sizeToFit();
	}

	/**
	 * Only records the popup; it is not added as a child here.
	 */
	public void setTutorial(PopupMessage display) {
		currentTutorial = display;

	}

	/**
	 * Dismisses the popup through its own escape handling with a null event; does nothing when no
	 * tutorial is shown.
	 */
	public void hideTutorial() {
		if (currentTutorial != null) {
			currentTutorial.escapePressed(null);
		}

	}

	/**
	 * Requires a tutorial to be set, unlike the no-argument form.
	 */
	public void hideTutorial(int animation) {
		currentTutorial.hide(animation);
	}

	/**
	 * Let them press escape to deselect or to exit the screen.
	 */
	public boolean escapePressed(KeyEvent event) {
		// The tutorial is dismissed first but handling continues, so one escape can also clear a
		// selection.
		if (currentTutorial != null) {
			currentTutorial.escapePressed(event);
		}

		if (gameBoard.getSelectedSpecial() != null) {
			// Cancelling the net gun hides its target and hands trackball focus back to the jewel
			// that has scene focus.
			if (gameBoard.getSelectedSpecial().isNetGun()) {
				disableSpecialTarget();
				if (getFocusedNode() instanceof Jewel) {
					gameBoard.activateTrackballFocus((Jewel) getFocusedNode());
				}
			}
			gameBoard.setSelectedSpecial(null);
			gameBoard.setSpecialsAndUndoFocusable();

		} else if (gameBoard.getSelectedJewel() != null && gameBoard.getTutorialJewel() == null) {
			gameBoard.setSelectedJewel(null);
			return true;
		} else {
			// We are at a screen that lets you hit back again to go to the
			// main menu
			leaveGameScreen(true);
		}
		// Every path reports the key as handled.
		return true;

	}

	public void saveGame() {
		// Save the game
		if (gameBoard.isGameOver()) {
			Statistics.completeGameForGameOver();
			JewelHuntApplication.game = null;
		} else {
			JewelHuntApplication.game = gameBoard;
		}
		JewelHuntApplication.saveGame(false, false);
		JewelHuntApplication.saveStats();

	}

	public void leaveGameScreen(boolean animated) {

		// Order matters: the cave loop stops and the theme restarts before the scene is popped,
		// and saving happens after the pop.
		Sound.getSoundNamed("cave.mp3").stop();
		if (menuScene != null) {
			menuScene.popToRootMenu(false);
			Sound.setMusic("theme.mp3");
			Sound.playMusic();
		}
		Director.popScene();
		if (gameBoard.isGameOver()) {
			Statistics.completeGameForGameOver();
			JewelHuntApplication.game = null;
		} else {

			JewelHuntApplication.game = gameBoard;
		}
		JewelHuntApplication.lessTrackballSensitivity();
		JewelHuntApplication.saveGame(true, false);
		JewelHuntApplication.saveStats();

	}

	
	private Sprite hudBackground;

	
	/**
	 * Handle key events in the game scene including jewel selection.
	 */
	public boolean keyEvent(KeyEvent event) {
		// With game keys disabled, only the normal view handling runs, with no cheat tracking or
		// shortcuts.
		if (JewelHuntApplication.disableGameKeyEvents) {
			return super.keyEvent(event);
		}
		
		// The cheat monitor sees every key, even while interaction is disabled.
		CheatCodeMonitor.keyEvent(event);
		
		if (!isInteractionEnabled()) {
			return false;
		}

		// Focused children get the key first; shortcuts apply only to keys they leave.
		if (super.keyEvent(event)) {
			return true;
		} else {
			char c = event.getCharacter();
			char altc = event.getAltedChar();
			// Both the plain and alt character are checked so the shortcut also works from the alt
			// layer. Keys 1 to 3 select special slots 0 to 2, space undoes only when undo is
			// available, and 4 asks for a hint.
			if (c == '1' || altc == '1') {
				hideTutorial();
				gameBoard.keySelectSpecial(0);
			} else if (c == '2' || altc == '2') {
				hideTutorial();
				gameBoard.keySelectSpecial(1);
			} else if (c == '3' || altc == '3') {
				hideTutorial();
				gameBoard.keySelectSpecial(2);
			} else if ((c == ' ' || altc == ' ') && gameBoard.hasUndo()) {
				hideTutorial();
				gameBoard.clickedUndo();
			} else if (c == '4' || altc == '4') {
				hideTutorial();
				gameBoard.doManualHint();

			} else {
				return false;
			}
		}

		return true;

	}

	@Override
	/**
	 * In addition to what normal touch up does, we also check to see
	 * if a special move needs to be unselected them.
	 */
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {

		// Any touch-up dismisses a tutorial before the touch is handled.
		hideTutorial();
		if (super.touchUp(touch, event)) {
			return true;
		}

		// A touch-up no child handles clears a selected special first, otherwise a selected jewel
		// not chosen by the tutorial.
		if (gameBoard.getSelectedSpecial() != null) {
			gameBoard.setSelectedSpecial(null);
			return true;
		}
		if (gameBoard.getSelectedJewel() != null && gameBoard.getTutorialJewel() == null) {
			gameBoard.setSelectedJewel(null);
			return true;
		}

		return false;
	}

	/**
	 * False from sceneDidAppear until animationInDone; touchEvent uses it to block input during
	 * the entry animation.
	 */
	private boolean doneInitialAnimation = false;
	
	public void animationInDone() {

		doneInitialAnimation = true;
		Director.runOnMainThread(new Runnable() {

			public void run() {

			}
		});
	}

	/**
	 * Don't let the user input until we are in the game. Different from input
	 * being disabled on gameboard.
	 */
	public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent message) {

		// Until the entry animation finishes, every touch is consumed. A touch-up also skips the
		// animation, unless the first-game tutorial is pending.
		if (!doneInitialAnimation && !Tutorial.needsFirstGameTutorial()) {
			if (message.getType() == TouchEvent.UP) {
				// Check to see if the user is trying to speed entry into the
				// game using a touch event

				// Stop sound except for the cave sound
				Sound curSound = Sound.getCurrentlyPlayingSound();
				Sound caveSound = Sound.getSoundNamed("cave.mp3");
				// Stops each playing sound until none is left or the cave loop is the current one,
				// so the ambient loop keeps going.
				while (curSound != null && curSound != caveSound) {
					curSound.stop();
					curSound = Sound.getCurrentlyPlayingSound();
				}

				// Shorten the initial animation
				finishAllActions();

			}

			// The touch is consumed whatever its type, so no board input gets through during the
			// entry animation.
			return true;
		}
		/*
		 * While the first game tutorial is still pending, touches are ignored
		 * until the initial animation is done.
		 */
		if (Tutorial.needsFirstGameTutorial() && !doneInitialAnimation) {
			return true; // Ignore the touch.
		}

		// Any touch-down dismisses a tutorial.
		if (message.getType() == TouchEvent.DOWN) {
			hideTutorial();
		}
		// While a special is selected, a touch-down, or any touch with no touched node other
		// than up and cancel, goes to the special. The special becomes the focused view and
		// touched node. Only the first touch is ever used.
		if(gameBoard.getSelectedSpecial()!= null){
			// If we are in the middle of using a special, intercept the touch event;
			int type = message.getType();
			// Only the first touch is looked at.
			View touchedView = (View)touches[0].getTouchedNode();
			// don't translate if we already have a touched view
			if((type==TouchEvent.DOWN || touchedView==null) && type!=TouchEvent.UP &&  type!=TouchEvent.CANCEL ){
				View toClick = gameBoard.getSelectedSpecial();
				// The special is only targeted when it is a separate view from the scene.
				if(toClick !=null && toClick!=this){
					
				    setFocusedView(toClick);
				    touches[0].setTouchedNode(toClick);
					return toClick.touchEvent(new TouchEvent.Touch[]{touches[0]}, message);
				}
			}
		}

		// A touch-up that no child took and that lands on the scene itself is handled as
		// touchUp, which clears any selection.
		if (!super.touchEvent(new TouchEvent.Touch[]{touches[0]}, message) && message.getType() == TouchEvent.UP) {
			// is it a tap on a sprite? and the sprite wanted it.
			int myX = getX() - (int) (getAnchorPoint().getXf() * getWidth());
			int myY = getY() - (int) (getAnchorPoint().getYf() * getHeight());
			View touchedView = (View) touches[0].getTouchedNode();
			if (touchedView == null) {
				Point location = touches[0].getLocation();

				// Converts the screen touch into scene-local coordinates for the hit test.
				int x = location.getX() - myX;
				int y = location.getY() - myY;
				View toClick = hitTest(x, y);
				// The touch is handled as a touch-up only when it lands on the scene itself and
				// not on a child.
				if (toClick != null && toClick == this) {
					return touchUp(touches[0], message);
				}
			}

		}
		return false;
	}

	public void sceneWillAppear(boolean animated) {
		// The board is paused and loses trackball focus before the scene shows; sceneDidAppear
		// starts it again.
		gameBoard.pauseGame();
		gameBoard.deactivateTrackballFocus();
	}

	public void sceneDidAppear(boolean animated) {
		JewelHuntApplication.normalTrackballSensitivity();
		Sound.stopMusic();
		Sound.setMusic(null);
		Sound caveSound = Sound.getSoundNamed("cave.mp3");
		
		// The cave loop is only started when not already playing, so coming back to the scene does
		// not restart it.
		if(!caveSound.isPlaying()){
			caveSound.setLoops(true);
			caveSound.play();
		}
		if (menuScene != null) {
			menuScene.popToRootMenu(false);
		}
		// Input stays off during the entry animation; this also keeps the screen from dimming
		// through setInteractionEnabled.
		setInteractionEnabled(false);
		doneInitialAnimation = false;
		gameBoard.beginGame();
	}

	/**
	 * Returns how long the caller should wait: 0.5 s when animating with animations on, 0.25 s
	 * when animating with them off, 0 when needsAnimation is false.
	 */
	public float animateJewelsOut(Vector jewels, boolean needsAnimation) {
		for (int i = 0; i < jewels.size(); i++) {
			final Jewel jewel = (Jewel) jewels.elementAt(i);
			if (needsAnimation) {
				if (Preferences.getSharedPreferences().getInt("animationsPreference") != 0) {
					jewel.animateNormalRemoval(JEWEL_REMOVE_TIME);
				}
			}
			jewel.removeLevelEndHighlight();
			addAction(Pool.getSequenceAction(
					Pool.getWaitAction(needsAnimation ? (Preferences.getSharedPreferences().getInt(
							"animationsPreference") != 0 ? JEWEL_REMOVE_TIME : 0) : 0),
					new CallFunctionAction(new Runnable() {
						public void run() {
							animateJewelIntoBag(jewel);
						}
					})));
		}
		// An empty list plays no sound. Otherwise one of three diamond sounds is chosen; if it is
		// already playing, the next is used, e.g. 3 wraps to 1, and only one retry is made.
		if (jewels.size() > 0) {
			int random = GameBoard.rand.nextInt(3);
			random++; // nextInt(3) gives a value between 0 and 2.

			Sound sound = Sound.getSoundNamed("diamond" + Integer.toString(random) + ".mp3");
			if (sound.isPlaying()) {
				random++;
				if (random > 3) {
					random = 1; // wrap around to diamond 1.
				}
				sound = Sound.getSoundNamed("diamond" + Integer.toString(random) + ".mp3");
			}
			sound.play();
		}
		return needsAnimation ? (Preferences.getSharedPreferences().getInt("animationsPreference") != 0 ? JEWEL_REMOVE_TIME
				: 0.25f)
				: 0f;
	}

	public void animateJewelIntoBag(final Jewel jewel) {
		int bagx = getBagX();
		// Pending actions are finished and the jewel is detached from the board before it moves to
		// the scene.
		jewel.finishAllActions();
		jewel.removeFromParent();
		if (Preferences.getSharedPreferences().getInt("animationsPreference") != 0) {
			animatingJewelsIntoBag.addElement(jewel);
			addChild(jewel);
			// The overlays are raised again so a falling jewel passes behind the HUD, buttons and
			// tutorial.
			if (levelFieldOnly != null)
				bringChildToFront(levelFieldOnly);
			bringChildToFront(hud);
			bringChildToFront(undoButton);
			if (JewelHuntApplication.isNook()) {
				bringChildToFront(menuButton);
			}
			if (currentTutorial != null) {
				bringChildToFront(currentTutorial);
			}
			jewel.setToSmallerJewelForRemoval();
			// Starts one jewel height above the falling line, straight above the bag.
			jewel.setPosition(bagx, jewelStartFallingY - jewel.getHeight());
			// Stagger added per jewel, e.g. height 45 gives 45 / 450 = 0.1 s.
			float addToJewelTime = jewel.getHeight() / JEWEL_MOVE_TO_BAG_SPEED;
			// Fall time from the start position to the bag, e.g. bagy 400 and y 130 gives 0.6 s.
			final float moveDuration = (bagy - jewel.getYf()) / JEWEL_MOVE_TO_BAG_SPEED;
			// With no pending stagger the jewel falls at once; otherwise it stays hidden, waits
			// out jewelWaitTime, then is placed back at the start and falls.
			if (jewelWaitTime <= 0f) {

				jewel.rotate(moveDuration, JEWEL_ROTATIONS, true);
				jewel.addAction(Pool.getSequenceAction(
						Pool.getResetableMoveAction(moveDuration, jewel, new Point.Int(bagx, bagy), jewel.getTableForBag()),
						new CallFunctionAction(new Runnable() {
							public void run() {
								removeJewel(jewel);
							}
						})));
			} else {

				jewel.setVisible(false);
				jewel.addAction(Pool.getSequenceAction(Pool.getWaitAction(jewelWaitTime), new CallFunctionAction(new Runnable() {
					public void run() {
						jewel.setPosition(getBagX(), getStartJewelY() - jewel.getHeight());
						jewel.setVisible(true);
						jewel.rotate(moveDuration, JEWEL_ROTATIONS, true);
						jewel.addAction(Pool.getSequenceAction(Pool.getResetableMoveAction(moveDuration, jewel, new Point.Int(
								getBagX(), getBagY()), jewel.getTableForBag()), new CallFunctionAction(new Runnable() {
							public void run() {
								removeJewel(jewel);
							}
						})));

					}
				})));
			}
			// Jewels sent in the same frame queue up, e.g. three 45-high jewels start at 0, 0.1
			// and 0.2 s.
			jewelWaitTime += addToJewelTime;
		} else {// No animations so simply return jewel to pool.
			// With animations off the jewel is never added to the scene or the falling list.
			Pool.returnJewelToPool(jewel);
		}

	}

	/**
	 * Gets the x coordinate of the jewel bag on the game screen
	 * 
	 * @return
	 */
	public int getBagX() {
		return bagx;
	}

	/**
	 * Gets the y coordinate of the jewel bag on the game screen
	 * 
	 * @return
	 */
	public int getBagY() {
		return bagy;
	}

	public int getStartJewelY() {
		return jewelStartFallingY;
	}

	/**
	 * When the jewel has reached the bag, return it to the pool and mark it
	 * no longer animating
	 * 
	 * @param jewel
	 */
	public void removeJewel(Jewel jewel) {
		// Actions are finished before the jewel goes back to the pool, so none of them run on it
		// after it is reused.
		jewel.finishAllActions();
		removeChild(jewel);
		animatingJewelsIntoBag.removeElement(jewel);
		Pool.returnJewelToPool(jewel);
	}

	public void addSpecial(SpecialMove special, int indexOfSpecial) {
		// The HUD owns the special sprite; its blank placeholder at that index is hidden and the
		// special takes the slot position.
		hud.addChild(special);
		hud.hideBlank(indexOfSpecial);
		special.setPosition(hud.getPositionForSpecial(indexOfSpecial));
	}

	public void resetSpecialToBlank(int indexOfSpecial) {
		hud.showBlank(indexOfSpecial);

	}

	public void enableSpecialTarget() {
		// The target only shows when the showTargetPref preference is on, and it is raised above
		// the board.
		if (Preferences.getSharedPreferences().getBoolean("showTargetPref")) {
			netGun.enable();
			bringChildToFront(netGun);
		}

	}

	public void disableSpecialTarget() {
		netGun.disable();
	}

	public void moveSpecialTarget(Point location, boolean forTouch) {

		if (!forTouch) {
			// For keys and trackball the target sits centred horizontally over the location,
			// raised by a quarter of its height.
			netGun.setPosition(location.getX() - netGun.getWidth() / 2, location.getY() - netGun.getHeight() / 4);
		} else {
			int touchX = location.getX();
			// For touch the point is moved by the positioning offset, clamped to the board's
			// playing rectangle (board origin plus insets, board width and height), then moved
			// back and shifted by the layout offset. For example, board x 20, inset 10 and width
			// 400 clamp x to 30..430, so a touch at 450 becomes 430.
			int touchY = location.getY() + SpecialMove.netGunPositioningOffset;
			if (touchX < gameBoard.getX() + gameBoard.getInsetsView().getX()) {
				touchX = gameBoard.getX() + gameBoard.getInsetsView().getX();
			} else if (touchX > gameBoard.getX() + gameBoard.getInsetsView().getX() + gameBoard.getWidthOfBoard()) {
				touchX = gameBoard.getX() + gameBoard.getInsetsView().getX() + gameBoard.getWidthOfBoard();
			}
			if (touchY < gameBoard.getY() + gameBoard.getInsetsView().getY()) {
				touchY = gameBoard.getY() + gameBoard.getInsetsView().getY();
			} else if (touchY > gameBoard.getY() + gameBoard.getInsetsView().getY() + gameBoard.getHeightOfBoard()) {
				touchY = gameBoard.getY() + gameBoard.getInsetsView().getY() + gameBoard.getHeightOfBoard();
			}
			int x = touchX - netGun.getWidth() / 2;
			int y = touchY - SpecialMove.netGunPositioningOffset + touchNetGunYOffset;
			netGun.setPosition(x, y);
		}

	}

	public void fireNetGun() {
		netGun.fire();
	}

	/**
	 * Updates the level display.
	 * 
	 * @param level
	 *            The current level.
	 */
	public void updateLevel(int level) {
		hud.updateLevel(level);
	}

	public void updateScore(long score) {
		hud.updateScore(score);
	}

	/**
	 * Updates the time remaining display.
	 * 
	 * @param time
	 *            Text of the time remaining.
	 */
	public void updateTime(String time) {
		hud.updateTime(time);
	}

	@Override
	public void update(float dt) {
		// Counts down the falling-jewel stagger, never going below zero.
		jewelWaitTime -= dt;
		if (jewelWaitTime <= 0f) {
			jewelWaitTime = 0f;
		}
		super.update(dt);
		// The pause menu holds the game: no time, hint, magic-jewel or clock counts under it.
		if (!menuShown) gameBoard.updateTimer(dt);
	}

	/**
	 * Only the undo button uses this listener; a selected special or jewel is cancelled first, and
	 * the click only undoes when nothing is selected.
	 */
	public void buttonClicked(Button button) {
		if (gameBoard.getSelectedSpecial() != null) {
			gameBoard.setSelectedSpecial(null);
		} else if (gameBoard.getSelectedJewel() != null && gameBoard.getTutorialJewel() == null) {
			gameBoard.setSelectedJewel(null);
		} else {
			gameBoard.clickedUndo();
		}
	}

	public void hasUndo(boolean hasUndo) {
		// Does nothing if called before setupNode has created the button.
		if (undoButton != null) {
			undoButton.setInteractionEnabled(hasUndo);
		}
	}

	public void pauseForTutorial() {
		// The HUD is locked only when the tutorial is about a specific jewel; the scene itself is
		// enabled so the popup gets input.
		if (gameBoard.getTutorialJewel() != null) {
			hud.setInteractionEnabled(false);
		}
		hasUndo(false);
		gameBoard.pauseGame();
		setInteractionEnabled(true);
	}

	public void resumeForTutorial() {
		// Clears tutorial actions and restores HUD and undo, then resumes; the level-complete
		// check runs after the tutorial is cleared.
		gameBoard.cancelTutorialActions();
		hud.setInteractionEnabled(true);
		hasUndo(gameBoard.hasUndo());
		gameBoard.resumeGame();

		setTutorial(null);
		gameBoard.checkLevelComplete();
	}

	public boolean isTutorialShown() {
		return currentTutorial != null;
	}

	public void ensureTutorialInFront() {
		if (currentTutorial != null) {
			bringChildToFront(currentTutorial);
		}
	}

	public void flashImage(String imageName) {
		flashImage(imageName, 1f);
	}

	public void flashImage(String imageName, float timeFactor) {
		final Sprite image = new Sprite(imageName);
		// Centres the image on the board's playing area, e.g. board x 20, inset 10, width 400 and
		// image width 100 gives x = 180.
		image.setPosition(gameBoard.getX() + gameBoard.getInsetsView().getX() + gameBoard.getWidthOfBoard() / 2 - image.getWidth()
				/ 2, gameBoard.getY() + gameBoard.getInsetsView().getY() + gameBoard.getHeightOfBoard() / 2 - image.getHeight() / 2);
		addChild(image);
		fadeAndMove(image, timeFactor);
	}

	public void flashSwapColorsImages(String fromName, String toName) {
		final Sprite leftImage = new Sprite(fromName);
		final Sprite middleImage = new Sprite("swap_arrow.png");
		final Sprite rightImage = new Sprite(toName);
		int w = getWidth();
		int middleWidth = middleImage.getWidth();

		// The left image ends at the horizontal centre, the right one starts there, and the arrow
		// is added last so it sits on top.
		leftImage.setPosition(w / 2 - leftImage.getWidth(), getHeight() / 2 - leftImage.getHeight() / 2);
		middleImage.setPosition(w / 2 - middleWidth / 2, getHeight() / 2 - middleImage.getHeight() / 2);
		rightImage.setPosition(w / 2, getHeight() / 2 - rightImage.getHeight() / 2);

		addChild(leftImage);
		addChild(rightImage);
		addChild(middleImage);

		fadeAndMove(leftImage);
		fadeAndMove(rightImage);
		fadeAndMove(middleImage);
	}

	private static final float FLASH_IMAGE_WAIT_TIME = 1.5f;
	private static final float FLASH_IMAGE_TIME = 1.5f;

	private void fadeAndMove(final Sprite image) {
		fadeAndMove(image, 1f);
	}

	/**
	 * The image rises a fifth of its height over wait plus fade time (3 s at factor 1) and is then
	 * removed; the fade to transparent starts after the wait, so it ends as the move finishes.
	 */
	private void fadeAndMove(final Sprite image, float timeFactor) {
		image.addAction(Pool.getSequenceAction(Pool.getMoveAction(FLASH_IMAGE_WAIT_TIME * timeFactor + FLASH_IMAGE_TIME * timeFactor,
				image, new Point.Int(image.getX(), image.getY() - image.getHeight() / 5)), new CallFunctionAction(new Runnable() {

			public void run() {
				image.removeFromParent();
			}
		})));
		image.addAction(Pool.getSequenceAction(Pool.getWaitAction(FLASH_IMAGE_WAIT_TIME * timeFactor),
				new FadeToAction(FLASH_IMAGE_TIME * timeFactor, image, 0f)));
	}

	public int getHudStartX() {
		return hud.getX();
	}

	public int getHudStartY() {
		return hud.getY();
	}

	public void resetSpecialPosition(SpecialMove special, int indexOfSpecial) {
		special.setPosition(hud.getPositionForSpecial(indexOfSpecial));
	}

	public void addJewelFromCheat() {
		gameBoard.addJewelFromCheat();
	}

	public boolean menuPressed(KeyEvent event) {
		// A shown tutorial is dismissed before the pause dialog opens.
		if (currentTutorial != null) {
			currentTutorial.escapePressed(event);
		}

		showPauseMenu();
		return true;
	}

	/**
	 * The focused view is captured before the dialog opens, so Resume and Hint can restore it.
	 * menuShown keeps a second dialog from stacking, and holds the board's timers while it is up.
	 */
	public void showPauseMenu() {
		final View focusedView = getFocusedView();
		if (!menuShown) {
			menuShown = true;
			// The screen may dim while the dialog is up.
			Backlight.setAllowScreenDim(true);
			DialogView.ask(new DialogView.DialogListener() {

				public void dialogComplete(DialogView dialog) {
					menuShown = false;
					// Resume: focus returns, and dimming is blocked again when the board is still
					// in its level-end animation or input is disabled.
					if (dialog.getResponseIndex() == 0) {
						setFocusedView(focusedView);
						if (gameBoard.isShowingLevelEndAnimation() || !isInteractionEnabled()) {
							Backlight.setAllowScreenDim(false);
						}
					} else if (dialog.getResponseIndex() == 1) {
						gameBoard.doManualHint();
						setFocusedView(focusedView);
					} else if (dialog.getResponseIndex() == 2) {
						leaveGameScreen(true);
					}

				}
			}, Strings.getString(R.string.GAME_IS_PAUSED_STR),
					(gameBoard.isShowingLevelEndAnimation() || !isInteractionEnabled()) ? new String[] { Strings.getString(R.string.RESUME_STR) }
							: new String[] { Strings.getString(R.string.RESUME_STR), Strings.getString(R.string.HINT_STR),
									Strings.getString(R.string.MAIN_MENU_ONLY_STR) });

		}
	}

	public void pause() {
		// No pause dialog while the final game-over dialog or a tutorial is shown; otherwise it
		// opens on the main thread.
		if (gameBoard.isInFinalGameOverDialog() || currentTutorial != null) {
			return;
		}
		Director.runOnMainThread(new Runnable() {

			public void run() {
				showPauseMenu();

			}
		});

	}

	public void setUndoAsFocused() {
		setFocusedView(undoButton);

	}

	public boolean trackballEvent(TrackballEvent message) {
		// Trackball events are never handled by the scene itself.
		return false;
	}

	public void startTimeBarFlash() {
		hud.startTimeBarFlash();

	}

	public void stopTimeBarFlash() {
		hud.stopTimeBarFlash();

	}

	public Point getPositionForSpecial(Point outPoint, int index) {
        Sprite specialBox =  hud.getSpecialBox(index);
        // Centre of the special box in its own space, e.g. 60x60 gives 30,30, converted into scene
        // coordinates; outPoint is used as both input and result.
        outPoint.set(specialBox.getWidth()/2, specialBox.getHeight()/2);
       return convertPoint(specialBox, this, outPoint, outPoint);
       
		
	}

	public Point getPositionForSpecialsTutorial(Point outPoint) {
		Point titlePosition = hud.getSpecialTitlePosition();
		// Fills the caller's point with the HUD's title position rather than returning the HUD's
		// own point.
		outPoint.set(titlePosition.getX(), titlePosition.getY());
		return outPoint;
	}
	
	public void setInteractionEnabled(boolean value) {
		super.setInteractionEnabled(value);
		// Ties screen dimming to input: dimming is allowed while the scene takes input and blocked
		// while it does not, such as during the entry animation.
		if (value){
			Backlight.setAllowScreenDim(true);
		}else {
			Backlight.setAllowScreenDim(false);
		}
	}
	
	public void sceneWillDisappear(boolean animated) {
		super.sceneWillDisappear(animated);
		// Dimming is allowed again when the scene leaves.
		Backlight.setAllowScreenDim(true);
	}

}
