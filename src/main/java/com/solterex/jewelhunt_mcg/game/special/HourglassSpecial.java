/*
 * One-touch special that adds time to the board and finishes at once without animation. It plays a
 * sound unless the timer sound is already playing, records the use, flashes an hourglass image,
 * then refocuses a jewel and resets the taken snapshot itself instead of going through
 * postPerformSpecial.
 */
package com.solterex.jewelhunt_mcg.game.special;

import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.game.Jewel;
import com.solterex.jewelhunt_mcg.game.statistics.Statistics;
import com.solterex.jewelhunt_mcg.game.tutorial.Tutorial;
import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.util.Point;

public class HourglassSpecial extends JewelChangerSpecial {
	
	public HourglassSpecial() {
		super();
		init();
	}
	
	public HourglassSpecial(GameBoard board, GameScene scene,
			int indexOfSpecial) {
		super(board, scene, indexOfSpecial);
		init();
		showTutorial();
	}
	
	public boolean showTutorial() {
		return Tutorial.showHourglass(scene, indexOfSpecial);
	}
	
	private void init() {
		normalName = "special_time.png";
		selectedName = "special_time_selected.png";
		
		setImageName(normalName);
		sizeToFit();
	}
	
	/**
	 * A null location counts as a hit; a point outside this special's bounds returns false and
	 * nothing is applied.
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
		board.addTime();
		
		// The sound is skipped while the timer sound plays.
		if(!board.isPlayingTimerSound()) {
			Sound sound = Sound.getSoundNamed("hi_tech.mp3");
			sound.play();
		}
		
		Statistics.usedHourglass();
		
		scene.flashImage("hourglass.png");
		
		// These are the same finishing calls postPerformSpecial makes, but no jewels are changed
		// here, so no match check is made.
		board.setJewelAsFocused();
		board.specialFinishedResetTakenSnapShot();
	}
	
	public boolean isOneTouchSpecial() {
		return true;
	}
	
	public void throwAwayTutorial() {
		Tutorial.throwAwayHourglass();
	}
	
	public boolean doForcedTutorial() {
		return false;
	}
}
