/*
 * A sequence action whose finalization cascades: doFinalize finalizes each child action in order,
 * then drops the child list and returns the sequence itself to Pool.
 */
package com.solterex.jewelhunt_mcg;

import com.solterex.ui.action.Action;
import com.solterex.ui.action.SequenceAction;

import java.util.Vector;

public class FinalizeSequenceAction extends SequenceAction 
{
	public FinalizeSequenceAction(Vector actions) {
		super(actions);
	}

	public FinalizeSequenceAction(Action[] actionArray) {
		super(actionArray);
	}

	public FinalizeSequenceAction(Action one, Action two) {
		super(one, two);
	}

	public FinalizeSequenceAction(Action one, Action two, Action three) {
		super(one, two, three);
	}

	public FinalizeSequenceAction(Action one, Action two, Action three,
			Action four) {
		super(one, two, three, four);
	}

	public FinalizeSequenceAction(Action one, Action two, Action three,
			Action four, Action five) {
		super(one, two, three, four, five);
	}
	
	public void doFinalize()
	{
		// Finalize the child actions and clear references to avoid potential memory leak
		if (actions != null)
		{
			// The size is read once before the loop, and a nested FinalizeSequenceAction child
			// recurses through this same loop.
			for (int i = 0, n = actions.size(); i < n; i++) 
			{
				final Action action = (Action) actions.elementAt(i);
				action.doFinalize();
			}
			// With the list nulled, a second doFinalize call skips this loop, so the children are
			// not finalized again.
			actions = null;
		}
		Pool.returnSequenceToPool(this);
	}
}
