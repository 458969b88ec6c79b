/*
 * Implements the colour-switch special, which acts on the whole board rather than one jewel. A tap
 * released inside the special's own icon, or a trackball click, takes a board snapshot and calls
 * board.switchColors. The wait time that call returns schedules postPerformSpecial on the board,
 * so the follow-up runs after the switch finishes.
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
import com.solterex.util.Point;

public class SwitchColorsSpecial extends JewelChangerSpecial
{
	int switchFrom;
	
	public SwitchColorsSpecial()
	{
		init();
	}
	
	public SwitchColorsSpecial(GameBoard board, GameScene scene, int indexOfSpecial)
	{
		super(board, scene, indexOfSpecial);
		init();
		showTutorial();
	}
	
	@Override
	public boolean showTutorial()
	{
		return Tutorial.showSwitchColor(scene, indexOfSpecial);
	}

	private void init() 
	{
		normalName = "special_swap.png";
		selectedName="special_swap_selected.png";
		setImageName(normalName);
		sizeToFit();
	}

	@Override
	protected boolean tryToPerformSpecial(Point location)
	{
		boolean success = false;
		// Because isOneTouchSpecial is true, SpecialMove passes the release point in this view's
		// coordinates, so this bounds test means the finger lifted over the icon. Trackball clicks
		// pass null and always succeed.
		if(location == null || (location.getX() >= 0 && location.getY() >= 0 && location.getX() <= this.getWidth() && location.getY() <= this.getHeight()))
		{
			success = true;
			board.takeSnapshot();
			// No target jewel is needed, so performSpecial receives null.
			performSpecial(null);
		}
		return success;
	}
	
	@Override
	protected void performSpecial(Jewel jewel) 
	{
		Tutorial.sucessfulSwap();
		board.activateTrackballFocus(jewel);
		
		Statistics.usedSwitchColor();
		
		scene.setInteractionEnabled(false);
		
		if(!board.isPlayingTimerSound())
		{
			Sound sound = Sound.getSoundNamed("hi_tech.mp3");
			sound.play();
		}
		
		// The returned duration sets how long the board waits before postPerformSpecial runs.
		float waitTime = board.switchColors();

		board.addAction(Pool.getSequenceAction(Pool.getWaitAction(waitTime), new CallFunctionAction(new Runnable()
		{
			public void run() 
			{
				postPerformSpecial();
			}
			
		})));
	}
	
	public boolean isOneTouchSpecial()
	{
		return true;
	}

	@Override
	public void throwAwayTutorial() 
	{
		Tutorial.throwAwaySwitchColors();
	}
	
	public boolean doForcedTutorial() 
	{
		return false;
	}
}
