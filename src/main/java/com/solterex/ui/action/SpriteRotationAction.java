package com.solterex.ui.action;

import com.solterex.ui.node.Sprite;
import com.solterex.util.ImageRect;

/**
 * Turns a sprite evenly by an angle in radians, counted from its rotation at the start.
 */
public class SpriteRotationAction extends Action {
	private Sprite node;
	private double angle;
	// The image to show while turning; null keeps the sprite's own.
	private ImageRect rect;
	private float from;

	public SpriteRotationAction(float duration, Sprite node, double angle, ImageRect rect) {
		this.duration = duration;
		this.node = node;
		this.angle = angle;
		this.rect = rect;
	}

	public void start() {
		super.start();
		from = node.getRotation();
	}

	public void update(float dt) {
		node.setRotation(from + angle * advance(dt), rect);
	}
}
