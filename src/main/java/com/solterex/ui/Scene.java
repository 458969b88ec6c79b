package com.solterex.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;

import java.util.Vector;

/**
 * A screen-sized view at the bottom of a tree; the Director shows the top scene. It keeps the
 * focused view and the modal views (dialogs) that take input ahead of everything else. A style's
 * "backgroundImage" fills the scene behind its children.
 */
public class Scene extends View {

	private View focusedView;
	private Vector modalViews = new Vector();
	private String backgroundImage;

	public Scene() {
		setSize(Director.screenSize.width, Director.screenSize.height);
	}

	public Scene(String style) {
		this();
		this.style = style;
		LayoutDictionary dict = Layout.getStyle(style);
		backgroundImage = dict == null ? null : dict.getString("backgroundImage", null);
	}

	protected void draw(Canvas canvas, float alpha) {
		if (backgroundImage != null) {
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			paint.setAlpha((int) (255 * alpha));
			canvas.drawBitmap(Texture2D.createTextureFromFile(backgroundImage).getBitmap(), null,
					new Rect(0, 0, getWidth(), getHeight()), paint);
		}
	}

	/** A focused view that has left this scene's tree holds the focus no longer. */
	public View getFocusedView() {
		if (focusedView != null && focusedView.getScene() != this) {
			focusedView = null;
		}
		return focusedView;
	}

	public View getFocusedNode() {
		return getFocusedView();
	}

	/** The old view hears that it lost focus before the new one hears that it has it. */
	public void setFocusedView(View view) {
		if (view == focusedView) {
			return;
		}
		View old = focusedView;
		focusedView = view;
		if (old != null) {
			old.focusChanged(false);
		}
		if (view != null) {
			view.focusChanged(true);
		}
	}

	/** A modal view is shown in front and takes all input until it is removed. */
	public void addModalView(View view) {
		addChild(view);
		modalViews.addElement(view);
	}

	public void removeModalView(View view) {
		modalViews.removeElement(view);
		view.removeFromParent();
	}

	public View getModalView() {
		return modalViews.isEmpty() ? null : (View) modalViews.lastElement();
	}

	public void sceneWillAppear(boolean animated) {
	}

	public void sceneDidAppear(boolean animated) {
	}

	public void sceneWillDisappear(boolean animated) {
	}

	public void sceneDidDisappear(boolean animated) {
	}
}
