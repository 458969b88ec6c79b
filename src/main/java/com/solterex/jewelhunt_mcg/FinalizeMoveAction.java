/*
 * A move action that, once finished, drops the node it moved and hands itself back to Pool for
 * reuse.
 */
package com.solterex.jewelhunt_mcg;

import com.solterex.ui.action.MoveAction;
import com.solterex.ui.interfaces.Movable;
import com.solterex.util.Point;

public class FinalizeMoveAction extends MoveAction 
{
	
	public FinalizeMoveAction(float duration, Movable node, Point endPosition) 
	{
		super(duration, node, endPosition);
	}

	public FinalizeMoveAction(float duration, Movable node, Point endPosition, boolean isOffset) 
	{
		super(duration, node, endPosition, isOffset);
	}
	
	public void doFinalize()
	{
		// Clear reference to avoid potential memory leak
		node = null;
		// Returning it last means the pooled instance no longer points at its old target node.
		Pool.returnMoveToPool(this);
	}
}
