package com.solterex.ui.control;

import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.ui.View;
import com.solterex.ui.event.TouchEvent;
import com.solterex.ui.event.TrackballEvent;
import com.solterex.ui.node.Sprite;
import com.solterex.util.Point;

/**
 * An on/off toggle drawn with the "ui.Switch" style's "onImage" or "offImage", or
 * "onFocusedImage" / "offFocusedImage" while pressed or focused. A tap or a trackball
 * click flips it and tells the listener.
 */
public class Switch extends View {

	private LayoutDictionary dict = Layout.getStyle("ui.Switch");
	private Sprite image = new Sprite();
	private boolean on, pressed, focused;
	private Listener listener;

	/** The location is copied; the size is the off image's. */
	public Switch(Point location, boolean on) {
		this.on = on;
		style = "ui.Switch";
		setFocusable(true);
		setPosition(location);
		image.setImageRect(dict.getImageRect("offImage"));
		image.sizeToFit();
		setSize(image.getWidth(), image.getHeight());
		addChild(image);
		refresh();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public boolean isOn() {
		return on;
	}

	private void toggle() {
		on = !on;
		refresh();
		listener.switchToggled(this);
	}

	private void refresh() {
		String key = on ? "onImage" : "offImage";
		String lit = on ? "onFocusedImage" : "offFocusedImage";
		image.setImageRect(dict.getImageRect((pressed || focused) && dict.hasKey(lit) ? lit : key));
		image.setSize(getWidth(), getHeight());
	}

	protected void focusChanged(boolean focused) {
		this.focused = focused;
		refresh();
	}

	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		pressed = true;
		refresh();
		return true;
	}

	/** A release inside flips the switch; one outside only lets go. */
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		pressed = false;
		Point p = touch.getLocationInView(this);
		if (p.getX() >= 0 && p.getY() >= 0 && p.getX() < getWidth() && p.getY() < getHeight()) {
			toggle();
		} else {
			refresh();
		}
		return true;
	}

	public boolean touchCancel(TouchEvent.Touch touch, TouchEvent event) {
		pressed = false;
		refresh();
		return true;
	}

	public boolean trackballClick(TrackballEvent event) {
		toggle();
		return true;
	}

	public interface Listener {
		void switchToggled(Switch s);
	}
}
