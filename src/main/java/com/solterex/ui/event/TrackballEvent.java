package com.solterex.ui.event;

/**
 * A trackball or direction-pad move; the signs give the direction (positive is right and down).
 */
public class TrackballEvent {

	private float dx, dy;

	public TrackballEvent(float dx, float dy) {
		this.dx = dx;
		this.dy = dy;
	}

	public float getDX() {
		return dx;
	}

	public float getDY() {
		return dy;
	}
}
