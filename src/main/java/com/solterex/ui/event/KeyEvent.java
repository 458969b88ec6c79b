package com.solterex.ui.event;

/**
 * A key pressed on the keyboard, with the character it types alone and with the alt key.
 */
public class KeyEvent {

	private int keyCode;
	private char character;
	private char altedChar;

	public KeyEvent(int keyCode, char character, char altedChar) {
		this.keyCode = keyCode;
		this.character = character;
		this.altedChar = altedChar;
	}

	/** The Android key code. */
	public int getKeyCode() {
		return keyCode;
	}

	public char getCharacter() {
		return character;
	}

	public char getAltedChar() {
		return altedChar;
	}
}
