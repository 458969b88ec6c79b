package com.solterex.jewelhunt_mcg;

import com.solterex.jewelhunt_mcg.game.Jewel;
import com.solterex.jewelhunt_mcg.game.action.ResetableMoveAction;
import com.solterex.ui.action.Action;
import com.solterex.ui.action.MoveAction;
import com.solterex.ui.action.SequenceAction;
import com.solterex.ui.action.WaitAction;
import com.solterex.ui.interfaces.Movable;
import com.solterex.ui.node.Sprite;
import com.solterex.util.Point;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Static free lists of reusable objects. Each get method takes the first pooled entry and
 * re-initializes it, or constructs a new one when its list is empty. The lists have no size limit.
 */
public class Pool {

	private static Vector jewels = new Vector();
	private static Vector sequences = new Vector();
	private static Vector moveActions = new Vector();
	private static Vector resetableActions = new Vector();
	private static Vector waitActions = new Vector();
	private static Vector sprites = new Vector();

	/**
	 * Get a {@code Jewel} object from the pool
	 * 
	 * @param color
	 * @param isLevelEndJewel
	 * @return
	 */
	public static Jewel getJewel(int color, boolean isLevelEndJewel) {
		Jewel jewel;
		// A reused jewel gets its color, level-end state and pool reset applied, so no state from
		// its previous use carries over.
		if (jewels.size() > 0) {
			jewel = (Jewel) jewels.elementAt(0);
			jewels.removeElementAt(0);
			jewel.setColor(color);

			if (isLevelEndJewel) {
				jewel.becomeLevelEndJewel();
			} else {
				jewel.noLongerLevelEndJewel();
			}
			jewel.resetForPool();
		} else {
			jewel = new Jewel(color, isLevelEndJewel);

		}
		return jewel;
	}

	/**
	 * Add a {@code Jewel} object back to the pool
	 * 
	 * @param jewel
	 */
	public static void returnJewelToPool(Jewel jewel) {
		// The jewel leaves the pool with no parent and no pending actions. Returning the same
		// object twice puts it in the list twice, and two later get calls would then share it.
		jewels.addElement(jewel);
		jewel.removeFromParent();
		jewel.removeAllActions();
	}

	/**
	 * Get a {@code FinalizeSequenceAction} object from the pool
	 * 
	 * @param actions
	 * @return
	 */
	public static SequenceAction getSequenceAction(Vector actions) {
		SequenceAction action;
		// When the list is empty this creates a FinalizeSequenceAction. A pooled entry is whatever
		// was returned, and reset gives it the new action list.
		if (sequences.size() <= 0) {
			action = new FinalizeSequenceAction(actions);
		} else {
			action = (SequenceAction) sequences.elementAt(0);
			sequences.removeElementAt(0);
			action.reset(actions);
		}
		return action;
	}

	public static SequenceAction getSequenceAction(Action a1, Action a2) {
		// These overloads build a fresh Vector with the actions in argument order.
		Vector actionList = new Vector();
		actionList.addElement(a1);
		actionList.addElement(a2);
		return getSequenceAction(actionList);
	}

	public static SequenceAction getSequenceAction(Action a1, Action a2,
			Action a3) {
		Vector actionList = new Vector();
		actionList.addElement(a1);
		actionList.addElement(a2);
		actionList.addElement(a3);
		return getSequenceAction(actionList);
	}

	public static SequenceAction getSequenceAction(Action a1, Action a2,
			Action a3, Action a4) {
		Vector actionList = new Vector();
		actionList.addElement(a1);
		actionList.addElement(a2);
		actionList.addElement(a3);
		actionList.addElement(a4);
		return getSequenceAction(actionList);
	}

	public static SequenceAction getSequenceAction(Action a1, Action a2,
			Action a3, Action a4, Action a5) {
		Vector actionList = new Vector();
		actionList.addElement(a1);
		actionList.addElement(a2);
		actionList.addElement(a3);
		actionList.addElement(a4);
		actionList.addElement(a5);
		return getSequenceAction(actionList);
	}

	/**
	 * Add a {@code SequenceAction} back to the pool
	 * 
	 * @param action
	 */
	public static void returnSequenceToPool(SequenceAction action) {
		sequences.addElement(action);
	}

	/**
	 * Get a {@code FinalizeMoveAction} object from the pool
	 * 
	 * @param duration
	 * @param target
	 * @param endPosition
	 * @return
	 */
	public static MoveAction getMoveAction(float duration, Movable target,
			Point endPosition) {
		MoveAction action;
		// Both move overloads draw from one list, so an action created by either may be reset
		// through the other.
		if (moveActions.size() <= 0) {
			action = new FinalizeMoveAction(duration, target, endPosition);
		} else {
			action = (MoveAction) moveActions.elementAt(0);
			moveActions.removeElementAt(0);
			action.reset(duration, target, endPosition);
		}
		return action;
	}

	/**
	 * Get a {@code FinalizeMoveAction} object from the pool
	 * 
	 * @param duration
	 * @param target
	 * @param endPosition
	 * @param isOffset
	 * @return
	 */
	public static MoveAction getMoveAction(float duration, Movable target,
			Point endPosition, boolean isOffset) {
		MoveAction action;
		if (moveActions.size() <= 0) {
			action = new FinalizeMoveAction(duration, target, endPosition,
					isOffset);
		} else {
			action = (MoveAction) moveActions.elementAt(0);
			moveActions.removeElementAt(0);
			action.reset(duration, target, endPosition, isOffset);
		}
		return action;
	}

	/**
	 * Add a {@code FinalizeMoveAction} object back to the pool
	 * 
	 * @param move
	 */
	public static void returnMoveToPool(MoveAction move) {
		moveActions.addElement(move);
	}

	/**
	 * Get a {@code ResetableMoveAction} object from the pool
	 * 
	 * @param duration
	 * @param target
	 * @param endPosition
	 * @param userData
	 * @return
	 */
	public static ResetableMoveAction getResetableMoveAction(float duration,
			Movable target, Point endPosition, Hashtable userData) {
		ResetableMoveAction action;
		// Both resetable overloads share one list, so the reset call must fully replace the
		// positions or endpoint set up earlier.
		if (resetableActions.size() <= 0) {
			action = new ResetableMoveAction(duration, target, endPosition,
					userData);
		} else {
			action = (ResetableMoveAction) resetableActions.elementAt(0);
			resetableActions.removeElementAt(0);
			action.reset(duration, target, endPosition, userData);
		}
		return action;
	}

	/**
	 * Get a {@code ResetableMoveAction} object from the pool
	 * 
	 * @param duration
	 * @param target
	 * @param positions
	 * @param isOffset
	 * @param firstPointSet
	 * @param userData
	 * @return
	 */
	public static ResetableMoveAction getResetableMoveAction(float duration,
			Movable target, float[][] positions,
			boolean isOffset, boolean firstPointSet,
			Hashtable userData) {
		ResetableMoveAction action;
		if (resetableActions.size() <= 0) {
			action = new ResetableMoveAction(duration, target, positions,
					isOffset, firstPointSet, userData);
		} else {
			action = (ResetableMoveAction) resetableActions.elementAt(0);
			resetableActions.removeElementAt(0);
			action.reset(duration, target, positions, isOffset,
					firstPointSet, userData);
		}
		return action;
	}

	/**
	 * Add a {@code ResetableMoveAction} object back to the pool
	 * 
	 * @param move
	 */
	public static void returnResetableToPool(ResetableMoveAction move) {
		resetableActions.addElement(move);
	}

	/**
	 * Get a {@code FinalizeWaitAction} object from the pool
	 * 
	 * @param duration
	 * @return
	 */
	public static WaitAction getWaitAction(float duration) {
		WaitAction action;
		if (waitActions.size() <= 0) {
			action = new FinalizeWaitAction(duration);
		} else {
			action = (WaitAction) waitActions.elementAt(0);
			waitActions.removeElementAt(0);
			action.reset(duration);
		}
		return action;
	}

	/**
	 * Add a {@code FinalizeWaitAction} back to the pool
	 * 
	 * @param action
	 */
	public static void returnWaitActionToPool(WaitAction action) {
		waitActions.addElement(action);
	}

	/**
	 * Get a {@code Sprite} object from the pool
	 * 
	 * @param imageName
	 * @return
	 */
	public static Sprite getSprite(String imageName) {
		Sprite sprite;
		if (sprites.size() <= 0) {
			sprite = new Sprite(imageName);
		} else {
			sprite = (Sprite) sprites.elementAt(0);
			sprites.removeElementAt(0);

			// sizeToFit makes a reused sprite's size follow its new image rather than the old one.
			sprite.setImageName(imageName);
			sprite.sizeToFit();
		}
		return sprite;
	}

	/**
	 * Add a {@code Sprite} back to the pool
	 * 
	 * @param sprite
	 */
	public static void addSpriteToPool(Sprite sprite) {
		// Unlike returnJewelToPool, this neither detaches the sprite nor clears its actions.
		sprites.addElement(sprite);
	}
}
