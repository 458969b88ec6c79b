/*
 * Savable objects write their fields in sequence and must read them back in that same order.
 */
package com.solterex.jewelhunt_mcg.util;

import com.solterex.system.saving.StateSaverException;

public interface OrderedSavable {
	
	void saveState( OrderedStateSaver saver);
	
	void initWithStateLoader( OrderedStateLoader loader) throws StateSaverException;
}
