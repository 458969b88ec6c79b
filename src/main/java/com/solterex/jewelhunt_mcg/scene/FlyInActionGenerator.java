/*
 * Builds menu-item animations in which items rise in from the scene bottom and leave upward. Each
 * animation is a wait followed by a move along a four-point curve, and both get longer with the
 * item index. FlashyButtonMenu resets the shared lastButtonTag to -1 when a menu appears.
 * saveState and loadState keep an item's position between animations.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.ui.Scene;
import com.solterex.ui.View;
import com.solterex.ui.action.Action;
import com.solterex.ui.action.MoveAction;
import com.solterex.ui.action.SequenceAction;
import com.solterex.ui.action.WaitAction;
import com.solterex.ui.control.Menu;
import com.solterex.ui.control.MenuView;
import com.solterex.util.Point;
import com.solterex.util.Rect;

import java.util.Hashtable;

public class FlyInActionGenerator implements Menu.ActionGenerator {
	public static final float MOVE_DURATION = 0.5f;
	public static final float WAIT_FOR_BUTTON = 0.2f;
	public static final float DELAY_PER_ITEM = 0.04f;
	
	/**
	 * At -1 no item is special. Otherwise, a TextOnlyButton whose tag matches uses its own out
	 * animation instead of the upward move.
	 */
	public static int lastButtonTag = -1; // bit of a hack
	
	/**
	 * This is scratch space for shouldAnimate, shared by every instance and overwritten on each
	 * call.
	 */
	static Rect rect = new Rect.Int(0,0,0,0);

	private boolean fromBottom; // false if from top
	
	public FlyInActionGenerator() {
		this(true);
	}
	
	public FlyInActionGenerator(boolean fromBottom) {
		this.fromBottom = fromBottom;
	}
	
	public Action getOutAction(MenuView view, View item, int index, Menu menu, boolean backPopped) {
		Action action;
		
		if (lastButtonTag != -1 && item.tag == lastButtonTag && item instanceof TextOnlyButton)
			action = ((TextOnlyButton)item).getSpecialOutAnimation();
		else {
			Scene scene = view.getScene();
			
			int scrollViewHeight = item.getSuperView().getHeight();
			int itemY = item.getY();
			int scrollViewY = View.convertPoint(item.getSuperView(), scene, Point.POINT_ZERO).getY();
			
			// For a superview 300 high placed at scene y 100, an item at y 50 gets destY
			// 50-300-100 = -350, which carries it up past the top.
			int destY = itemY-scrollViewHeight-scrollViewY;
	  		Point endPoint = new Point.Int(item.getX(), destY);
			
			// Out moves wait an extra WAIT_FOR_BUTTON seconds on top of the per-index delay.
			action = getAction(WAIT_FOR_BUTTON, item, index, endPoint);
		}
		
		return action;
	}
	
	public Action getInAction(MenuView view, View item, int index, Menu menu, boolean backPopped, float outAnimDuration) {
		if (item instanceof TextOnlyButton)
			((TextOnlyButton)item).resetFont();
		
		Scene scene = view.getScene();
		
		// fly it from the bottom
		Point scenePoint = View.convertPoint(item, scene, Point.POINT_ZERO);
		Point endPoint = item.getPosition();

		// For a scene 480 high and an item at scene y 200 with local y 20, the item is set to y
		// 300, putting its top at the scene bottom. The item is moved there before getAction runs,
		// so the curve starts from the bottom and ends back at 20.
		int distToSceneBottom =  scene.getHeight() -  scenePoint.getY();
		int yAtSceneBottom =  endPoint.getY() + distToSceneBottom;
		item.setY(yAtSceneBottom);
		
		return getAction(outAnimDuration, item, index, endPoint);
	}
	
	private Action getAction(float delay, View item, int index, Point endPoint) {
		// With index 2 and delay 0.2, the item waits 0.28 s and then moves for 0.58 s.
		Action wait = new WaitAction(index * DELAY_PER_ITEM + delay);
		Action move = new MoveAction(
			MOVE_DURATION + index * DELAY_PER_ITEM,
			item,
			getControlPoint(item, endPoint, index),
			false,
			true
		);
		return new SequenceAction(wait, move);
	}
	
	private static float[][] getControlPoint(View item, Point endPosition, int index) {
		// Row 0 holds the x values and row 1 the y values of the four curve points. x never
		// changes.
		float[][] points = new float[2][4];
		
		// Going from y 300 to y 20 at index 0 (distance -280) gives the y points 300, 244, 160 and
		// 20. Higher indexes pull the middle points toward the start.
		float indexMult = index + 1.0f;
		float distanceToCover = endPosition.getYf() - item.getY();
		
		points[0][0] = item.getX();
		points[1][0] = item.getY();
		
		points[0][1] = item.getX();
		points[1][1] = item.getY() + (distanceToCover / (5.0f*indexMult));
		
		points[0][2] = item.getX();
		points[1][2] = item.getY() + (distanceToCover / (2.0f*indexMult));
		
		points[0][3] = item.getX();
		points[1][3] = endPosition.getY();
		
		return points;
	}
	
	public void loadState(View item, Object savedState) {
		// This expects the Hashtable made by saveState and restores only the position from it.
		Hashtable props = (Hashtable)savedState;
		item.setPosition((Point)props.get("position"));
	}
	
	public Object saveState(View item) {
		Hashtable props = new Hashtable();
		props.put("position", item.getPosition());
		props.put("opacity", new Float(item.getOpacity()));
		return props;
	}
	
	public boolean shouldAnimate(MenuView view, View item, Menu menu, boolean animatingIn, boolean reverse) {	
		// The item's rect is converted into the coordinates of the view's superview so it can be
		// compared with view.getRect(). Items are animated in if they overlap the view or sit
		// above it, and animated out if they overlap it or sit below it.
		rect.set(item.getRect());
		View.convertRect(item.getSuperView(), view.getSuperView(), rect, rect);
		
		return animatingIn
		? (rect.doesIntersect(view.getRect()) || rect.getY() < view.getY() )
		: (rect.doesIntersect(view.getRect()) || rect.getY() > view.getY() );
	}
}
