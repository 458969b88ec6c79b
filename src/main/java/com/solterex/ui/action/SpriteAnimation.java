package com.solterex.ui.action;

import com.solterex.ui.node.Sprite;

import java.util.Vector;

/**
 * Shows each image of a list in turn for secondsPerFrame, once through, and keeps the last one.
 * The whole animation lasts frames x secondsPerFrame; a name listed twice shows twice as long.
 */
public class SpriteAnimation extends Action {
	private float secondsPerFrame;
	private Sprite node;
	private Vector imageNames;
	private int frame;

	public SpriteAnimation(float secondsPerFrame, Sprite node, Vector imageNames) {
		this.secondsPerFrame = secondsPerFrame;
		this.node = node;
		this.imageNames = imageNames;
	}

	public void start() {
		super.start();
		duration = imageNames.size() * secondsPerFrame;
		frame = -1;
	}

	public void update(float dt) {
		advance(dt);
		int next = Math.min((int) (elapsed / secondsPerFrame), imageNames.size() - 1);
		// The image is set only when the frame changes.
		if (next != frame) {
			frame = next;
			node.setImageName((String) imageNames.elementAt(frame));
		}
	}
}
