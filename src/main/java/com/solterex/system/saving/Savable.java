package com.solterex.system.saving;

/**
 * An object whose state is kept in a keyed StateSaver.
 */
public interface Savable {
	
	/** Writes every value under its key. */
	public void saveState(StateSaver saver);
	
	/** Reads the values back under the same keys; missing keys read as false. */
	public void initWithStateSaver(StateSaver loader);
	
	/** Loads whatever display the object needs ahead of time. */
	public void preloadDisplay();
}
