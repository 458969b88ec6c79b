package com.solterex.ui.action;

/**
 * Something that runs over time on a node. The View steps each of its actions with update and
 * drops it once it is done, calling doFinalize on it then.
 */
public abstract class Action {
	/**
	 * Set once the action has ended, by reaching its end, finish or cancel.
	 */
	protected boolean isDone;

	// Set by start; a new or reset action starts on its first update.
	boolean started;
	// Timed actions: their length and the seconds run so far, both in seconds.
	float duration, elapsed;
	/**
	 * The part of the last update that came after the end; a sequence hands it to the next
	 * child.
	 */
	float leftover;

	/**
	 * Prepares the action to run from its beginning. Containers call it on a child each time
	 * the child begins; update calls it on the first step. Subclasses take their start values
	 * from the node here.
	 */
	public void start() {
		started = true;
		isDone = false;
		elapsed = 0;
	}

	/**
	 * Advances the action dt seconds.
	 */
	public abstract void update(float dt);

	public boolean isDone() {
		return isDone;
	}

	/**
	 * Jumps to the end state at once.
	 */
	public void finish() {
		if (!isDone) {
			update(Float.POSITIVE_INFINITY);
		}
	}

	/**
	 * Stops without reaching the end.
	 */
	public void cancel() {
		isDone = true;
	}

	/**
	 * Called once when the View drops the action. Pooled subclasses hand themselves back here.
	 */
	public void doFinalize() {
	}

	/**
	 * Steps a timed action: starts it if needed, moves its clock on by dt and returns the
	 * progress from 0 to 1, marking it done at the end.
	 */
	float advance(float dt) {
		if (!started) {
			start();
		}
		elapsed += dt;
		if (elapsed < duration) {
			return elapsed / duration;
		}
		leftover = elapsed - duration;
		elapsed = duration;
		isDone = true;
		return 1;
	}
}
