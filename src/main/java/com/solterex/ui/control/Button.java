package com.solterex.ui.control;

import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.system.solterexFont;
import com.solterex.ui.View;
import com.solterex.ui.event.TouchEvent;
import com.solterex.ui.event.TrackballEvent;
import com.solterex.ui.node.Label;
import com.solterex.ui.node.Sprite;
import com.solterex.util.Insets;
import com.solterex.util.Point;

import java.util.Vector;

/**
 * A button: its state's image with its title centred on it. The style dictionary gives "image",
 * "font" and "titleInsets" for state 0 (normal); state 1 (highlighted: pressed or focused) and
 * state 2 (disabled) read "highlightedImage", "disabledFont" and so on, falling back to the
 * normal key. A release inside the button clicks it.
 */
public class Button extends View {

	protected Label titleLabel;

	private LayoutDictionary dict;
	private Sprite imageSprite;
	private Vector listeners = new Vector();
	private boolean pressed, focused;
	private boolean alterImageOnDisabled = true;
	private int laidOutWidth, laidOutHeight;

	/** A button with a title (or none, when null), sized at once. */
	public Button(String title, String style) {
		this(title, style, true);
	}

	/** A button titled by its style's "title", if any; unless sized now, the caller calls sizeToFit. */
	public Button(String style, boolean sizeToFitNow) {
		this(titleOf(style), style, sizeToFitNow);
	}

	private Button(String title, String style, boolean sizeToFitNow) {
		this.style = style;
		dict = Layout.getStyle(style);
		setFocusable(true);
		if (has("image")) {
			imageSprite = new Sprite();
			addChild(imageSprite);
		}
		if (title != null) {
			titleLabel = new Label(title, style);
			titleLabel.setAlignment(Label.ALIGN_CENTER | Label.ALIGN_MIDDLE);
			addChild(titleLabel);
		}
		if (sizeToFitNow) {
			sizeToFit();
		} else {
			refreshState();
		}
	}

	private static String titleOf(String style) {
		LayoutDictionary dict = Layout.getStyle(style);
		return dict == null ? null : dict.getString("title", null);
	}

	public void addListener(Listener l) {
		listeners.addElement(l);
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	/** Tells every listener; true when handled. */
	public boolean click() {
		for (int i = 0; i < listeners.size(); i++) {
			((Listener) listeners.elementAt(i)).buttonClicked(this);
		}
		return true;
	}

	/** When false, a disabled button keeps the look of its other states. */
	public void setAlterImageOnDisabled(boolean alter) {
		alterImageOnDisabled = alter;
	}

	/** May be null. */
	public Insets.Int getTitleInsetsForState(int state) {
		String key = key(state, "titleInsets");
		return has(key) ? (Insets.Int) dict.getInsets(key) : null;
	}

	/** May be null. */
	public solterexFont getFontForState(int state) {
		String key = key(state, "font");
		return has(key) ? dict.getFont(key) : null;
	}

	/** Works out the state again, shows its image and calls stateChanged, even when it is the same. */
	public void refreshState() {
		int state = !isInteractionEnabled() && alterImageOnDisabled ? 2 : pressed || focused ? 1 : 0;
		laidOutWidth = getWidth();
		laidOutHeight = getHeight();
		if (imageSprite != null) {
			imageSprite.setImageRect(dict.getImageRect(key(state, "image")));
			imageSprite.setSize(getWidth(), getHeight());
			// Without a disabled image the normal one is dimmed
			imageSprite.setOpacity(state == 2 && !has("disabledImage") ? 0.5f : 1);
		}
		stateChanged(state);
	}

	/**
	 * Places the title inside the state's insets in the state's font. Also called from the
	 * constructor, before a subclass has set its title label.
	 */
	protected void stateChanged(int newState) {
		if (titleLabel != null) {
			solterexFont font = getFontForState(newState);
			if (font != null) {
				titleLabel.setFont(font);
			}
			Insets.Int inset = getTitleInsetsForState(newState);
			if (inset != null) {
				titleLabel.setRect(inset.left, inset.top, getWidth() - inset.left - inset.right, getHeight() - inset.top - inset.bottom);
			} else {
				titleLabel.setRect(0, 0, getWidth(), getHeight());
			}
		}
	}

	/** Big enough for the normal image and for the title with its normal insets. */
	public void sizeToFit() {
		int w = 0, h = 0;
		if (imageSprite != null) {
			imageSprite.setImageRect(dict.getImageRect("image"));
			imageSprite.sizeToFit();
			w = imageSprite.getWidth();
			h = imageSprite.getHeight();
		}
		if (titleLabel != null) {
			Insets.Int inset = getTitleInsetsForState(0);
			if (inset == null) {
				inset = new Insets.Int(0, 0, 0, 0);
			}
			titleLabel.sizeToFit();
			w = Math.max(w, titleLabel.getWidth() + inset.left + inset.right);
			h = Math.max(h, titleLabel.getHeight() + inset.top + inset.bottom);
		}
		setSize(w, h);
		refreshState();
	}

	/** A size set since the last refresh (a subclass sizing itself, say) lays the button out again. */
	protected void update(float dt) {
		if (getWidth() != laidOutWidth || getHeight() != laidOutHeight) {
			refreshState();
		}
	}

	public void setInteractionEnabled(boolean enabled) {
		super.setInteractionEnabled(enabled);
		refreshState();
	}

	protected void focusChanged(boolean focused) {
		this.focused = focused;
		refreshState();
	}

	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		pressed = true;
		refreshState();
		return true;
	}

	/** A release inside clicks; one outside only lets go. */
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		pressed = false;
		refreshState();
		Point p = touch.getLocationInView(this);
		if (p.getX() >= 0 && p.getY() >= 0 && p.getX() < getWidth() && p.getY() < getHeight()) {
			click();
		}
		return true;
	}

	public boolean touchCancel(TouchEvent.Touch touch, TouchEvent event) {
		pressed = false;
		refreshState();
		return true;
	}

	public boolean trackballClick(TrackballEvent event) {
		return click();
	}

	private boolean has(String key) {
		return dict != null && dict.hasKey(key);
	}

	/** The state's own key ("highlightedFont" for 1, "disabledFont" for 2) if present, else the normal one. */
	private String key(int state, String name) {
		String own = (state == 1 ? "highlighted" : "disabled") + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		return state != 0 && has(own) ? own : name;
	}

	public interface Listener {
		void buttonClicked(Button b);
	}
}
