package com.solterex.ui.control;

import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.ui.View;
import com.solterex.ui.action.Action;
import com.solterex.ui.event.TouchEvent;
import com.solterex.ui.node.Label;
import com.solterex.util.Insets;
import com.solterex.util.Point;
import com.solterex.util.Rect;
import com.solterex.util.Size;

import java.util.Collections;
import java.util.Vector;

/**
 * A page of items (labels, buttons, any views) shown by a MenuView. The menu covers its view less
 * the margins. Items are stacked down from its top as they are added, padding apart, each placed
 * across by its alignment (the Label flags: 0 left, 1 right, 2 centred); the menu never moves them
 * again, except that content taller than the menu scrolls when dragged.
 * Style "ui.Menu": margins, padding, alignment, textFont (labels and text areas).
 */
public class Menu extends View {

	/**
	 * Makes the animations that a MenuView runs on the items when the top menu changes. goingUp is
	 * true when the change goes back up the stack: a pop, or a new stack shorter than the old.
	 */
	public interface ActionGenerator {
		/** Takes a leaving item away. */
		Action getOutAction(MenuView parent, View item, int index, Menu menu, boolean goingUp);

		/**
		 * Brings an arriving item to where it is now. animDuration is how long the leaving items
		 * still run: always 0, as the MenuView starts these once the leaving menu is gone.
		 */
		Action getInAction(MenuView parent, View item, int index, Menu menu, boolean goingUp, float animDuration);

		/** Puts back what saveState kept for the item, once the item's action is over. */
		void loadState(View item, Object state);

		Object saveState(View item);

		/** Whether the item is animated at all; animatingIn is true for the arriving menu's items. */
		boolean shouldAnimate(MenuView parent, View item, Menu menu, boolean animatingIn, boolean goingUp);
	}

	protected MenuView parent;

	private String title;
	private LayoutDictionary dict;
	private Vector items = new Vector();
	private Vector fixedItems = new Vector();
	private Insets margins;
	private int padding;
	private int defaultAlignment;
	private ActionGenerator defaultActionGenerator;
	// Where the next stacked item goes; the tag of the next button added without one
	private int nextY, nextTag;
	private int touchY;
	/** The top and bottom of the unfixed items, as measureContent last found them. */
	int contentTop, contentBottom;

	private Button.Listener buttonListener = new Button.Listener() {
		public void buttonClicked(Button b) {
			clickedMenuButton(b.tag, b);
		}
	};

	public Menu(MenuView parent, String title, boolean addTitle) {
		this.parent = parent;
		this.title = title;
		style = "ui.Menu";
		dict = Layout.getStyle(style);
		padding = dict.getInt("padding");
		defaultAlignment = dict.getInt("alignment");
		setMargins(dict.getInsets("margins"));
		if (addTitle)
			addLabel(title, Label.ALIGN_CENTER);
	}

	public String getTitle() {
		return title;
	}

	// Items

	public int getItemCount() {
		return items.size();
	}

	public View getItem(int index) {
		return (View) items.elementAt(index);
	}

	public int indexOfItem(View item) {
		return items.indexOf(item);
	}

	/** Swaps two items in the item order and in the drawing order. */
	public void switchItems(int a, int b) {
		Collections.swap(children, children.indexOf(items.elementAt(a)), children.indexOf(items.elementAt(b)));
		Collections.swap(items, a, b);
	}

	/** The items that scroll: all but the fixed ones. */
	public Vector getUnfixedItems() {
		Vector unfixed = new Vector(items);
		unfixed.removeAll(fixedItems);
		return unfixed;
	}

	public Label addLabel(String text) {
		return addLabel(text, defaultAlignment);
	}

	public Label addLabel(String text, int align) {
		return addText(text, align, false);
	}

	public void addTextArea(String text) {
		addTextArea(text, defaultAlignment);
	}

	/** A label as wide as the menu, its text wrapped to that width. */
	public void addTextArea(String text, int align) {
		addText(text, align, true);
	}

	private Label addText(String text, int align, boolean wraps) {
		Label label = new Label(text);
		label.setFont(dict.getFont("textFont"));
		label.setAlignment(align);
		label.setWraps(wraps);
		label.setWidth(getWidth());
		label.sizeToFit();
		addMenuItem(label, align);
		return label;
	}

	public void addMenuItem(View item) {
		addMenuItem(item, defaultAlignment);
	}

	/** Puts the item below the items stacked so far, aligned across the menu. */
	public void addMenuItem(View item, int align) {
		int x = (align & Label.ALIGN_CENTER) != 0 ? (getWidth() - item.getWidth()) / 2
				: (align & Label.ALIGN_RIGHT) != 0 ? getWidth() - item.getWidth() : 0;
		item.setRect(x, nextY, item.getWidth(), item.getHeight());
		nextY += item.getHeight() + padding;
		addMenuItem(item, null, false);
	}

	/**
	 * Adds an item outside the stacking, at a position (null leaves it where it is). A fixed item
	 * does not scroll.
	 */
	public void addMenuItem(View item, Point position, boolean fixed) {
		if (position != null)
			item.setPosition(position);
		items.addElement(item);
		if (fixed)
			fixedItems.addElement(item);
		addChild(item);
	}

	/** A button tagged 0, 1, 2... in the order of these calls. */
	public Button addButton(String title) {
		return addButton(title, nextTag++);
	}

	public Button addButton(String title, int tag) {
		return addButton(title, tag, defaultAlignment);
	}

	/** A plain button; its clicks come to clickedMenuButton. */
	public Button addButton(String title, int tag, int align) {
		Button button = new Button(title, "ui.Button");
		button.tag = tag;
		button.addListener(buttonListener);
		addMenuItem(button, align);
		return button;
	}

	/** Called when a button that the menu made itself is clicked. */
	protected void clickedMenuButton(int tag, Button b) {
	}

	// Layout

	public Insets getMargins() {
		return margins;
	}

	/** The menu covers its view less the margins. */
	public void setMargins(Insets margins) {
		this.margins = margins;
		Rect frame = new Rect.Int(0, 0, parent.getWidth(), parent.getHeight());
		frame.inset(margins);
		setRect(frame);
	}

	/**
	 * The margins as one size: width is the left margin and height the top one. Setting it moves
	 * the right and bottom margins by as much, so margins that were equal stay equal.
	 */
	public Size getMargin() {
		return new Size.Int(margins.getLeft(), margins.getTop());
	}

	public void setMargin(Size margin) {
		setMargins(new Insets.Int(margin.getHeight(), margin.getWidth(),
				margins.getBottom() + margin.getHeight() - margins.getTop(),
				margins.getRight() + margin.getWidth() - margins.getLeft()));
	}

	/** The space between stacked items. */
	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public int getDefaultAlignment() {
		return defaultAlignment;
	}

	public ActionGenerator getDefaultActionGenerator() {
		return defaultActionGenerator;
	}

	public void setDefaultActionGenerator(ActionGenerator generator) {
		defaultActionGenerator = generator;
	}

	// Hooks, called by the MenuView as the menu comes and goes

	public void menuWillAppear(boolean animated) {
	}

	public void menuDidAppear(boolean animated) {
	}

	public void menuWillDisappear(boolean animated) {
	}

	public void menuDidDisappear(boolean animated) {
	}

	// Scrolling

	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		touchY = touch.getLocation().getY();
		return true;
	}

	/**
	 * A drag moves the unfixed items when they are taller than the menu, but never so far that
	 * a gap opens above or below them.
	 */
	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
		int y = touch.getLocation().getY();
		measureContent();
		if (contentBottom - contentTop > getHeight()) {
			int dy = Math.max(Math.min(y - touchY, -contentTop), getHeight() - contentBottom);
			Vector unfixed = getUnfixedItems();
			for (int i = 0; i < unfixed.size(); i++) {
				View item = (View) unfixed.elementAt(i);
				item.setY(item.getYf() + dy);
			}
		}
		touchY = y;
		return true;
	}

	void measureContent() {
		Vector unfixed = getUnfixedItems();
		contentTop = Integer.MAX_VALUE;
		contentBottom = Integer.MIN_VALUE;
		for (int i = 0; i < unfixed.size(); i++) {
			Rect r = ((View) unfixed.elementAt(i)).getRect();
			contentTop = Math.min(contentTop, r.getY());
			contentBottom = Math.max(contentBottom, r.bottomEdge());
		}
	}
}
