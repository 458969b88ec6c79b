package com.solterex.ui.action;

import com.solterex.ui.interfaces.Movable;
import com.solterex.util.MathUtilities;
import com.solterex.util.Point;

/**
 * Moves a node along a Bezier curve over its control points: a straight line for two points,
 * a curve toward the middle ones for more. Point 0 is where the move starts.
 */
public class MoveAction extends Action {
	protected Movable node;
	/**
	 * Row 0 holds the x values and row 1 the y values, one column per point, two or more.
	 */
	protected float[][] controlPoints;
	// Offset points are relative to the node's position when the move starts.
	private boolean isOffset;
	// When false, point 0 is taken from the node when the move starts.
	private boolean firstPointSet;
	private float startX, startY;

	/**
	 * A straight move from where the node is when the move starts to endPosition.
	 */
	public MoveAction(float duration, Movable node, Point endPosition) {
		reset(duration, node, endPosition);
	}

	/**
	 * With isOffset, endPosition is the distance to move rather than the place to end at.
	 */
	public MoveAction(float duration, Movable node, Point endPosition, boolean isOffset) {
		reset(duration, node, endPosition, isOffset);
	}

	/**
	 * @param firstPointSet true when point 0 of controlPoints is the start; false to start from
	 *            the node's position instead
	 */
	public MoveAction(float duration, Movable node, float[][] controlPoints, boolean isOffset,
			boolean firstPointSet) {
		reset(duration, node, controlPoints, isOffset, firstPointSet);
	}

	/**
	 * A curve from the node's position toward controlPoint, ending at endPosition.
	 */
	public MoveAction(float duration, Movable node, Point controlPoint, Point endPosition,
			boolean isOffset) {
		reset(duration, node, new float[][] {
				{ 0, controlPoint.getXf(), endPosition.getXf() },
				{ 0, controlPoint.getYf(), endPosition.getYf() } }, isOffset, false);
	}

	public void reset(float duration, Movable node, Point endPosition) {
		reset(duration, node, endPosition, false);
	}

	public void reset(float duration, Movable node, Point endPosition, boolean isOffset) {
		reset(duration, node, new float[][] { { 0, endPosition.getXf() }, { 0, endPosition.getYf() } },
				isOffset, false);
	}

	/**
	 * Sets every field anew, so a pooled action keeps nothing from its last use.
	 */
	public void reset(float duration, Movable node, float[][] controlPoints, boolean isOffset,
			boolean firstPointSet) {
		this.duration = duration;
		this.node = node;
		this.controlPoints = controlPoints;
		this.isOffset = isOffset;
		this.firstPointSet = firstPointSet;
		started = false;
		isDone = false;
	}

	public void start() {
		super.start();
		startX = node.getXf();
		startY = node.getYf();
	}

	public void update(float dt) {
		float t = advance(dt);
		int n = controlPoints[0].length - 1;
		float x = 0, y = 0;
		// Bernstein form: point i weighs C(n,i) (1-t)^(n-i) t^i.
		float binomial = 1;
		for (int i = 0; i <= n; i++) {
			float weight = binomial * MathUtilities.pow(1 - t, n - i) * MathUtilities.pow(t, i);
			x += weight * getPoint(0, i, startX);
			y += weight * getPoint(1, i, startY);
			binomial = binomial * (n - i) / (i + 1);
		}
		node.setPosition(x, y);
	}

	/**
	 * One coordinate of point i in absolute terms; start is the node's start value on that axis.
	 */
	private float getPoint(int axis, int i, float start) {
		if (i == 0 && !firstPointSet) {
			return start;
		}
		return isOffset ? start + controlPoints[axis][i] : controlPoints[axis][i];
	}
}
