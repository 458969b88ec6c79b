package com.solterex.ui.action;

/**
 * Runs its Runnable once, on its first update, and is done at once.
 */
public class CallFunctionAction extends Action {
	private Runnable runnable;

	public CallFunctionAction(Runnable runnable) {
		this.runnable = runnable;
	}

	public void update(float dt) {
		if (!isDone) {
			// Done before running, so a finish called from inside the Runnable does not run it
			// again.
			isDone = true;
			leftover = dt;
			runnable.run();
		}
	}
}
