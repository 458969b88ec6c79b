/*
 * A wait action that, on finalization, only returns itself to Pool for reuse.
 */
package com.solterex.jewelhunt_mcg;

import com.solterex.ui.action.WaitAction;

public class FinalizeWaitAction extends WaitAction 
{
	public FinalizeWaitAction(float duration) {
		super(duration);
	}
	
	public void doFinalize()
	{
		Pool.returnWaitActionToPool(this);
	}
}
