package com.solterex.ui.control;

import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.ui.Director;
import com.solterex.ui.Scene;
import com.solterex.ui.Texture2D;
import com.solterex.ui.View;
import com.solterex.ui.event.KeyEvent;
import com.solterex.ui.event.TrackballEvent;
import com.solterex.ui.node.ExpandingImageView;
import com.solterex.ui.node.Label;
import com.solterex.ui.node.Sprite;
import com.solterex.util.ImageRect;
import com.solterex.util.Insets;

/**
 * A modal dialog over the top scene: the screen dimmed behind a centred box with a wrapped
 * message, an optional text box and a row of buttons, laid out by the "ui.DialogView" dictionary.
 * Pressing a button closes it and then runs its listener; BACK presses the last button.
 */
public class DialogView extends View implements Button.Listener {

	private DialogListener listener;
	private Scene scene;
	private View oldFocus;
	private Button[] buttons;
	/** The button lit by the trackball, or -1. */
	private int selected = -1;
	private int responseIndex = -1;
	private boolean complete;

	private StringBuffer text;
	private int maxLength;
	private Label textLabel;
	private Sprite cursor;
	private float blinkTime;

	public static DialogView ask(DialogListener l, String message, String[] buttons) {
		return new DialogView(l, message, buttons, null, 0);
	}

	public static DialogView alert(DialogListener l, String message, String button) {
		return ask(l, message, new String[] { button });
	}

	/** A dialog as wide as the screen with a text box; ENTER presses the first button. */
	public static DialogView inputTextFullWidth(DialogListener l, String prompt, String[] buttons, String initialText, int maxLength) {
		return new DialogView(l, prompt, buttons, initialText, maxLength);
	}

	/**
	 * Builds the dialog and shows it over the top scene, taking the focus. The box is as wide as
	 * the message on one line or the row of buttons, within minWidth and maxWidth.
	 */
	private DialogView(DialogListener listener, String message, String[] titles, String initialText, int maxLength) {
		this.listener = listener;
		this.maxLength = maxLength;
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("ui.DialogView", true);
		Insets insets = dict.getInsets("insets");
		int spacing = dict.getInt("buttonSpacing");
		int gap = dict.getInt("messageButtonGap");
		scene = Director.getTopScene();
		setSize(scene.getWidth(), scene.getHeight());
		setBackgroundColor(dict.getColor("dimColor"));
		setFocusable(true);

		// Each button's tag is its index
		buttons = new Button[titles.length];
		int rowWidth = -spacing, rowHeight = 0;
		for (int i = 0; i < titles.length; i++) {
			buttons[i] = new Button(titles[i], dict.getString("buttonStyle", "ui.Button.Dialog"));
			buttons[i].tag = i;
			buttons[i].addListener(this);
			rowWidth += buttons[i].getWidth() + spacing;
			rowHeight = Math.max(rowHeight, buttons[i].getHeight());
		}

		Label messageLabel = new Label(message);
		messageLabel.setFont(dict.getFont("messageFont"));
		messageLabel.setAlignment(Label.ALIGN_CENTER);
		int width = getWidth();
		if (initialText == null) {
			width = Math.max(messageLabel.getTextWidth(), rowWidth) + insets.getLeft() + insets.getRight();
			width = Math.min(Math.max(width, dict.getInt("minWidth")), Math.min(dict.getInt("maxWidth"), getWidth()));
		}
		int innerWidth = width - insets.getLeft() - insets.getRight();
		messageLabel.setWidth(innerWidth);
		messageLabel.setWraps(true);
		messageLabel.sizeToFit();
		messageLabel.setPosition(insets.getLeft(), insets.getTop());

		View box = new View();
		LayoutDictionary backgroundDict = dict.getDictionary("background");
		ExpandingImageView background = new ExpandingImageView();
		background.setImageRect(backgroundDict.getImageRect("imageRect"));
		background.setStaticEdgeInsets(backgroundDict.getInsets("insets"));
		background.setFillMode(backgroundDict.getBoolean("tile", false) ? 1 : 0);
		box.addChild(background);
		box.addChild(messageLabel);
		int y = messageLabel.getY() + messageLabel.getHeight() + gap;

		if (initialText != null) {
			Insets textInsets = dict.getInsets("textInsets");
			ImageRect textBoxImage = dict.getImageRect("textBoxImage");
			ExpandingImageView textBox = new ExpandingImageView();
			textBox.setImageRect(textBoxImage);
			textBox.setStaticEdgeInsets(textInsets);
			textBox.setRect(insets.getLeft(), y, innerWidth, Texture2D.createTextureFromFile(textBoxImage.getImageName()).getHeight());
			box.addChild(textBox);
			text = new StringBuffer(initialText.length() > maxLength ? initialText.substring(0, maxLength) : initialText);
			textLabel = new Label("");
			textLabel.setFont(dict.getFont("inputFont"));
			textLabel.setAlignment(Label.ALIGN_MIDDLE);
			textLabel.setRect(textBox.getX() + textInsets.getLeft(), y, innerWidth - textInsets.getLeft() - textInsets.getRight(), textBox.getHeight());
			box.addChild(textLabel);
			cursor = new Sprite();
			cursor.setImageRect(dict.getImageRect("cursorImage"));
			cursor.sizeToFit();
			box.addChild(cursor);
			textChanged();
			y += textBox.getHeight() + gap;
		}

		int x = (width - rowWidth) / 2;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setPosition(x, y + (rowHeight - buttons[i].getHeight()) / 2);
			box.addChild(buttons[i]);
			x += buttons[i].getWidth() + spacing;
		}
		box.setSize(width, y + rowHeight + insets.getBottom());
		background.setSize(box.getWidth(), box.getHeight());
		box.setPosition((getWidth() - box.getWidth()) / 2, (getHeight() - box.getHeight()) / 2);
		addChild(box);

		scene.addModalView(this);
		oldFocus = scene.getFocusedView();
		scene.setFocusedView(this);
	}

	/** The index of the pressed button; -1 when closed by dialogComplete(). */
	public int getResponseIndex() {
		return responseIndex;
	}

	/** The typed text, or null without a text box. */
	public String getResponseString() {
		return text == null ? null : text.toString();
	}

	/** Closes the dialog and runs its listener, once; later calls do nothing. */
	public void dialogComplete() {
		if (complete) {
			return;
		}
		complete = true;
		scene.removeModalView(this);
		if (scene.getFocusedView() == this) {
			scene.setFocusedView(oldFocus);
		}
		if (listener != null) {
			listener.dialogComplete(this);
		}
	}

	public void buttonClicked(Button b) {
		responseIndex = b.tag;
		dialogComplete();
	}

	public boolean escapePressed(KeyEvent event) {
		return buttons[buttons.length - 1].click();
	}

	/** Left and right light the neighbouring button. */
	public boolean trackballMove(TrackballEvent event) {
		int next = selected < 0 ? 0 : Math.max(0, Math.min(buttons.length - 1, selected + (int) Math.signum(event.getDX())));
		if (selected >= 0) {
			buttons[selected].focusChanged(false);
		}
		selected = next;
		buttons[selected].focusChanged(true);
		return true;
	}

	/** Presses the lit button, or the first. */
	public boolean trackballClick(TrackballEvent event) {
		return buttons[Math.max(selected, 0)].click();
	}

	/** ENTER presses like a trackball click; with a text box, typed characters and DEL edit it. */
	public boolean keyEvent(KeyEvent event) {
		if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER) {
			return trackballClick(null);
		}
		if (text == null) {
			return false;
		}
		char c = event.getCharacter();
		if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_DEL) {
			if (text.length() > 0) {
				text.setLength(text.length() - 1);
			}
		} else if (!Character.isISOControl(c)) {
			if (text.length() < maxLength) {
				text.append(c);
			}
		} else {
			return false;
		}
		textChanged();
		return true;
	}

	private void textChanged() {
		textLabel.setText(text.toString());
		cursor.setPosition(textLabel.getX() + textLabel.getTextWidth(), textLabel.getY() + (textLabel.getHeight() - cursor.getHeight()) / 2);
	}

	/** Blinks the cursor, half a second on and half off. */
	protected void update(float dt) {
		if (cursor != null) {
			blinkTime += dt;
			cursor.setVisible(blinkTime % 1 < 0.5f);
		}
	}

	public interface DialogListener {
		void dialogComplete(DialogView d);
	}
}
