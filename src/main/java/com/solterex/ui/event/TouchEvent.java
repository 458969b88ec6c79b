package com.solterex.ui.event;

import com.solterex.ui.Node;
import com.solterex.ui.View;
import com.solterex.util.Point;

import java.util.Vector;

/**
 * One change of the touches on the screen: a finger going down, moving, lifting, or the touch
 * being cancelled.
 */
public class TouchEvent {

	public static final int DOWN = 0;
	public static final int UP = 1;
	public static final int MOVE = 2;
	public static final int CANCEL = 3;

	private static Vector activeTouches = new Vector();

	private int type;

	public TouchEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** Every touch now down stops sending moves; its release still arrives. */
	public static void cancelAllTouches() {
		for (int i = 0; i < activeTouches.size(); i++) {
			((Touch) activeTouches.elementAt(i)).cancelled = true;
		}
	}

	/**
	 * One finger, with its place on the screen and the node that took it.
	 */
	public static class Touch {

		private Point location;
		private Node touchedNode;
		boolean cancelled;

		public Touch(Point location) {
			this.location = Point.clone(location);
			activeTouches.addElement(this);
		}

		/** A copy of the location in screen coordinates. */
		public Point getLocation() {
			return Point.clone(location);
		}

		public void setLocation(Point location) {
			this.location = Point.clone(location);
		}

		public Point getLocationInView(View view) {
			return View.convertPoint(null, view, location);
		}

		public Node getTouchedNode() {
			return touchedNode;
		}

		public void setTouchedNode(Node node) {
			touchedNode = node;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		/** The finger has lifted; the touch is no longer current. */
		public void end() {
			activeTouches.removeElement(this);
		}
	}
}
