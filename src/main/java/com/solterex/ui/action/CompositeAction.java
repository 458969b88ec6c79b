package com.solterex.ui.action;

import java.util.Arrays;
import java.util.Vector;

/**
 * Runs its actions at the same time; it is done when all of them are.
 */
public class CompositeAction extends Action {
	private Vector actions;

	public CompositeAction(Vector actions) {
		this.actions = actions;
	}

	public CompositeAction(Action... actions) {
		this(new Vector(Arrays.asList(actions)));
	}

	public void start() {
		super.start();
		for (int i = 0; i < actions.size(); i++) {
			((Action) actions.elementAt(i)).start();
		}
	}

	public void update(float dt) {
		if (!started) {
			start();
		}
		boolean done = true;
		// The time left over is what remains after the last child to end.
		float rest = dt;
		for (int i = 0; i < actions.size(); i++) {
			Action action = (Action) actions.elementAt(i);
			if (!action.isDone) {
				action.update(dt);
				if (action.isDone) {
					rest = Math.min(rest, action.leftover);
				} else {
					done = false;
				}
			}
		}
		if (done) {
			isDone = true;
			leftover = rest;
		}
	}

	public void finish() {
		if (!isDone) {
			if (!started) {
				start();
			}
			for (int i = 0; i < actions.size(); i++) {
				((Action) actions.elementAt(i)).finish();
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
