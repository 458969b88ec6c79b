package com.solterex.ui.action;

/**
 * Does nothing for its duration; used to delay the next action of a sequence.
 */
public class WaitAction extends Action {
	public WaitAction(float duration) {
		reset(duration);
	}

	public void reset(float duration) {
		this.duration = duration;
		started = false;
		isDone = false;
	}

	public void update(float dt) {
		advance(dt);
	}
}
