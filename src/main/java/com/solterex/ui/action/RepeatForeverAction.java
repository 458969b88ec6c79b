package com.solterex.ui.action;

/**
 * Runs its action again from the beginning each time it ends. It is never done on its own:
 * finish and cancel both stop it where it is.
 */
public class RepeatForeverAction extends Action {
	private Action action;

	public RepeatForeverAction(Action action) {
		this.action = action;
	}

	public void start() {
		super.start();
		action.start();
	}

	public void update(float dt) {
		if (!started) {
			start();
		}
		// An action that ended again within the last leftover step restarts here.
		if (action.isDone) {
			action.start();
		}
		action.update(dt);
		// The restart gets the time left over, once per update, so a very short action cannot
		// loop without end.
		if (action.isDone && !isDone) {
			dt = action.leftover;
			action.start();
			action.update(dt);
		}
	}

	public void finish() {
		isDone = true;
	}

	public void doFinalize() {
		action.doFinalize();
	}
}
