/*
 * Builds one animated vine that drops from above the screen onto a jewel, pauses, then rises while
 * the jewel is lifted alongside it. The constructor schedules every step as timed actions offset
 * by delayFactor × INITIAL_PAUSE_FACTOR, so vines created with increasing factors arrive one after
 * another. The coil and sparkle sprites are attached only at their scheduled moments, by
 * activateCoil and activateMrSparkle.
 */
package com.solterex.jewelhunt_mcg.game.special;

import com.solterex.jewelhunt_mcg.Pool;
import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.game.Jewel;
import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.ui.View;
import com.solterex.ui.action.CallFunctionAction;
import com.solterex.ui.action.SpriteAnimation;
import com.solterex.ui.node.Sprite;
import com.solterex.util.Point;

import java.util.Vector;

/**
 * The stem of the vine that twists 
 * 
 * 
 */
public class Vine extends View
{
	
	private Sprite stem, sparkle, coil;
	private int downOffset, rightOffset, stemXOffset;
	
	public static final float INITIAL_PAUSE_FACTOR = .4f;
	
	public static final float VINE_DOWN_TIME = .6f;
	public static final float VINE_UP_TIME = .6f;
	public static final float VINE_PAUSE_TIME = .5f;
	
	public Vine(Jewel jewel, int delayFactor, GameBoard board)
	{
		// Must run first: the three layout offsets are read here and stay zero until it does.
		setupNode();
		stem = new Sprite("vine_stem.png");
		sparkle = new Sprite("vinesparkle1.png");
		coil = new Sprite("vine_coil1.png");
		
		// The view is as wide as the sparkle and as tall as stem plus coil, so the sparkle placed
		// at x = 0 spans the full width, directly under the stem.
		this.setSize(sparkle.getWidth(), stem.getHeight() + coil.getHeight());
		
		stem.setX( (getWidth() - stem.getWidth()) / 2 + stemXOffset);
		addChild(stem);
		
		//coil and sparkle are added to the view later by activateCoil and activateMrSparkle
		coil.setPosition( (getWidth() - coil.getWidth()) / 2, stem.getHeight());
		sparkle.setPosition(0, stem.getHeight());
		
		//start off the view area
		this.setPosition( jewel.getX() + board.getX() +board.getInsetsView().getX() + (jewel.getWidth()/2 ) - (getWidth() / 2) + rightOffset, -getHeight());
		
		// Places the vine's bottom edge downOffset below the jewel's bottom, in scene coordinates.
		Point downPoint = new Point.Int(getX(), -getHeight() + jewel.getY() + board.getY() + board.getInsetsView().getY() + jewel.getHeight() + downOffset);
		// Shared by the vine and the jewel. The jewel waits delay + pause + down, which equals the
		// vine's down move plus its pause, so both start rising together by this offset over
		// VINE_UP_TIME. With delayFactor 2, both start at 0.8 + 0.5 + 0.6 = 1.9 s.
		Point offsetUp = new Point.Int(0, -getHeight());
		
		//move all vine children down to sit on top of the jewel
		addAction(Pool.getSequenceAction(Pool.getMoveAction(VINE_DOWN_TIME + delayFactor * INITIAL_PAUSE_FACTOR, this, downPoint),
										 Pool.getWaitAction(VINE_PAUSE_TIME),
										 Pool.getMoveAction(VINE_UP_TIME, this, offsetUp, true)));
		
		
		//move the jewel back up 
		jewel.addAction(Pool.getSequenceAction(Pool.getWaitAction(delayFactor * INITIAL_PAUSE_FACTOR + VINE_PAUSE_TIME + VINE_DOWN_TIME),
											   Pool.getMoveAction(VINE_UP_TIME, jewel, offsetUp, true)));
		
		// The coil appears when the drop ends, for example at 0.6 + 2 × 0.4 = 1.4 s for
		// delayFactor 2. The sparkle follows at the start of the rise, VINE_PAUSE_TIME later.
		addAction(Pool.getSequenceAction( 
												Pool.getWaitAction(VINE_DOWN_TIME + delayFactor * INITIAL_PAUSE_FACTOR),
												new CallFunctionAction( new Runnable()
														{
															public void run() 
															{
																activateCoil();
															}
														})));
		
		addAction(Pool.getSequenceAction( 
						Pool.getWaitAction(VINE_DOWN_TIME + delayFactor * INITIAL_PAUSE_FACTOR + VINE_PAUSE_TIME),
						new CallFunctionAction( new Runnable()
								{
									public void run() 
									{
										activateMrSparkle();
									}
								})));
	}
	
	private void setupNode()
	{
		LayoutDictionary sDict = Layout.getDefaultProperties().getChildDictionary("app.game.Vine", false);
		downOffset = sDict.getInt("downOffset");
		rightOffset = sDict.getInt("rightOffset");
		stemXOffset = sDict.getInt("stemXOffset");
	}
	
	public void activateCoil()
	{
		addChild(coil);
		Vector frames = new Vector();
		frames.addElement("vine_coil1.png");
		frames.addElement("vine_coil2.png");
		frames.addElement("vine_coil3.png");
		// The coil cycles its three frames, with 1/6 passed as the SpriteAnimation timing; the
		// sparkle below uses five frames at 0.1.
		coil.addAction(new SpriteAnimation(1f/6f, coil, frames));
	}
	
	public void activateMrSparkle()
	{
		addChild(sparkle);
		Vector frames = new Vector();
		frames.addElement("vinesparkle1.png");
		frames.addElement("vinesparkle2.png");
		frames.addElement("vinesparkle3.png");
		frames.addElement("vinesparkle4.png");
		frames.addElement("vinesparkle5.png");
		sparkle.addAction(new SpriteAnimation(.1f, sparkle, frames));
	}
	
}
