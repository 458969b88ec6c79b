/*
 * View that shows a net gun sprite above a drag-to-move hint. It starts hidden through disable and
 * is shown by enable. fire plays a muzzle animation, nudges the gun down and then hides everything
 * after 0.3 s. While a shot is playing, the firing flag makes disable do nothing.
 */
package com.solterex.jewelhunt_mcg.game.special;

import com.solterex.jewelhunt_mcg.Pool;
import com.solterex.ui.Director;
import com.solterex.ui.View;
import com.solterex.ui.action.CallFunctionAction;
import com.solterex.ui.action.SpriteAnimation;
import com.solterex.ui.node.Sprite;
import com.solterex.util.Point;

import java.util.Vector;

public class NetGun extends View {

	private Sprite gun;
	private Sprite dragToMove;
	private boolean firing;
	
	public NetGun() {
		super();
		setInteractionEnabled(false);
		
		gun = new Sprite("netgun_selected.png");
		dragToMove = new Sprite("dragtomove.png");
		
		// The width comes from the hint, and the height stacks the gun on top of the hint.
		setSize(dragToMove.getWidth(), gun.getHeight() + dragToMove.getHeight());
		
		gun.setPosition((getWidth() - gun.getWidth()) / 2, 0);
		dragToMove.setY(getHeight() - dragToMove.getHeight());
		
		addChild(gun);
		addChild(dragToMove);
		
		firing = false;
		
		disable();
	}
	
	
	public void enable() {
		visible = true;
		gun.setOpacity(1);
		gun.setY(0);
		
		// The hint only appears on touch screens.
		if (Director.isTouchScreen()) {
			dragToMove.setOpacity(1);
		}
		
		firing = false;
	}
	
	public void disable() {
		// Does nothing while firing. The delayed callback in fire clears the flag before calling
		// this, so the hide goes through.
		if (!firing) {
			visible = false;
			gun.setOpacity(0);
			dragToMove.setOpacity(0);
		}
	}
	
	public void fire() {
		firing = true;
		dragToMove.setOpacity(0);
		
		final Sprite fireAnim = new Sprite("fire1.png");
		fireAnim.setPosition((getWidth() - fireAnim.getWidth()) / 2,
				(getHeight() - fireAnim.getHeight()) / 2);
		
		addChild(fireAnim);
		
		Vector frames = new Vector();
		frames.addElement("fire1.png");
		frames.addElement("fire1.png");
		frames.addElement("fire2.png");
		frames.addElement("fire3.png");
		
		fireAnim.addAction(new SpriteAnimation(0.1f, 
				fireAnim, frames));
		
		// Four frames at 0.1 s give a 0.4 s wait, which matches the animation; the muzzle sprite
		// is then removed.
		addAction(
				Pool.getSequenceAction(
						Pool.getWaitAction(frames.size() * 0.1f), 
						new CallFunctionAction(new Runnable() {
							public void run() {
								fireAnim.removeFromParent();
							}
						})));
		
		// Recoil: the gun moves down by a fifth of its height over 0.2 s, and enable puts it back
		// at y 0.
		gun.addAction(
				Pool.getMoveAction(0.2f, gun, 
						new Point.Int(gun.getX(), gun.getY() + gun.getHeight() / 5)));
		
		addAction(
				Pool.getSequenceAction(
						Pool.getWaitAction(0.3f),
						new CallFunctionAction(new Runnable() {
							public void run() {
								firing = false;
								disable();
							}
						})));
	}

}
