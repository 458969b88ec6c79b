/*
 * Plays the animated level-complete overlay: two gate sprites slide in from the sides and meet,
 * the level's digits drop in and bounce at the seam, optional word, sparkle and light effects
 * play, then gates and digits slide back out and the view removes itself. The owner constructs it
 * with the level, attaches it to a parent View, then calls setupAnimation, which sizes the view
 * and schedules the main steps as delayed actions, each timed from that call. Positions come from
 * the "app.game.LevelEndView" layout dictionary. The effect chain of startLightingFX, addSparkles,
 * addCrackLight and removeLightingFX runs only when the animations preference equals 2.
 */
package com.solterex.jewelhunt_mcg.game;

import com.solterex.jewelhunt_mcg.Pool;
import com.solterex.system.Preferences;
import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.ui.View;
import com.solterex.ui.action.CallFunctionAction;
import com.solterex.ui.action.SpriteAnimation;
import com.solterex.ui.node.Sprite;
import com.solterex.util.Point;

import java.util.Vector;

public class LevelEndView extends View {
	/**
	 * Width the two closed gates should span together; subtracted from the sum of the gate sprite
	 * widths it gives how far the gates overlap when closed.
	 */
	private int gateTotalWidth;

	private Sprite leftGate;
	private Sprite rightGate;

	/**
	 * Level shown on the gates; values above 99 are displayed as 99.
	 */
	private int level;

	/**
	 * One sprite per displayed digit: one for levels below 10, two otherwise.
	 */
	private Sprite[] numbers;
	private Sprite levelWord;
	private Sprite completedWord;

	private Sprite topSparkle;
	private Sprite bottomSparkle;

	private Sprite lightFX;

	/**
	 * Offset of the light effect from the left gate's position, read from the layout dictionary.
	 */
	private int crackLightX;
	private int crackLightY;

	/**
	 * Sparkle path points, already shifted by setupNode so they can be passed straight to the move
	 * actions.
	 */
	private int centerX, centerY;
	private int topTwinkle1X, topTwinkle1Y;
	private int topTwinkle2X, topTwinkle2Y;
	private int topTwinkle3X, topTwinkle3Y;
	private int topTwinkle4X, topTwinkle4Y;
	private int topTwinkle5X, topTwinkle5Y;
	private int bottomTwinkle1X, bottomTwinkle1Y;
	private int bottomTwinkle2X, bottomTwinkle2Y;
	private int bottomTwinkle3X, bottomTwinkle3Y;
	private int bottomTwinkle4X, bottomTwinkle4Y;
	private int bottomTwinkle5X, bottomTwinkle5Y;
	private int twinkleXOffset, twinkleYOffset;

	private int levelX, levelY;
	private int completeX, completeY;

	/**
	 * Timeline in seconds from setupAnimation: effects start at 1, digits drop at 2, the outward
	 * slide starts at 5.5 (open + lighting + waiting) and the view removes itself at TOTAL_TIME,
	 * 6.5.
	 */
	public static final float WAITING_TIME = 2.5f;
	public static final float GATE_OPEN_TIME = 1f;
	public static final float GATE_CLOSE_TIME = 1f;
	public static final float LIGHTING_FX_TIME = 2f;
	public static final float TOTAL_TIME = GATE_OPEN_TIME + LIGHTING_FX_TIME
			+ WAITING_TIME + GATE_CLOSE_TIME;

	/**
	 * Only stores the level; nothing is built until setupAnimation, which needs a View parent.
	 */
	public LevelEndView(int aLevel) {
		level = aLevel;
	}

	/**
	 * Loads layout values; each twinkle point becomes point - (twinkleOffset - xOffset), e.g.
	 * twinkleOffset x 50, xOffset 10 and topTwinkle1 x 100 give 100 - 40 = 60.
	 */
	private void setupNode(int xOffset, int yOffset) {

		LayoutDictionary sDict = Layout.getDefaultProperties()
				.getChildDictionary("app.game.LevelEndView", false);

		gateTotalWidth = sDict.getInt("gateTotalWidth");
		crackLightX = sDict.getInt("crackLightX");
		crackLightY = sDict.getInt("crackLightY");
		completeX = sDict.getPoint("complete").getX();
		completeY = sDict.getPoint("complete").getY();
		levelX = sDict.getPoint("level").getX();
		levelY = sDict.getPoint("level").getY();

		twinkleXOffset = sDict.getPoint("twinkleOffset").getX();
		twinkleYOffset = sDict.getPoint("twinkleOffset").getY();

		twinkleXOffset = twinkleXOffset - xOffset;
		twinkleYOffset = twinkleYOffset - yOffset;
		
		centerX = sDict.getPoint("twinkleCenter").getX() - twinkleXOffset;
		centerY = sDict.getPoint("twinkleCenter").getY() - twinkleYOffset;
		
		topTwinkle1X = sDict.getPoint("topTwinkle1").getX() - twinkleXOffset;
		topTwinkle1Y = sDict.getPoint("topTwinkle1").getY() - twinkleYOffset;
		topTwinkle2X = sDict.getPoint("topTwinkle2").getX() - twinkleXOffset;
		topTwinkle2Y = sDict.getPoint("topTwinkle2").getY() - twinkleYOffset;
		topTwinkle3X = sDict.getPoint("topTwinkle3").getX() - twinkleXOffset;
		topTwinkle3Y = sDict.getPoint("topTwinkle3").getY() - twinkleYOffset;
		topTwinkle4X = sDict.getPoint("topTwinkle4").getX() - twinkleXOffset;
		topTwinkle4Y = sDict.getPoint("topTwinkle4").getY() - twinkleYOffset;
		topTwinkle5X = sDict.getPoint("topTwinkle5").getX() - twinkleXOffset;
		topTwinkle5Y = sDict.getPoint("topTwinkle5").getY() - twinkleYOffset;

		bottomTwinkle1X = sDict.getPoint("bottomTwinkle1").getX()
				- twinkleXOffset;
		bottomTwinkle1Y = sDict.getPoint("bottomTwinkle1").getY()
				- twinkleYOffset;
		bottomTwinkle2X = sDict.getPoint("bottomTwinkle2").getX()
				- twinkleXOffset;
		bottomTwinkle2Y = sDict.getPoint("bottomTwinkle2").getY()
				- twinkleYOffset;
		bottomTwinkle3X = sDict.getPoint("bottomTwinkle3").getX()
				- twinkleXOffset;
		bottomTwinkle3Y = sDict.getPoint("bottomTwinkle3").getY()
				- twinkleYOffset;
		bottomTwinkle4X = sDict.getPoint("bottomTwinkle4").getX()
				- twinkleXOffset;
		bottomTwinkle4Y = sDict.getPoint("bottomTwinkle4").getY()
				- twinkleYOffset;
		bottomTwinkle5X = sDict.getPoint("bottomTwinkle5").getX()
				- twinkleXOffset;
		bottomTwinkle5Y = sDict.getPoint("bottomTwinkle5").getY()
				- twinkleYOffset;

	}

	/**
	 * Must be called after the view is added to a View parent, since it reads the parent's size.
	 * Gates start just outside the left and right edges at yOffset, xOffset shifts every
	 * horizontal target, and each of the four delayed actions counts from this call, not from the
	 * one before it.
	 */
	public void setupAnimation(int xOffset, int yOffset) {

		int pWidth = ((View) getParentNode()).getWidth();
		int pHeight = ((View) getParentNode()).getHeight();

		// We always want a square View
		if (pWidth > pHeight)
			pWidth = pHeight;
		else
			pHeight = pWidth;

		// The smaller parent side wins: an 800x480 parent gives a 480x480 view.
		this.setSize(pWidth, pHeight);

		leftGate = new Sprite("gate_l.png");
		leftGate.setPosition(-leftGate.getWidth(), yOffset);
		addChild(leftGate);

		rightGate = new Sprite("gate_r.png");
		// Uses the width set just above, so setSize must come before this.
		rightGate.setPosition(this.getWidth(), yOffset);
		addChild(rightGate);

		// Must run before overlapNeeded is computed, since it loads gateTotalWidth.
		setupNode(xOffset, yOffset);

		// Pixels by which the closed gates overlap: gates 200 wide each with gateTotalWidth 380
		// give 40.
		int overlapNeeded = (leftGate.getWidth() + rightGate.getWidth())
				- gateTotalWidth;

		// Integer division: levels 10 and up show two digits, lower levels one.
		if (level / 10 >= 1) {

			int shownLevel = level;

			if (level > 99)
				shownLevel = 99;

			numbers = new Sprite[2];
			// E.g. level 47 loads level_end_4 and level_end_7.
			numbers[0] = new Sprite("level_end_" + shownLevel / 10 + ".png");
			numbers[1] = new Sprite("level_end_" + shownLevel % 10 + ".png");

			// Both digits start just above the top edge. The seam, overlapNeeded/2 + left gate
			// width + xOffset, is the closed left gate's right edge; with equal digit widths w the
			// first digit spans seam-3w/4 to seam+w/4 and the second seam-w/4 to seam+3w/4, so the
			// pair overlaps by half a digit and is centred on the seam.
			numbers[0].setPosition(overlapNeeded / 2 + leftGate.getWidth()
					- numbers[0].getWidth() * 3 / 4 + xOffset,
					-numbers[0].getHeight());
			numbers[1]
					.setPosition(overlapNeeded / 2 + leftGate.getWidth()
							- numbers[0].getWidth() / 4 + xOffset,
							-numbers[1].getHeight());

			addChild(numbers[0]);
			addChild(numbers[1]);
		} else {
			numbers = new Sprite[1];
			numbers[0] = new Sprite("level_end_" + level % 10 + ".png");
			// A single digit is centred on the closed left gate's right edge.
			numbers[0].setPosition(overlapNeeded / 2
					+ leftGate.getWidth()
					- numbers[0].getWidth() / 2 + xOffset,
					-numbers[0].getHeight());
			addChild(numbers[0]);
		}

		// The left gate slides in until its left edge is at overlapNeeded/2 + xOffset.
		leftGate
				.addAction(Pool.getMoveAction(
						GATE_OPEN_TIME,
						leftGate,
						new Point.Int(overlapNeeded / 2 + xOffset, leftGate
								.getY())));

		// The target x makes the right gate overlap the left by exactly overlapNeeded: with widths
		// 200, overlap 40 and xOffset 0 the left gate ends at 20..220 and the right one starts at
		// 180. An odd overlap puts the larger half on the right gate's side. The y is the left
		// gate's, which started at the same yOffset.
		rightGate.addAction(Pool.getMoveAction(
				GATE_OPEN_TIME,
				rightGate,
				new Point.Int(leftGate.getWidth()
						- (overlapNeeded - (overlapNeeded / 2)) + xOffset,
						leftGate.getY())));

		// Effects start once the gates have finished sliding in.
		addAction(Pool
				.getSequenceAction(Pool
						.getWaitAction(GATE_OPEN_TIME),
						new CallFunctionAction(new Runnable() {
							public void run() {
								startLightingFX();
							}
						})));

		// This wait also counts from setup, so the digits start dropping at 2s, one second after
		// the effects.
		addAction(Pool
				.getSequenceAction(Pool
						.getWaitAction(LIGHTING_FX_TIME),
						new CallFunctionAction(new Runnable() {
							public void run() {
								startNumbersAnimating();
							}
						})));

		// Starts the outward slide after the inward slide, the effects and the hold time have
		// passed.
		addAction(Pool
				.getSequenceAction(Pool.getWaitAction(GATE_OPEN_TIME
						+ LIGHTING_FX_TIME + WAITING_TIME),
						new CallFunctionAction(new Runnable() {
							public void run() {
								openGates();
							}
						})));

		// Removes the view when the outward slide of GATE_CLOSE_TIME ends.
		addAction(Pool.getSequenceAction(Pool.getWaitAction(TOTAL_TIME),
				new CallFunctionAction(new Runnable() {
					public void run() {
						removeFromParent();
					}
				})));

	}

	/**
	 * Runs only when the animationsPreference setting equals 2; otherwise no words, sparkles or
	 * light appear, while digits and gates still animate. addSparkles runs at the end,
	 * synchronously, so the sparkle fields are set before the 0.2s callback below brings them to
	 * front.
	 */
	private void startLightingFX() {

		if (Preferences.getSharedPreferences().getInt(
				"animationsPreference") == 2) {

			// Called before the left gate's position is read to place both words.
			leftGate.finishAllActions();

			levelWord = new Sprite("level5.png");
			addChild(levelWord);
			levelWord.setPosition(leftGate.getX() + levelX, leftGate.getY()
					+ levelY);

			Vector frames = new Vector();
			frames.addElement("level5.png");
			frames.addElement("level2.png");
			frames.addElement("level1.png");
			frames.addElement("level1.png");
			frames.addElement("level1.png");
			frames.addElement("level2.png");
			frames.addElement("level3.png");
			frames.addElement("level4.png");
			frames.addElement("level5.png");
			frames.addElement("level6.png");

			levelWord.addAction(new SpriteAnimation(0.1f, levelWord, frames));

			// frames.size() * 0.1 = 1s, the length of ten 0.1s frames, after which the word is
			// removed.
			addAction(Pool.getSequenceAction(Pool.getWaitAction(frames.size()
					*
					0.1f),
					new CallFunctionAction(new Runnable() {
						public void run() {
							levelWord.removeFromParent();
						}
					})));

			// The word is created now but added 0.2s later; its animation waits the same 0.2s and
			// it is removed at 0.2 + 10 × 0.1 = 1.2s.
			completedWord = new Sprite("complete4.png");
			completedWord.setPosition(leftGate.getX() + completeX, leftGate
					.getY()
					+ completeY);

			Vector completeFrames = new Vector();
			completeFrames.addElement("complete4.png");
			completeFrames.addElement("complete3.png");
			completeFrames.addElement("complete1.png");
			completeFrames.addElement("complete1.png");
			completeFrames.addElement("complete1.png");
			completeFrames.addElement("complete2.png");
			completeFrames.addElement("complete3.png");
			completeFrames.addElement("complete4.png");
			completeFrames.addElement("complete5.png");
			completeFrames.addElement("complete6.png");

			addAction(Pool.getSequenceAction(Pool.getWaitAction(0.2f),
					new CallFunctionAction(new Runnable() {
						public void run() {
							addChild(completedWord);

							// Keeps the sparkles drawn over the newly added word.
							bringChildToFront(topSparkle);
							bringChildToFront(bottomSparkle);
						}
					})));

			completedWord.addAction(Pool.getSequenceAction(Pool
					.getWaitAction(0.2f),
					new SpriteAnimation(0.1f, completedWord, completeFrames)));

			addAction(Pool.getSequenceAction(Pool.getWaitAction(0.2f
					+ (completeFrames.size() * 0.1f)),
					new CallFunctionAction(new Runnable() {
						public void run() {

							completedWord.removeFromParent();

						}
					})));

			addSparkles();

		}

	}

	/**
	 * Both sparkles start at the centre point, visit their five layout points and then leave: the
	 * top one to just above the top edge, the bottom one to the bottom edge. Six moves of
	 * GATE_OPEN_TIME/3 take 2s, matching the removeLightingFX delay scheduled at the end.
	 */
	private void addSparkles() {

		topSparkle = new Sprite("level_end_twinkle1.png");
		bottomSparkle = new Sprite("level_end_twinkle4.png");

		addChild(topSparkle);
		addChild(bottomSparkle);

		topSparkle.setPosition(centerX, centerY);
		bottomSparkle.setPosition(centerX, centerY);

		Vector topMoves = new Vector();

		topMoves
				.addElement(Pool.getMoveAction(GATE_OPEN_TIME / 3f, topSparkle,
						new Point.Int(topTwinkle1X, topTwinkle1Y)));
		topMoves
				.addElement(Pool.getMoveAction(GATE_OPEN_TIME / 3f, topSparkle,
						new Point.Int(topTwinkle2X, topTwinkle2Y)));
		topMoves
				.addElement(Pool.getMoveAction(GATE_OPEN_TIME / 3f, topSparkle,
						new Point.Int(topTwinkle3X, topTwinkle3Y)));
		topMoves
				.addElement(Pool.getMoveAction(GATE_OPEN_TIME / 3f, topSparkle,
						new Point.Int(topTwinkle4X, topTwinkle4Y)));
		topMoves
				.addElement(Pool.getMoveAction(GATE_OPEN_TIME / 3f, topSparkle,
						new Point.Int(topTwinkle5X, topTwinkle5Y)));
		topMoves.addElement(Pool.getMoveAction(GATE_OPEN_TIME / 3f, topSparkle,
				new Point.Int(getWidth() / 2, -topSparkle.getHeight())));

		topSparkle.addAction(Pool.getSequenceAction(topMoves));

		Vector bottomMoves = new Vector();

		bottomMoves.addElement(Pool.getMoveAction(GATE_OPEN_TIME / 3f,
				bottomSparkle, new Point.Int(bottomTwinkle1X, bottomTwinkle1Y)));
		bottomMoves.addElement(Pool.getMoveAction(GATE_OPEN_TIME / 3f,
				bottomSparkle, new Point.Int(bottomTwinkle2X, bottomTwinkle2Y)));
		bottomMoves.addElement(Pool.getMoveAction(GATE_OPEN_TIME / 3f,
				bottomSparkle, new Point.Int(bottomTwinkle3X, bottomTwinkle3Y)));
		bottomMoves.addElement(Pool.getMoveAction(GATE_OPEN_TIME / 3f,
				bottomSparkle, new Point.Int(bottomTwinkle4X, bottomTwinkle4Y)));
		bottomMoves.addElement(Pool.getMoveAction(GATE_OPEN_TIME / 3f,
				bottomSparkle, new Point.Int(bottomTwinkle5X, bottomTwinkle5Y)));
		bottomMoves.addElement(Pool.getMoveAction(GATE_OPEN_TIME / 3f,
				bottomSparkle, new Point.Int(getWidth() / 2, getHeight())));

		bottomSparkle.addAction(Pool.getSequenceAction(bottomMoves));

		Vector frames = new Vector();
		frames.addElement("level_end_twinkle3.png");
		frames.addElement("level_end_twinkle2.png");
		frames.addElement("level_end_twinkle1.png");
		frames.addElement("level_end_twinkle2.png");
		frames.addElement("level_end_twinkle4.png");
		frames.addElement("level_end_twinkle4.png");
		frames.addElement("level_end_twinkle2.png");
		frames.addElement("level_end_twinkle3.png");
		frames.addElement("level_end_twinkle4.png");
		frames.addElement("level_end_twinkle1.png");
		frames.addElement("level_end_twinkle2.png");
		frames.addElement("level_end_twinkle1.png");
		frames.addElement("level_end_twinkle4.png");
		frames.addElement("level_end_twinkle3.png");
		frames.addElement("level_end_twinkle4.png");
		frames.addElement("level_end_twinkle2.png");
		frames.addElement("level_end_twinkle3.png");
		frames.addElement("level_end_twinkle1.png");
		frames.addElement("level_end_twinkle4.png");
		frames.addElement("level_end_twinkle2.png");
		frames.addElement("level_end_twinkle3.png");

		topSparkle.addAction(new SpriteAnimation(0.1f, topSparkle, frames));

		// A frame order different from the top sparkle's keeps the two sparkles out of step.
		Vector bottomframes = new Vector();
		bottomframes.addElement("level_end_twinkle1.png");
		bottomframes.addElement("level_end_twinkle4.png");
		bottomframes.addElement("level_end_twinkle3.png");
		bottomframes.addElement("level_end_twinkle2.png");
		bottomframes.addElement("level_end_twinkle1.png");
		bottomframes.addElement("level_end_twinkle3.png");
		bottomframes.addElement("level_end_twinkle2.png");
		bottomframes.addElement("level_end_twinkle4.png");
		bottomframes.addElement("level_end_twinkle3.png");
		bottomframes.addElement("level_end_twinkle2.png");
		bottomframes.addElement("level_end_twinkle1.png");
		bottomframes.addElement("level_end_twinkle3.png");
		bottomframes.addElement("level_end_twinkle1.png");
		bottomframes.addElement("level_end_twinkle4.png");
		bottomframes.addElement("level_end_twinkle2.png");
		bottomframes.addElement("level_end_twinkle3.png");
		bottomframes.addElement("level_end_twinkle4.png");
		bottomframes.addElement("level_end_twinkle2.png");
		bottomframes.addElement("level_end_twinkle1.png");
		bottomframes.addElement("level_end_twinkle2.png");
		bottomframes.addElement("level_end_twinkle3.png");

		bottomSparkle.addAction(new SpriteAnimation(0.1f, bottomSparkle,
				bottomframes));

		// Both delays count from this call, 1s then 2s, so lightFX is set before removeLightingFX
		// reads it.
		addAction(Pool.getSequenceAction(Pool.getWaitAction(GATE_OPEN_TIME),
				new CallFunctionAction(new Runnable() {
					public void run() {
						addCrackLight();
					}
				})));

		addAction(Pool
				.getSequenceAction(Pool
						.getWaitAction(LIGHTING_FX_TIME),
						new CallFunctionAction(new Runnable() {
							public void run() {
								removeLightingFX();
							}
						})));

	}

	/**
	 * Places the light relative to the left gate's current position, then raises the digits, which
	 * were added earlier and would otherwise be drawn under it.
	 */
	private void addCrackLight() {

		lightFX = new Sprite("lightfx1.png");
		lightFX.setX(leftGate.getX() + crackLightX);
		lightFX.setY(leftGate.getY() + crackLightY);

		addChild(lightFX);

		for (int i = 0; i < numbers.length; i++)
			bringChildToFront(numbers[i]);

		Vector frames = new Vector();
		frames.addElement("lightfx1.png");
		frames.addElement("lightfx1.png");
		frames.addElement("lightfx2.png");
		frames.addElement("lightfx2.png");
		frames.addElement("lightfx3.png");
		frames.addElement("lightfx3.png");
		frames.addElement("lightfx4.png");

		frames.addElement("lightfx5.png");
		frames.addElement("lightfx6.png");
		frames.addElement("lightfx7.png");
		frames.addElement("lightfx8.png");

		lightFX.addAction(new SpriteAnimation(0.1f, lightFX, frames));

	}

	/**
	 * Only called from the delayed action in addSparkles, by which time all three fields are set.
	 */
	private void removeLightingFX() {

		topSparkle.removeFromParent();
		bottomSparkle.removeFromParent();
		lightFX.removeFromParent();

	}

	/**
	 * Drops each digit from above the view, keeping its x, to a rest y of height/2 - digitHeight/2
	 * + left gate y, then bounces up a quarter and an eighth of its height. The moves take 3/5 + 4
	 * × 1/5 = 7/5 of GATE_CLOSE_TIME, 1.4s. E.g. height 480, digit 80, gate y 0: rest 200, bounces
	 * to 180 and 190.
	 */
	private void startNumbersAnimating() {
		float time = GATE_CLOSE_TIME;

		for (int i = 0; i < numbers.length; i++) {

			Sprite number = numbers[i];
			number.addAction(Pool.getSequenceAction(Pool.getMoveAction(
					3 * time / 5,
					number,
					new Point.Int(number.getX(), getHeight() / 2
							- number.getHeight() / 2 + leftGate.getY())),
					Pool
							.getMoveAction(
									time / 5,
									number,
									new Point.Int(number.getX(), getHeight() / 2
											- number.getHeight() / 2
											- number.getHeight() / 4
											+ leftGate.getY())),
					Pool.getMoveAction(time / 5, number, new Point.Int(number
							.getX(), getHeight() / 2 - number.getHeight() / 2
							+ leftGate.getY())),
					Pool.getMoveAction(time / 5, number, new Point.Int(number
							.getX(), getHeight() / 2 - number.getHeight() / 2
							- number.getHeight() / 8 + leftGate.getY())),
					Pool.getMoveAction(time / 5, number, new Point.Int(number
							.getX(), getHeight() / 2 - number.getHeight() / 2
							+ leftGate.getY()))));

		}

	}

	/**
	 * Reverses the entrance: digits rise back above the top edge and the gates slide out past the
	 * left and right edges, all over GATE_CLOSE_TIME, finishing as the view removes itself.
	 */
	private void openGates() {

		for (int i = 0; i < numbers.length; i++) {

			Sprite number = numbers[i];

			number.addAction(Pool.getMoveAction(GATE_CLOSE_TIME, number,
					new Point.Int(number.getX(), -number.getHeight())));

		}

		leftGate.addAction(Pool.getMoveAction(GATE_CLOSE_TIME, leftGate,
				new Point.Int(-leftGate.getWidth(), leftGate.getY())));

		rightGate.addAction(Pool.getMoveAction(GATE_CLOSE_TIME, rightGate,
				new Point.Int(getWidth(), rightGate.getY())));

	}

}
