/*
 * Keeps one persisted record of which one-time tutorial popups have been shown, plus static
 * counters fed by swap and combo events that decide when popups may appear. Each show method
 * checks its shown flag and gating, and gets a target spot from the scene or board through shared
 * scratch point/rect objects. It then calls showTutorial, which pauses the scene and adds a
 * PopupMessage, marks the flag, and saves. The static methods dereference instance, so the
 * constructor must have run once first, and a second construction throws. The eleven flags are
 * saved and restored under keys equal to their field names.
 */
package com.solterex.jewelhunt_mcg.game.tutorial;

import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.system.saving.Savable;
import com.solterex.system.saving.StateSaver;
import com.solterex.ui.Director;
import com.solterex.ui.event.TouchEvent;
import com.solterex.util.Point;
import com.solterex.util.Rect;

public class Tutorial implements Savable {
	
	/**
	 * Type codes used only by getMessages to choose the popup text.
	 */
	private static final byte FIRST_GAME_TYPE = 0;
	private static final byte SWITCH_COLORS_TYPE = 2;
	private static final byte SPEAR_TYPE = 3;
	private static final byte NET_GUN_TYPE = 4;
	private static final byte HOURGLASS_TYPE = 5;
	private static final byte solterex_BLOCK_TYPE = 6;
	private static final byte BOARD_FLIP_TYPE = 7;
	private static final byte VINE_TRAP_TYPE = 8;
	private static final byte MAGIC_JEWELS_TYPE = 9;
	private static final byte SPECIALS_TYPE = 10;
	private static final byte UNDO_BUTTON_TYPE = 11;
	private static final byte MAGIC_JEWELS_FROM_LEVEL_OVER_TYPE = 13;
	
	private static Tutorial instance;
	
	/**
	 * Shared scratch objects: lookups on the scene or board fill them, and showTutorial reads them
	 * immediately afterwards.
	 */
	private static Point pointingPos = new Point.Int(0, 0);
	private static Rect pointingRect = new Rect.Int(0, 0, 0, 0);
	
	/**
	 * Set by a show method after its popup is created. showTutorial clears all four first, so at
	 * most one is true after any show call.
	 */
	public static boolean showingFirst = false, showingSpecialsTitle = false,
	showingMagic = false, showingASpecial = false;
	
	public static int showingSpecialIndex = 0;
	private static int goodSwaps = 0;
	private static boolean canDoTutorials = false, canDoSpecials = false;
	private static int combosWithoutMagicJewels = 0;
	/**
	 * Number of combos since the last popup. showTutorial resets it, and the gates need it to
	 * exceed COMBOS_BETWEEN_TUTS, meaning at least two combos.
	 */
	private static int currentCombosBetween = 0;
	private static final int COMBOS_NEEDED = 4;
	private static final int COMBOS_BETWEEN_TUTS = 1;
	/**
	 * These thresholds are compared with >, so general tutorials unlock on the 4th successful swap
	 * in an unbroken run and special tutorials on the 7th.
	 */
	private static final int STARTING_SWAPS = 3;
	private static final int SPECIALS_SWAPS = 6;
	
	// Variables to save
	private boolean hasShownFirstGame;
	
	private boolean shownSwitchColors;
	private boolean shownSpear;
	private boolean shownNetGun;
	private boolean shownHourglass;
	private boolean shownrisearmyBlock;
	private boolean shownBoardFlip;
	private boolean shownVineTrap;
	private boolean shownMagicJewels;
	private boolean shownSpecials;
	private boolean shownUndo;
	
	public Tutorial() {
		if (instance != null) {
			throw new RuntimeException("Trying to create two instances of Tutorial!");
		}
		instance = this;
	}
	
	public static Tutorial getInstance() {
		return instance;
	}
	
	/**
	 * Creates the singleton if needed, clears every shown flag and persists the result. The static
	 * swap and combo counters are left untouched.
	 */
	public static void resetTutorials() {
		if (instance == null) {
			new Tutorial();
		}
		instance.reset();
		JewelHuntApplication.saveTutorials();
	}
	
	public static boolean needsFirstGameTutorial() {
		return !(instance.hasShownFirstGame);
	}
	
	public static boolean firstGameTutorial(GameScene scene, GameBoard board, Runnable postTutorialCall) {
		// A null board means nothing is shown.
		if ((!instance.hasShownFirstGame) && board != null) {
			// The board fills pointingRect directly, which is why showTutorial is told the rect is
			// already set.
			board.getJewelPositionForFirstTut(pointingRect);
			// -1 in either coordinate of the filled rect means no target was found, so nothing is
			// shown.
			if (pointingRect.getX() != -1 && pointingRect.getY() != -1) {
				// Exactly one arrow flag is true here. A horizontal target gives ARROW_VERTICAL,
				// otherwise ARROW_HORIZONTAL, and postTutorialCall is passed through to the popup.
				instance.showTutorial(scene, getMessages(FIRST_GAME_TYPE), postTutorialCall, true, false, true, GameBoard.tutorialTargetHorizontal, !GameBoard.tutorialTargetHorizontal,false);
				instance.hasShownFirstGame = true;
				showingFirst = true;
				JewelHuntApplication.saveTutorials();
				return true;
			}
		}
		return false;
	}
	
	public static boolean showOtherFirstGameTutorials(GameScene scene) {
		// Undo is checked before specials. On 360x400 screens canDoSpecials also requires
		// shownUndo, so the order there is undo, then the specials title, then the individual
		// specials.
		if (!instance.shownUndo && Director.screenSize.width == 360 && Director.screenSize.height == 400 && canDoTutorials()) {
			// The undo tutorial is only shown on 360x400 screens.
			instance.showTutorial(scene, getMessages(UNDO_BUTTON_TYPE), null, false, true, false, true, true, false);
			instance.shownUndo = true;
			return true;
		}
		if (!instance.shownSpecials && canDoTutorials()) {
			scene.getPositionForSpecialsTutorial(pointingPos);
			// -1 in either coordinate means the scene found no target, so the flag stays unset and
			// a later call can retry.
			if (pointingPos.getX() != -1 && pointingPos.getY() != -1) {
				instance.showTutorial(scene, getMessages(SPECIALS_TYPE), null, true, true, false, true, true, false);
				instance.shownSpecials = true;
				showingSpecialsTitle = true;
				JewelHuntApplication.saveTutorials();
				return true;
			}
		}
		return false;
	}
	
	public static boolean showMagicJewelsTutorial(GameScene scene, GameBoard board) {
		// Needs only combo spacing, not the swap streak.
		if (!instance.shownMagicJewels && canShowMagicJewels()) {
			board.getJewelPositionForMagic(pointingPos);
			if (pointingPos.getX() != -1 && pointingPos.getY() != -1) {
				instance.showTutorial(scene, getMessages(MAGIC_JEWELS_TYPE), null, true, true, false, true, true, false);
				instance.shownMagicJewels = true;
				showingMagic = true;
				JewelHuntApplication.saveTutorials();
				return true;
			}
		}
		return false;
	}
	
	public static boolean showMagicJewelsTutorialAfterLevelComplete(GameScene scene, GameBoard board) {
		// Skips every gating counter, and uses its own message type while setting the same shown
		// flag as the in-game magic tutorial.
		if (!instance.shownMagicJewels) {
			board.getJewelPositionForMagic(pointingPos);
			if (pointingPos.getX() != -1 && pointingPos.getY() != -1) {
				instance.showTutorial(scene, getMessages(MAGIC_JEWELS_FROM_LEVEL_OVER_TYPE), null, true, true, false, true, true, false);
				instance.shownMagicJewels = true;
				showingMagic = true;
				JewelHuntApplication.saveTutorials();
				return true;
			}
		}
		return false;
	}
	
	public static boolean showSwitchColor(GameScene scene, int specialIndex) {
		if (!instance.shownSwitchColors && canDoSpecials()) {
			// The special tutorials do not check for -1, so the popup points at whatever position
			// the scene supplies for that slot.
			scene.getPositionForSpecial(pointingPos, specialIndex);
			instance.showTutorial(scene, getMessages(SWITCH_COLORS_TYPE), null, true, true, false, true, true, true);
			instance.shownSwitchColors = true;
			showingASpecial = true;
			showingSpecialIndex = specialIndex;
			JewelHuntApplication.saveTutorials();
			return true;
		}
		return false;
	}
	
	public static boolean showSpear(GameScene scene, int specialIndex, boolean force) {
		// force skips the canDoSpecials gating but never a tutorial already marked as shown.
		if (!instance.shownSpear && (force || canDoSpecials())) {
			scene.getPositionForSpecial(pointingPos, specialIndex);
			instance.showTutorial(scene, getMessages(SPEAR_TYPE), null, true, true, false, true, true, true);
			instance.shownSpear = true;
			showingASpecial = true;
			showingSpecialIndex = specialIndex;
			JewelHuntApplication.saveTutorials();
			return true;
		}
		return false;
	}
	
	public static boolean showNetGun(GameScene scene, int specialIndex, boolean force) {
		if (!instance.shownNetGun && (force || canDoSpecials())) {
			scene.getPositionForSpecial(pointingPos, specialIndex);
			instance.showTutorial(scene, getMessages(NET_GUN_TYPE), null, true, true, false, true, true, true);
			instance.shownNetGun = true;
			showingASpecial = true;
			showingSpecialIndex = specialIndex;
			JewelHuntApplication.saveTutorials();
			return true;
		}
		return false;
	}
	
	public static boolean showHourglass(GameScene scene, int specialIndex) {
		if (!instance.shownHourglass && canDoSpecials()) {
			scene.getPositionForSpecial(pointingPos, specialIndex);
			instance.showTutorial(scene, getMessages(HOURGLASS_TYPE), null, true, true, false, true, true, true);
			instance.shownHourglass = true;
			showingASpecial = true;
			showingSpecialIndex = specialIndex;
			JewelHuntApplication.saveTutorials();
			return true;
		}
		return false;
	}
	
	public static boolean showrisearmyBlock(GameScene scene, int specialIndex, boolean force) {
		if (!instance.shownrisearmyBlock && (force || canDoSpecials())) {
			scene.getPositionForSpecial(pointingPos, specialIndex);
			instance.showTutorial(scene, getMessages(solterex_BLOCK_TYPE), null, true, true, false, true, true, true);
			instance.shownrisearmyBlock = true;
			showingASpecial = true;
			showingSpecialIndex = specialIndex;
			JewelHuntApplication.saveTutorials();
			return true;
		}
		return false;
	}
	
	public static boolean showBoardFlip(GameScene scene, int specialIndex) {
		if (!instance.shownBoardFlip && canDoSpecials()) {
			scene.getPositionForSpecial(pointingPos, specialIndex);
			instance.showTutorial(scene, getMessages(BOARD_FLIP_TYPE), null, true, true, false, true, true, true);
			instance.shownBoardFlip = true;
			showingASpecial = true;
			showingSpecialIndex = specialIndex;
			JewelHuntApplication.saveTutorials();
			return true;
		}
		return false;
	}
	
	public static boolean showVineTrap(GameScene scene, int specialIndex, boolean force) {
		if (!instance.shownVineTrap && (force || canDoSpecials())) {
			scene.getPositionForSpecial(pointingPos, specialIndex);
			instance.showTutorial(scene, getMessages(VINE_TRAP_TYPE), null, true, true, false, true, true, true);
			instance.shownVineTrap = true;
			showingASpecial = true;
			showingSpecialIndex = specialIndex;
			JewelHuntApplication.saveTutorials();
			return true;
		}
		return false;
	}

	public static void leftGameScene() {
	}
	
	public static void dismissFirstTutorial(GameScene scene) {
		scene.hideTutorial(PopupMessage.ANIMATE_FADE_IN);
	}
	
	/**
	 * Clears all eleven persisted flags.
	 */
	private void reset() {
		shownUndo = false;
		shownSpecials = false;
		shownMagicJewels = false;
		shownVineTrap = false;
		shownBoardFlip = false;
		shownrisearmyBlock = false;
		shownHourglass = false;
		shownNetGun = false;
		shownSpear = false;
		shownSwitchColors = false;
		hasShownFirstGame = false;
	}
	
	/**
	 * Every popup goes through here: it pauses the scene, restarts combo spacing and cancels
	 * touches in progress so they do not carry into the paused scene.
	 */
	private void showTutorial(GameScene scene, Object[] messages, Runnable postTutorialCall, boolean pointing, boolean hasContinue, boolean rectAlreadySet, boolean tryToPointVert, boolean tryToPointHoriz, boolean nullLastView) {
		scene.pauseForTutorial();
		currentCombosBetween = 0;
		TouchEvent.cancelAllTouches();
		showingASpecial = false;
		showingMagic = false;
		showingSpecialsTitle = false;
		showingFirst = false;
		PopupMessage  popup = null;
		if (pointing) {
			if (!rectAlreadySet) {
				// Builds a 2x2 rect around pointingPos. For example, (100, 50) becomes x 99, y 49,
				// width 2, height 2.
				pointingRect.set(pointingPos.getX() - 1, pointingPos.getY() - 1, 2, 2);
			}
			// arrow direction flags for the popup
			int arrowDir;
			// Both flags give any direction, vertical alone gives vertical, and every other case,
			// including neither flag, gives horizontal.
			if (tryToPointVert && tryToPointHoriz) {
				arrowDir = PopupMessage.ARROW_ANY;
			}
			else if (tryToPointVert) {
				arrowDir = PopupMessage.ARROW_VERTICAL;
			}
			else {
				arrowDir = PopupMessage.ARROW_HORIZONTAL;
			}
			popup = new PopupMessage((String)messages[0],scene,pointingRect,null,arrowDir,postTutorialCall);
		}
		else {
			// A popup without a pointer is anchored at the scene centre, which overwrites
			// pointingPos.
			pointingPos.set(scene.getWidth()/2,scene.getHeight()/2);
			popup = new PopupMessage((String)messages[0],scene,pointingPos,postTutorialCall);
		}
		if (nullLastView) {
			popup.setOldFocusedViewNull();
		}
		// The popup is both added as a child and registered as the scene's tutorial, and a tap or
		// trackball click dismisses it.
		scene.addChild(popup);
		scene.setTutorial(popup);
		popup.setAutoDismissOnTap();
		popup.setAutoDismissOnTrackballClick();
		popup.show(PopupMessage.ANIMATE_FADE_IN);
		Sound.getSoundNamed("tutorial.mp3").play(GameBoard.TUTORIAL_PRIORITY);
	}
	
	/**
	 * The keys must stay identical to those read in initWithStateSaver.
	 */
	public void saveState(StateSaver saver) {
		saver.set("hasShownFirstGame", hasShownFirstGame);
		saver.set("shownSwitchColors", shownSwitchColors);
		saver.set("shownSpear", shownSpear);
		saver.set("shownNetGun", shownNetGun);
		saver.set("shownHourglass", shownHourglass);
		saver.set("shownrisearmyBlock", shownrisearmyBlock);
		saver.set("shownBoardFlip", shownBoardFlip);
		saver.set("shownVineTrap", shownVineTrap);
		saver.set("shownMagicJewels", shownMagicJewels);
		saver.set("shownSpecials", shownSpecials);
		saver.set("shownUndo", shownUndo);
	}

	public void initWithStateSaver(StateSaver loader) {
		hasShownFirstGame = loader.getBoolean("hasShownFirstGame");
		shownSwitchColors = loader.getBoolean("shownSwitchColors");
		shownSpear = loader.getBoolean("shownSpear");
		shownNetGun = loader.getBoolean("shownNetGun");
		shownHourglass = loader.getBoolean("shownHourglass");
		shownrisearmyBlock = loader.getBoolean("shownrisearmyBlock");
		shownBoardFlip = loader.getBoolean("shownBoardFlip");
		shownVineTrap = loader.getBoolean("shownVineTrap");
		shownMagicJewels = loader.getBoolean("shownMagicJewels");
		shownSpecials = loader.getBoolean("shownSpecials");
		shownUndo = loader.getBoolean("shownUndo");
	}
	
	/**
	 * Returns a one-element array holding the popup text, or null for any unlisted code. The
	 * magic-jewel text joins two strings with a space.
	 */
	private static Object[] getMessages(int tutorialType) {
		Object[] messages = null;
		switch (tutorialType) {
		case FIRST_GAME_TYPE:
			messages = new Object[] {Strings.getString(R.string.FIRST_GAME_TUTORIAL_STR)};
			break;
		case SWITCH_COLORS_TYPE:
			messages = new Object[] {Strings.getString(R.string.TUT_SWITCH_COLORS_2_STR)};
			break;
		case SPEAR_TYPE:
			messages = new Object[] {Strings.getString(R.string.TUT_SPEAR_2_STR)};
			break;
		case NET_GUN_TYPE:
			messages = new Object[] {Strings.getString(R.string.TUT_NETGUN_2_STR)};
			break;
		case HOURGLASS_TYPE:
			messages = new Object[] {Strings.getString(R.string.TUT_HOURGLASS_2_STR)};
			break;
		case solterex_BLOCK_TYPE:
			messages = new Object[] {Strings.getString(R.string.TUT_BLOCK_2_STR)};
			break;
		case BOARD_FLIP_TYPE:
			messages = new Object[] {Strings.getString(R.string.TUT_REVERSE_2_STR)};
			break;
		case VINE_TRAP_TYPE:
			messages = new Object[] {Strings.getString(R.string.TUT_VINES_2_STR)};
			break;
		case MAGIC_JEWELS_TYPE:
			messages = new Object[] {Strings.getString(R.string.TUT_MAGIC_JEWEL_2_STR) + " " + Strings.getString(R.string.TUT_MAGIC_JEWEL_3_STR)};
			break;
		case SPECIALS_TYPE:
    		messages = new Object[] {Strings.getString(R.string.TUT_SPECIALS_STR)};
			break;
		case UNDO_BUTTON_TYPE:
			messages = new Object[] {Strings.getString(R.string.TUT_UNDO_STR)};
			break;
		case MAGIC_JEWELS_FROM_LEVEL_OVER_TYPE:
			messages = new Object[] {Strings.getString(R.string.TUT_MAGIC_JEWEL_FROM_LEVEL_OVER_STR)};
			break;
		}
		return messages;
	}
	
	public void preloadDisplay() {
		
	}

	/**
	 * Breaks the swap streak. canDoTutorials and canDoSpecials are never cleared, so once unlocked
	 * they stay unlocked.
	 */
	public static void failedSwap() {
		goodSwaps = 0;
	}
	
	public static void sucessfulSwap() {
		goodSwaps++;
		if (goodSwaps > STARTING_SWAPS) {
			canDoTutorials = true;
		}
		if (goodSwaps > SPECIALS_SWAPS) {
			canDoSpecials = true;
		}
	}
	
	/**
	 * Both combo callbacks advance the spacing counter whether or not a magic jewel was involved.
	 */
	public static void comboWithMagicJewel() {
		combosWithoutMagicJewels = 0;
		currentCombosBetween++;
	}
	
	public static void comboWithoutMagicJewel() {
		combosWithoutMagicJewels++;
		currentCombosBetween++;
	}
	
	public static boolean canDoTutorials() {
		return (canDoTutorials && currentCombosBetween > COMBOS_BETWEEN_TUTS);
	}
	
	public static boolean canDoSpecials() {
		// Requires the 7-swap unlock, at least two combos since the last popup and the specials
		// title already shown. On 360x400 screens it also requires the undo tutorial to have been
		// shown.
		return (canDoSpecials && currentCombosBetween > COMBOS_BETWEEN_TUTS && instance.shownSpecials && (instance.shownUndo || Director.screenSize.width != 360 || Director.screenSize.height != 400));
	}
	
	public static boolean canShowMagicJewels() {
		return (currentCombosBetween > COMBOS_BETWEEN_TUTS);
	}
	
	/**
	 * The throwAway methods mark a tutorial as shown without displaying or saving it.
	 */
	public static void throwAwayBoardFlip() {
		instance.shownBoardFlip = true;
	}
	
	public static void throwAwayHourglass() {
		instance.shownHourglass = true;
	}
	
	public static void throwAwaySwitchColors() {
		instance.shownSwitchColors = true;
	}
}
