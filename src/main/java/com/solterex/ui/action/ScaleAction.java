package com.solterex.ui.action;

import com.solterex.ui.node.Sprite;

/**
 * Changes a sprite's scale, the same on both axes, evenly from one value to another.
 */
public class ScaleAction extends Action {
	private Sprite node;
	private float from, to;

	public ScaleAction(Sprite node, float duration, float from, float to) {
		this.node = node;
		this.duration = duration;
		this.from = from;
		this.to = to;
	}

	public void update(float dt) {
		float scale = from + (to - from) * advance(dt);
		node.setScale(scale, scale);
	}
}
