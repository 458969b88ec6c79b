/*
 * Shows a loading splash in which five sprites fade or twinkle in as progress rises. update moves
 * progress at a set speed per second but caps it at curStep/numSteps. Callers raise the cap with
 * increaseProgress after each finished step and call finish at the end. Once finished, reaching 1
 * runs onComplete. Nothing moves until sceneDidAppear sets running. The sprite positions and the
 * speed come from the scene's layout dictionary.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.ui.Scene;
import com.solterex.ui.action.Action;
import com.solterex.ui.action.CallFunctionAction;
import com.solterex.ui.action.FadeToAction;
import com.solterex.ui.action.SequenceAction;
import com.solterex.ui.action.SpriteAnimation;
import com.solterex.ui.action.WaitAction;
import com.solterex.ui.node.Sprite;
import com.solterex.util.Point;

import java.util.Vector;

public class GameSplashScene extends Scene {
	/**
	 * Each sprite appears at the next multiple of 1/(5+1), so the thresholds are 1/6, 2/6 and so
	 * on up to 5/6.
	 */
	private static int SPRITES_TO_ANIMATE = 5;	
	private static float FADE_TIME = 0.5f;
	
	Sprite redGlow;
	Sprite blueGlow;
	Sprite greenGlow;
	Sprite firstTwinkle;
	Sprite secondTwinkle;
	
	private int curStep;
	private int numSteps;
	private float speed; // progress per second
	private float progress;
	private boolean finished;
	private boolean running;
	private Runnable onComplete;
	
	public GameSplashScene(Runnable onComplete, int steps) {
		super("app.GameSplashScene");
		
		this.onComplete = onComplete;
		speed = setupNode();
		// The extra step is the zero display. For steps 4, numSteps is 5, the cap starts at 0.2
		// and each increaseProgress raises it by 0.2.
		numSteps = steps+1;
		curStep = 1; // first step for the zero progress display is considered complete
		
		// A negative step count such as -3 gives -2 here, which becomes 1, so the cap is already
		// 1.
		if (this.numSteps <= 0)
			this.numSteps = 1; // avoid divide by 0 error
	}
	
	private float setupNode() {
		LayoutDictionary sDict = Layout.getDefaultProperties().getChildDictionary(style, false);
		
		float splashSpeed;
		
        // Without a dictionary the speed is 0, so update never moves progress.
        if (sDict == null) {
                System.out.println("No game splash screen layout dictionary!");
                splashSpeed = 0;
        } else {
        	Point redPos = sDict.getPoint("redpos");
			Point bluePos = sDict.getPoint("bluepos");
			Point greenPos = sDict.getPoint("greenpos");
			Point twinkle1Pos = sDict.getPoint("twinkle1pos");
			Point twinkle2Pos = sDict.getPoint("twinkle2pos");
			
			redGlow = makeSprite("splash_glow_red.png", redPos);
	  		blueGlow = makeSprite("splash_glow_blue.png", bluePos);
	  		greenGlow = makeSprite("splash_glow_green.png", greenPos);
	  		firstTwinkle = makeSprite("twinkle1.png", twinkle1Pos);
	  		secondTwinkle = makeSprite("twinkle1.png", twinkle2Pos);
		
			// The default 0.5 per second takes 2 seconds from 0 to 1 when nothing caps it.
			splashSpeed = sDict.getFloat("gameSplashSpeed", 0.5f);
        }
		
		return splashSpeed;
	}
	
	private Sprite makeSprite(String imageName, Point position) {
		Sprite spr = new Sprite(imageName);
		addChild(spr);
		// Sprites start hidden and transparent. setProgress uses isVisible to find the ones not
		// yet shown and fades them up from 0.
		spr.setOpacity(0.0f);
		spr.setPosition(position.getX(), position.getY());
		spr.setVisible(false);
		return spr;
	}
	
	/**
	 * The sprites are made again at the new positions, so the old ones go first.
	 */
	protected void layout() {
		super.layout();
		removeChild(redGlow);
		removeChild(blueGlow);
		removeChild(greenGlow);
		removeChild(firstTwinkle);
		removeChild(secondTwinkle);
		// The returned speed is ignored here, so speed keeps the value set at construction.
		setupNode();
	}
	
	public void sceneDidAppear(boolean animated) { // start the updating
		running = true;
	}
	
	public void increaseProgress() {
		++curStep;
		// Extra calls beyond numSteps are clamped, so the cap never passes 1.
		if (curStep > numSteps) {
			curStep = numSteps;
			System.out.println("ERROR: Progress bar overflowing");
		}
	}
	
	public void finish() {
		// This lifts the cap to 1 and lets update run onComplete once progress gets there.
		curStep = numSteps;
		finished = true;
	}
	
	protected void update(float dt) {
		super.update(dt);

		if (running) {			
			float newProgress = progress + speed * dt;
						
			// Once finished, reaching 1 runs onComplete, once, instead of updating the display.
			if (finished && newProgress >= 1.0f) {
				// running is cleared before the callback, so onComplete runs once and progress
				// stops updating.
				running = false;
				onComplete.run();
			} else {
				// With curStep 2 of 5 the cap is 0.4. A new value of 0.45 is held at 0.4 until the
				// next step.
				float maxProgress = ((float)curStep / (float)numSteps);// don't advance past maximum				
				
				if (newProgress > maxProgress)
					newProgress = maxProgress;
				
				setProgress(newProgress);
			}
		}
	}
	
	protected void setProgress(float progress) {
		// set values in range
		if (progress < 0.0f) progress = 0.0f;
		if (progress > 1.0f) progress = 1.0f;
		
		// Sprites are only checked when the clamped value differs from the stored one.
		if (progress != this.progress) {
			// The else-if chain reveals at most one sprite per call, picking the first that has
			// passed its threshold and is still hidden.
			float percentPerSprite = 1.0f / (SPRITES_TO_ANIMATE + 1);
			if (progress >= percentPerSprite* 1.0f
						&& !redGlow.isVisible()) {
				redGlow.setVisible(true);
				redGlow.addAction(new FadeToAction(FADE_TIME, redGlow, 1.0f));
			} else if (progress >= percentPerSprite * 2.0f
						&& !blueGlow.isVisible()) {
				blueGlow.setVisible(true);
				blueGlow.addAction(new FadeToAction(FADE_TIME, blueGlow, 1.0f));
			} else if (progress >= percentPerSprite * 3.0f
						&& !greenGlow.isVisible()) {
				greenGlow.setVisible(true);
				greenGlow.addAction(new FadeToAction(FADE_TIME, greenGlow, 1.0f));
			} else if (progress >= percentPerSprite * 4.0f
						&& !firstTwinkle.isVisible()) {
				firstTwinkle.setVisible(true);
				firstTwinkle.setOpacity(1.0f);
				
				// Seven frames at 0.1 s each play for 0.7 s.
				Vector frames = new Vector();
				frames.addElement("twinkle1.png");
				frames.addElement("twinkle2.png");
				frames.addElement("twinkle3.png");
				frames.addElement("twinkle3.png");
				frames.addElement("twinkle4.png");
				frames.addElement("twinkle2.png");
				frames.addElement("twinkle1.png");
				Action action = new SpriteAnimation(0.1f, firstTwinkle, frames);
				
				firstTwinkle.addAction(action);
				
				// The wait matches the 0.7 s animation, and then the twinkle is removed from the
				// scene.
				action = new SequenceAction(new WaitAction(frames.size()*0.1f),
						new CallFunctionAction(new Runnable() {
								public void run() {
									firstTwinkle.removeFromParent();
								}
						})
				);
				firstTwinkle.addAction(action);
			} else if (progress >= percentPerSprite * 5.0f
					&& !secondTwinkle.isVisible()) {
				secondTwinkle.setVisible(true);
				secondTwinkle.setOpacity(1.0f);
				
				Vector frames = new Vector();
				frames.addElement("twinkle1.png");
				frames.addElement("twinkle2.png");
				frames.addElement("twinkle3.png");
				frames.addElement("twinkle3.png");
				frames.addElement("twinkle4.png");
				frames.addElement("twinkle2.png");
				frames.addElement("twinkle1.png");
				Action action = new SpriteAnimation(0.1f, secondTwinkle, frames);
				secondTwinkle.addAction(action);
				
				action = new SequenceAction(new WaitAction(frames.size()*0.1f),
						new CallFunctionAction(new Runnable() {
								public void run() {
									secondTwinkle.removeFromParent();
								}
						})
				);
				secondTwinkle.addAction(action);
			}

			this.progress = progress;
		}
	}
	
	public float getProgress() {
		return progress;
	}
}
