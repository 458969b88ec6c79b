package com.solterex.system.saving;

/**
 * Thrown when saved state can't be read back (OrderedSavable.initWithStateLoader).
 */
public class StateSaverException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public StateSaverException(){
		super();
	}
	
	public StateSaverException( String message ){
		super(message);
	}
	
	public StateSaverException( String message, Throwable cause ){
		super(message, cause);
	}
}
