/*
 * When the special is used on a jewel, traps that jewel plus three other distinct random board
 * jewels, one Vine sprite on each. The trapped jewels go into the inherited jewelsToRemove list.
 * The inherited hasLevelEndJewel flag is raised if any trapped jewel is a level-end jewel. Input
 * is blocked during the effect. After a fixed wait, a single delayed action hands the result to
 * postPerformSpecial and then takes the vines off the scene.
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

import java.util.Vector;

public class VineTrapSpecial extends JewelCollectionSpecial {
	
	private static final int JEWELS_TO_REMOVE = 4;
	/**
	 * Vine sprites created by performSpecial, parallel to jewelsToRemove: index i holds the vine
	 * for the i-th trapped jewel.
	 */
	private Vector vines;
	
	public VineTrapSpecial() {
		init();
	}
	
	/**
	 * Unlike the no-argument constructor, this one also offers the vine tutorial right away; the
	 * tutorial only appears if its own gating allows it.
	 */
	public VineTrapSpecial(GameBoard board , GameScene scene, int indexOfSpecial) {
		super(board, scene, indexOfSpecial);
		init();
		showTutorial();
	}
		
	public boolean showTutorial() {
		return showTutorial(false);
	}
	public boolean showTutorial(boolean force) {
		return Tutorial.showVineTrap(scene, indexOfSpecial,force);
	}
	
	private void init() {
		normalName = "special_vine.png";
		selectedName = "special_vine_selected.png";
		setImageName(normalName);
		sizeToFit();
	}

	protected void performSpecial(Jewel jewel) {
		Tutorial.sucessfulSwap();
		board.markFocusedJewel(jewel);
		board.activateTrackballFocus(jewel);
		scene.setInteractionEnabled(false);
		if (!board.isPlayingTimerSound()) {
			Sound sound = Sound.getSoundNamed("vines.mp3");
			sound.play();
		}
		Statistics.usedVineTrap();
		// the chosen jewel first, then random distinct jewels until enough are trapped
		vines = new Vector();
		jewelsToRemove = new Vector();
		// Collection state is rebuilt on every use so that a second activation never carries
		// jewels over from the first.
		Jewel[][] grid = board.getJewelsGrid();
		hasLevelEndJewel = false;
		int length = grid.length;
		boolean addedMainJewel = false;
		// The first pass always takes the tapped jewel. Later passes draw random cells, and a draw
		// is discarded when it hits a cell without a jewel or a jewel already taken. The loop
		// therefore runs until exactly JEWELS_TO_REMOVE distinct jewels are collected.
		while (vines.size() != JEWELS_TO_REMOVE) {
			Jewel toRemove = jewel;
			if (addedMainJewel) {
				// Both indices are drawn from grid.length, so draws cover a length-by-length
				// square of the grid.
				int x = GameBoard.rand.nextInt(length);
				int y = GameBoard.rand.nextInt(length);
				toRemove = grid[x][y];
			}
			addedMainJewel = true;
			if ((toRemove != Jewel.NO_SPACE_FOR_JEWEL) && (!jewelsToRemove.contains(toRemove)) ) {
				// vines.size() is read before the add, so the four vines receive indices 0, 1, 2,
				// 3 in pick order.
				Vine vine = new Vine(toRemove, vines.size(), board);
				scene.addChild(vine);
				vines.addElement(vine);
				jewelsToRemove.addElement(toRemove);
				if (toRemove.isLevelEndJewel()) {
					hasLevelEndJewel = true;
				}
			}
		}
		// After a 2.9 wait, postPerformSpecial runs first and the vines are removed afterwards,
		// both in one callback.
		board.addAction(Pool.getSequenceAction(Pool.getWaitAction(2.9f), new CallFunctionAction(new Runnable() {
			public void run() {
				VineTrapSpecial.this.postPerformSpecial(false);
				VineTrapSpecial.this.removeVines();
			}
		})));
	}
	
	/**
	 * Needs performSpecial to have run first, because vines is only created there.
	 */
	protected void removeVines() {
		for (int i=0;i<vines.size();i++) {
			Vine vine =((Vine)vines.elementAt(i));
				vine.removeFromParent();
		}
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
