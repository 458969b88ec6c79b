/*
 * Bridges the Statistics values to the ordered save mechanism: it writes
 * Statistics.getSavableStatistics() on save, and on load reads the vector stored under the
 * Statistics class name.
 */
package com.solterex.jewelhunt_mcg.game.statistics;

import com.solterex.jewelhunt_mcg.util.OrderedSavable;
import com.solterex.jewelhunt_mcg.util.OrderedStateLoader;
import com.solterex.jewelhunt_mcg.util.OrderedStateSaver;

public class StatisticsSaver implements OrderedSavable {
	
	public StatisticsSaver() {
	}
	
	public void saveState(OrderedStateSaver saver) {
		saver.write(Statistics.getSavableStatistics(),false);
	}

	public void initWithStateLoader(OrderedStateLoader loader) {
		loader.readVector(Statistics.class.getName());
	}

}
