package com.solterex.ui;

import com.solterex.ui.event.TouchEvent;

/**
 * The root of the view tree: a node knows its parent, takes touches and can refuse interaction.
 */
public class Node {

	Node parentNode;

	protected boolean interactionEnabled = true;

	public Node getParentNode() {
		return parentNode;
	}

	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		return false;
	}

	public void setInteractionEnabled(boolean enabled) {
		interactionEnabled = enabled;
	}

	public boolean isInteractionEnabled() {
		return interactionEnabled;
	}
}
