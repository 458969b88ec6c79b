package com.solterex.ui.action;

import java.util.Arrays;
import java.util.Vector;

/**
 * Runs its actions one after another, in Vector order. Each child is started as it begins, and
 * the time left over when one ends goes to the next.
 */
public class SequenceAction extends Action {
	protected Vector actions;
	// The child now running.
	private int index;

	public SequenceAction(Vector actions) {
		this.actions = actions;
	}

	public SequenceAction(Action... actions) {
		this(new Vector(Arrays.asList(actions)));
	}

	/**
	 * Takes a new list of actions and runs from its beginning.
	 */
	public void reset(Vector actions) {
		this.actions = actions;
		started = false;
		isDone = false;
	}

	public void start() {
		super.start();
		index = 0;
		((Action) actions.elementAt(0)).start();
	}

	public void update(float dt) {
		if (!started) {
			start();
		}
		Action action = (Action) actions.elementAt(index);
		action.update(dt);
		// isDone is also checked in case a child cancelled this sequence.
		while (action.isDone && !isDone) {
			if (++index == actions.size()) {
				isDone = true;
				leftover = action.leftover;
			} else {
				dt = action.leftover;
				action = (Action) actions.elementAt(index);
				action.start();
				action.update(dt);
			}
		}
	}

	/**
	 * Finishes every remaining child in order, so the calls among them still run.
	 */
	public void finish() {
		if (!isDone) {
			if (!started) {
				start();
			}
			((Action) actions.elementAt(index)).finish();
			while (++index < actions.size()) {
				Action action = (Action) actions.elementAt(index);
				action.start();
				action.finish();
			}
			isDone = true;
		}
	}

	public void doFinalize() {
		for (int i = 0; i < actions.size(); i++) {
			((Action) actions.elementAt(i)).doFinalize();
		}
	}
}
