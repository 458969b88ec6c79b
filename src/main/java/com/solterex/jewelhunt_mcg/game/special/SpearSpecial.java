/*
 * Implements the spear special. When it is used on a jewel, a spear sprite flies across the scene
 * along that jewel's row, and every occupied cell of the row is queued in jewelsToRemove. A timed
 * board action starts the removal once the spear would have crossed the board's width. A second
 * action discards the sprite when the full flight ends. Both constructors set the normal and
 * selected images; only the board-bound one also offers the tutorial.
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

public class SpearSpecial extends JewelCollectionSpecial
{
	/**
	 * Holds the sprite of the most recent throw; removeSpear detaches whichever sprite this field
	 * holds when its timer fires.
	 */
	private Sprite spear;
	
	private static final float SPEAR_FLYING_TIME = 1f;
	
	public SpearSpecial()
	{
		init();
	}
		
	public SpearSpecial(GameBoard board, GameScene scene, int indexOfSpecial)
	{
		super(board, scene, indexOfSpecial);
		init();
		showTutorial();
	}
	
	@Override
	public boolean showTutorial()
	{
		return showTutorial(false);
	}

	public boolean showTutorial(boolean force) 
	{
		return Tutorial.showSpear(scene, indexOfSpecial, force);
	}

	private void init() 
	{
		normalName = "special_spear.png";
		selectedName="special_spear_selected.png";
		setImageName(normalName);
		sizeToFit();
	}

	@Override
	protected void performSpecial(Jewel jewel) 
	{
		Tutorial.sucessfulSwap();
		
		board.markFocusedJewel(jewel);
		board.activateTrackballFocus(jewel);
		scene.setInteractionEnabled(false);
		
		if(!board.isPlayingTimerSound())
		{
			Sound sound = Sound.getSoundNamed("swoosh.mp3");
			sound.play();
		}
		
		spear = new Sprite("spear.png");
		scene.addChild(spear);
		
		Statistics.usedSpear();
		
		//spawn the spear
		spear.setPosition(-spear.getWidth(), jewel.getY() + board.getY() +board.getInsetsView().getY() + (jewel.getHeight()/2) - (spear.getHeight()/2));
		// The spear starts at x = -width, just off the left edge, with its vertical centre on the
		// jewel's centre in scene coordinates. It travels to x = scene width in SPEAR_FLYING_TIME.
		spear.addAction(Pool.getMoveAction(SPEAR_FLYING_TIME, spear, new Point.Int(scene.getWidth(), spear.getY())));
		
		jewelsToRemove = new Vector<Jewel>();
		Jewel[][] grid = board.getJewelsGrid();
		hasLevelEndJewel = false;
		int length = grid.length;
		for(int i=0; i < length; i++)
		{
			// The first grid index walks the columns while the row stays fixed, so the whole row
			// is collected. NO_SPACE_FOR_JEWEL cells are skipped, and any level-end jewel in the
			// row sets hasLevelEndJewel.
			Jewel toRemove = grid[i][jewel.getRow()];
			if(toRemove != Jewel.NO_SPACE_FOR_JEWEL)
			{	
				jewelsToRemove.addElement(toRemove);
				if(toRemove.isLevelEndJewel())
				{
					hasLevelEndJewel = true;
				}
			}
		}
		// Fires when the spear has covered the board's share of the flight: with a 320-wide board
		// in a 480-wide scene, this is 1 × 320/480 ≈ 0.67 s.
		board.addAction(Pool.getSequenceAction(Pool.getWaitAction(SPEAR_FLYING_TIME * ((float)board.getWidth()/(float)scene.getWidth())), new CallFunctionAction(new Runnable()
		{

			public void run() 
			{
				postPerformSpecial(true);
			}
			
		})));
		
		// Waits the full flight time, so the sprite is only removed after it has reached the right
		// edge of the scene.
		board.addAction(Pool.getSequenceAction(Pool.getWaitAction(SPEAR_FLYING_TIME), new CallFunctionAction(new Runnable()
		{

			public void run() 
			{
				removeSpear();
			}
			
		})));
	}

	protected void removeSpear() 
	{
		spear.removeFromParent();
	}
	
	/**
	 * Returning true routes this special through SpecialMove's net-gun touch handling: the target
	 * display, the drag threshold, and the target offset when showTargetPref is set.
	 */
	public boolean isNetGun()
	{
		return true;
	}

	public void throwAwayTutorial() 
	{
		
	}

	public boolean doForcedTutorial() 
	{
		return showTutorial(true);
	}

}
