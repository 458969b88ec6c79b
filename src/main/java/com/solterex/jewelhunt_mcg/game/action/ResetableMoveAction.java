/*
 * Move actions that register themselves in a static table keyed by the node they move, so other
 * code can fetch the live moves for a node with getActionsForNode and redirect them through
 * resetMove. Each constructor and reset overload registers the action, and update drops it from
 * the table once the base class reports it done. Instances are recycled: doFinalize clears the
 * node and hands the action back to Pool, and a reset overload re-arms it and registers it again.
 */
package com.solterex.jewelhunt_mcg.game.action;

import com.solterex.jewelhunt_mcg.Pool;
import com.solterex.ui.action.MoveAction;
import com.solterex.ui.interfaces.Movable;
import com.solterex.util.Point;

import java.util.Hashtable;
import java.util.Vector;

public class ResetableMoveAction extends MoveAction {

	/**
	 * Shared by all instances; a node's value is either one action or a Vector of actions, so
	 * callers of getActionsForNode must check the type.
	 */
	private static Hashtable hashTable = new Hashtable();
	
	private Hashtable userInfo;
	
	public ResetableMoveAction(float duration, Movable node,
			Point endPosition, Hashtable userInfo) {
		super(duration, node, endPosition);
		this.node = node;
		this.userInfo = userInfo;
		updateHashTable(node, this);
	}



	public ResetableMoveAction(float duration,
			Movable node, float[][] controlPoints, 
			boolean isOffset, boolean firstPointSet, Hashtable userInfo) {
		super(duration, node, controlPoints, isOffset, firstPointSet);
		this.node = node;
		this.userInfo = userInfo;
		updateHashTable(node, this);
	}
	
	/**
	 * The first registration stores the action itself, the second wraps the stored action and the
	 * new one in a Vector, and later registrations append to that Vector.
	 */
	private static void updateHashTable(Movable node, ResetableMoveAction action) {
		if(hashTable.get(node) == null) {
			hashTable.put(node, action);
		} else if(hashTable.get(node) instanceof Vector) {
			Vector value = (Vector) hashTable.get(node);
			value.addElement(action);
		} else {
			Vector value = new Vector();
			value.addElement(hashTable.remove(node));
			value.addElement(action);
			hashTable.put(node, value);
		}
	}
	
	public static Object getActionsForNode(Movable node) {
		return hashTable.get(node);
	}

	/**
	 * A Vector entry is never removed or collapsed, so a node whose moves have all finished can
	 * still map to an empty Vector.
	 */
	private static void removeActionFromHashTable(Movable node, ResetableMoveAction action) {
		if(hashTable.get(node) == action) {
			hashTable.remove(node);
		} else if(hashTable.get(node) != null 
				&& hashTable.get(node) instanceof Vector) {
			Vector value = (Vector) hashTable.get(node);
			value.removeElement(action);
		}
	}
	
	public void update(float dt) {
		super.update(dt);
		if (isDone) {
			removeActionFromHashTable(node, this);
		}
	}
	
	public Hashtable getUserInfo() {
		return userInfo;
	}
	
	/**
	 * Replaces the path with a two-point straight line; row 0 holds the x values and row 1 the y
	 * values.
	 */
	public void resetMove(Point newStart, Point newEnd) {
		controlPoints = new float[][] {
				{ newStart.getXf(), newEnd.getXf() },
				{ newStart.getYf(), newEnd.getYf() }
			};
	}
	
	/**
	 * The node is cleared before pooling so a pooled action holds no reference to it.
	 */
	public void doFinalize() {
		this.node = null;
		Pool.returnResetableToPool(this);
	}
	
	public void reset(float duration,
			Movable node, Point endPosition, Hashtable userInfo) {
		super.reset(duration, node, endPosition);
		this.userInfo = userInfo;
		this.node = node;
		updateHashTable(node, this);

	}

	public void reset(float duration,
			Movable node, float[][] controlPoints, boolean isOffset, boolean firstPointSet, Hashtable userInfo) {
		super.reset(duration, node, controlPoints, isOffset, firstPointSet);
		this.userInfo = userInfo;
		this.node = node;
		updateHashTable(node, this);
	}
}
