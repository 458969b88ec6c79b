package com.solterex.ui.action;

import com.solterex.ui.View;

/**
 * Changes a view's opacity evenly from its value at the start to the given one (0 to 1).
 */
public class FadeToAction extends Action {
	private View node;
	private float from, to;

	public FadeToAction(float duration, View node, float opacity) {
		this.duration = duration;
		this.node = node;
		this.to = opacity;
	}

	public void start() {
		super.start();
		from = node.getOpacity();
	}

	public void update(float dt) {
		float t = advance(dt);
		node.setOpacity(from + (to - from) * t);
	}
}
