/*
 * Shows the level, score and time, plus three special slots, in a view whose position, padding and
 * child positions come from the "app.game.HUD" layout dictionary. The constructor calls setupNode
 * first because every position it uses is read there. The level, score and time labels are created
 * on their first update call and only get new text afterwards; the time bar sprite is created
 * along with the time label. startTimeBarFlash adds a flashing warning sprite over the time bar,
 * stopTimeBarFlash removes it, and a flag keeps the sprite from being added twice.
 */
package com.solterex.jewelhunt_mcg.game;

import com.solterex.jewelhunt_mcg.Pool;
import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.ui.Director;
import com.solterex.ui.View;
import com.solterex.ui.action.FadeToAction;
import com.solterex.ui.action.RepeatForeverAction;
import com.solterex.ui.event.TouchEvent;
import com.solterex.ui.node.Label;
import com.solterex.ui.node.Sprite;
import com.solterex.util.Point;
import com.solterex.util.Rect;

/**
 * The heads up display that covers the part of the screen where the score data
 * and special data is shown.
 * 
 */
public class HUD extends View {
	private Point startPos;

	private int leftClickAreaPadding;

	private Label levelLabel;
	private Point levelLabelPos;
	private Label scoreLabel;
	private Point scoreLabelPos;
	private Label timeLabel;
	private Point timeLabelPos;
	private Point specialTitlePos;

	private Sprite specialBox1;
	private Sprite specialBox2;
	private Sprite specialBox3;
	private Point special1Pos;
	private Point special2Pos;
	private Point special3Pos;

	private Sprite jewelSlide;
	private Point jewelSlidePos;
	private Sprite scoreBarOnly;

	private Sprite timeBar;
	private Point timeBarPos;
	private Sprite timeBarWarning;
	/**
	 * Defaults to (0, 0) when the layout gives no offset, so the warning then sits exactly on the
	 * time bar.
	 */
	private Point timeBarWarningOffset;

	private boolean timeBarWarningAdded;

	public HUD() {
		setupNode();

		setPosition(startPos);

		setClickAreaPadding(0, 0, leftClickAreaPadding, 0);

		// The view stretches from its layout position to the bottom-right screen corner; for
		// example, a screen width of 480 and x of 320 give a width of 160.
		setSize(Director.screenSize.width - getX(), Director.screenSize.height
				- getY());

		specialBox1 = new Sprite("special_empty.png");
		specialBox2 = new Sprite("special_empty.png");
		specialBox3 = new Sprite("special_empty.png");
		addChild(specialBox1);
		addChild(specialBox2);
		addChild(specialBox3);

		specialBox1.setPosition(special1Pos);
		specialBox2.setPosition(special2Pos);
		specialBox3.setPosition(special3Pos);

		jewelSlide = new Sprite("scoreboard_theme1.png");
		jewelSlide.setPosition(jewelSlidePos);
		addChild(jewelSlide);
	}

	private void setupNode() {
		LayoutDictionary sDict = Layout.getDefaultProperties().getChildDictionary("app.game.HUD",
				false);

		startPos = sDict.getPoint("startPos");
		leftClickAreaPadding = sDict.getInt("leftClickAreaPadding");

		special1Pos = sDict.getPoint("special1Pos");
		special2Pos = sDict.getPoint("special2Pos");
		special3Pos = sDict.getPoint("special3Pos");

		jewelSlidePos = sDict.getPoint("jewelSlidePos");

		levelLabelPos = sDict.getPoint("levelLabelPos");
		scoreLabelPos = sDict.getPoint("scoreLabelPos");
		timeLabelPos = sDict.getPoint("timeLabelPos");

		timeBarPos = sDict.getPoint("timeBarPos");
		timeBarWarningOffset = sDict.getPoint("timeBarWarningOffset",
				new Point.Int(0, 0));

		specialTitlePos = sDict.getPoint("specialTitlePos");
	}

	/**
	 * Index 0 and 1 select the first two boxes, and any other value, negative ones included, falls
	 * through to the third box; getSpecialBox, hideBlank and showBlank map indexes the same way.
	 */
	public Point getPositionForSpecial(int index) {
		return index == 0 ? specialBox1.getPosition() : index == 1 ? specialBox2
				.getPosition() : specialBox3.getPosition();
	}

	public Sprite getSpecialBox(int index) {
		return index == 0 ? specialBox1 : index == 1 ? specialBox2
				: specialBox3;
	}

	public void updateLevel(int level) {
		if (levelLabel == null) {

			levelLabel = new Label(Integer.toString(level),
					"app.game.LevelLabel");

			levelLabel.sizeToFit();

			// Centres the label on levelLabelPos's x: a 40-wide label at x 100 is placed at x 80.
			levelLabel.setPosition(levelLabelPos.getX()
					- (levelLabel.getWidth() / 2), levelLabelPos.getY());

			addChild(levelLabel);

		} else {

			levelLabel.setText(Integer.toString(level));
			levelLabel.sizeToFit();

			// Text of a new length changes the width after sizeToFit, so x is re-centred while y
			// stays put.
			levelLabel.setX(levelLabelPos.getX() - (levelLabel.getWidth() / 2));

		}
	}

	public void updateScore(long score) {
		if (scoreLabel == null) {

			scoreLabel = new Label(Long.toString(score), "app.game.ScoreLabel");

			scoreLabel.sizeToFit();

			scoreLabel.setPosition(scoreLabelPos.getX()
					- (scoreLabel.getWidth() / 2), scoreLabelPos.getY());

			addChild(scoreLabel);

		} else {

			scoreLabel.setText(Long.toString(score));

			scoreLabel.sizeToFit();

			// Re-centred the same way as the level label, because score digits change the width.
			scoreLabel.setX(scoreLabelPos.getX() - (scoreLabel.getWidth() / 2));

		}
	}

	public void updateTime(String time) {
		if (timeLabel == null) {

			timeBar = new Sprite("timebar.png");
			timeBar.setPosition(timeBarPos);

			addChild(timeBar);

			timeLabel = new Label(time, "app.game.TimeLabel");

			timeLabel.sizeToFit();

			// Unlike level and score, the time label is not centred; timeLabelPos is its position
			// as given.
			timeLabel.setPosition(timeLabelPos);

			addChild(timeLabel);

		} else {
			timeLabel.setText(time);
			timeLabel.sizeToFit();
		}
	}

	public void hideBlank(int index) {
		if (index == 0) {
			specialBox1.setOpacity(0);
			specialBox1.setVisible(false);
		} else if (index == 1) {
			specialBox2.setOpacity(0);
			specialBox2.setVisible(false);
		} else {
			specialBox3.setOpacity(0);
			specialBox3.setVisible(false);
		}
	}

	public void showBlank(int index) {
		if (index == 0) {
			specialBox1.setOpacity(1);
			specialBox1.setVisible(true);
		} else if (index == 1) {
			specialBox2.setOpacity(1);
			specialBox2.setVisible(true);
		} else {
			specialBox3.setOpacity(1);
			specialBox3.setVisible(true);
		}
	}

	@Override
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		return getParentNode().touchUp(touch, event);
	}

	public void startTimeBarFlash() {
		// timeBarWarningAdded stops the warning sprite from being added and animated again while it is
		// already showing.
		if (timeBarWarningAdded == false) {
			if (timeBarWarning == null) {
				timeBarWarning = new Sprite("timebar_warning.png");
			}

			// timeBar exists only after updateTime has run once, so that call must come before any
			// flash starts.
			Point timeBarWarningPosition = timeBar.getPosition();
			timeBarWarningPosition.offset(timeBarWarningOffset);
			timeBarWarning.setPosition(timeBarWarningPosition);
			timeBarWarning.setOpacity(0);
			addChild(timeBarWarning);

			// Fades in over 0.2 seconds and out over 0.2 seconds, repeating as a 0.4-second blink
			// until the sprite is removed.
			timeBarWarning.addAction(new RepeatForeverAction(Pool
					.getSequenceAction(new FadeToAction(0.2F, timeBarWarning,
							1), new FadeToAction(0.2F, timeBarWarning, 0))));
		}

		timeBarWarningAdded = true;
	}

	public void stopTimeBarFlash() {
		// The sprite is kept after removal and reused by the next startTimeBarFlash.
		if (timeBarWarning != null) {
			removeChild(timeBarWarning);
			timeBarWarningAdded = false;
		}
	}

	public Point getSpecialTitlePosition() {
		return specialTitlePos;
	}

	public Rect getLevelLabelRectInScene() {
		// levelLabel is created by updateLevel, so updateLevel must have run before this is
		// called.
		return convertRect(this, getScene(), levelLabel.getRect());
	}
}
