package com.solterex.ui.interfaces;

/**
 * Anything a MoveAction can move: it reports and takes its position.
 */
public interface Movable {
	float getXf();
	float getYf();
	void setPosition(float x, float y);
}
