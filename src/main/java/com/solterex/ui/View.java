package com.solterex.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solterex.ui.action.Action;
import com.solterex.ui.event.KeyEvent;
import com.solterex.ui.event.TouchEvent;
import com.solterex.ui.event.TrackballEvent;
import com.solterex.ui.interfaces.Movable;
import com.solterex.util.Point;
import com.solterex.util.RGBAColor;
import com.solterex.util.Rect;
import com.solterex.util.Size;

import java.util.Vector;

/**
 * A rectangle in the tree that draws itself and its children, runs its actions and takes input.
 * The position is where the anchor point sits in the parent; the anchor defaults to the top-left
 * corner, so the frame's origin is the position less anchor times size.
 */
public class View extends Node implements Movable {

	public int tag;

	protected boolean visible = true;

	/** The style name the view was made with, or null. */
	protected String style;

	protected Vector children = new Vector();

	private float x, y;
	private int width, height;
	private float anchorX, anchorY;
	private float opacity = 1;
	private boolean focusable;
	private boolean clipping;
	private RGBAColor backgroundColor;
	private int padTop, padBottom, padLeft, padRight;
	private Vector actions = new Vector();

	/** Actions dropped during a frame are finalized after it, so none is reused mid-update. */
	private static boolean inFrame;
	private static Vector droppedActions = new Vector();

	public View() {
	}

	public View(Rect frame) {
		setRect(frame);
	}

	// Geometry

	public int getX() {
		return (int) x;
	}

	public int getY() {
		return (int) y;
	}

	public float getXf() {
		return x;
	}

	public float getYf() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getWidthf() {
		return width;
	}

	public float getHeightf() {
		return height;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(float width) {
		this.width = (int) width;
	}

	public void setHeight(float height) {
		this.height = (int) height;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public Size getSize() {
		return new Size.Int(width, height);
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** The point's values are copied; the point itself is not kept. */
	public void setPosition(Point p) {
		setPosition(p.getXf(), p.getYf());
	}

	/** A copy of the position. */
	public Point getPosition() {
		return new Point.Float(x, y);
	}

	/** A copy of the frame in the parent's coordinates. */
	public Rect getRect() {
		return new Rect.Int(originX(), originY(), width, height);
	}

	public void setRect(Rect r) {
		setRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	public void setRect(int x, int y, int width, int height) {
		this.x = x + anchorX * width;
		this.y = y + anchorY * height;
		this.width = width;
		this.height = height;
	}

	/** A plain view grows or shrinks to enclose its children. */
	public void sizeToFit() {
		int w = 0, h = 0;
		for (int i = 0; i < children.size(); i++) {
			View child = (View) children.elementAt(i);
			w = Math.max(w, child.originX() + child.width);
			h = Math.max(h, child.originY() + child.height);
		}
		setSize(w, h);
	}

	public void setAnchorPoint(float ax, float ay) {
		anchorX = ax;
		anchorY = ay;
	}

	public void setAnchorPoint(Point p) {
		setAnchorPoint(p.getXf(), p.getYf());
	}

	public Point getAnchorPoint() {
		return new Point.Float(anchorX, anchorY);
	}

	/** Grows the area that takes touches beyond the frame; negative values trim it. */
	public void setClickAreaPadding(int top, int bottom, int left, int right) {
		padTop = top;
		padBottom = bottom;
		padLeft = left;
		padRight = right;
	}

	int originX() {
		return (int) (x - anchorX * width);
	}

	int originY() {
		return (int) (y - anchorY * height);
	}

	// Look

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setBackgroundColor(RGBAColor color) {
		backgroundColor = color;
	}

	public void setClippingEnabled(boolean clipping) {
		this.clipping = clipping;
	}

	// Tree

	/** A child already here stays where it is; one from elsewhere leaves its old parent. */
	public void addChild(View child) {
		if (child.parentNode == this) {
			return;
		}
		child.removeFromParent();
		children.addElement(child);
		child.parentNode = this;
	}

	/** Removing a view that is not a child does nothing. */
	public void removeChild(View child) {
		if (children.removeElement(child)) {
			child.parentNode = null;
		}
	}

	public void removeFromParent() {
		if (parentNode instanceof View) {
			((View) parentNode).removeChild(this);
		}
	}

	public void removeAllChildren() {
		while (!children.isEmpty()) {
			removeChild((View) children.lastElement());
		}
	}

	public void bringChildToFront(View child) {
		if (children.removeElement(child)) {
			children.addElement(child);
		}
	}

	public void sendChildToBack(View child) {
		if (children.removeElement(child)) {
			children.insertElementAt(child, 0);
		}
	}

	public View getSuperView() {
		return parentNode instanceof View ? (View) parentNode : null;
	}

	public Scene getScene() {
		Node n = this;
		while (n != null && !(n instanceof Scene)) {
			n = n.parentNode;
		}
		return (Scene) n;
	}

	/** True when some of the frame lies within the parent's bounds. */
	public boolean insideParent() {
		View p = getSuperView();
		return p == null || getRect().doesIntersect(new Rect.Int(0, 0, p.width, p.height));
	}

	// Coordinates

	private static float absoluteX(View v) {
		float ax = 0;
		for (Node n = v; n instanceof View; n = n.parentNode) {
			ax += ((View) n).originX();
		}
		return ax;
	}

	private static float absoluteY(View v) {
		float ay = 0;
		for (Node n = v; n instanceof View; n = n.parentNode) {
			ay += ((View) n).originY();
		}
		return ay;
	}

	/** A point in from's coordinates given in to's; null stands for the screen. */
	public static Point convertPoint(View from, View to, Point p) {
		return convertPoint(from, to, p, new Point.Int(0, 0));
	}

	public static Point convertPoint(View from, View to, Point in, Point out) {
		float px = in.getXf() + (from == null ? 0 : absoluteX(from)) - (to == null ? 0 : absoluteX(to));
		float py = in.getYf() + (from == null ? 0 : absoluteY(from)) - (to == null ? 0 : absoluteY(to));
		out.set(Math.round(px), Math.round(py));
		return out;
	}

	public static Rect convertRect(View from, View to, Rect r) {
		return convertRect(from, to, r, new Rect.Int(0, 0, 0, 0));
	}

	public static Rect convertRect(View from, View to, Rect in, Rect out) {
		Point p = convertPoint(from, to, new Point.Int(in.getX(), in.getY()));
		out.set(p.getX(), p.getY(), in.getWidth(), in.getHeight());
		return out;
	}

	// Actions

	/** Actions run side by side; one added before the view joins a parent still runs. */
	public void addAction(Action action) {
		actions.addElement(action);
	}

	/** Drops every action at once, leaving nodes where they are. */
	public void removeAllActions() {
		while (!actions.isEmpty()) {
			Action a = (Action) actions.remove(0);
			a.cancel();
			drop(a);
		}
	}

	public void cancelAllActions() {
		removeAllActions();
	}

	/** Jumps every action of this view and its children to its end. */
	public void finishAllActions() {
		Object[] mine = actions.toArray();
		for (int i = 0; i < mine.length; i++) {
			Action a = (Action) mine[i];
			if (actions.removeElement(a)) {
				a.finish();
				drop(a);
			}
		}
		Object[] kids = children.toArray();
		for (int i = 0; i < kids.length; i++) {
			((View) kids[i]).finishAllActions();
		}
	}

	private static void drop(Action a) {
		if (inFrame) {
			droppedActions.addElement(a);
		} else {
			a.doFinalize();
		}
	}

	/** Runs one frame of a scene, then finalizes the actions dropped during it. */
	static void frame(Scene scene, float dt) {
		inFrame = true;
		try {
			scene.tick(dt);
		} finally {
			inFrame = false;
			while (!droppedActions.isEmpty()) {
				((Action) droppedActions.remove(0)).doFinalize();
			}
		}
	}

	/** One frame: the actions step, then update, then the children. */
	void tick(float dt) {
		Object[] mine = actions.toArray();
		for (int i = 0; i < mine.length; i++) {
			Action a = (Action) mine[i];
			if (!actions.contains(a)) {
				continue;
			}
			a.update(dt);
			if (a.isDone() && actions.removeElement(a)) {
				drop(a);
			}
		}
		update(dt);
		Object[] kids = children.toArray();
		for (int i = 0; i < kids.length; i++) {
			if (((View) kids[i]).parentNode == this) {
				((View) kids[i]).tick(dt);
			}
		}
	}

	protected void update(float dt) {
	}

	/** Called when the screen size changes, so the view can place its parts again. */
	protected void layout() {
	}

	// Drawing

	void drawTree(Canvas canvas, float alpha) {
		float a = alpha * opacity;
		if (!visible || a <= 0) {
			return;
		}
		canvas.save();
		canvas.translate(originX(), originY());
		if (clipping) {
			canvas.clipRect(0, 0, width, height);
		}
		if (backgroundColor != null) {
			Paint paint = new Paint();
			paint.setColor(backgroundColor.toArgb());
			paint.setAlpha((int) (paint.getAlpha() * a));
			canvas.drawRect(0, 0, width, height, paint);
		}
		draw(canvas, a);
		Object[] kids = children.toArray();
		for (int i = 0; i < kids.length; i++) {
			((View) kids[i]).drawTree(canvas, a);
		}
		canvas.restore();
	}

	/** Draws the view itself at its origin, with the given opacity; children follow. */
	protected void draw(Canvas canvas, float alpha) {
	}

	// Focus

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public boolean isFocused() {
		Scene scene = getScene();
		return scene != null && scene.getFocusedView() == this;
	}

	protected void focusChanged(boolean focused) {
	}

	/** The nearest focusable view of the scene in the event's direction, or null. */
	public View nextFocus(TrackballEvent event) {
		Scene scene = getScene();
		if (scene == null) {
			return null;
		}
		Vector all = new Vector();
		scene.collectFocusable(all);
		float cx = absoluteX(this) + width / 2f, cy = absoluteY(this) + height / 2f;
		View best = null;
		float bestDistance = Float.MAX_VALUE;
		for (int i = 0; i < all.size(); i++) {
			View v = (View) all.elementAt(i);
			float dx = absoluteX(v) + v.width / 2f - cx, dy = absoluteY(v) + v.height / 2f - cy;
			float along = dx * Math.signum(event.getDX()) + dy * Math.signum(event.getDY());
			float across = event.getDX() != 0 ? Math.abs(dy) : Math.abs(dx);
			if (v != this && along > 0 && along + 2 * across < bestDistance) {
				bestDistance = along + 2 * across;
				best = v;
			}
		}
		return best;
	}

	void collectFocusable(Vector out) {
		if (!visible || !isInteractionEnabled()) {
			return;
		}
		if (focusable) {
			out.addElement(this);
		}
		for (int i = 0; i < children.size(); i++) {
			((View) children.elementAt(i)).collectFocusable(out);
		}
	}

	// Input

	/**
	 * The deepest visible view that takes interaction at a point in this view's coordinates, or
	 * null. A view that refuses interaction hides its children too; images and labels refuse it
	 * unless they are told otherwise.
	 */
	public View hitTest(int px, int py) {
		if (!visible || !isInteractionEnabled()) {
			return null;
		}
		for (int i = children.size() - 1; i >= 0; i--) {
			View child = (View) children.elementAt(i);
			View hit = child.hitTest(px - child.originX(), py - child.originY());
			if (hit != null) {
				return hit;
			}
		}
		if (px >= -padLeft && py >= -padTop && px < width + padRight && py < height + padBottom) {
			return this;
		}
		return null;
	}

	/** The same test for a point given in screen coordinates. */
	public View hitTest(float sx, float sy) {
		return hitTest(Math.round(sx - absoluteX(this)) + originX(), Math.round(sy - absoluteY(this)) + originY());
	}

	/**
	 * Hands each touch to the view it belongs to: a down goes to the view under it (unless the
	 * touch already has one), later events to the view that took the down. A view that cancels
	 * the touch and lets go of it in its touchDown still hears the release.
	 */
	public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
		if (!isInteractionEnabled()) {
			return false;
		}
		boolean handled = false;
		for (int i = 0; i < touches.length; i++) {
			TouchEvent.Touch touch = touches[i];
			View node = (View) touch.getTouchedNode();
			switch (event.getType()) {
			case TouchEvent.DOWN:
				if (node == null) {
					node = hitTest(touch.getLocation().getXf(), touch.getLocation().getYf());
					if (node == this && this instanceof Scene) {
						node = null;
					}
					touch.setTouchedNode(node);
				}
				handled |= node != null && node.touchDown(touch, event);
				if (touch.isCancelled() && touch.getTouchedNode() == null) {
					touch.setTouchedNode(node);
				}
				break;
			case TouchEvent.MOVE:
				handled |= node != null && !touch.isCancelled() && node.touchMove(touch, event);
				break;
			case TouchEvent.UP:
				handled |= node != null && node.touchUp(touch, event);
				touch.setTouchedNode(null);
				break;
			default:
				handled |= node != null && node.touchCancel(touch, event);
				touch.setTouchedNode(null);
			}
		}
		return handled;
	}

	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		return false;
	}

	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
		return false;
	}

	public boolean touchCancel(TouchEvent.Touch touch, TouchEvent event) {
		return false;
	}

	/** Offers the key to the children, front first; true when one took it. */
	public boolean keyEvent(KeyEvent event) {
		Object[] kids = children.toArray();
		for (int i = kids.length - 1; i >= 0; i--) {
			View child = (View) kids[i];
			if (child.visible && child.isInteractionEnabled() && child.keyEvent(event)) {
				return true;
			}
		}
		return false;
	}

	public boolean escapePressed(KeyEvent event) {
		return false;
	}

	public boolean menuPressed(KeyEvent event) {
		return false;
	}

	public boolean trackballEvent(TrackballEvent event) {
		return false;
	}

	/** Moves the focus to the next view in the event's direction. */
	public boolean trackballMove(TrackballEvent event) {
		View next = nextFocus(event);
		if (next == null) {
			return false;
		}
		getScene().setFocusedView(next);
		return true;
	}

	public boolean trackballClick(TrackballEvent event) {
		return false;
	}
}
