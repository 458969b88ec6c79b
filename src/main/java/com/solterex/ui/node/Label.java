package com.solterex.ui.node;

import android.graphics.Canvas;

import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.system.solterexFont;
import com.solterex.ui.View;

import java.util.Vector;

/**
 * A view that shows text in a font, on one line or wrapped to its width. The alignment is a set of
 * flags: 1 right, 2 centred across, 32 centred down (34 centres both ways).
 */
public class Label extends View {

	public static final int ALIGN_RIGHT = 1;
	public static final int ALIGN_CENTER = 2;
	public static final int ALIGN_MIDDLE = 32;

	private String text;
	private solterexFont font;
	private int alignment;
	private boolean wraps;

	public Label(String text) {
		this(text, "ui.Label");
	}

	/** The style's "font" gives the font; without one the plain label font is used. */
	public Label(String text, String style) {
		interactionEnabled = false;
		this.style = style;
		this.text = text;
		LayoutDictionary dict = Layout.getStyle(style);
		if (dict == null || !dict.hasKey("font")) {
			dict = Layout.getStyle("ui.Label");
		}
		font = dict.getFont("font");
		sizeToFit();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public solterexFont getFont() {
		return font;
	}

	public void setFont(solterexFont font) {
		this.font = font;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setWraps(boolean wraps) {
		this.wraps = wraps;
	}

	/** A wrapping label keeps its width and fits its height; any other fits the text. */
	public void sizeToFit() {
		Vector lines = getLines();
		setSize(wraps && getWidth() > 0 ? getWidth() : getTextWidth(), lines.size() * font.getHeight());
	}

	/** The width of the widest line as laid out. */
	public int getTextWidth() {
		Vector lines = getLines();
		int widest = 0;
		for (int i = 0; i < lines.size(); i++) {
			widest = Math.max(widest, font.stringWidth((String) lines.elementAt(i)));
		}
		return widest;
	}

	/** The text split at its line breaks and, when wrapping, between words that pass the width. */
	private Vector getLines() {
		Vector lines = new Vector();
		String[] paragraphs = (text == null ? "" : text).split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			String line = "";
			String[] words = paragraphs[p].split(" ");
			for (int w = 0; w < words.length; w++) {
				String longer = line.length() == 0 ? words[w] : line + " " + words[w];
				if (wraps && getWidth() > 0 && line.length() > 0 && font.stringWidth(longer) > getWidth()) {
					lines.addElement(line);
					line = words[w];
				} else {
					line = longer;
				}
			}
			lines.addElement(line);
		}
		return lines;
	}

	protected void draw(Canvas canvas, float alpha) {
		Vector lines = getLines();
		int lineHeight = font.getHeight();
		float y = (alignment & ALIGN_MIDDLE) != 0 ? (getHeight() - lines.size() * lineHeight) / 2f : 0;
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			float x = 0;
			if ((alignment & ALIGN_CENTER) != 0) {
				x = (getWidth() - font.stringWidth(line)) / 2f;
			} else if ((alignment & ALIGN_RIGHT) != 0) {
				x = getWidth() - font.stringWidth(line);
			}
			font.drawString(canvas, line, x, y + i * lineHeight, (int) (255 * alpha));
		}
	}
}
