/*
 * One-touch special that flips the board upside down one row at a time while a laser sprite sweeps
 * upward. performSpecial records every cell's colour and level-end flag, then gives the laser a
 * sequence that alternates a callback to run with a one-row upward move. Each run call rewrites
 * one row from the recorded values, counting row down from the bottom. Halfway through, a reverse
 * text appears; after row 0 the laser is removed, the text fades out and postPerformSpecial
 * re-enables input and checks for matches.
 */
package com.solterex.jewelhunt_mcg.game.special;

import com.solterex.jewelhunt_mcg.Pool;
import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.game.Jewel;
import com.solterex.jewelhunt_mcg.game.statistics.Statistics;
import com.solterex.jewelhunt_mcg.game.tutorial.Tutorial;
import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.system.Preferences;
import com.solterex.system.layout.Layout;
import com.solterex.ui.action.CallFunctionAction;
import com.solterex.ui.action.FadeToAction;
import com.solterex.ui.action.SpriteAnimation;
import com.solterex.ui.node.Sprite;
import com.solterex.util.Point;

import java.util.Vector;

public class BoardFlipSpecial extends JewelChangerSpecial implements Runnable {
	
	private final static float ROW_MOVE_TIME = 0.2f;
	private final static float REVERSE_TEXT_FADE_TIME = 1;
	
	private Sprite laser;
	private Sprite reverseText;
	/**
	 * Index of the row the next run call rewrites; it counts down and the effect ends when it
	 * drops below zero.
	 */
	private int row;
	/**
	 * Indexed [x][y] and filled before any row changes, so later rows still read the original
	 * board.
	 */
	private int[][] oldColors;
	private boolean[][] oldLevelEnd;
	
	public BoardFlipSpecial() {
		super();
		init();
	}
	
	public BoardFlipSpecial(GameBoard board, GameScene scene,
			int indexOfSpecial) {
		super(board, scene, indexOfSpecial);
		init();
		showTutorial();
	}
	
	public boolean showTutorial() {
		return Tutorial.showBoardFlip(scene, indexOfSpecial);
	}
	
	private void init() {
		normalName = "special_laser.png";
		selectedName = "special_laser_selected.png";
		
		setImageName(normalName);
		sizeToFit();
	}
	
	/**
	 * A null location counts as a hit; a point outside this special's own bounds returns false and
	 * leaves the board untouched.
	 */
	protected boolean tryToPerformSpecial(Point location) {
		boolean success = true;
		if (location != null 
				&& (location.getX() < 0 
						|| location.getY() < 0 
						|| location.getX() > getWidth()
						|| location.getY() > getHeight())) {
			success = false;
		} else {
			board.takeSnapshot();
			
			performSpecial(null);
		}
		return success;
	}
	
	protected void performSpecial(Jewel jewel) {
		Tutorial.sucessfulSwap();
		board.activateTrackballFocus(jewel);
		
		// Input stays off until postPerformSpecial runs after the last row.
		scene.setInteractionEnabled(false);
		
		if(!board.isPlayingTimerSound()) {
			Sound sound = Sound.getSoundNamed("hi_tech.mp3");
			sound.play();
		}
		
		laser = new Sprite("lazer1.png");
		
		board.addChild(laser);
		
		Statistics.usedBoardFlip();
		
		row = 0;
		Jewel[][] oldGrid = 
			board.getJewelsGrid();
		int length = oldGrid.length;
		oldColors = new int[length][length];
		oldLevelEnd = new boolean[length][length];
		for(int x = 0; x < length; x++) {
			for(int y = 0; y < length; y++) {
				oldColors[x][y] = oldGrid[x][y].getJewelColor();
				oldLevelEnd[x][y] = oldGrid[x][y].isLevelEndJewel();
			}
		}
		
		// Row spacing is measured from the first two jewels of column 0.
		int jewelHeight = oldGrid[0][1].getY() - oldGrid[0][0].getY();
		int insetsTop = board.getInsetsView().getY();
		
		Vector actions = new Vector();
		
		// Eight callbacks and seven moves: on an eight-row board the callbacks rewrite rows 7 down
		// to 0, and the laser rises one jewel height (offset move) between them.
		actions.addElement(new CallFunctionAction(this));
		actions.addElement(Pool.getMoveAction(ROW_MOVE_TIME, laser, new Point.Int(0, -jewelHeight), true));
		
		actions.addElement(new CallFunctionAction(this));
		actions.addElement(Pool.getMoveAction(ROW_MOVE_TIME, laser, new Point.Int(0, -jewelHeight), true));
		
		actions.addElement(new CallFunctionAction(this));
		actions.addElement(Pool.getMoveAction(ROW_MOVE_TIME, laser, new Point.Int(0, -jewelHeight), true));
		
		actions.addElement(new CallFunctionAction(this));
		actions.addElement(Pool.getMoveAction(ROW_MOVE_TIME, laser, new Point.Int(0, -jewelHeight), true));
		
		actions.addElement(new CallFunctionAction(this));
		actions.addElement(Pool.getMoveAction(ROW_MOVE_TIME, laser, new Point.Int(0, -jewelHeight), true));
		
		actions.addElement(new CallFunctionAction(this));
		actions.addElement(Pool.getMoveAction(ROW_MOVE_TIME, laser, new Point.Int(0, -jewelHeight), true));
		
		actions.addElement(new CallFunctionAction(this));
		actions.addElement(Pool.getMoveAction(ROW_MOVE_TIME, laser, new Point.Int(0, -jewelHeight), true));
		
		actions.addElement(new CallFunctionAction(this));
		// The first callback therefore starts at the bottom row.
		row = oldColors.length - 1;
		
		int laserOffset = 
			Layout.getDefaultProperties().getChildDictionary("app.game.BoardFlip", true).getInt("LaserOffset");
		
		// Centres the laser on the bottom row; for example jewelHeight 40, insetsTop 10,
		// LaserOffset 5 and eight rows give 7*40+10+20-5 = 305.
		laser.setY(row * jewelHeight + insetsTop + jewelHeight / 2 - laserOffset);
		laser.addAction(Pool.getSequenceAction(actions));
		
		// The laser frame animation only runs at animation preference 2: twelve frames at 0.1 s
		// each, 1.2 s in total.
		if (Preferences.getSharedPreferences()
				.getInt("animationsPreference") == 2) {
			Vector frames = new Vector();
			frames.addElement("lazer1.png");
			frames.addElement("lazer2.png");
			frames.addElement("lazer3.png");
			frames.addElement("lazer4.png");
			frames.addElement("lazer1.png");
			frames.addElement("lazer2.png");
			frames.addElement("lazer3.png");
			frames.addElement("lazer4.png");
			frames.addElement("lazer1.png");
			frames.addElement("lazer2.png");
			frames.addElement("lazer3.png");
			frames.addElement("lazer4.png");
			laser.addAction(
					new SpriteAnimation(0.1f,
							laser, frames));
		}
	}

	/**
	 * Cells with colour -1 are skipped. Each other cell takes the values of its mirror row. If the
	 * column's recorded bottom cell is -1, the mirror is shifted up by one so that the empty
	 * bottom cell is left out. For example, with eight rows and an empty bottom cell, row 6 reads
	 * row 0 and row 0 reads row 6.
	 */
	public void run() {
		Jewel[][] grid = board.getJewelsGrid();
		int length = grid.length;
		for(int x = 0; x < length; x++) {
			if(grid[x][row].getJewelColor() != -1) {
				int flippedColor = oldColors[x][length - 1 - row];
				boolean flippedLevelEnd = oldLevelEnd[x][length - 1 - row];
				
				if(oldColors[x][length - 1] == -1) {
					flippedColor = oldColors[x][length - 2 - row];
					flippedLevelEnd = oldLevelEnd[x][length - 2 - row];
				}
				
				grid[x][row].setColor(flippedColor);
				// The level-end state changes only when it differs, and only through
				// become/noLongerLevelEndJewel.
				if (grid[x][row].isLevelEndJewel() != flippedLevelEnd) {
					if (flippedLevelEnd) {
						grid[x][row].becomeLevelEndJewel();
					} else {
						grid[x][row].noLongerLevelEndJewel();
					}
				}
			}
		}
		
		// With eight rows this fires at row 4. Because rows count down, reverseText exists before
		// the final branch uses it.
		if(row == length / 2) {
			reverseText = new Sprite("text_reverse.png");
			reverseText.setPosition(board.getInsetsView().getX() 
					+ board.getWidthOfBoard() / 2 - reverseText.getWidth() / 2,
					board.getInsetsView().getY() 
						+ board.getHeightOfBoard() / 2 - reverseText.getHeight() / 2);
			board.addChild(reverseText);
		}
		
		row--;
		if(row < 0) {
			laser.removeFromParent();
			
			// Fades the text to fully transparent over one second, then removes it from the board.
			reverseText.addAction(Pool.getSequenceAction(
					new FadeToAction(REVERSE_TEXT_FADE_TIME, reverseText, 0),
					new CallFunctionAction(new Runnable() {
						public void run() {
							reverseText.removeFromParent();
						}
					})));
							
			
			postPerformSpecial();
		}
	}
	
	public boolean isOneTouchSpecial() {
		return true;
	}
	
	public void throwAwayTutorial() {
		Tutorial.throwAwayBoardFlip();
	}
	
	public boolean doForcedTutorial() {
		return false;
	}
}
