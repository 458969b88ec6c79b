/*
 * Special that nets the block of up to nine jewels around a chosen jewel. performSpecial places an
 * animated net over the jewel in scene coordinates and fires the scene's gun. It then gathers
 * every occupied cell within one column and one row of the jewel, and each gathered jewel slides
 * onto the target after half the collection time. When the full collection time is up,
 * postPerformSpecial scores the jewels, sends them off, removes the net and clears isFiringNetGun.
 */
package com.solterex.jewelhunt_mcg.game.special;

import com.solterex.jewelhunt_mcg.Pool;
import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.game.Jewel;
import com.solterex.jewelhunt_mcg.game.statistics.Statistics;
import com.solterex.jewelhunt_mcg.game.tutorial.Tutorial;
import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.system.layout.Layout;
import com.solterex.ui.action.CallFunctionAction;
import com.solterex.ui.action.SpriteAnimation;
import com.solterex.ui.node.Sprite;

import java.util.Vector;

public class NetGunSpecial extends JewelCollectionSpecial {
	
	private Sprite net;
	private int positionOffset;
	
	/**
	 * Spread over seven net frames, so each frame lasts about 0.107 s.
	 */
	private final static float NET_COLLECTION_TIME = 0.75f;
	
	public NetGunSpecial() {
		super();
		init();
	}
	
	public NetGunSpecial(GameBoard board, GameScene scene,
			int indexOfSpecial) {
		super(board, scene, indexOfSpecial);
		init();
		showTutorial();
	}
	
	public boolean showTutorial() {
		return showTutorial(false);
	}
	
	public boolean showTutorial(boolean force) {
		return Tutorial.showNetGun(scene, indexOfSpecial, force);
	}
	
	private void init() {
		normalName = "special_netgun.png";
		selectedName = "special_netgun_selected.png";
		
		setImageName(normalName);
		sizeToFit();
		// Read once from layout and added to both the x and y of the net.
		positionOffset = 
			Layout.getDefaultProperties().getChildDictionary("app.game.NetGunSpecial", false).getInt("positionOffsetBoth");
	}
	
	protected void performSpecial(Jewel jewel) {
		Tutorial.sucessfulSwap();
		board.markFocusedJewel(jewel);
		board.activateTrackballFocus(jewel);
		
		scene.setInteractionEnabled(false);
		
		if(!board.isPlayingTimerSound()) {
			Sound sound = Sound.getSoundNamed("swoosh.mp3");
			sound.play();
		}
		
		Statistics.usedNetGun();
		
		// Inherited flag that stays true until postPerformSpecial clears it.
		isFiringNetGun = true;
		
		net = new Sprite("net1.png");
		scene.addChild(net);
		// Scene coordinates: board position plus insets plus the jewel's centre, minus half the
		// net's size. For example, jewel x 40 and width 40, board x 20, inset 10, net width 120
		// and offset 0 give 40+20+10+20-60 = 30.
		net.setPosition(
				jewel.getX() + board.getX() + board.getInsetsView().getX() 
					+ jewel.getWidth() / 2 - net.getWidth() / 2 + positionOffset,
				jewel.getY() + board.getY() + board.getInsetsView().getY() 
					+ jewel.getHeight() / 2 - net.getHeight() / 2 + positionOffset);
		
		scene.fireNetGun();
		
		Vector frames = new Vector();
		frames.addElement("net1.png");
		frames.addElement("net2.png");
		frames.addElement("net3.png");
		frames.addElement("net4.png");
		frames.addElement("net5.png");
		frames.addElement("net6.png");
		frames.addElement("net7.png");
		
		net.addAction(
				new SpriteAnimation(NET_COLLECTION_TIME / frames.size(), 
						net, frames));
		
		jewelsToRemove = new Vector();
		Jewel[][] grid = board.getJewelsGrid();

		hasLevelEndJewel = false;
		
		int length = grid.length;
		// Clamped to the grid: a corner jewel collects four cells, an edge jewel six and an inner
		// jewel nine, counting itself.
		for(int x = Math.max(0, jewel.getColumn()-1); x < length 
				&& x < jewel.getColumn()+ 2; x++) {
			for(int y = Math.max(0, jewel.getRow()-1); y < length 
					&& y < jewel.getRow()+ 2; y++) {
				Jewel toRemove = grid[x][y];
				// Cells marked NO_SPACE_FOR_JEWEL are neither counted nor moved.
				if (toRemove != Jewel.NO_SPACE_FOR_JEWEL) {
					jewelsToRemove.addElement(toRemove);
					
					// Each jewel waits 0.375 s, then slides for 0.3 s onto the target, arriving at
					// 0.675 s, before the 0.75 s callback.
					toRemove.addAction(Pool.getSequenceAction(
							Pool.getWaitAction(NET_COLLECTION_TIME / 2),
							Pool.getMoveAction(0.3f, toRemove, 
									jewel.getPosition())));
					if (toRemove.isLevelEndJewel()) {
						hasLevelEndJewel = true;
					}
				}
			}
		}
		
		board.addAction(Pool.getSequenceAction(Pool.getWaitAction(NET_COLLECTION_TIME), 
				new CallFunctionAction(new Runnable() {
					public void run() {
						// Passes true so the board animates the collected jewels.
						postPerformSpecial(true);
					}
				})));
	}
	
	protected void postPerformSpecial(boolean jewelsNeedAnimations) {
		super.postPerformSpecial(jewelsNeedAnimations);
		net.removeFromParent();
		isFiringNetGun = false;
	}

	public boolean isNetGun() {
		return true;
	}

	/**
	 * Does nothing for this special.
	 */
	public void throwAwayTutorial() {
	}

	/**
	 * Shows the net gun tutorial with force set.
	 */
	public boolean doForcedTutorial() {
		return showTutorial(true);
	}
}
