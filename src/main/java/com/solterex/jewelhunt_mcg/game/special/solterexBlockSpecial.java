/*
 * Drops a block sprite from above the screen down through the tapped jewel's column, and marks
 * every jewel in that column for removal. A first delayed action calls postPerformSpecial(true)
 * once the block has passed the board's height. A second delayed action removes the sprite after
 * the full fall time.
 */
package com.solterex.jewelhunt_mcg.game.special;

import com.solterex.jewelhunt_mcg.Pool;
import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.game.Jewel;
import com.solterex.jewelhunt_mcg.game.statistics.Statistics;
import com.solterex.jewelhunt_mcg.game.tutorial.Tutorial;
import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.ui.action.CallFunctionAction;
import com.solterex.ui.node.Sprite;
import com.solterex.util.Point;

import java.util.Vector;

public class solterexBlockSpecial extends JewelCollectionSpecial {
	
	/**
	 * Length of the block's fall move, in the same units as the wait actions that are timed
	 * against it.
	 */
	private static final float BLOCK_FALLING_TIME = 1f;
	private Sprite block;
	
	public solterexBlockSpecial() {
		init();
	}
	
	public solterexBlockSpecial(GameBoard board , GameScene scene , int indexOfSpecial) {
		super(board, scene, indexOfSpecial);
		init();
		showTutorial();
	}
		
	public boolean showTutorial() {
		return showTutorial(false);
	}
	public boolean showTutorial(boolean force) {
		return Tutorial.showrisearmyBlock(scene, indexOfSpecial,force);
	}
	
	private void init() {
		normalName = "special_block.png";
		selectedName = "special_block_selected.png";
		setImageName(normalName);
		sizeToFit();
	}

	protected void performSpecial(Jewel jewel) {
		Tutorial.sucessfulSwap();
		board.markFocusedJewel(jewel);
		board.activateTrackballFocus(jewel);
		scene.setInteractionEnabled(false);
		if (!board.isPlayingTimerSound()) {
			Sound sound = Sound.getSoundNamed("swoosh.mp3");
			sound.play();
		}
		block = new Sprite("solterex_block.png");
		scene.addChild(block);
		Statistics.usedrisearmyBlock();
		// Centres the block over the jewel in screen coordinates: board x, plus inset x, plus
		// jewel x, plus half the width difference. For example, a 40-wide jewel and a 30-wide
		// block give an extra offset of 5. Using -height for y starts the block just above the top
		// edge.
		block.setPosition(board.getX()+ board.getInsetsView().getX() + jewel.getX() + ((jewel.getWidth()/2)-(block.getWidth()/2)), -block.getHeight());
		// Keeps x and moves to y = scene height, so the block ends just below the visible scene.
		block.addAction(Pool.getMoveAction(BLOCK_FALLING_TIME,block, new Point.Int(block.getX(), scene.getHeight())));
		jewelsToRemove = new Vector();
		Jewel[][] grid = board.getJewelsGrid();
		hasLevelEndJewel = false;
		int length = grid.length;
		// The grid is indexed [column][row], so this walks every row of the tapped jewel's column
		// and skips cells without a jewel.
		for (int y = 0;y<length;y++) {
			Jewel toRemove = grid[jewel.getColumn()][y];
			if (toRemove != Jewel.NO_SPACE_FOR_JEWEL) {
				jewelsToRemove.addElement(toRemove);
				if (toRemove.isLevelEndJewel()) {
					hasLevelEndJewel = true;
				}
			}
		}
		// The wait is the fraction of the fall the board takes up. For example, a 300-high board
		// in a 400-high scene gives 0.75 × BLOCK_FALLING_TIME. The float cast makes the division
		// fractional rather than integer.
		board.addAction(Pool.getSequenceAction(Pool.getWaitAction((float)board.getHeight()/scene.getHeight()*BLOCK_FALLING_TIME), new CallFunctionAction(new Runnable() {
			public void run() {
				solterexBlockSpecial.this.postPerformSpecial(true);
			}
		})));
		// Removes the sprite only after the full fall, once the move has carried it off the
		// bottom.
		board.addAction(Pool.getSequenceAction(Pool.getWaitAction(BLOCK_FALLING_TIME), new CallFunctionAction(new Runnable() {
			public void run() {
				solterexBlockSpecial.this.removeBlock();
			}
		})));
	}
	
	protected void removeBlock() {
		block.removeFromParent();
	}

	public boolean isNetGun() {
		return true;
	}
	
	public void throwAwayTutorial() {
	}
	
	public boolean doForcedTutorial() {
		return showTutorial(true);
	}

}
