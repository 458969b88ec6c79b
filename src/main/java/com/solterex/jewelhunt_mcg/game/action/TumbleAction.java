/*
 * Moves a jewel along a four-point path: across to the end x at the start height, down to halfway,
 * then down to the end. The path is passed as absolute points (isOffset false) with the first
 * point already set.
 */
package com.solterex.jewelhunt_mcg.game.action;

import com.solterex.jewelhunt_mcg.game.Jewel;
import com.solterex.util.Point;

import java.util.Hashtable;

public class TumbleAction extends ResetableMoveAction {
	
	public TumbleAction(float duration,
			Jewel jewel, Point endPosition, Hashtable userInfo) {
		super(duration, jewel, getControlPoints(jewel, endPosition), false, true, userInfo);
		
	}

	private static float[][] getControlPoints(Jewel jewel, Point endPosition) {
		return getControlPoints(jewel.getPosition(), endPosition);
	}

	/**
	 * Example: start (10,20) and end (50,100) give x values 10, 50, 50, 50 and y values 20, 20,
	 * 60, 100.
	 */
	private static float[][] getControlPoints(Point startPosition, Point endPosition) {
		float[][] controlPoints =
			new float[2][4];
		
		controlPoints[0][0] = startPosition.getXf(); 
		controlPoints[1][0] = startPosition.getYf();
		controlPoints[0][1] = endPosition.getXf(); 
		controlPoints[1][1] = startPosition.getYf();
		controlPoints[0][2] = endPosition.getXf(); 
		controlPoints[1][2] = (endPosition.getYf() + startPosition.getYf()) / 2;
		controlPoints[0][3] = endPosition.getXf(); 
		controlPoints[1][3] = endPosition.getYf();

		return controlPoints;
	}
	
	 /**
	  * Redirecting keeps the same tumble shape instead of the straight line built by the base
	  * class.
	  */
	 public void resetMove(Point newStart, Point newEnd) {
		 controlPoints = getControlPoints(newStart, newEnd);
	 }
	 
}
