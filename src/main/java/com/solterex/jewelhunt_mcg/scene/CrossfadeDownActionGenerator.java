/*
 * Fades menu items out and in, each after a delay of DELAY_PER_ITEM times its position. Going up,
 * the position counts from the end: with 4 items, index 1 waits (4-1)×0.125 = 0.375. Opacity is
 * the saved state, and only items inside their parent animate.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.ui.View;
import com.solterex.ui.action.Action;
import com.solterex.ui.action.FadeToAction;
import com.solterex.ui.action.SequenceAction;
import com.solterex.ui.action.WaitAction;
import com.solterex.ui.control.Menu;
import com.solterex.ui.control.MenuView;

public class CrossfadeDownActionGenerator implements Menu.ActionGenerator
{
	public static final float DELAY_PER_ITEM= 0.125f;
	public static final float FADE_DURATION= 0.5f;

	public Action getOutAction(MenuView parent, View item, int index, Menu menu, boolean goingUp)
	{
		index= goingUp ? (menu.getItemCount()-index) : index;
		WaitAction w= new WaitAction(index*DELAY_PER_ITEM);
		FadeToAction fade= new FadeToAction(FADE_DURATION, item, 0);
		return new SequenceAction(w, fade);
	}

	public Action getInAction(MenuView parent, View item, int index, Menu menu, boolean goingUp, float animDuration)
	{
		// Takes the current opacity as the fade target, then starts the item fully transparent.
		float opacity= item.getOpacity();
		item.setOpacity(0);

		index= goingUp ? (menu.getItemCount()-index) : index;

		WaitAction w= new WaitAction(index*DELAY_PER_ITEM);
		FadeToAction fade= new FadeToAction(FADE_DURATION, item, opacity);
		return new SequenceAction(w, fade);
	}

	/**
	 * Expects the Float that saveState returns.
	 */
	public void loadState(View item, Object o)
	{
		item.setOpacity(((Float)o).floatValue());
	}

	public Object saveState(View item)
	{
		return new Float(item.getOpacity());
	}

	public boolean shouldAnimate(MenuView parent, View item, Menu menu, boolean goingUp, boolean reverse)
	{
		return item.insideParent();
	}
}
