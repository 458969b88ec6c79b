/*
 * Runs the match-three board: it keeps an 8x8 grid of jewels on screen and a hidden grid of the
 * jewels that drop in next, and drives each move as a chain of timed actions. A swap animates
 * first. Then checkForJewelsToRemove marks and scores runs, the removed jewels fly off, the rest
 * slide straight down, others tumble diagonally into the gaps left, and the next grid drops in
 * from above. The chain repeats until no run is found, and then comboFinished handles specials,
 * tutorials, level end, game over and saving. Undo rests on GameMove snapshots taken before a swap
 * and committed on its first match. Subclasses supply the timing through isTimeOver and
 * isTimedVersion, and trackball code lets non-touch devices move a cursor over the grid, the three
 * special slots and undo.
 */
package com.solterex.jewelhunt_mcg.game;

import com.solterex.jewelhunt_mcg.CheatCodeMonitor;
import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.Pool;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.jewelhunt_mcg.game.action.TumbleAction;
import com.solterex.jewelhunt_mcg.game.special.HourglassSpecial;
import com.solterex.jewelhunt_mcg.game.special.SpecialMove;
import com.solterex.jewelhunt_mcg.game.statistics.Statistics;
import com.solterex.jewelhunt_mcg.game.tutorial.Tutorial;
import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.jewelhunt_mcg.scene.MainMenu;
import com.solterex.jewelhunt_mcg.util.Backlight;
import com.solterex.jewelhunt_mcg.util.OrderedSavable;
import com.solterex.jewelhunt_mcg.util.OrderedStateLoader;
import com.solterex.jewelhunt_mcg.util.OrderedStateSaver;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.system.Preferences;
import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.ui.Director;
import com.solterex.ui.Texture2D;
import com.solterex.ui.View;
import com.solterex.ui.action.CallFunctionAction;
import com.solterex.ui.action.CompositeAction;
import com.solterex.ui.action.FadeToAction;
import com.solterex.ui.action.RepeatForeverAction;
import com.solterex.ui.action.ScaleAction;
import com.solterex.ui.action.SpriteAnimation;
import com.solterex.ui.action.SpriteRotationAction;
import com.solterex.ui.control.DialogView;
import com.solterex.ui.event.TouchEvent;
import com.solterex.ui.event.TrackballEvent;
import com.solterex.ui.node.Sprite;
import com.solterex.util.MathUtilities;
import com.solterex.util.Point;
import com.solterex.util.Rect;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * This class is a node that contains all jewels. It manages all the actions on
 * the board.
 */
public abstract class GameBoard extends View implements OrderedSavable {
	// constants
	public static final int BEGINNING_SLIDE_IN_PRIORITY = -4;
	/**
	 * Priorities handed to Sound.play for the board's own sounds, e.g. REWARDS_PRIORITY for the
	 * combo praise and LEVEL_END_SOUND_PRIORITY for both level transition sounds.
	 */
	public static final int TUTORIAL_PRIORITY = -2;
	public static final int REWARDS_PRIORITY = -1;
	public static final int TIMER_PRIORITY = -5;
	public static final int LEVEL_END_SOUND_PRIORITY = -10;
	public static final int AMBIENT_CAVE_PRIORITY = 1;

	
	/**
	 * Width and height of both jewel grids; row index grows downward on screen, so row 7 is the
	 * bottom row that jewels fall toward.
	 */
	public static final byte JEWELS_GRID_SIZE = 8;
	
	/**
	 * Number of special slots; specialMoves is indexed 0 to 2, and loaded specials go back into
	 * the slot they report.
	 */
	public static final int MAX_SPECIALS = 3;
	
	/**
	 * Game types read by createGameBoard and returned by getGameType, which map them to the three
	 * subclasses.
	 */
	public static final byte CLASSIC_GAME = 0;
	public static final byte TIMED_GAME = 1;
	public static final byte QUICK_CHALLENGE_GAME = 2;

	public static final byte EASY_DIFFICULTY = 0;
	public static final byte MEDIUM_DIFFICULTY = 1;
	public static final byte HARD_DIFFICULTY = 2;

	/**
	 * Starting colour counts per difficulty; prepareForNextLevel adds one more every fourth level
	 * while below Jewel.MAX_JEWELS.
	 */
	protected static final int NUMBER_OF_JEWELS_FOR_EASY = 5;
	protected static final int NUMBER_OF_JEWELS_FOR_MEDIUM = 6;
	protected static final int NUMBER_OF_JEWELS_FOR_HARD = 7;

	private static final float NO_MORE_MOVES_MOVE_TIME = 0.5f;
	private static final float NO_MORE_MOVES_PAUSE_TIME = 1.0f;
	private static final float NO_MORE_MOVES_FADE_TIME = 1.0f;
	/**
	 * Length of the no-more-moves banner: 0.5s drop, 1s pause and 1s fade, 2.5s in all, which
	 * checkGameOver waits before asking to submit the score.
	 */
	private static final float NO_MORE_MOVES_TOTAL_TIME = NO_MORE_MOVES_MOVE_TIME + NO_MORE_MOVES_PAUSE_TIME + NO_MORE_MOVES_FADE_TIME;
	
	/**
	 * Speeds in pixels per second, scaled to the screen height against a 320-pixel reference; on a
	 * 480-pixel-high screen jewels slide at 375 and swap at 262.5.
	 */
	private static final float JEWEL_SLIDE_SPEED = 250 * (Director.screenSize.height / 320f);
	private static final float JEWEL_SWAP_SPEED = 175 * (Director.screenSize.height / 320f);
	/**
	 * Shared generator seeded with the clock, used for colour switching and for picking hint and
	 * tutorial moves.
	 */
	public static Random rand = new Random(System.currentTimeMillis());
	private static final int JEWEL_ROTATIONS = 1;
	/**
	 * Each tumble lasts 0.4s, and each row above the first filled row starts half a row-time
	 * later; ANIMATION_OVERLAP_TIME is taken off every stage wait, so the next stage starts 0.2s
	 * before the previous one ends.
	 */
	private static final float JEWEL_TUMBLE_TIME_PER_ROW = 0.4f;
	private static final float ANIMATION_OVERLAP_TIME = 0.2f;
	private static final float UNDO_ANIMATION_WAIT_TIME = 0.75f;
	/**
	 * Extra start delay per place in a sliding stack, so a jewel two places above the lowest mover
	 * starts 0.08s later.
	 */
	private static final float JEWEL_SLIDE_EXTRA_PER_ITEM = 0.04f;
	private static final float MAGIC_FLASH_WAIT_PER_ROW = 0.05f;
	private static final float MAGIC_FLASH_TIME = 2.5f;
	private static final float SWITCH_JEWELS_WAIT_TIME = 1.25f;

	private static final float JEWEL_SELECT_ANIM_FRAME_TIME = 0.1f;

	private static final float SPECIAL_ROTATE_FALL_TIME = 0.75f;
	private static final float SPECIAL_ROTATE_FALL_OFFSET = 0.05f;

	/**
	 * Frame lists for SpriteAnimation; the selection highlight lists its first frame twice, so
	 * that frame holds for two frame times, and the 24 twinkle frames set how long doTwinkle keeps
	 * its star.
	 */
	private static Vector jewelSelectFrames = new Vector();

	private static Vector twinkleFrames = new Vector();

	/**
	 * Seconds without a move before updateTimer shows an automatic hint.
	 */
	private static final float HINT_TIME = 10.0f;
	
	/**
	 * Points taken off for an undo or a manual hint, with the score clamped at zero.
	 */
	private static final int PENALTY_FOR_UNDO = 100;
	private static final int PENALTY_FOR_HINT = 200;

	/**
	 * Number of finished combos, counted in totalCombosForTutorials, before comboFinished tries
	 * the magic jewel tutorial.
	 */
	protected static final int COMBOS_FOR_MAGIC_TUTORIAL = 15;
	private int totalCombosForTutorials;

	private static final boolean ADD_GRID_SQUARES = false;

	/**
	 * Layout offsets read in setupNode from the app.game.GameBoard layout dictionary.
	 */
	private Point focusedJewelTargetOffset;
	private Point netGunOffset;
	private Sprite focusedJewelTarget;
	/**
	 * Countdown sound started in updateTimer when under 9.5 seconds remain, and stopped by
	 * addTime, prepareForNextLevel and the time-over branch of isGameOver.
	 */
	private Sound timerSound = Sound.getSoundNamed("outoftime.mp3");
	private int landscapeLevelEndXOffset;
	private int landscapeLevelEndYOffset;
	private Point gridSquareOffset;
	
	static {
		jewelSelectFrames.addElement("jewel_select1.png");
		jewelSelectFrames.addElement("jewel_select1.png");
		jewelSelectFrames.addElement("jewel_select2.png");
		jewelSelectFrames.addElement("jewel_select3.png");
		
		twinkleFrames.addElement("twinkle1.png");
		twinkleFrames.addElement("twinkle2.png");
		twinkleFrames.addElement("twinkle3.png");
		twinkleFrames.addElement("twinkle3.png");
		twinkleFrames.addElement("twinkle3.png");
		twinkleFrames.addElement("twinkle4.png");
		twinkleFrames.addElement("twinkle2.png");
		twinkleFrames.addElement("twinkle1.png");
		twinkleFrames.addElement("twinkle1.png");
		twinkleFrames.addElement("twinkle2.png");
		twinkleFrames.addElement("twinkle3.png");
		twinkleFrames.addElement("twinkle3.png");
		twinkleFrames.addElement("twinkle3.png");
		twinkleFrames.addElement("twinkle4.png");
		twinkleFrames.addElement("twinkle2.png");
		twinkleFrames.addElement("twinkle1.png");
		twinkleFrames.addElement("twinkle1.png");
		twinkleFrames.addElement("twinkle2.png");
		twinkleFrames.addElement("twinkle3.png");
		twinkleFrames.addElement("twinkle3.png");
		twinkleFrames.addElement("twinkle3.png");
		twinkleFrames.addElement("twinkle4.png");
		twinkleFrames.addElement("twinkle2.png");
		twinkleFrames.addElement("twinkle1.png");
	}

	// fields
	protected byte difficultyLevel;
	/**
	 * Colours in play; passed to GridPopulator and used as the range for switchColors.
	 */
	protected int numberOfJewels;

	protected Sprite[][] gridSquares;
	protected SpecialMove[] specialMoves;
	protected long score;
	protected int level;
	/**
	 * Index of the next praise word flashRewardWords shows; reset to 0 whenever a combo or a
	 * special finishes.
	 */
	private int comboLevel = 0;
	/**
	 * Seconds left in timed games; -1 until a subclass sets it, and saved with the board and with
	 * each snapshot.
	 */
	protected float timerValue;
	/**
	 * Counted down in updateTimer; at zero the hint twinkle or the magic jewel flash fires, and
	 * each timer is reset afterwards.
	 */
	protected float hintTimer;
	protected float magicJewelTimer;
	protected boolean paused;
	/**
	 * Visible grid indexed [column][row]; a cell holds a jewel, null while its gap waits to be
	 * refilled, or the shared Jewel.NO_SPACE_FOR_JEWEL marker for a cell that takes no jewel.
	 */
	protected Jewel[][] jewelsGrid;
	/**
	 * Hidden grid of the same shape holding the jewels that drop into the visible grid's gaps; it
	 * is compacted and refilled after each drop.
	 */
	protected Jewel[][] nextJewelsGrid;
	/**
	 * Created on the first scored run and reset at the end of each combo; its combo level drives
	 * the praise words and special spawning.
	 */
	protected ComboChain comboChain;
	protected GameScene parent;
	/**
	 * Committed undo snapshot; hasUndo reports undo as available exactly when it is non-null.
	 */
	protected GameMove gameMove;
	/**
	 * Snapshot taken before every swap; it becomes gameMove only if the swap produces a match.
	 */
	private GameMove tempGameMove;
	private String lastTimerString;
	/**
	 * Set when the board comes back from saved or recreated state; beginGame then skips the
	 * slide-in animation.
	 */
	private boolean fromResume;
	/**
	 * True while a snapshot already covers the current move, so later matches in the same cascade
	 * do not replace it; cleared when a combo, a special or an undo finishes.
	 */
	private boolean hasTakenSnapshot;
	/**
	 * Set once game over is detected, so the final dialog is raised once and updateTimer stops
	 * advancing.
	 */
	private boolean inFinalGameOverDialog;
	/**
	 * Keeps the use-your-specials banner from repeating within one move; cleared after each combo
	 * or special.
	 */
	private boolean shownNoMoreMoves;

	// used to place focus where it was when we swapping jewels
	private int focusCol = -1, focusRow = -1;

	/**
	 * True from the start of a swap until focus is restored; setJewelAsFocused and swapJewelsBack
	 * use it to decide where focus goes back to.
	 */
	private boolean inSwap;

	/**
	 * Class name of a special restored by undo; it is handed to the next spawn and then cleared.
	 */
	private String undoSpecialClassName;
	
	/**
	 * Child view inset by the layout's background insets; every jewel is added to it, so jewel
	 * positions are relative to it rather than to the board.
	 */
	protected View insetsView;
	
	/**
	 * Level-end jewel picked by getJewelPositionForMagic for the magic tutorial; cleared in
	 * resumeGame.
	 */
	public static Jewel magicJewelForTutorial;
	
	/**
	 * Builds a board with default fields; initWithStateLoader fills them and runs setupNode.
	 */
	public GameBoard() {
	}
	
	/**
	 * Starts a fresh game at level 0 with a score of 0. The grids are still null when setupNode
	 * runs, so GridPopulator receives null and its results are stored.
	 */
	protected GameBoard(GameScene parent, byte difficultyLevel) {
		level = 0;
		score = 0;
		timerValue = -1f;
		resetHintTimer();
		resetMagicJewelTimer();
		this.parent = parent;
		this.difficultyLevel = difficultyLevel;
		specialMoves = new SpecialMove[MAX_SPECIALS];
		hasTakenSnapshot = true;
		fromResume = false;

		// An unknown difficulty throws before any view is built.
		if (difficultyLevel == EASY_DIFFICULTY) {
			numberOfJewels = NUMBER_OF_JEWELS_FOR_EASY;
		} else if (difficultyLevel == MEDIUM_DIFFICULTY) {
			numberOfJewels = NUMBER_OF_JEWELS_FOR_MEDIUM;
		} else if (difficultyLevel == HARD_DIFFICULTY) {
			numberOfJewels = NUMBER_OF_JEWELS_FOR_HARD;
		} else {
			throw new RuntimeException("Cannot determine difficulty!");
		}

		setupNode();
	}
	
	/**
	 * Creates a new GameBoard for the given type of game and difficulty level.
	 */
	public static GameBoard createGameBoard(GameScene parent, byte gameType, byte difficultyLevel) {
		// Picks the subclass from the game type, e.g. TIMED_GAME gives a TimedGameBoard; any other
		// value throws.
		GameBoard gameBoard;
		if (gameType == GameBoard.CLASSIC_GAME) {
			gameBoard = new ClassicGameBoard(parent, difficultyLevel);
		} else if (gameType == GameBoard.TIMED_GAME) {
			gameBoard = new TimedGameBoard(parent, difficultyLevel);
		} else if (gameType == GameBoard.QUICK_CHALLENGE_GAME) {
			gameBoard = new QuickChallengeGameBoard(parent, difficultyLevel);
		} else {
			throw new RuntimeException("Cannot determine game type!");
		}
		
		return gameBoard;
	}
	
    /**
     * set up the node that contains the jewels
     */
    private void setupNode() {
    	// Reads the layout offsets, sizes the board, builds insetsView, fills both grids and
    	// attaches the visible jewels. It runs for new boards with null grids and after a state
    	// load with loaded grids in place.
    	LayoutDictionary myProperties = Layout.getDefaultProperties().getChildDictionary("app.game.GameBoard", false);
    	landscapeLevelEndXOffset = myProperties.getInt("landscapeLevelEndXOffset");
    	landscapeLevelEndYOffset = myProperties.getInt("landscapeLevelEndYOffset");
    	gridSquareOffset = myProperties.getPoint("gridSquareOffset");
    	focusedJewelTargetOffset = myProperties.getPoint("focusedJewelTargetOffset");
    	netGunOffset = myProperties.getPoint("netGunOffset");
    	
       setupBackgroundForLevel();
       
       // A positive boardOverlaySize makes the board a square of that size; zero or less keeps the
       // current rect, which insetsView is then sized from.
       int overlaySize = myProperties.getInt("boardOverlaySize");
       if (overlaySize > 0) {
    	   this.setRect(0, 0, overlaySize, overlaySize);
       }
       
       LayoutDictionary insetsLayout = myProperties.getDictionary("boardBackgroundInsets");
       int left = insetsLayout.getInt("left");
       int right = insetsLayout.getInt("right");
       int top = insetsLayout.getInt("top");
       int bottom = insetsLayout.getInt("bottom");
       
       // Its size is the board minus the left plus right and top plus bottom insets, e.g. a 320
       // board with 10-pixel insets gives a 300x300 area at (10,10). Taps in it are passed to the
       // parent node so GameBoard.touchUp sees them.
       insetsView = new View(new Rect.Int(left, top, this.getWidth() - left - right, this.getHeight() - top - bottom)) {
    	   public boolean touchUp(com.solterex.ui.event.TouchEvent.Touch touch, TouchEvent event) {
    		   return getParentNode().touchUp(touch, event);
    	   }
       };
       insetsView.setInteractionEnabled(true);
       
       gridSquares = new Sprite[JEWELS_GRID_SIZE][JEWELS_GRID_SIZE];

       addChild(insetsView);

       // The visible grid is populated with true and the next grid with false. Only visible jewels
       // are attached here; next-grid jewels are attached as they drop in getJewelsFromNextGrid.
       jewelsGrid = GridPopulator.populateJewelGrid(jewelsGrid, true, getHeight(), numberOfJewels, difficultyLevel);
       nextJewelsGrid = GridPopulator.populateJewelGrid(nextJewelsGrid, false, getHeight(), numberOfJewels, difficultyLevel);
       addAllJewels(jewelsGrid);
    }
    
    /**
     * When the game board instances is recreated, we need to set its parent back
     */
    public void setParent(GameScene parent) {
    	// any specials need to be moved
    	this.parent = parent;
    	
    	// Each special is detached and rebound to the new board and scene.
    	for (int i = 0; i < specialMoves.length; i++) {
    		if (specialMoves[i] != null) {
    			specialMoves[i].removeFromParent();
    			specialMoves[i].setBoardAndScene(this, parent);
    		}
    	}
    	
    	setupBackgroundForLevel();
    	
    	// Marks the board as resumed so beginGame skips the slide-in.
    	fromResume = true;
    }
    
    /**
     * Get the parent game scene
     */
    public GameScene getParent() {
    	return parent;
    }

    /**
     * Guarded because setupNode can run from initWithStateLoader before setParent has supplied a
     * scene.
     */
    private void setupBackgroundForLevel() {
        if (this.parent != null)
        	this.parent.setBackgroundImageName("board_background1.png");
    }

    /**
     * Adds each real jewel of the given grid to insetsView; null cells and the shared no-space
     * marker are skipped.
     */
    private void addAllJewels(Jewel[][] grid) {
        for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
            for (int y = 0; y < JEWELS_GRID_SIZE; y++) {
                Jewel jewel = grid[x][y];
                if (jewel != null && jewel != Jewel.NO_SPACE_FOR_JEWEL) {
                    insetsView.addChild(jewel);
                }
            }
        }
    }

    /**
     * Fresh games run the slide-in, whose end reaches the same tutorial-or-resume step; resumed
     * boards go there at once. Tutorial.firstGameTutorial is handed afterCall, and when it returns
     * false afterCall runs directly, clearing the snapshot flag, restoring focus and unpausing.
     */
    public void beginGame() {
		if (!fromResume) {
			parent.hasUndo(false);
    		slideAllJewelsInForBeginningAnimationOnly();
    	} else {
    		parent.animationInDone();
    		Runnable afterCall = new Runnable() {
				public void run() {
					hasTakenSnapshot = false;
					setJewelAsFocused();
					resumeGame();
				}
    		};
    		if (Tutorial.firstGameTutorial(parent, this, afterCall)) {
    			parent.setInteractionEnabled(true);
    		} else {
    			afterCall.run();
    			parent.setInteractionEnabled(true);
    		}
    	}
    }

    /**
     * Checks the grid for the correct sequence of colored jewels.
     * 
     * @return true if there were any jewels that are being removed
     */
    public boolean checkForJewelsToRemove() {
        // Scans each cell for a run of three or more of its colour to the right and downward. A
        // cell already flagged for that direction is skipped, so a run of four is scored once,
        // from its first cell. Jewels where a row and a column cross get both flags and are listed
        // once but counted by both runs, e.g. an L of 3 and 3 sharing a corner scores runs of 3
        // and 3 while removing 5 jewels.
        Vector jewelsToRemove = new Vector();

        for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
            for (int y = 0; y < JEWELS_GRID_SIZE; y++) {
                Jewel jewel = jewelsGrid[x][y];
                if (jewel == null || jewel == Jewel.NO_SPACE_FOR_JEWEL)
                    continue;
                int color = jewel.getJewelColor();
                // check right for sequence of colors
                if (x + 2 < JEWELS_GRID_SIZE
                        && (!jewel.getBeingRemoved() || !jewel.getHorizontalRemoval())
                        && jewelsGrid[x + 1][y] != null
                        && jewelsGrid[x + 2][y] != null
                        && jewelsGrid[x + 1][y].getJewelColor() == color
                        && jewelsGrid[x + 2][y].getJewelColor() == color) {
                	// The first match of a move turns the pre-swap temporary snapshot into the
                	// undo snapshot; later runs in the cascade find hasTakenSnapshot set and leave
                	// it.
                	commitTempSnapshot();
                    int jewelsFound = 0;
                    boolean hasLevelEndJewel = false;
                    // Extends the run until a jewel of another colour or the grid edge, e.g.
                    // colours A A A A B from column 2 give jewelsFound 4 and flag columns 2 to 5.
                    for (int i = x; i < JEWELS_GRID_SIZE
                            && jewelsGrid[i][y].getJewelColor() == color; i++) {
                        if (!jewelsGrid[i][y].getBeingRemoved()) {
                            jewelsToRemove.addElement(jewelsGrid[i][y]);
                            // Sets the horizontal flag and keeps the jewel's own vertical flag,
                            // so a jewel can be marked by both a row and a column run.
                            jewelsGrid[i][y].setRemovingJewel(true, jewelsGrid[i][y].getVerticalRemoval());
                        }
                        jewelsFound++;
                        if (jewelsGrid[i][y].isLevelEndJewel())
                            hasLevelEndJewel = true;
                    }

                    // Each run is scored when it is found, before any jewel leaves the grid, with
                    // a flag for whether it holds a level-end jewel.
                    scoreAndAddToCombo(jewelsFound, hasLevelEndJewel);
                }

                // check down for sequence of colors
                if (y + 2 < JEWELS_GRID_SIZE
                        && (!jewel.getBeingRemoved() || !jewel.getVerticalRemoval())
                        && jewelsGrid[x][y + 1] != null
                        && jewelsGrid[x][y + 2] != null
                        && jewelsGrid[x][y + 1].getJewelColor() == color
                        && jewelsGrid[x][y + 2].getJewelColor() == color) {
                	commitTempSnapshot();
                    int jewelsFound = 0;
                    boolean hasLevelEndJewel = false;
                    for (int i = y; i < JEWELS_GRID_SIZE
                            && jewelsGrid[x][i].getJewelColor() == color; i++) {
                    	if (!jewelsGrid[x][i].getBeingRemoved()) {
                            jewelsToRemove.addElement(jewelsGrid[x][i]);
                            // Mirrors the horizontal case, keeping the jewel's own horizontal
                            // flag.
                            jewelsGrid[x][i].setRemovingJewel(jewelsGrid[x][i].getHorizontalRemoval(), true);
                    	}
                        jewelsFound++;
                        if (jewelsGrid[x][i].isLevelEndJewel())
                            hasLevelEndJewel = true;
                    }

                    scoreAndAddToCombo(jewelsFound, hasLevelEndJewel);
                }
            }
        }

        // Any match locks input for the whole cascade; comboFinished unlocks it once a check finds
        // nothing more.
        if (jewelsToRemove.size() > 0) {
            parent.setInteractionEnabled(false);
            flyOffThenTumbleJewels(jewelsToRemove, true);
            
            return true;
        }

        return false;
    }
    
    /**
     * Adds ComboChain's score for one run to the score, statistics and display; the chain is
     * created on first use.
     */
    public void scoreAndAddToCombo(int jewelsFound, boolean hasLevelEndJewel) {
        if (comboChain == null)
            comboChain = new ComboChain();
        
        int add = comboChain.scoreCombo(jewelsFound, hasLevelEndJewel, level, difficultyLevel);
        
        score += add;
        Statistics.addPoints(add);

        parent.updateScore(score);
    }

    /**
     * Clears the removed jewels from the grid at once so slideJewels treats their cells as gaps.
     * It then waits for the scene's exit animation minus the 0.2s overlap, never less than zero,
     * before sliding.
     */
    public void flyOffThenTumbleJewels(Vector oldJewels, boolean useDefaultExitAnimation) {

        for (int i = 0; i < oldJewels.size(); i++) {
            Jewel jewel = (Jewel) oldJewels.elementAt(i);
            jewelsGrid[jewel.getColumn()][jewel.getRow()] = null;
        }
        
        float waitTime = parent.animateJewelsOut(oldJewels, useDefaultExitAnimation) - ANIMATION_OVERLAP_TIME;
        
        if (waitTime < 0) waitTime = 0;

        addAction(Pool.getSequenceAction(
                        Pool.getWaitAction(waitTime),
                        new CallFunctionAction(new Runnable() {
                            public void run() {
                                slideJewels();
                            }
                        })));
    }

    private void slideJewels() {

    	float longestSlideTime = 0;
    	
        for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
        	
        	// Lowest destination row used so far in this column; slideJewelDown subtracts its
        	// offset so the lowest mover in each column starts with no delay.
        	int bottomNull = -1;
            // Walks up from the bottom so each jewel lands on jewels already moved below it. E.g.
            // with rows 6 and 7 empty, the row-5 jewel goes to 7 and the row-4 jewel to 6, with
            // itemOffset 1 and lowestOffset 0, so it starts 0.04s later.
            for (int y = JEWELS_GRID_SIZE - 1; y >= 0; y--) {
                Jewel jewel = jewelsGrid[x][y];
                if (jewel == null || jewel == Jewel.NO_SPACE_FOR_JEWEL)
                    continue;
                
                int destinationY;
                for (destinationY = y + 1; destinationY < JEWELS_GRID_SIZE && jewelsGrid[x][destinationY] == null; destinationY++) {
                    // nothing
                }
                destinationY--;// go back to the last empty space

                if (destinationY != y) {
                	if (bottomNull < destinationY) bottomNull = destinationY;
                	
                    jewelsGrid[x][y] = null;
                    jewelsGrid[x][destinationY] = jewel;
                    jewel.setRow(destinationY);
                    float moveDuration = slideJewelDown(jewel, JEWELS_GRID_SIZE - destinationY - 1, JEWELS_GRID_SIZE - bottomNull - 1, x, y, destinationY, false);
                    
                    if (moveDuration > longestSlideTime) longestSlideTime = moveDuration;

                }
            }
        }
        
        // The tumble stage starts 0.2s before the longest slide ends; with nothing sliding the
        // wait is 0.
        longestSlideTime -= ANIMATION_OVERLAP_TIME;
        if (longestSlideTime < 0) longestSlideTime = 0;
        
        addAction(Pool.getSequenceAction(
                    Pool.getWaitAction(longestSlideTime),
                    new CallFunctionAction(new Runnable() {
                        public void run() {
                            tumbleJewels();
                        }
                    })));
    }
    
    /**
     * For each empty cell, scanned from row 7 up to row 1 and right to left,
     * findJewelToTumbleIntoSpot picks a jewel diagonally above to move in; row 0 is left for the
     * next grid to fill.
     */
    private void tumbleJewels() {			
		float longestTumbleTime = 0;
		int lowestRow = -1;
        // fill the spaces from top to bottom
        for (int y = JEWELS_GRID_SIZE - 1; y >= 1 ; y--) {
            for (int x = JEWELS_GRID_SIZE - 1; x >= 0; x--) {
                if (jewelsGrid[x][y] == null) {
                	// swap down-p-diagonal or down-n-diagonal with null space
                	Jewel jewel = findJewelToTumbleIntoSpot(x, y);
                	if (jewel != null) {
                		int originalX = jewel.getColumn();
                		int originalY = jewel.getRow();
                		jewelsGrid[originalX][originalY] = null;
                		jewelsGrid[x][y] = jewel;
                		jewel.setColumnAndRow(x, y);
                		Point moveToPoint = jewel.getPositionFromGrid();
                        distance(jewel.getPosition().getXf(), jewel.getPosition().getYf(),
                        					moveToPoint.getXf(), moveToPoint.getYf());
                        
                        // A jewel moving left or staying in its column rotates with clockwise
                        // true; one moving right rotates the other way.
                        boolean movesLeft = x <= originalX;
                 
                        if (lowestRow == -1) lowestRow = y;
                        // Each tumble is delayed by half a row-time per row above the first row
                        // filled, e.g. a first fill at row 6 and a later one at row 4 give
                        // (6-4)*0.4/2 = 0.4s.
                        float waitTime = ((lowestRow - y) * JEWEL_TUMBLE_TIME_PER_ROW) / 2;
                        jewel.addAction(
                        		Pool.getSequenceAction(Pool.getWaitAction(waitTime),
                        			new TumbleAction(JEWEL_TUMBLE_TIME_PER_ROW, jewel, moveToPoint, jewel.tableWithGridPoints(originalX, originalY, x, y, false))));
                        // Rotation is added only when the animations preference is non-zero; the
                        // move itself runs regardless.
                        if (Preferences.getSharedPreferences().getInt("animationsPreference") != 0) {
                        	final boolean clockwise = movesLeft;
                        	jewel.addAction(
                        			Pool.getSequenceAction(Pool.getWaitAction(waitTime), new CallFunctionAction(new Runnable() {
                        				public void run() {
                        					jewel.rotate(JEWEL_TUMBLE_TIME_PER_ROW, JEWEL_ROTATIONS, clockwise);
                        				}
                        			})));
                        }
                        if (waitTime + JEWEL_TUMBLE_TIME_PER_ROW > longestTumbleTime) longestTumbleTime = waitTime + JEWEL_TUMBLE_TIME_PER_ROW;
                	}
                }
            }
        }

		longestTumbleTime -= ANIMATION_OVERLAP_TIME;
		if (longestTumbleTime < 0) longestTumbleTime = 0;

        addAction(Pool.getSequenceAction(
                Pool.getWaitAction(longestTumbleTime),
                new CallFunctionAction(new Runnable() {
                    public void run() {
                        getJewelsFromNextGrid();
                    }
                })));
	}

	/**
	 * Drops next-grid jewels into the visible grid column by column. Each goes to the lowest empty
	 * row, starts one board height higher so it falls in from above, and is made focusable and
	 * attached to insetsView.
	 */
	private void getJewelsFromNextGrid() {

    	float longestSlideTime = 0;
    	
        // find the jewels that fall and move them
        for (int x = 0; x < JEWELS_GRID_SIZE; x++) {

        	int bottomNull = -1;
            for (int y = JEWELS_GRID_SIZE - 1; y >= 0; y--) {
                Jewel jewel = nextJewelsGrid[x][y];
                if (jewel == null || jewel == Jewel.NO_SPACE_FOR_JEWEL)
                    continue;
                
                int destinationY;
                // Scans up from row 7 and stops at the first null; a no-space marker is non-null,
                // so it is passed over like a jewel. In a full column destinationY ends at -1 and
                // the jewel stays in the next grid.
                for (destinationY = JEWELS_GRID_SIZE - 1; destinationY >= 0 && jewelsGrid[x][destinationY] != null; destinationY--) {
                    // noop
                }

                if (destinationY >= 0) {
                	if (bottomNull < destinationY) bottomNull = destinationY;
                	
                    nextJewelsGrid[x][y] = null;
                    jewelsGrid[x][destinationY] = jewel;
                    jewel.setY(jewel.getY() - getHeight());
                    jewel.setColumnAndRow(x, destinationY);
                    jewel.setFocusable(true);
                    insetsView.addChild(jewel);

                    float moveDuration = slideJewelDown(jewel, JEWELS_GRID_SIZE - destinationY - 1, JEWELS_GRID_SIZE - bottomNull - 1, x, y, destinationY, true);
                    
                    if (moveDuration > longestSlideTime) longestSlideTime = moveDuration;

                }
            }
        }
        
        // The next grid is compacted and refilled before the wait, so it is ready when the next
        // step of the cascade needs it.
        refillNextJewelsGrid();
        
        addAction(Pool.getSequenceAction(
                Pool.getWaitAction(longestSlideTime),
                new CallFunctionAction(new Runnable() {
                    public void run() {
                    	// After the drop, praise shows if the chain is long enough and the board
                    	// is checked again; a new match restarts the cascade, otherwise the combo
                    	// ends.
                    	flashRewardWords();
                        // any more matches?
                        if (!checkForJewelsToRemove())
                            comboFinished();
                    }
                })));
	}
	
	/**
	 * Moves each remaining next-grid jewel down to the last empty cell below it and updates its
	 * position. The grid is then handed to GridPopulator to fill the cells left empty at the top;
	 * the return value is not stored here.
	 */
	private void refillNextJewelsGrid() {

        // fill the spaces from top to bottom
        for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
            for (int y = JEWELS_GRID_SIZE - 1; y >= 0; y--) {
                Jewel jewel = nextJewelsGrid[x][y];
                if (jewel == null || jewel == Jewel.NO_SPACE_FOR_JEWEL)
                    continue;

                int destinationY;
                for (destinationY = y + 1; destinationY < JEWELS_GRID_SIZE && nextJewelsGrid[x][destinationY] == null; destinationY++) {
                    // nothing
                }
                destinationY--;// go back to the last empty space

                if (destinationY != y) {
                	nextJewelsGrid[x][y] = null;
                    nextJewelsGrid[x][destinationY] = jewel;
                    jewel.setRow(destinationY);
                    jewel.updatePosition();
                }
            }
        }

		GridPopulator.populateJewelGrid(nextJewelsGrid, false, getHeight(), numberOfJewels, difficultyLevel);
	}

    /**
     * Ends a cascade: it unlocks input, restores focus, records the combo, may award a special,
     * runs the tutorial and level checks, checks game over, resets the hint and praise state, and
     * saves unless the game just ended. hasTakenSnapshot is cleared so the next move can commit a
     * new undo snapshot.
     */
    private void comboFinished() {
    	parent.setInteractionEnabled(true);
    	setJewelAsFocused();
    	
    	Statistics.addJewels(comboChain.getJewelsInCombo());
    	Statistics.checkMostCombo(comboChain.getJewelsInCombo());
    	
    	hasTakenSnapshot = false;
        
        // checkForSpecial reads the chain's combo level, so it has to run before resetComboChain
        // below.
        checkForSpecial();
        if (comboChain.getJewelsInCombo() > 0) {
        	if (ComboChain.hasLevelEnd) {
        		// reward
        		Tutorial.comboWithMagicJewel();
        	} 
        	else {
        		Tutorial.comboWithoutMagicJewel();
        	}
        }
        comboChain.resetComboChain();
        
        totalCombosForTutorials++;
        // show magic jewel tutorial if we have enough moves 
        if (!parent.isTutorialShown() && !Tutorial.showOtherFirstGameTutorials(parent)) {
        	// After 15 combos the magic jewel tutorial is tried first. Level completion is checked
        	// only when neither that tutorial nor any special's tutorial shows, and not at all
        	// while another tutorial is up.
        	if (totalCombosForTutorials >= COMBOS_FOR_MAGIC_TUTORIAL) {
        		if (!Tutorial.showMagicJewelsTutorial(parent, this) && !tryToShowExistingSpecial())
        			checkLevelComplete();
        	}
        	// if we have specials, let them show their tutorials
        	else if (!tryToShowExistingSpecial()){
        		checkLevelComplete();
        	}
        }
        
        // Cleared before checkGameOver so the use-your-specials banner can show again for this new
        // position.
        shownNoMoreMoves = false;
        checkGameOver();
        resetHintTimer();
        comboLevel = 0;
        // don't save if game over called above
        if (!isGameOver()) parent.saveGame();
    }

    /**
     * Asks each special in slot order to show its tutorial and stops at the first that does;
     * returns whether any did.
     */
    private boolean tryToShowExistingSpecial() {
    	boolean found = false;
    	for (int i = 0; i < specialMoves.length; i++) {
    		SpecialMove special = specialMoves[i];
    		if (special != null && special.showTutorial()) {
    			found = true;
    			break;
    		}
    	}
    	
    	return found;
    }


    /**
     * returns the distance between two points
     */
     public float distance(float startX, float startY, float endX, float endY) {
        // Euclidean distance, e.g. from (0,0) to (3,4) it is 5.
        return (float)Math.sqrt(MathUtilities.pow(endX - startX, 2) +
                MathUtilities.pow(endY - startY, 2));
    }

    /**
     * @param jewel
     * @param index
     *            the jewel's place in the slide, which offsets its control points
     * @return control points needed for slide action
     */
    private static float[][] getControlPoints(Jewel jewel, int index) {
    	// Builds four x,y control points for a vertical slide at a fixed x: the start, start plus
    	// the distance over 5 times index+1, start plus the distance over 2 times index+1, and the
    	// grid target. For a 100-pixel drop, index 0 gives y offsets 0, 20, 50, 100 and index 1
    	// gives 0, 10, 25, 100.
    	Point endPosition = jewel.getPositionFromGrid();
    	float[][] points = new float[2][4];
        
        float indexMult = index + 1f;
        
        float distanceToCover = endPosition.getYf() - jewel.getY();

        points[0][0] = jewel.getX();
        points[1][0] = jewel.getY();
        points[0][1] = jewel.getX();
        points[1][1] = jewel.getY() + ((distanceToCover / (5 * indexMult)));
        points[0][2] = jewel.getX();
        points[1][2] = jewel.getY() + ((distanceToCover / (2 * indexMult)));
        points[0][3] = jewel.getX();
        points[1][3] = endPosition.getY();

        return points;
    }

    /**
     * The first two overloads build the position table from grid cells or from the jewel's current
     * points; every overload returns the slide's total time, start delay included.
     */
    private float slideJewelDown(Jewel jewel, int itemOffset, int lowestOffset, int gridX, int startGridY, int endGridY, boolean fromNextGrid) {
    	return slideJewelDown(jewel, itemOffset, lowestOffset, jewel.tableWithGridPoints(gridX, startGridY, gridX, endGridY, fromNextGrid)); 
    }
    
    private float slideJewelDown(Jewel jewel, int itemOffset, int lowestOffset) {
    	return slideJewelDown(jewel, itemOffset, lowestOffset, jewel.tableWithPoints()); 
    }
    
    private float slideJewelDown(Jewel jewel, int itemOffset, int lowestOffset, Hashtable table) {
    	// i is the jewel's place above the lowest mover; it delays the start by 0.04s per place
    	// and scales the control points. moveTime is the pixel distance to the grid position over
    	// JEWEL_SLIDE_SPEED, e.g. 125 pixels at 250 px/s is 0.5s.
    	int i = itemOffset - lowestOffset;
    	float moveTime = ((float) jewel.getPositionFromGrid().getY() - jewel.getY()) / JEWEL_SLIDE_SPEED;
        jewel.addAction(
                Pool.getSequenceAction(Pool.getWaitAction(i * JEWEL_SLIDE_EXTRA_PER_ITEM),
                		Pool.getResetableMoveAction(moveTime,
                				jewel,
                				getControlPoints(jewel, i),
                                false,
                                true,
                                table)));
        
        return (i * JEWEL_SLIDE_EXTRA_PER_ITEM) + moveTime;
    }
    
    /**
     * Hides the real jewel and schedules a double-size copy, starting from the centre of the
     * scene, to fall onto it. Starts are staggered by 0.05s per jewel, e.g. the jewel with index
     * 10 starts 0.5s in.
     */
    private void specialAnimateJewel(final Jewel jewel, int delayIndex) {
    	jewel.updatePosition();
    	jewel.setVisible(false);
    	
    	// show this jewel falling in from the heavens with a sparkle
    	final Sprite fallingSprite = new Sprite(jewel.getNameForSpecialAnimation());
    	fallingSprite.setAnchorPoint(.5f, .5f);
    	fallingSprite.setScale(2, 2);
    	fallingSprite.setPosition(parent.getWidth() / 2, parent.getHeight() / 2);// doesn't use scaled size
    	parent.addChild(fallingSprite);
    	fallingSprite.setVisible(false);
    	
    	fallingSprite.addAction(Pool.getSequenceAction(Pool.getWaitAction(delayIndex * SPECIAL_ROTATE_FALL_OFFSET),
    			new CallFunctionAction(new Runnable() {
					public void run() {
						startFalling(jewel, fallingSprite);
					}
    	})));
    }
    
    /**
     * Over 0.75s the copy moves to the jewel sprite's position in scene terms (jewel, insetsView
     * and board offsets added), shrinks from scale 2 to the jewel sprite's width over its own
     * width, and turns once. It is then removed and the real jewel shown.
     */
    private void startFalling(final Jewel jewel, final Sprite fallingSprite) {
    	fallingSprite.setVisible(true);
    	float finalScale = (float) (jewel.getJewelSprite().getWidth()) / fallingSprite.getWidth();
    	fallingSprite.addAction(Pool.getSequenceAction(
    			new CompositeAction(
		    		Pool.getMoveAction(SPECIAL_ROTATE_FALL_TIME, fallingSprite,
		    				new Point.Int(jewel.getX() + insetsView.getX() + getX() + jewel.getJewelSprite().getX(),
		    							  jewel.getY() + insetsView.getY() + getY() + jewel.getJewelSprite().getY())),
    				new ScaleAction(fallingSprite, SPECIAL_ROTATE_FALL_TIME, 2, finalScale),
    				new SpriteRotationAction(SPECIAL_ROTATE_FALL_TIME, fallingSprite, Math.PI * 2, null)),
    			new CallFunctionAction(new Runnable() {
					public void run() {
						fallingSprite.removeFromParent();
						jewel.setVisible(true);
					}
    	})));
    }

    /**
     * slide in the jewels starting from the top down
     */
    private void slideAllJewelsInForBeginningAnimationOnly() {
    	// The GL and VG renderers get the falling animation and a fixed 3.75s wait; other
    	// renderers slide every jewel down and wait for the longest slide.
    	Sound sound = null;
    	
    	if (Director.isOpenGLVersion() || Director.isOpenVGVersion()) {
    		sound = Sound.getSoundNamed("first_drop_gl_vg.mp3");
    	} else {
    		sound = Sound.getSoundNamed("first_drop.mp3");
    	}
    	
    	sound.play(BEGINNING_SLIDE_IN_PRIORITY);
    	
    	final float JEWEL_SLIDE_DURATION = 1.5f;
    	float longestSlideTime;
    	
    	if (Director.isOpenGLVersion() || Director.isOpenVGVersion()) {
    		longestSlideTime = JEWEL_SLIDE_DURATION * 2.5f;
    	} else {
    		longestSlideTime = 0;
    	}

        int specialOffsetIndex = 0;
        
        // animate the jewels
        for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
            for (int y = 0; y < JEWELS_GRID_SIZE; y++) {
                Jewel jewel = jewelsGrid[x][y];
                if (jewel == null || jewel == Jewel.NO_SPACE_FOR_JEWEL)
                    continue;
                
                if (Director.isOpenGLVersion() || Director.isOpenVGVersion()) {
                    specialAnimateJewel(jewel, specialOffsetIndex);
                    specialOffsetIndex++;
                } else {
                	// itemOffset is 8-y-1 with lowestOffset 0, so row 7 at the bottom starts at
                	// once and row 0 at the top starts 0.28s later.
                	float moveDuration = slideJewelDown(jewel, JEWELS_GRID_SIZE - y - 1, 0);
                	if (moveDuration > longestSlideTime) longestSlideTime = moveDuration; // use this because we use offsets for each cycle
                }
            }
        }
        
        // The snapshot flag stays set during the intro so no undo snapshot is taken; the callback
        // below clears it.
        if (!fromResume) hasTakenSnapshot = true;

        // wait until done to re-enable touches
        addAction(Pool.getSequenceAction(
                Pool.getWaitAction(longestSlideTime + 0.1f),
                new CallFunctionAction(new Runnable() {
                    public void run() {
                    	// 0.1s after the longest slide the scene is told the intro is done, and
                    	// the same tutorial-or-resume step as in beginGame runs.
                    	parent.animationInDone();
                    	Runnable afterCall = new Runnable() {
        					public void run() {
        						hasTakenSnapshot = false;
        						setJewelAsFocused();
        						resumeGame();
        					}
                    	};
                    	if (Tutorial.firstGameTutorial(parent, GameBoard.this, afterCall)) {
                    		parent.setInteractionEnabled(true);
                    	} else {
                    		afterCall.run();
                    		parent.setInteractionEnabled(true);
                    	}
                    }
                })));
    }
    
    /**
     * Looks along the up-left diagonal first, skipping empty and no-space cells. On reaching a
     * jewel it climbs that column to the top of its unbroken stack and returns the top jewel.
     * Up-right is tried the same way only when up-left holds none, and null comes back if neither
     * does. E.g. for an empty (3,5) with (2,4) empty, (1,3) and (1,2) filled and (1,1) empty, it
     * returns the jewel at (1,2).
     */
    private Jewel findJewelToTumbleIntoSpot(int x, int y) {
    	
    	// first try to do down-n
    	int column = x - 1;
    	int row = y - 1;
    	
    	// rewind on down n to first open space
    	while (column >= 0 && row >= 0) {
    		if (jewelsGrid[column][row] == null || jewelsGrid[column][row] == Jewel.NO_SPACE_FOR_JEWEL) {
    			column--;
    			row--;
    			continue;
    		}
    		
    		while (row > 0) {
    			if (jewelsGrid[column][row - 1] == null || jewelsGrid[column][row - 1] == Jewel.NO_SPACE_FOR_JEWEL) {
    				break;
    			}
    			row--;
    		}
    		
    		return jewelsGrid[column][row];
    	}
    	
    	column = x + 1;
    	row = y - 1;
    	
    	// rewind on down p to first open space
    	while (column < JEWELS_GRID_SIZE && row >= 0) {
    		if (jewelsGrid[column][row] == null || jewelsGrid[column][row] == Jewel.NO_SPACE_FOR_JEWEL) {
    			column++;
    			row--;
    			continue;
    		}
    		
    		while (row > 0) {
    			if (jewelsGrid[column][row - 1] == null || jewelsGrid[column][row - 1] == Jewel.NO_SPACE_FOR_JEWEL) {
    				break;
    			}
    			row--;
    		}
    		
    		return jewelsGrid[column][row];
    	}
    	
    	return null;
    }

    /**
     * Runs only when the chain's combo level is 3 or more. Each call plays the next word in the
     * order good, great, impressive, incredible, then outstanding for every later call, with the
     * image only when animations are on. The counter is kept here, so a long cascade climbs the
     * list one step per drop.
     */
    private void flashRewardWords() {
        if (comboChain == null || comboChain.getComboLevel() < 3)
            return;

        if (comboLevel == 0) {
            Sound sound          = Sound.getSoundNamed("good.mp3");
            sound.play(REWARDS_PRIORITY);
            if (Preferences.getSharedPreferences().getInt("animationsPreference") != 0) {
            	parent.flashImage("good.png", .3f);
            }
        }
        else if (comboLevel == 1) {
            Sound sound          = Sound.getSoundNamed("great.mp3");
            sound.play(REWARDS_PRIORITY);
            if (Preferences.getSharedPreferences().getInt("animationsPreference") != 0) {
            	parent.flashImage("great.png", .3f);
            }
        }
        else if (comboLevel == 2) {
            Sound sound          = Sound.getSoundNamed("impressive.mp3");
            sound.play(REWARDS_PRIORITY);
            if (Preferences.getSharedPreferences().getInt("animationsPreference") != 0) {
            	parent.flashImage("impressive.png", .3f);
            }
        }
        else if (comboLevel == 3) {
            Sound sound          = Sound.getSoundNamed("incredible.mp3");
            sound.play(REWARDS_PRIORITY);
            if (Preferences.getSharedPreferences().getInt("animationsPreference") != 0) {
            	parent.flashImage("incredible.png", .3f);
            }
        }
        else if (comboLevel >= 4) {
            Sound sound          = Sound.getSoundNamed("outstanding.mp3");
            sound.play(REWARDS_PRIORITY);
            if (Preferences.getSharedPreferences().getInt("animationsPreference") != 0) {
            	parent.flashImage("outstanding.png", .3f);
            }
        }

        comboLevel++;
    }
    
    /**
     * called when user swaps two adjacent jewels
     */
    public void tryToSwapJewels(final Jewel jewel, final int desiredColumn,
            final int desiredRow) {
    	
    	// The hint timer is reset and any tutorial hidden even when the target is off the grid or
    	// a no-space cell and nothing else happens.
    	resetHintTimer();
    	// dismiss tutorial once they do anything
    	parent.hideTutorial();

        if (desiredColumn < 0 || desiredColumn >= JEWELS_GRID_SIZE ||
                desiredRow < 0 || desiredRow >= JEWELS_GRID_SIZE ||
                jewelsGrid[desiredColumn][desiredRow] == Jewel.NO_SPACE_FOR_JEWEL) {
            return;
        }

    	// Focus is stored by grid cell before the jewel moves, so it can go back to whatever jewel
    	// ends up in that cell.
    	markFocusedJewel(jewel);
    	inSwap = true;
    	
    	Statistics.addJewelsSwapped();

        // The temporary snapshot records the board before the swap; checkForJewelsToRemove commits
        // it only if a match follows.
        takeTempSnapshot();
        parent.setInteractionEnabled(false);
        final Jewel swapJewel = jewelsGrid[desiredColumn][desiredRow];
        // After the swap animation the board checks for matches: none sends the jewels back, and
        // any starts the cascade.
        float moveDuration = animateJewelSwap(jewel, desiredColumn, desiredRow);
        
        // did we move jewels? do the next step
        addAction(Pool.getSequenceAction(Pool.getWaitAction(moveDuration),
                new CallFunctionAction(new Runnable() {
                    public void run() {
                        if (!checkForJewelsToRemove()) {
                            // move jewels back for no match
                            swapJewelsBack(swapJewel, desiredColumn, desiredRow);
                            Tutorial.failedSwap();
                        } else {
                        	Tutorial.sucessfulSwap();
                        }
                    }
                })));
    }
    
    /**
     * Receives the jewel now standing in the first jewel's old cell, together with the cell the
     * first jewel moved to, so animateJewelSwap exchanges them back. Input is re-enabled
     * afterwards and focus returns to the remembered cell.
     */
    private void swapJewelsBack(final Jewel jewel, final int desiredColumn, final int desiredRow) {
        float moveDuration = animateJewelSwap(jewel, desiredColumn, desiredRow);
        addAction(Pool.getSequenceAction(
                Pool.getWaitAction(moveDuration),
                new CallFunctionAction(new Runnable() {
                    public void run() {
                        // done with swapping. re-enable the view
                        parent.setInteractionEnabled(true);
                        if (focusCol != -1 && focusRow != -1) {
	                        Jewel jewel = jewelsGrid[focusCol][focusRow];
	                        parent.setFocusedView(jewel);
	                        focusCol = -1;
	                        focusRow = -1;
	                        inSwap = false;
                        }
                    }
                })));
    }
    
    /**
     * Exchanges grid coordinates first, then animates each jewel to its new grid position along a
     * table built from its old and new cells, and writes both into the grid last. Both moves take
     * the jewel width over JEWEL_SWAP_SPEED, e.g. 40 pixels at 175 px/s is about 0.23s.
     */
    private float animateJewelSwap(final Jewel jewel, final int desiredColumn, final int desiredRow) {
        final Jewel swapJewel = jewelsGrid[desiredColumn][desiredRow];
    	swapJewel.setColumnAndRow(jewel.getColumn(), jewel.getRow());
        jewel.setColumnAndRow(desiredColumn, desiredRow);

        float moveDuration = jewel.getWidth() / JEWEL_SWAP_SPEED;

        jewel.addAction( 
        		Pool.getResetableMoveAction(moveDuration,
        							jewel,
                                    jewel.getPositionFromGrid(),
                                    jewel.tableWithGridPoints(swapJewel.getColumn(),
                                                              swapJewel.getRow(),
                                                              jewel.getColumn(),
                                                              jewel.getRow(),
                                                              false)));
        swapJewel.addAction(
        		Pool.getResetableMoveAction(moveDuration,
        		            		swapJewel,
                                    swapJewel.getPositionFromGrid(),
                                    jewel.tableWithGridPoints(jewel.getColumn(),
                                                              jewel.getRow(),
                                                              swapJewel.getColumn(),
                                                              swapJewel.getRow(),
                                                              false)));

        jewelsGrid[jewel.getColumn()][jewel.getRow()] = jewel;
        jewelsGrid[swapJewel.getColumn()][swapJewel.getRow()] = swapJewel;
        
        return moveDuration;
    }

    /**
     * A combo level of 3 or more, or the easy specials cheat, spawns a special into the first
     * empty of the three slots, with a vibration and a twinkle; when all slots are taken the
     * special is counted as wasted.
     */
    protected void checkForSpecial() {

        int comboNeeded = 3;
        
        if (comboChain.getComboLevel() >= comboNeeded || CheatCodeMonitor.easySpecialsCheat) {
            boolean addedSpecial = false;
            for (int i = 0; i < specialMoves.length; i++) {
                if (specialMoves[i] == null) {
                    // undoSpecialClassName goes to this one spawn and is then cleared.
                    addSpecial(SpecialMove.spawnSpecial(this, parent, i, isTimedVersion(), undoSpecialClassName), i);
                    Sound.vibrate();
                    undoSpecialClassName = null;
                    addedSpecial = true;
                    
                    doSpecialSpawnTwinkle(i);

                    break;
                }
            }
            
            if (!addedSpecial) {
            	Statistics.specialWasted();
            }
        }
    }
    
    public void setUndoSpecialClassName(String newName) {
    	undoSpecialClassName = newName;
    }

    public void addSpecial(SpecialMove special, int index) {
        specialMoves[index] = special;
    }

    public void removeSpecial(int index) {
        specialMoves[index] = null;
    }
    
    /**
     * Keyboard selection of the special in a slot. Pressing the slot already selected only
     * deselects it, and deselecting a net gun also hides its target and puts the cursor back on
     * the focused jewel. One-touch specials run at once with clickedOnJewel(null). Other specials
     * become selected, and the specials and undo go unfocusable while a jewel is chosen.
     */
    public void keySelectSpecial(int index) {
    	boolean shouldSelectMove = true;
    	if (getSelectedSpecial() != null && specialMoves[index] != null 
    			&& specialMoves[index] == getSelectedSpecial()) {
    		shouldSelectMove = false;
    	}
    	
    	if (getSelectedSpecial() != null && getSelectedSpecial().isNetGun()) {
    		parent.disableSpecialTarget();
    		if (parent.getFocusedNode() instanceof Jewel) activateTrackballFocus((Jewel) parent.getFocusedNode());
    	}
    	setSelectedSpecial(null);
    	setSpecialsAndUndoFocusable();
    	if (specialMoves[index] != null && shouldSelectMove) {
    		if (specialMoves[index].isOneTouchSpecial()) {
    			if (parent.getFocusedNode() != null & parent.getFocusedNode() instanceof Jewel) markFocusedJewel((Jewel) parent.getFocusedNode());
    			specialMoves[index].clickedOnJewel(null);
    		} else {
    			setSelectedSpecial(specialMoves[index]);
    			if (specialMoves[index].isNetGun() && parent.getFocusedNode() != null & parent.getFocusedNode() instanceof Jewel) markFocusedJewel((Jewel) parent.getFocusedNode());
    			setJewelAsFocused();
    			setSpecialsAndUndoUnfocusable();
    		}
    	} else {
    		setJewelAsFocused();
    	}
    }

	// moves on to the next level once no magic jewels are left
    public void checkLevelComplete() {
        // Moves on to the next level when no level-end jewel remains on the visible grid.
        if (isLevelComplete()) {
            prepareForNextLevel();
        }
    }

    /**
     * returns true if the level is complete, or false if there are level end
     * jewels left on the board
     */
    private boolean isLevelComplete() {
        for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
            for (int y = 0; y < JEWELS_GRID_SIZE; y++) {
                Jewel jewel = jewelsGrid[x][y];
                if (jewel == null || jewel == Jewel.NO_SPACE_FOR_JEWEL)
                    continue;
                else if (jewel.isLevelEndJewel())
                    return false;
            }
        }
        return true;
    }

	// turns every other jewel of the board into a magic jewel
    private void resetLevelEndJewels() {
        for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
            for (int y = 0; y < JEWELS_GRID_SIZE; y++) {
                Jewel jewel = jewelsGrid[x][y];
                if (jewel == null || jewel == Jewel.NO_SPACE_FOR_JEWEL)
                    continue;
                // A jewel is marked when x+y is odd, a checkerboard: (0,1) and (1,0) are marked,
                // (0,0) and (1,1) are not.
                boolean shouldBeLevelEnd = (((x % 2) == 0 && (y % 2) == 1) // alternate
                        || ((x % 2) == 1 && (y % 2) == 0));

                // With the magic jewels cheat only row 0 can hold level-end jewels.
                if (CheatCodeMonitor.magicJewelsCheat && y > 0)
                    shouldBeLevelEnd = false;

                if (shouldBeLevelEnd)
                    jewel.becomeLevelEndJewel();
            }
        }
    }
    
    public boolean isInFinalGameOverDialog() {
    	return inFinalGameOverDialog;
    }

    /**
     * For moves, the game is over when the player cannot move and the board has
     * used all of its special interactions. For timed, it is over when the time runs out.
     * 
     */
    private void checkGameOver() {
        // inFinalGameOverDialog is set first, so later calls such as each timer tick return at
        // once. A timed game with no time left asks straight away; any other game over shows the
        // banner, locks input and asks after 2.5s.
        if (isGameOver() && !inFinalGameOverDialog) {
        	inFinalGameOverDialog = true;
        	setSpecialsAndUndoUnfocusable();
        	if (isTimedVersion() && timerValue <= 0) {
                // Demo mode shows a popup and submits nothing.
                if (JewelHuntApplication.getJewelHuntApplication().demoMode) {
                    // in demo mode, we need to not submit the score
                	doDemoGameOverPopup(true);
                } else {
                    Backlight.setAllowScreenDim(true);
                    DialogView.ask(new DialogView.DialogListener() {
                        public void dialogComplete(DialogView dialog) {
                            // Response 0 is the YES button; both answers leave the game screen,
                            // and YES also submits the score for this game type and difficulty.
                            if (dialog.getResponseIndex() == 0) {
                            	parent.leaveGameScreen(true);
                            	MainMenu.submitHighScore(getGameType(), getDifficulty(), score);
                            } else {
                            	parent.leaveGameScreen(true);
                            }
                        }
                    },
                    Strings.getStringWithTrailingSpace(R.string.GAMEOVER_TIME_STR) + score + " " + Strings.getString(R.string.GAMEOVER_WOULD_YOU_SUBMIT_STR),
                    new String[] { Strings.getString(R.string.YES_STR).toUpperCase(), Strings.getString(R.string.NO_STR).toUpperCase() });
                }
        	} else {
        		// Input stays locked while the banner plays; askForSubmitScore unlocks it.
        		parent.setInteractionEnabled(false);
        		
        		animateNoMoreMoves(false);
        		
		        	addAction(Pool.getSequenceAction(
		        			Pool.getWaitAction(NO_MORE_MOVES_TOTAL_TIME), new CallFunctionAction(new Runnable() {
		        				public void run() {
		        					askForSubmitScore();
		        				}
		        	})));
        	}
        }
    }
    
    /**
     * The banner drops from above the scene to the board's centre, pauses, fades and is removed.
     * With moreInterestingAnimation a second banner follows the same path, starting 1.5s in as the
     * first begins to fade.
     */
    private void animateNoMoreMoves(final boolean moreInterestingAnimation) {
    	Sprite text = new Sprite("nomoremoves.png");
    	text.setPosition(this.getX() + this.getInsetsView().getX() + this.getWidthOfBoard() / 2 - text.getWidth() / 2,
    					 -text.getHeight());
    	parent.addChild(text);
    	
    	text.addAction(Pool.getSequenceAction(
				Pool.getMoveAction(NO_MORE_MOVES_MOVE_TIME, text, new Point.Int(text.getX(),
					 												  this.getY() + this.getInsetsView().getY() + 
					 												  this.getHeightOfBoard() / 2 - text.getHeight() / 2)),
				Pool.getWaitAction(NO_MORE_MOVES_PAUSE_TIME),
				new FadeToAction(NO_MORE_MOVES_FADE_TIME, text, 0),
				new CallFunctionAction(new Runnable() {
					public void run() {
						text.removeFromParent();
					}
		})));
    	
    	if (moreInterestingAnimation) {
    		// set up another nag screen and callback
    		addAction(Pool.getSequenceAction(
    			Pool.getWaitAction(NO_MORE_MOVES_MOVE_TIME + NO_MORE_MOVES_PAUSE_TIME),
    			new CallFunctionAction(new Runnable() {
    				public void run() {
    			    	final Sprite text = new Sprite("useyourspecials.png");
    			    	text.setPosition(getX() + getInsetsView().getX() + getWidthOfBoard() / 2 - text.getWidth() / 2,
    			    					 -text.getHeight());
    			    	parent.addChild(text);
    			    	
    			    	text.addAction(Pool.getSequenceAction(
    							Pool.getMoveAction(NO_MORE_MOVES_MOVE_TIME, text, new Point.Int(text.getX(),
    								 												  			getY() + getInsetsView().getY() + 
    								 												  			getHeightOfBoard() / 2 - text.getHeight() / 2)),
    							Pool.getWaitAction(NO_MORE_MOVES_PAUSE_TIME),
    							new FadeToAction(NO_MORE_MOVES_FADE_TIME, text, 0),
    							new CallFunctionAction(new Runnable() {
    								public void run() {
    									text.removeFromParent();
    								}
    					})));
    				}
    			})));
    		
    	}
    }
    
	/**
	 * Same flow as the time-over dialog but with the out-of-moves text; input is unlocked first so
	 * the dialog can be answered.
	 */
	private void askForSubmitScore() {
		parent.setInteractionEnabled(true);
        if (JewelHuntApplication.getJewelHuntApplication().demoMode) {
            // in demo mode, we need to not submit the score
        	doDemoGameOverPopup(false);
        } else {
            Backlight.setAllowScreenDim(true);
            DialogView.ask(new DialogView.DialogListener() {
                public void dialogComplete(DialogView dialog) {
                	parent.setInteractionEnabled(true);
                    if (dialog.getResponseIndex() == 0) {
                    	parent.leaveGameScreen(true);
                    	MainMenu.submitHighScore(getGameType(), getDifficulty(), score);
                    } else {
                    	parent.leaveGameScreen(true);
                    }
                }
            },
            Strings.getStringWithTrailingSpace(R.string.GAMEOVER_MOVES_STR) + score + " " + Strings.getString(R.string.GAMEOVER_WOULD_YOU_SUBMIT_STR),
            new String[] { Strings.getString(R.string.YES_STR).toUpperCase(), Strings.getString(R.string.NO_STR).toUpperCase() });
        }
	}
    
    /**
     * Builds the demo text and counts the games left as 10 minus those played minus this one, e.g.
     * 3 played leaves 6; zero left shows the no-more text, and quick challenge games get no count.
     * Its one button leaves for the demo scene.
     */
    private void doDemoGameOverPopup(boolean timeOver) {
        Preferences prefs = Preferences.getSharedPreferences();

        String text;
        if (timeOver) {
            text = Strings.getStringWithTrailingSpace(R.string.GAMEOVER_TIME_STR);
        } else {
            text = Strings.getStringWithTrailingSpace(R.string.GAMEOVER_MOVES_STR);
        }
        
        text += score + Strings.getString(R.string.GAMEOVER_DEMO_CANT_SUBMIT_STR);

        if (getGameType() == CLASSIC_GAME) {
            int gamesPlayed = prefs.getInt("demoClassicGamesPlayed");
            int gamesLeft = 10 - gamesPlayed - 1;
            if (gamesLeft != 0) {
                text += " " + Strings.getStringWithTrailingSpace(R.string.GAMEOVER_DEMO_CAN_PLAY_STR) + gamesLeft + " " + Strings.getString(R.string.GAMEOVER_DEMO_MORE_CLASSIC_STR);
            } else {
                text += " " + Strings.getString(R.string.GAMEOVER_DEMO_NO_MORE_CLASSIC_STR);
            }
        } else if (getGameType() == TIMED_GAME) {
            int gamesPlayed = prefs.getInt("demoTimedGamesPlayed");
            int gamesLeft = 10 - gamesPlayed - 1;
            if (gamesLeft != 0) {
                text += " " + Strings.getStringWithTrailingSpace(R.string.GAMEOVER_DEMO_CAN_PLAY_STR) + gamesLeft + " " + Strings.getString(R.string.GAMEOVER_DEMO_MORE_TIMED_STR);
            } else {
                text += " " + Strings.getString(R.string.GAMEOVER_DEMO_NO_MORE_TIMED_STR);
            }
        }

        Backlight.setAllowScreenDim(true);
        DialogView.ask(new DialogView.DialogListener() {
            public void dialogComplete(DialogView dialog) {
                parent.setInteractionEnabled(true);
                parent.leaveGameScreen(true);

                JewelHuntApplication.getJewelHuntApplication().gotoDemoScene(true, true);
            }
        },
        text,
        new String[] { Strings.getString(R.string.OK_STR).toUpperCase() });

    }

    /**
     * returns true if the board is complete, or false if you can still move
     */
    public boolean isGameOver() {
    	// While time remains, play goes on if any legal swap exists or no level-end jewel is left.
    	// With no swap but a level-end jewel left, any special other than HourglassSpecial keeps
    	// the game going and shows the use-your-specials banner once per move; otherwise the game
    	// is over. Once time is over, the countdown sound and flash are stopped and the game is
    	// over.
    	if (!isTimeOver()) {
    		boolean levelEndJewelLeft = false;
	        for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
	            for (int y = 0; y < JEWELS_GRID_SIZE; y++) {
	            	if (canSwitchToComplete(x, y, jewelsGrid)) return false;
	            	else if (jewelsGrid[x][y].isLevelEndJewel()) levelEndJewelLeft = true;
	            }
	        }
	        
	        if (!levelEndJewelLeft) return false;
	        
	        for (int i = 0; i < MAX_SPECIALS; i++) {
	        	if (specialMoves[i] == null || specialMoves[i] instanceof HourglassSpecial) continue;
	        	
	        	if (!shownNoMoreMoves) {
	        		shownNoMoreMoves = true;
	        		animateNoMoreMoves(true);
	        	}
                return false;
	        }
	        
	        return true;
    	} else {
            if (isPlayingTimerSound()) {
                timerSound.stop();
                parent.stopTimeBarFlash();
            }

            return true;
        }
    }

    /**
     * Adds 30 seconds, capped at 599 and shown as 9:59, e.g. 580 becomes 599. The display updates
     * at once, and a running countdown sound and flash are stopped.
     */
    public void addTime() {
        timerValue += 30;
        // the timer is capped just under ten minutes
        if (timerValue > 599) {
            timerValue = 599;
        }
        lastTimerString = getTimerString();
        parent.updateTime(lastTimerString);

        if (timerSound.isPlaying()) {
            timerSound.stop();
            parent.stopTimeBarFlash();
        }
    }


    public boolean isPlayingTimerSound() {
    	return timerSound.isPlaying();
	}

	/**
     * Turns every jewel of one random color into another random color.
     * Returns the time to wait for the animation.
     */
    public float switchColors() {

    	// just swap two colors, any two colors
        int fromColor          = rand.nextInt(numberOfJewels);
        // Draws two distinct colours from 0 to numberOfJewels-1, redrawing the second until it
        // differs.
        int toColor            = rand.nextInt(numberOfJewels);

        // make sure the swaps are different colors
        while (fromColor == toColor) {
            toColor = rand.nextInt(numberOfJewels);
        }

        parent.flashSwapColorsImages(Jewel.JEWEL_GLOW_IMAGE_NAMES[fromColor],
                                                   Jewel.JEWEL_GLOW_IMAGE_NAMES[toColor]);

        // swap jewels
		for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
			for (int y = 0; y < JEWELS_GRID_SIZE; y++) {
				final Jewel jewel = jewelsGrid[x][y];
				
				if (jewel == null || jewel == Jewel.NO_SPACE_FOR_JEWEL) continue;
				
				// Only the visible grid changes; jewels waiting in the next grid keep their
				// colours.
				if (jewel.getJewelColor() == fromColor) {
                    jewel.setColor(toColor);
                }
			}
		}

        return SWITCH_JEWELS_WAIT_TIME;
    }

    public Jewel[][] getJewelsGrid() {
        return jewelsGrid;
    }

    /**
     * update the timer value
     */
     public void updateTimer(float dt) {
        // Nothing advances once the final dialog is up. While not paused, statistics time and the
        // hint and magic flash timers count down. In timed games the clock also runs and the
        // countdown sound starts below 9.5 seconds, and the display updates only when the shown
        // text changes.
        if (!inFinalGameOverDialog) {
	    	if (!paused) {
	    		Statistics.addTime(dt);
	    		hintTimer -= dt;
	    		magicJewelTimer -= dt;
				if (hintTimer <= 0) {
					doHintTwinkle();
				}
                if (magicJewelTimer <= 0) {
                    doMagicJewelFlash();
                }
	    	}

	    	if (isTimedVersion() && !paused) {
	            timerValue -= dt;

	            if (timerValue <= 9.5) {
	                if (!timerSound.isPlaying() && timerValue > 0) {
	                    timerSound.play(TIMER_PRIORITY);
	                    parent.startTimeBarFlash();
	                }
	            }
	            
	            // Skipped while input is locked, so the time-out dialog waits for any running
	            // cascade to end.
	            if (parent.isInteractionEnabled()) {
	            	checkGameOver();
	            }
	            
	            if (!getTimerString().equals(lastTimerString)) {
	            	lastTimerString = getTimerString();
	            	parent.updateTime(lastTimerString);
	            }
	        }
        }
    }

    /**
     * returns a string representation of the timer: minutes:seconds
     */
    public String getTimerString() {
        // Minutes and whole seconds, the seconds padded to two digits, e.g. 125.7 gives 2:05; zero
        // or less shows 0:00, and untimed games get an empty string.
        if (isTimedVersion()) {
            if (timerValue <= 0) {
                return "0:00";
            } else {
                int minutes = (int)(timerValue / 60);
                int seconds = (int)(timerValue % 60);
                String minutesString = Integer.toString(minutes);
                String secondsString = ((seconds < 10) ? "0" : "")
                                     + Integer.toString(seconds);
                return (minutesString + ":" + secondsString);
            }
        } else {
            return "";
        }
    }
    
    public void pauseGame() {
        paused = true;
    }

    /**
     * Unpausing also refreshes the undo button and clears the magic tutorial jewel.
     */
    public void resumeGame() {
        paused = false;
        parent.hasUndo(hasUndo());
        magicJewelForTutorial = null;
    }

    public boolean isPaused() {
        return paused;
    }
    
    public int getHumanReadableLevel() {
        return level + 1;
    }

    public long getScore() {
        return score;
    }
    
    /**
     * Drops the undo snapshot so undo cannot cross levels, stops the countdown, raises the level,
     * and adds a colour every fourth level while below Jewel.MAX_JEWELS. It awards 500 times the
     * new level, e.g. 500 for finishing the first level and 2000 on reaching level 4, shown as 5.
     * Input stays locked until the level end animation finishes.
     */
    protected void prepareForNextLevel() {
        pauseGame();
        
        gameMove.returnJewelsToPool();
        gameMove = null;
        parent.hasUndo(false);

        parent.stopTimeBarFlash();

        if (timerSound.isPlaying())
            timerSound.stop();

        level++;
        
        Statistics.addLevel();
        
        int levelsPerNewColor = 4;

        if (((level % levelsPerNewColor) == 0) && numberOfJewels < Jewel.MAX_JEWELS)
            numberOfJewels++;

        score += 500 * level;
        Statistics.addPoints(500 * level);
        
        parent.updateScore(score);
        parent.setInteractionEnabled(false);

        levelEndAnimation();
    }

    /**
     * Does nothing without a snapshot; with the confirm preference on, undo runs only on the YES
     * answer.
     */
    public void clickedUndo() {
    	if (gameMove != null) {
    		if (Preferences.getSharedPreferences().getBoolean("confirmUndosPref")) {
    			Backlight.setAllowScreenDim(true);
    			DialogView.ask(new DialogView.DialogListener() {
    				public void dialogComplete(DialogView dialog) {
    					if (dialog.getResponseIndex() == 0) {
    						doUndo();
    					}
    				}
    			}, Strings.getString(R.string.PLEASE_CONFIRM_UNDO_STR),
				new String[] { Strings.getString(R.string.YES_STR).toUpperCase(), Strings.getString(R.string.NO_STR).toUpperCase() });
    		} else {
    			doUndo();
    		}
    	}
    }

	/**
	 * Returns every jewel of both grids to the pool and empties them, then
	 * GameMove.restoreSnapshot refills the grids and specials and gives back the saved score. 100
	 * points come off, clamped at zero, and statistics get only what was taken, e.g. a restored 60
	 * drops to 0 and records -60. The snapshot is then released, so each snapshot allows one undo.
	 */
	private void doUndo() {
		Statistics.doUndo();
		resetHintTimer();
		// here they move back to the snapshot taken before the move
        
		if (parent.getFocusedNode() != null & parent.getFocusedNode() instanceof Jewel) markFocusedJewel((Jewel) parent.getFocusedNode());
		
        if (jewelsGrid != null) {
            for (int x = 0; x < jewelsGrid.length; x++) {
                for (int y = 0; y < jewelsGrid.length; y++) {
                	jewelsGrid[x][y].removeFromParent();

                    if (jewelsGrid[x][y] != null && jewelsGrid[x][y] != Jewel.NO_SPACE_FOR_JEWEL)
                        Pool.returnJewelToPool(jewelsGrid[x][y]);
                    
                    jewelsGrid[x][y] = null;
                }
            }
        }
        if (nextJewelsGrid != null) {
        	for (int x = 0; x < nextJewelsGrid.length; x++) {
                for (int y = 0; y < nextJewelsGrid.length; y++) {
                	nextJewelsGrid[x][y].removeFromParent();

                	if (nextJewelsGrid[x][y] != null && nextJewelsGrid[x][y] != Jewel.NO_SPACE_FOR_JEWEL)
                		Pool.returnJewelToPool(nextJewelsGrid[x][y]);
                	
                	nextJewelsGrid[x][y] = null;
                }
	        }
        }
        
        score = gameMove.restoreSnapshot(jewelsGrid, nextJewelsGrid, specialMoves, this, parent);
        
        long saveScore = score;
        score -= PENALTY_FOR_UNDO;
        if (score < 0) score = 0;
        Statistics.addPoints(saveScore >= PENALTY_FOR_UNDO ? -PENALTY_FOR_UNDO : -saveScore);
        parent.updateScore(score);
        
        gameMove.returnJewelsToPool();
        gameMove = null;
        
        parent.hasUndo(false);
        hasTakenSnapshot = false;
        setJewelAsFocused();
	}

	/**
	 * Only ever lowers the clock, so an undo cannot give time back: with 45 left and 60 saved, it
	 * stays 45.
	 */
	public void restoreTimer(float previousTimer) {
		if (timerValue > previousTimer) {
			timerValue = previousTimer;
		}
	}

	/**
	 * Takes a full snapshot unless the current move already has one, makes undo available and
	 * marks it in the statistics.
	 */
	public void takeSnapshot() {
		if (!hasTakenSnapshot) {
	        if (gameMove == null)
	            gameMove = new GameMove();

	        gameMove.takeSnapshot(jewelsGrid, nextJewelsGrid, specialMoves, score, timerValue);
	        hasTakenSnapshot = true;
	        parent.hasUndo(true);
	        
	        Statistics.markUndo();
		}
    }
	
	/**
	 * Clears the same per-move state as the end of comboFinished once a special finishes, so the
	 * next move can snapshot and game over is checked again.
	 */
	public void specialFinishedResetTakenSnapShot() {
		hasTakenSnapshot = false;
        shownNoMoreMoves = false;
        checkGameOver();
        resetHintTimer();
        comboLevel = 0;
	}

	/**
	 * The previous temporary snapshot's jewels go back to the pool before it is replaced.
	 */
	public void takeTempSnapshot() {
        if (tempGameMove != null)
        	tempGameMove.returnJewelsToPool();
        
        tempGameMove = new GameMove();
        tempGameMove.takeSnapshot(jewelsGrid, nextJewelsGrid, specialMoves, score, timerValue);
    }
	
	/**
	 * Replaces the committed snapshot with the temporary one and releases the old one's jewels;
	 * does nothing if this move has already committed.
	 */
	public void commitTempSnapshot() {
		if (!hasTakenSnapshot) {
			if (gameMove != null) gameMove.returnJewelsToPool();
			gameMove = tempGameMove;
			tempGameMove = null;
			hasTakenSnapshot = true;
			parent.hasUndo(true);
			
			Statistics.markUndo();
		}
    }

	public void addJewelFromRestore(Jewel jewel) {
		// empty spaces are not added to the board
    	if (jewel != Jewel.NO_SPACE_FOR_JEWEL) {
    		insetsView.addChild(jewel);
    		jewel.updatePosition();
    	}
	}

	/**
	 * Shifts each cell's jewel up by one board height, placing it above the board.
	 */
	public void moveJewelsOffscreenForTransition() {
		for (int i = 0; i < JEWELS_GRID_SIZE; i++) {
			for (int j = 0; j < JEWELS_GRID_SIZE; j++) {
				Jewel jewel = jewelsGrid[i][j];
				jewel.setY(jewel.getY() - getHeight());
			}
		}
	}
	
	/**
     * Save the state of this object, so the state can later be restored.
     * Important information to save includes all the jewels in both grids,
     * the specials, the scoring and the last move.
     */
	public void saveState(OrderedStateSaver saver) {
		// Writes both grids cell by cell, alternating visible and next, then the specials as a
		// vector, the colour count, difficulty, score, level, timer and the undo snapshot;
		// initWithStateLoader reads them back in exactly this order.
		for (int i = 0; i < JEWELS_GRID_SIZE; i++) {
			for (int k = 0; k < JEWELS_GRID_SIZE; k++) {
				if (jewelsGrid[i][k] == null) {
					System.out.println("uh oh");
				}
				if (nextJewelsGrid[i][k] == null) {
					System.out.println("uh oh");
				}
				saver.write(jewelsGrid[i][k], false);
				saver.write(nextJewelsGrid[i][k], false);
			}
		}
		
		Vector specials = new Vector();
		for (int i = 0; i < specialMoves.length; i++) {
			if (specialMoves[i] != null) specials.addElement(specialMoves[i]);
		}
		saver.write(specials, true);
		saver.write(numberOfJewels);
		saver.write(difficultyLevel);
		saver.write(score);
		saver.write(level);
		saver.write(timerValue);
		saver.write(gameMove, false);
	}

	/**
     * Initialize this object using the given state loader. This should
     * mirror what was done with saveState as far as order of saving and
     * loading.
     */
	public void initWithStateLoader(OrderedStateLoader loader) {
		// Rebuilds the grids in the saved order; a null jewel or a colour of -1 becomes the shared
		// no-space marker.
		specialMoves = new SpecialMove[MAX_SPECIALS];
		jewelsGrid = new Jewel[JEWELS_GRID_SIZE][JEWELS_GRID_SIZE];
		nextJewelsGrid = new Jewel[JEWELS_GRID_SIZE][JEWELS_GRID_SIZE];
		
		String jewelClassName = Jewel.class.getName();
		for (int i = 0; i < JEWELS_GRID_SIZE; i++) {
			for (int k = 0; k < JEWELS_GRID_SIZE; k++) {
				jewelsGrid[i][k] = (Jewel) loader.readObject(jewelClassName);
				if (jewelsGrid[i][k] == null || jewelsGrid[i][k].getJewelColor() == -1) jewelsGrid[i][k] = Jewel.NO_SPACE_FOR_JEWEL;
				jewelsGrid[i][k].setFocusable(true);
				
				nextJewelsGrid[i][k] = (Jewel) loader.readObject(jewelClassName);
				if (nextJewelsGrid[i][k] == null || nextJewelsGrid[i][k].getJewelColor() == -1) nextJewelsGrid[i][k] = Jewel.NO_SPACE_FOR_JEWEL;
			}
		}
		
        Vector specials = loader.readVector(null);
        for (int i = 0; i < specials.size(); i++) {
        	SpecialMove move = (SpecialMove)specials.elementAt(i);
        	// Each special goes back into the slot it reports, not its place in the saved vector.
        	specialMoves[move.getIndexOfSpecial()] = move;
        }
		
		numberOfJewels = loader.readInt();
		difficultyLevel = loader.readByte();
		score = loader.readLong();
		level = loader.readInt();
		timerValue = loader.readFloat();
		gameMove = (GameMove) loader.readObject(GameMove.class.getName());
		// Marks the board as resumed with no snapshot yet for the next move, then builds the view
		// around the loaded grids.
		fromResume = true;
		hasTakenSnapshot = false;
		
	    setupNode();
	}
    
    public boolean hasUndo() {
    	return gameMove != null;
    }
    
    /**
     * Derived from the subclass, mapping back to the values createGameBoard takes.
     */
    public byte getGameType() {
    	byte gameType;
    	
    	if (this instanceof ClassicGameBoard) {
    		gameType = CLASSIC_GAME;
    	} else if (this instanceof TimedGameBoard) {
    		gameType = TIMED_GAME;
    	} else if (this instanceof QuickChallengeGameBoard) {
    		gameType = QUICK_CHALLENGE_GAME;
    	} else {
    		throw new RuntimeException("Could not determine game type from instance of GameBoard " + this.toString());
    	}
    	
    	return gameType;
    }
    
    public byte getDifficulty() {
    	return difficultyLevel;
    }
    
    private Jewel selectedJewel;
    private Sprite selectedJewelHighlight;
    public Jewel getSelectedJewel() {
    	return selectedJewel;
    }
    
    /**
     * A new animated highlight is created for each selection, and the focus target is kept above
     * it. The previous selection's highlight goes first.
     */
    public void setSelectedJewel(Jewel jewel) {
    	// Choosing the jewel that is already selected changes nothing.
    	if (selectedJewel != jewel) {
        	selectedJewel = jewel;
        	if (jewel == null) {
        		selectedJewelHighlight.removeFromParent();
        	} else {
        		if (selectedJewelHighlight != null) selectedJewelHighlight.removeFromParent();
        		selectedJewelHighlight = new Sprite("jewel_select1.png");
        		selectedJewelHighlight.setPosition(jewel.getPositionForSelection(
        				selectedJewelHighlight.getWidth(), selectedJewelHighlight.getHeight()));
        		selectedJewelHighlight.addAction(new SpriteAnimation(JEWEL_SELECT_ANIM_FRAME_TIME,
        				selectedJewelHighlight, jewelSelectFrames));
        		addChild(selectedJewelHighlight);
        		if (focusedJewelTarget != null) bringChildToFront(focusedJewelTarget);
        	}
    	}
    }
    
    private SpecialMove selectedSpecial;
    public SpecialMove getSelectedSpecial() {
    	return selectedSpecial;
    }
    
    /**
     * Swaps in the selected image for the new special; passing null puts the unselected image back
     * on the current one.
     */
    public void setSelectedSpecial(SpecialMove move) {
    	if (selectedSpecial != move) {
    		if (move == null) {
    			selectedSpecial.setUnselectedImage();
    		} else {
    			move.setSelectedImage();
    		}
    		selectedSpecial = move;
    	}
    }
    
    /**
     * A tap that reaches the board first drops a selected special, else drops a selected jewel
     * unless the first tutorial is steering; returns true when it used the tap.
     */
    public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
    	parent.hideTutorial();
    	if (getSelectedSpecial() != null) {
    		setSelectedSpecial(null);
    		return true;
    	} else if (getSelectedJewel() != null && getTutorialJewel() == null) {
    		setSelectedJewel(null);
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * When a hint is shown it costs 200 points, clamped at zero as for undo. With no legal swap,
     * the use-your-specials banner shows if any non-hourglass special is held.
     */
    public void doManualHint() {
    	if (doHintTwinkle()) {
    		long saveScore = score;
            score -= PENALTY_FOR_HINT;
            if (score < 0) score = 0;
            Statistics.addPoints(saveScore >= PENALTY_FOR_HINT ? -PENALTY_FOR_HINT : -saveScore);
            parent.updateScore(score);
    	} else {
    		for (int i = 0; i < MAX_SPECIALS; i++) {
    			if (specialMoves[i] == null || specialMoves[i] instanceof HourglassSpecial) continue;
    			
                animateNoMoreMoves(true);
                break;
    		}
    	}
    }
    
    /**
     * Collects every cell whose jewel can make a match by moving one step and twinkles a random
     * one. Returns false only when input is enabled and no such cell exists; with input disabled
     * it shows nothing and returns true.
     */
    private boolean doHintTwinkle() {
    	if (getParentNode().isInteractionEnabled()) {
    		Vector positions = new Vector();
	        for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
	        	for (int y = 0; y < JEWELS_GRID_SIZE; y++) {
	            	if (canSwitchToComplete(x, y, jewelsGrid)) positions.addElement(new Point.Int(x, y));
	            }
	        }
	        
	        if (positions.size() <= 0) {
	        	return false;
	        }
	        
	        int index = rand.nextInt(positions.size());
	        Jewel jewel = jewelsGrid[((Point)positions.elementAt(index)).getX()]
	        		[((Point)positions.elementAt(index)).getY()];
	        
	        doTwinkle(Point.POINT_ZERO, jewel);
	        
	        resetHintTimer();
    	}
    	
    	return true;
    }
    
    /**
     * Tries moving the jewel at (x,y) right, left, up and down, each bounds-checked first.
     */
    private boolean canSwitchToComplete(int x, int y, Jewel[][] grid) {
		if (x < JEWELS_GRID_SIZE - 1 && canSwitch(x, y, x + 1, y, grid)) return true;
    	else if (x > 0 && canSwitch(x, y, x - 1, y, grid)) return true;
    	else if (y > 0 && canSwitch(x, y, x, y - 1, grid)) return true;
    	else if (y < JEWELS_GRID_SIZE - 1 && canSwitch(x, y, x, y + 1, grid)) return true;
		
		return false;
	}
    
    /**
     * Tests whether the jewel at (x,y), once moved to (x2,y2), lines up with two jewels around its
     * new cell. Neighbours of (x2,y2) are read, except that the cell it came from reads as the
     * jewel at (x2,y2), which swaps into it; missing neighbours stay -1. Only the moving jewel's
     * match is tested, and the other jewel's match is found when canSwitchToComplete visits its
     * cell.
     */
    private boolean canSwitch(int x, int y, int x2, int y2, Jewel[][] grid) {
    	// When either jewel has colour -1, the swap does not count.
    	if (grid[x][y] != null && grid[x2][y2] != null && (grid[x][y].getJewelColor() == -1 || grid[x2][y2].getJewelColor() == -1)) return false;
    	
    	int center = -1, left1 = -1, left2 = -1, right1 = -1, right2 = -1, up1 = -1, up2 = -1, down1 = -1, down2 = -1;
    	
		center = grid[x][y].getJewelColor();

		if (x2 > 0 && grid[x2 - 1][y2] != null) {
			left1 = grid[x2 - 1][y2].getJewelColor();
			if (x2 - 1 == x && grid[x2][y2] != null) left1 = grid[x2][y2].getJewelColor();
			else if (x2 - 1 == x) left1 = -1;
		}
		if (x2 > 1 && grid[x2 - 2][y2] != null) left2 = grid[x2 - 2][y2].getJewelColor();

		if (x2 < JEWELS_GRID_SIZE - 1 && grid[x2 + 1][y2] != null) {
			right1 = grid[x2 + 1][y2].getJewelColor();
			if (x2 + 1 == x && grid[x2][y2] != null) right1 = grid[x2][y2].getJewelColor();
			else if (x2 + 1 == x) right1 = -1;
		}
		if (x2 < JEWELS_GRID_SIZE - 2 && grid[x2 + 2][y2] != null) right2 = grid[x2 + 2][y2].getJewelColor();

		if (y2 > 0 && grid[x2][y2 - 1] != null) {
			up1 = grid[x2][y2 - 1].getJewelColor();
			if (y2 - 1 == y && grid[x2][y2] != null) up1 = grid[x2][y2].getJewelColor();
			else if (y2 - 1 == y) up1 = -1;
		}
		if (y2 > 1 && grid[x2][y2 - 2] != null) up2 = grid[x2][y2 - 2].getJewelColor();

		if (y2 < JEWELS_GRID_SIZE - 1 && grid[x2][y2 + 1] != null) {
			down1 = grid[x2][y2 + 1].getJewelColor();
			if (y2 + 1 == y && grid[x2][y2] != null) down1 = grid[x2][y2].getJewelColor();
			else if (y2 + 1 == y) down1 = -1;
		}
		if (y2 < JEWELS_GRID_SIZE - 2 && grid[x2][y2 + 2] != null) down2 = grid[x2][y2 + 2].getJewelColor();
		
	    	// Six patterns count: two on one side or one on each side, in the row or the column.
	    	// E.g. a red jewel at (3,3) moving right to (4,3) matches when (5,3) and (6,3) are
	    	// red, while left1 is the colour coming back from (4,3).
	    	if ((center == left1 && center == left2) ||
	    		(center == left1 && center == right1) ||
	    		(center == right1 && center == right2) || 
	    		(center == up1 && center == up2) ||
	    		(center == up1 && center == down1) ||
	    		(center == down1 && center == down2)) return true;
	    	
	    	return false;
    }
    
    /**
     * Starts the magic highlight flash on every non-null cell, then rearms the 2.5s timer so it
     * repeats during play.
     */
    private void doMagicJewelFlash() {
		for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
        	for (int y = 0; y < JEWELS_GRID_SIZE; y++) {
        		if (jewelsGrid[x][y] != null) {
        			jewelsGrid[x][y].flashMagicHighlight(MAGIC_FLASH_WAIT_PER_ROW);
        		}
        	}
        }
		
		resetMagicJewelTimer();
	}
    
    public void resetHintTimer() {
    	hintTimer = HINT_TIME;
    }
    
    public void resetMagicJewelTimer() {
    	magicJewelTimer = MAGIC_FLASH_TIME;
    }
    
    /**
     * isTimeOver decides the time branch of isGameOver; isTimedVersion turns on the clock, its
     * display and the time-over dialog.
     */
    protected abstract boolean isTimeOver();
    protected abstract boolean isTimedVersion();

	/**
	 * Places a twinkle on a newly spawned special: x is half the special's width minus one star
	 * width, and y centres the star vertically.
	 */
	private void doSpecialSpawnTwinkle(int index) {
		Texture2D twinkle = Texture2D.createTextureFromFile("twinkle1.png");
		doTwinkle(new Point.Int(specialMoves[index].getWidth() / 2 - twinkle.getWidth(),
								(specialMoves[index].getHeight() - twinkle.getHeight()) / 2), specialMoves[index]);
	}
	
	/**
	 * The star runs through the 24 twinkle frames and removes itself after 24 times 0.1s, 2.4s.
	 */
	private void doTwinkle(Point pos, View parentView) {
		final Sprite littleStar = new Sprite("twinkle1.png");
		littleStar.setPosition(pos);
		parentView.addChild(littleStar);
		littleStar.addAction(new SpriteAnimation(JEWEL_SELECT_ANIM_FRAME_TIME, littleStar, twinkleFrames));
		littleStar.addAction(Pool.getSequenceAction(
				Pool.getWaitAction(twinkleFrames.size() * JEWEL_SELECT_ANIM_FRAME_TIME),
				new CallFunctionAction(new Runnable() {
					public void run() {
						littleStar.removeFromParent();
					}})));
	}

	/**
	 * The level end animation, while it is showing.
	 */
	private LevelEndView levelEndAnimation;
	
	/**
	 * True from the start of the level end animation until its 5.5s callback.
	 */
	public boolean isShowingLevelEndAnimation() {
		return levelEndAnimation != null;
	}
	
	/**
	 * Two timed steps run on the board. After 1s, with the level end view in front, both grids are
	 * emptied into the pool and repopulated; after 5.5s the level-end jewels are set, the level
	 * shown, play resumed, and the game, statistics and tutorials saved. The trackball cursor is
	 * removed while the view shows.
	 */
	private void levelEndAnimation() {
		levelEndAnimation = new LevelEndView(level);
		addChild(levelEndAnimation);
		
		deactivateTrackballFocus();
		
		levelEndAnimation.setupAnimation(landscapeLevelEndXOffset, landscapeLevelEndYOffset);
		
		Sound closeSound = Sound.getSoundNamed("new_level_close.mp3");
		closeSound.play(LEVEL_END_SOUND_PRIORITY);
		
		addAction(Pool.getSequenceAction(Pool.getWaitAction(5.5f),
				new CallFunctionAction(new Runnable() {
					public void run() {
						// set up board jewels and resume game
						resetLevelEndJewels();
						setupBackgroundForLevel();
						
						parent.updateLevel(getHumanReadableLevel());
				        resumeGame();
						parent.setInteractionEnabled(true);
						
						levelEndAnimation = null;
						
						Sound newSound = Sound.getSoundNamed("new_level_open.mp3");
						newSound.play(LEVEL_END_SOUND_PRIORITY);
						
						Tutorial.showMagicJewelsTutorialAfterLevelComplete(parent, GameBoard.this);
						// save the game
						JewelHuntApplication.game = GameBoard.this;
						// The board is stored as the application's game before saving so the save
						// covers the new level.
						JewelHuntApplication.saveGame(true, false);
						JewelHuntApplication.saveStats();
						JewelHuntApplication.saveTutorials();
					}
		})));
		
		// clear out the board at the beginning of the level
		addAction(Pool.getSequenceAction(Pool.getWaitAction(1.0f),
				new CallFunctionAction(new Runnable() {
					public void run() {

						for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
                            for (int y = 0; y < JEWELS_GRID_SIZE; y++) {
                            	jewelsGrid[x][y].removeFromParent();
                            	
                            	if (jewelsGrid[x][y] != null && jewelsGrid[x][y] != Jewel.NO_SPACE_FOR_JEWEL)
                                    Pool.returnJewelToPool(jewelsGrid[x][y]);

                            	jewelsGrid[x][y] = null;
                            	
                            	if (nextJewelsGrid[x][y] != null && nextJewelsGrid[x][y] != Jewel.NO_SPACE_FOR_JEWEL)
                                    Pool.returnJewelToPool(nextJewelsGrid[x][y]);

                            	nextJewelsGrid[x][y] = null;

                            }
                        }
						
						// Repopulation uses the colour count already raised in
						// prepareForNextLevel.
						jewelsGrid = GridPopulator.populateJewelGrid(jewelsGrid, true, getHeight(), numberOfJewels, difficultyLevel);
				    	nextJewelsGrid = GridPopulator.populateJewelGrid(nextJewelsGrid, false, getHeight(), numberOfJewels, difficultyLevel);

				        for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
				            for (int y = 0; y < JEWELS_GRID_SIZE; y++) {
					            jewelsGrid[x][y].updatePosition();
				            }
				        }

				        addAllJewels(jewelsGrid);
					}
		})));
	}
	
	/**
	 * Remembers the jewel's cell and takes focus off it if it had focus, so focus can be restored
	 * by cell after jewels move.
	 */
	public void markFocusedJewel(Jewel oldJewel) {
		focusCol = oldJewel.getColumn();
		focusRow = oldJewel.getRow();
		if (oldJewel.isFocused()) parent.setFocusedView(null);
	}
	
	/**
	 * Non-touch devices only. The animated cursor is created on first use and added over the
	 * board, with the level end view kept in front; a null jewel uses the remembered cell,
	 * defaulting to (0,0).
	 */
	public void activateTrackballFocus(Jewel jewel) {
		if (!Director.isTouchScreen()) {
			if (focusedJewelTarget == null) {
				resetFocusedJewelTarget();
			}
			addChild(focusedJewelTarget);
			if (levelEndAnimation != null) bringChildToFront(levelEndAnimation);
			if (jewel == null) {
				if (focusCol == -1 && focusRow == -1) {
					focusCol = 0;
					focusRow = 0;
				}
				jewel = jewelsGrid[focusCol][focusRow];
			}
			
			focusedJewelTarget.setPosition(jewel.getPositionFromGrid().getX() + focusedJewelTargetOffset.getX(), jewel.getPositionFromGrid().getY() + focusedJewelTargetOffset.getY());
		}
	}

    /**
     * Recreates the cursor with two frames shown 2 seconds each, repeating; the trackballFocusType
     * preference chooses between the focus and focusb frame sets.
     */
    public void resetFocusedJewelTarget() {
    	if (!Director.isTouchScreen()) {
	    	if (focusedJewelTarget != null) removeChild(focusedJewelTarget);
	    	String imageName = "focus1.png";
	    	Vector frames = new Vector();
	    	frames.addElement("focus1.png");
	    	frames.addElement("focus2.png");
	    	if (!Preferences.getSharedPreferences().getBoolean("trackballFocusType")) {
	    		imageName = "focusb1.png";
	    		frames.removeAllElements();
	    		frames.addElement("focusb1.png");
	    		frames.addElement("focusb2.png");
	    	}
			focusedJewelTarget = new Sprite(imageName);
			focusedJewelTarget.addAction(new RepeatForeverAction(new SpriteAnimation(2, focusedJewelTarget, frames)));
    	}
    }
	
	public void deactivateTrackballFocus() {
		if (!Director.isTouchScreen() && focusedJewelTarget != null) removeChild(focusedJewelTarget);
	}
	
	/**
	 * Spare jewel used to work out grid positions for a cell without touching the real grid.
	 */
	private Jewel testJewel;
	/**
	 * Moves the trackball cursor. During the level end animation only the edge flag is set. With
	 * no node focused, the cursor moves one cell in the event's direction and is clamped to the
	 * grid, and pushing past an edge hands focus to a special or to undo. A focused special can
	 * step to another slot or hand control back to the grid. Every path that does not return early
	 * sets Jewel.needsAnotherToSelectSpecial.
	 */
	public void updateTrackballDuringAnimation(TrackballEvent message) {
		if (levelEndAnimation != null) {
			Jewel.needsAnotherToSelectSpecial = true;
		} else {
			if (testJewel == null) testJewel = new Jewel(0, false);
			
			if (parent.getFocusedNode() == null) {
				// The previous cell is kept so a blocked move can be put back.
				int savedCol = focusCol;
				int savedRow = focusRow;
				if (message.getDX() > 0) {
					focusCol++;
				} else if (message.getDX() < 0) {
					focusCol--;
				} else if (message.getDY() > 0) {
					focusRow++;
				} else if (message.getDY() < 0) {
					focusRow--;
				}
				
				if (focusRow < 0) focusRow = 0;
				if (focusCol < 0) focusCol = 0;
				
				
				// On a 360x400 screen, moving into row 7 at columns 0, 1, 6 or 7, or below row 7,
				// restores the cell and picks a special by column. Columns 0 to 2 prefer slot 0,
				// column 3 prefers slot 1 then 0, columns 4 and 5 prefer slot 1 then 2, and
				// columns 6 and 7 prefer slot 2.
				if (Director.screenSize.width == 360 && Director.screenSize.height == 400) {
					if (focusCol > 7) focusCol = 7;
					if (focusRow >= 7 && (focusCol == 0|| 
										focusCol == 1|| 
										focusCol == 6|| 
										focusCol == 7|| 
										focusRow > 7)) {
						focusCol = savedCol;
						focusRow = savedRow;
						if (savedCol < 3) { 
							attemptToSelectSpecial(0, 1, 2);
							return;
						} else if (savedCol < 6) {
							if (savedCol < 4) {
								attemptToSelectSpecial(1, 0, 2);
								return;
							} else {
								attemptToSelectSpecial(1, 2, 0);
								return;
							}
						} else {
							attemptToSelectSpecial(2, 1, 0);
							return;
						}
					}
				} else {
					if (focusRow > 7) focusRow = 7;
				}
				
				// On other screens row 7 at those columns is blocked; at columns 0 and 1 focus
				// goes to the undo button and the cursor is removed.
				if ((focusCol == 0 || focusCol == 1 || focusCol == 6 || focusCol == 7) && focusRow == 7) {
					if (focusCol == 0 || focusCol == 1) {
						parent.setUndoAsFocused();
						removeChild(focusedJewelTarget);
					}
					focusCol = savedCol;
					focusRow = savedRow;
					Jewel.needsAnotherToSelectSpecial = true;
					return;
				} else if (focusCol > 7) {
					focusCol = savedCol;
					focusRow = savedRow;
					if (savedRow < 3) { 
						attemptToSelectSpecial(0, 1, 2);
						return;
					} else if (savedRow < 6) {
						if (savedRow < 4) {
							attemptToSelectSpecial(1, 0, 2);
							return;
						} else {
							attemptToSelectSpecial(1, 2, 0);
							return;
						}
					} else {
						attemptToSelectSpecial(2, 1, 0);
						return;
					}
				}
				testJewel.setColumnAndRow(focusCol, focusRow);
				focusedJewelTarget.setPosition(testJewel.getPositionFromGrid().getX() + focusedJewelTargetOffset.getX(), testJewel.getPositionFromGrid().getY() + focusedJewelTargetOffset.getY());
			} else if (parent.getFocusedNode() instanceof SpecialMove) {
				// With a special focused, the 360x400 screen uses up to leave and left or right to
				// step between slots; other screens use left to leave and up or down to step.
				// Stepping skips an empty middle slot, e.g. stepping down from slot 2 goes to 1,
				// or to 0 when 1 is empty.
				boolean movingOut = false;
				boolean movingSpecial = false;
				boolean lessSpecial = false;
				if (Director.screenSize.width == 360 && Director.screenSize.height == 400) {
					if (message.getDY() < 0) {
						movingOut = true;
					} else if (message.getDX() < 0) {
						movingSpecial = true;
						lessSpecial = true;
					} else if (message.getDX() > 0) {
						movingSpecial = true;
					}
				} else {
					if (message.getDX() < 0) {
						movingOut = true;
					} else if (message.getDY() < 0) {
						movingSpecial = true;
						lessSpecial = true;
					} else if (message.getDY() > 0) {
						movingSpecial = true;
					}
				}
				if (movingOut) {
					parent.setFocusedView(null);
					addChild(focusedJewelTarget);
					testJewel.setColumnAndRow(focusCol, focusRow);
					focusedJewelTarget.setPosition(testJewel.getPositionFromGrid().getX() + focusedJewelTargetOffset.getX(), 
													testJewel.getPositionFromGrid().getY() + focusedJewelTargetOffset.getY());
				} else if (movingSpecial && lessSpecial) {
					if (parent.getFocusedView() == specialMoves[2]) {
						if (specialMoves[1] != null) {
							parent.setFocusedView(specialMoves[1]);
						} else if (specialMoves[0] != null) {
							parent.setFocusedView(specialMoves[0]);
						}
					} else if (parent.getFocusedView() == specialMoves[1]) {
						if (specialMoves[0] != null) {
							parent.setFocusedView(specialMoves[0]);
						}
					}
				} else if (movingSpecial) {
					if (parent.getFocusedView() == specialMoves[0]) {
						if (specialMoves[1] != null) {
							parent.setFocusedView(specialMoves[1]);
						} else if (specialMoves[2] != null) {
							parent.setFocusedView(specialMoves[2]);
						}
					} else if (parent.getFocusedView() == specialMoves[1]) {
						if (specialMoves[2] != null) {
							parent.setFocusedView(specialMoves[2]);
						}
					}
				}
			} else {
				// With any other node focused, right puts the cursor at (2,7) and up puts it at
				// (0,6).
				if (message.getDX() > 0) {
					parent.setFocusedView(null);
					focusCol = 2;
					focusRow = 7;
					addChild(focusedJewelTarget);
					testJewel.setColumnAndRow(focusCol, focusRow);
					focusedJewelTarget.setPosition(testJewel.getPositionFromGrid().getX() + focusedJewelTargetOffset.getX(), testJewel.getPositionFromGrid().getY() + focusedJewelTargetOffset.getY());
				} else if (message.getDY() < 0) {
					parent.setFocusedView(null);
					focusCol = 0;
					focusRow = 6;
					addChild(focusedJewelTarget);
					testJewel.setColumnAndRow(focusCol, focusRow);
					focusedJewelTarget.setPosition(testJewel.getPositionFromGrid().getX() + focusedJewelTargetOffset.getX(), testJewel.getPositionFromGrid().getY() + focusedJewelTargetOffset.getY());
				}
			}
			Jewel.needsAnotherToSelectSpecial = true;
		}
	}
	
	/**
	 * Needs two pushes in a row past the edge: while the flag is set, a push only clears it.
	 * Otherwise it focuses the first non-empty slot among the three options and removes the
	 * cursor, returning false only when all three are empty.
	 */
	private boolean attemptToSelectSpecial(int option1, int option2, int option3) {
		if (Jewel.needsAnotherToSelectSpecial) {
			Jewel.needsAnotherToSelectSpecial = false;
			return true;
		}
		
		Jewel.needsAnotherToSelectSpecial = true;
		if (specialMoves[option1] != null) {
			parent.setFocusedView(specialMoves[option1]);
			removeChild(focusedJewelTarget);
		} else if (specialMoves[option2] != null) {
			parent.setFocusedView(specialMoves[option2]);
			removeChild(focusedJewelTarget);
		} else if (specialMoves[option3] != null) {
			parent.setFocusedView(specialMoves[option3]);
			removeChild(focusedJewelTarget);
		} else {
			return false;
		}
		
		return true;
	}

	/**
	 * Outside a swap, focus goes to the jewel in the remembered cell, or to (0,0) when no jewel
	 * has focus. After a swap the remembered cell is used only if nothing has focus, and inSwap is
	 * cleared either way.
	 */
	public void setJewelAsFocused() {
		if (!inSwap) {
			if (focusCol >= 0 && focusRow >= 0) {
				Jewel jewel = jewelsGrid[focusCol][focusRow];
				parent.setFocusedView(jewel);
				focusCol = -1;
				focusRow = -1;
			} else if (parent.getFocusedNode() == null || !(parent.getFocusedNode() instanceof Jewel)) {
				parent.setFocusedView(jewelsGrid[0][0]);
				activateTrackballFocus(jewelsGrid[0][0]);
			}
		} else {
			if (parent.getFocusedNode() == null && focusCol >= 0 && focusRow >= 0) {
				Jewel jewel = jewelsGrid[focusCol][focusRow];
				parent.setFocusedView(jewel);
				focusCol = -1;
				focusRow = -1;
			} else if (parent.getFocusedNode() == null) {
				parent.setFocusedView(jewelsGrid[0][0]);
				activateTrackballFocus(jewelsGrid[0][0]);
			}
			inSwap = false;
		}
	}
	
	/**
	 * Used at game over and while a special is aimed: specials cannot take focus and the undo
	 * button is turned off; the focusable version turns undo back on only if a snapshot exists.
	 */
	public void setSpecialsAndUndoUnfocusable() {
		for (int i = 0; i < specialMoves.length; i++) {
			if (specialMoves[i] != null) specialMoves[i].setFocusable(false);
		}
		
		parent.hasUndo(false);
	}
	
	public void setSpecialsAndUndoFocusable() {
		for (int i = 0; i < specialMoves.length; i++) {
			if (specialMoves[i] != null) specialMoves[i].setFocusable(true);
		}
		
		parent.hasUndo(hasUndo());
	}
	
	/**
	 * Places the scene's special target over the jewel, converting to scene coordinates by adding
	 * the insetsView and board offsets plus netGunOffset.
	 */
	public void updateNetGunPosition(Jewel jewel) {
		parent.moveSpecialTarget(new Point.Int(jewel.getX() + insetsView.getX() + this.getX() + netGunOffset.getX(), 
								jewel.getY() + insetsView.getY() + this.getY() + netGunOffset.getY()), false); 
		parent.enableSpecialTarget();
	}
	
	public void resetSpecialPositions() {
		for (int i = 0; i < specialMoves.length; i++) {
			if (specialMoves[i] != null) {
				parent.resetSpecialPosition(specialMoves[i], i);
			}
		}
	}
	
	/**
	 * Cheat that adds one colour, up to Jewel.MAX_JEWELS.
	 */
	public void addJewelFromCheat() {
		if (numberOfJewels < Jewel.MAX_JEWELS) numberOfJewels++;
	}

	/**
	 * Right edge of the grid area: the x of column 7 plus one jewel width, measured with
	 * testJewel; getHeightOfBoard does the same with row 7.
	 */
	public int getWidthOfBoard() {
		if (testJewel == null) testJewel = new Jewel(0, false);
		testJewel.setColumn(7);
		return testJewel.getPositionFromGrid().getX() + testJewel.getWidth();
	}

	public int getHeightOfBoard() {
		if (testJewel == null) testJewel = new Jewel(0, false);
		testJewel.setRow(7);
		return testJewel.getPositionFromGrid().getY() + testJewel.getHeight();
	}
	
	/**
	 * Static state of the first-game tutorial: the jewel shown swapping, and whether its partner
	 * is beside it or above or below it.
	 */
	private static Jewel tutorialTargetJewel;
	public static boolean tutorialTargetHorizontal;
	/**
	 * Picks a movable jewel once and keeps it; with none it returns (-1,-1,0,0). Otherwise it
	 * restarts the demo swap and returns a two-cell rect over the jewel and its partner, starting
	 * at whichever lies further left or up, in scene coordinates.
	 */
	public Rect getJewelPositionForFirstTut(Rect outRect) {
		if (tutorialTargetJewel == null) {
			tutorialTargetJewel = findJewelForTut();
		}
		
		if (tutorialTargetJewel == null) {
			outRect.set(-1, -1, 0, 0);
			return outRect;
		}
		
		Jewel nextJewel = getNextTarget();
		
		setupTutorialAction();
		
		if (nextJewel.getX() < tutorialTargetJewel.getX()) {
			outRect.set(nextJewel.getX(), nextJewel.getY(), nextJewel.getWidth() * 2, nextJewel.getHeight());
		} else if (nextJewel.getY() < tutorialTargetJewel.getY()) {
			outRect.set(nextJewel.getX(), nextJewel.getY(), nextJewel.getWidth(), nextJewel.getHeight() * 2);
		} else if (nextJewel.getX() > tutorialTargetJewel.getX()) {
			outRect.set(tutorialTargetJewel.getX(), nextJewel.getY(), nextJewel.getWidth() * 2, nextJewel.getHeight());
		} else {
			outRect.set(nextJewel.getX(), tutorialTargetJewel.getY(), nextJewel.getWidth(), nextJewel.getHeight() * 2);
		}
		
		return convertRect(insetsView, parent, outRect, outRect);
	}
	
	/**
	 * Loops forever: the target jewel moves to its partner's cell, moves back, then waits 1.5s.
	 * Earlier actions are cancelled and the jewel reset to its cell first so loops do not pile up,
	 * and it is brought to the front to pass over its partner.
	 */
	public void setupTutorialAction() {
		if (tutorialTargetJewel != null) {
			Jewel nextJewel = getNextTarget();
			float moveDuration = tutorialTargetJewel.getWidth() / JEWEL_SWAP_SPEED;
			
			int nextCol = nextJewel.getColumn();
			int nextRow = nextJewel.getRow();
			int tutCol = tutorialTargetJewel.getColumn();
			int tutRow = tutorialTargetJewel.getRow();
			
			tutorialTargetJewel.cancelAllActions();
			tutorialTargetJewel.updatePosition();
			insetsView.bringChildToFront(tutorialTargetJewel);

	        tutorialTargetJewel.addAction(
	        		new RepeatForeverAction(Pool.getSequenceAction(Pool.getResetableMoveAction(moveDuration,
			        							tutorialTargetJewel,
			                                    nextJewel.getPositionFromGrid(),
			                                    tutorialTargetJewel.tableWithGridPoints(tutCol, tutRow,
			                                    				nextCol, nextRow,
			                                    				false)),
			                                    Pool.getResetableMoveAction(moveDuration,
		        							tutorialTargetJewel,
		                                    tutorialTargetJewel.getPositionFromGrid(),
		                                    tutorialTargetJewel.tableWithGridPoints(nextCol, nextRow,
		                                    				tutCol, tutRow,
		                                    				false)),
		                                    Pool.getWaitAction(1.5f))));
		}
	}

	/**
	 * A random jewel that can make a match in one move, or null if none can.
	 */
	private Jewel findJewelForTut() {
		Vector positions = new Vector();
        for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
        	for (int y = 0; y < JEWELS_GRID_SIZE; y++) {
            	if (canSwitchToComplete(x, y, jewelsGrid)) positions.addElement(new Point.Int(x, y));
            }
        }
        
        if (positions.size() > 0) {
        	int index = rand.nextInt(positions.size());
        	return jewelsGrid[((Point)positions.elementAt(index)).getX()][((Point)positions.elementAt(index)).getY()];
        }
		
		return null;
	}

	/**
	 * Partner of the tutorial jewel: the first of right, left, up and down that gives a match,
	 * with tutorialTargetHorizontal set for that direction; null if none.
	 */
	private Jewel getNextTarget() {
		int x = tutorialTargetJewel.getColumn();
		int y = tutorialTargetJewel.getRow();
		Jewel nextJewel = null;
		if (x < JEWELS_GRID_SIZE - 1 && canSwitch(x, y, x + 1, y, jewelsGrid)) {
			tutorialTargetHorizontal = true;
			nextJewel = jewelsGrid[x + 1][y];
		} else if (x > 0 && canSwitch(x, y, x - 1, y, jewelsGrid)) {
			tutorialTargetHorizontal = true;
			nextJewel = jewelsGrid[x - 1][y];
		} else if (y > 0 && canSwitch(x, y, x, y - 1, jewelsGrid)) {
			tutorialTargetHorizontal = false;
			nextJewel = jewelsGrid[x][y - 1];
		} else if (y < JEWELS_GRID_SIZE - 1 && canSwitch(x, y, x, y + 1, jewelsGrid)) {
			tutorialTargetHorizontal = false;
			nextJewel = jewelsGrid[x][y + 1];
		}
		return nextJewel;
	}
	
	public static Jewel getTutorialJewel() {
		return tutorialTargetJewel;
	}

	/**
	 * The partner jewel becomes the tutorial target.
	 */
	public void selectedTargetJewel() {
		tutorialTargetJewel = getNextTarget();
	}
	
	public void finishedTargetJewel() {
		tutorialTargetJewel = null;
		Tutorial.dismissFirstTutorial(parent);
	}

	/**
	 * Finds the first level-end jewel in column order, stores it for the tutorial and returns its
	 * centre in scene coordinates; (-1,-1) when none remain.
	 */
	public Point getJewelPositionForMagic(Point outPoint) {
		for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
			for (int y = 0; y < JEWELS_GRID_SIZE; y++) {
				if (jewelsGrid[x][y] != null && jewelsGrid[x][y] != Jewel.NO_SPACE_FOR_JEWEL && jewelsGrid[x][y].isLevelEndJewel()) {
					magicJewelForTutorial = jewelsGrid[x][y];
					outPoint.set(magicJewelForTutorial.getWidth() / 2, magicJewelForTutorial.getHeight() / 2);
					return convertPoint(magicJewelForTutorial, parent, outPoint, outPoint);
				}
			}
		}
		
		outPoint.set(-1, -1);
		return outPoint;
	}
	
	/**
	 * True when fewer than five level-end jewels remain on the visible grid.
	 */
	private boolean magicJewelsLessThanThreshold() {
		int count = 0;
		for (int x = 0; x < JEWELS_GRID_SIZE; x++) {
			for (int y = 0; y < JEWELS_GRID_SIZE; y++) {
				if (jewelsGrid[x][y] != null && jewelsGrid[x][y] != Jewel.NO_SPACE_FOR_JEWEL && jewelsGrid[x][y].isLevelEndJewel()) {
					count++;
				}
			}
		}
		return count < 5;
	}
	
	/**
	 * True when the cell holds the current tutorial jewel's partner.
	 */
	public boolean tutorialSwapWith(int x, int y) {
		return jewelsGrid[x][y] == getNextTarget();
	}

	/**
	 * Stops the demo swap, snaps the jewel back to its cell and forgets it.
	 */
	public void cancelTutorialActions() {
		if (tutorialTargetJewel != null) {
			tutorialTargetJewel.cancelAllActions();
			tutorialTargetJewel.updatePosition();
			tutorialTargetJewel = null;
		}
	}
	
	public View getInsetsView() {
		return insetsView;
	}
}
