/*
 * Builds the settings menu as rows, each pairing a label with a switch or a TextOnlySelector. Each
 * change is written at once to the shared preferences or to Sound, and preferences are saved to
 * storage when the menu disappears. Layout takes two passes: createRow places each accessory and
 * records the smallest label-to-accessory gap, then adjustAccessories shifts every accessory left
 * by that gap. Each control's tag routes its callback in switchToggled or valueChanged. Low-end
 * devices get no sound prompt or sound rows.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.jewelhunt_mcg.game.tutorial.Tutorial;
import com.solterex.jewelhunt_mcg.util.Sound;
import com.solterex.system.Preferences;
import com.solterex.ui.View;
import com.solterex.ui.control.Button;
import com.solterex.ui.control.DialogView;
import com.solterex.ui.control.MenuView;
import com.solterex.ui.control.Switch;
import com.solterex.ui.node.Label;
import com.solterex.util.Point;
import com.solterex.util.Rect;
import com.solterex.util.Size;

import java.util.Vector;

public class SettingsMenu extends FlashyButtonMenu implements Switch.Listener, TextOnlySelector.Listener {

	private static final int SOUND_PROMPT_IDX 	= 0; // keep in sync with tags of switches
	private static final int SOUNDS_IDX 		= 1;
	private static final int SOUND_VOLUME_IDX 	= 2;
	private static final int MUSIC_VOLUME_IDX	= 3;
	private static final int VIBRATE_IDX 		= 4;
	private static final int FOCUS_INDICATOR_IDX= 5;
	private static final int ANIMATIONS_IDX		= 6;
	private static final int UNDO_IDX			= 7;
	private static final int SHOW_TARGET_IDX    = 8;
	private static final int RESET_IDX			= 9;
	
	/**
	 * Usable row width: the parent's width minus the left and right margins.
	 */
	private int maxWidth;
	/**
	 * Starts at MAX_VALUE and shrinks to the smallest gap seen by createRow, so every row must
	 * exist before adjustAccessories runs.
	 */
	private int minDistance;
	private Vector labels, accessories;
	
	private Preferences prefs = Preferences.getSharedPreferences();
	
	public SettingsMenu (MenuView parent) {
		super (parent, Strings.getString(R.string.SETTINGS_STR), false);
		setDefaultActionGenerator(new FlyInActionGenerator ());
		
		if (!JewelHuntApplication.isTablet())
			setMargin(new Size.Int (2, getMargin().getHeight()));
		
		maxWidth    = (int)(parent.getSize().getWidth() - getMargins().getLeftf() - getMargins().getRightf());
		minDistance = Integer.MAX_VALUE;
		labels      = new Vector ();
		accessories = new Vector ();
		
		boolean soundPromptDisabled = prefs.getBoolean("dontPromptSound");
		
		// GENERAL
		View soundPromptSwitch = createSwitch (Strings.getString(R.string.SOUND_PROMPT_STR),    !soundPromptDisabled, SOUND_PROMPT_IDX);
		
		if (!JewelHuntApplication.isLowEndDevice()) {
			addMenuItem(soundPromptSwitch, Label.ALIGN_CENTER);
			
			// SOUNDS/MUSIC
			int setting = 0;
			
			if (!Sound.getMusicEnabled())
				setting = 1;

			if (!Sound.getSoundsEnabled())
				setting = 2;

			Vector list = new Vector();
			list.addElement(Strings.getString(R.string.ALL_SOUNDS_STR).toUpperCase());
			list.addElement(Strings.getString(R.string.SOUND_FX_ONLY_STR).toUpperCase());
			list.addElement(Strings.getString(R.string.NO_SOUNDS_STR).toUpperCase());

			TextOnlySelector soundChoice = new TextOnlySelector (list, null, setting);
			soundChoice.addChangeListener(this);
			soundChoice.tag = SOUNDS_IDX;

			View soundsRow = createRow(Strings.getString(R.string.SOUND_STR), soundChoice);
			addMenuItem(soundsRow, Label.ALIGN_CENTER);
		}
		
		boolean vibrationEnabled = Sound.getVibrateEnabled();
		View vibrateEnabledSwitch = createSwitch (Strings.getString(R.string.VIBRATION_STR), vibrationEnabled, VIBRATE_IDX);
		addMenuItem(vibrateEnabledSwitch, Label.ALIGN_CENTER);
		
		// ANIMATIONS
		int animationLevel = prefs.getInt("animationsPreference");

		Vector list = new Vector();
		list.addElement(Strings.getString(R.string.LOW_STR).toUpperCase());
		list.addElement(Strings.getString(R.string.MEDIUM_STR).toUpperCase());
		list.addElement(Strings.getString(R.string.HIGH_STR).toUpperCase());
		
		TextOnlySelector animationChoice = new TextOnlySelector (list, null, animationLevel);
		animationChoice.addChangeListener(this);
		animationChoice.tag = ANIMATIONS_IDX;
		
		View animationRow = createRow (Strings.getString(R.string.ANIMATIONS_STR), animationChoice);
		addMenuItem(animationRow, Label.ALIGN_CENTER);
		
		// CONFIRM UNDO
		boolean confirmUndos = prefs.getBoolean("confirmUndosPref");
		View confirmUndosSwitch = createSwitch (Strings.getString(R.string.CONFIRM_UNDO_STR), confirmUndos, UNDO_IDX);
		addMenuItem(confirmUndosSwitch, Label.ALIGN_CENTER);
		
		// SHOW TARGET
		boolean showTarget = prefs.getBoolean("showTargetPref");
		View showTargSwitch = createSwitch ("SPECIALS TARGET", showTarget, SHOW_TARGET_IDX);
		addMenuItem(showTargSwitch, 0);
		
		// RESET
		addButton (Strings.getString(R.string.RESET_TUTORIAL_STR), RESET_IDX);
		
		// Must run after the last row is created, once minDistance is final.
		adjustAccessories();
	}
	
	/**
	 * The switch's tag is what switchToggled dispatches on.
	 */
	private View createSwitch (String labeltext, boolean on, int tag) {
		Switch switchControl = new Switch(Point.POINT_ZERO, on);
		switchControl.tag = tag;
		switchControl.setListener(this);
		
		return createRow(labeltext, switchControl);
	}
	
	private View createRow (String labeltext, View accessory) {
		View v = new View (new Rect.Int (0, 0, 0, 0));
		Label label = new Label (labeltext.toUpperCase(), "ui.Label.SettingsHeader");
		label.sizeToFit();
		// Centres the label vertically against the accessory.
		label.setY(accessory.getHeight() / 2 - label.getHeight() / 2);
		// First pass puts the accessory's centre on maxWidth; adjustAccessories corrects the
		// overhang.
		accessory.setX(maxWidth - accessory.getWidth() / 2);
		
		// Gap example: maxWidth 300 and accessory width 80 give x 260; with the label ending at
		// 150, the gap is 110.
		minDistance = Math.min(minDistance, accessory.getX() - label.getRect().rightEdge());
		
		labels.addElement(label);
		accessories.addElement(accessory);
		
		v.addChild(label);
		v.addChild(accessory);
		// Each row is forced to the same width, whatever its contents measure.
		v.sizeToFit();
		v.setWidth(maxWidth);
		
		return v;
	}
	
	/**
	 * Shifts every accessory left by minDistance, so the tightest row ends with no gap. Any
	 * accessory then crossing maxWidth is right-aligned to it; in the example above, x goes from
	 * 260 to 150.
	 */
	private void adjustAccessories () {
		int      size = accessories.size();
		View 	 accessory;
		
		for (int i = 0; i < size; i++) {
			accessory 	= (View)accessories.elementAt(i);
			
			accessory.setX(accessory.getX() - minDistance);
			
			if (accessory.getRect().rightEdge() > maxWidth)
				accessory.setX(maxWidth - accessory.getWidth());
		}
	}
	
	/**
	 * The prompt preference is stored inverted because its key means "don't prompt". Tags without
	 * a case are ignored.
	 */
	public void switchToggled (Switch s) {
		boolean on = s.isOn();

		switch (s.tag) {
			case SHOW_TARGET_IDX:
				prefs.set("showTargetPref", on);
				break;
			
			case SOUND_PROMPT_IDX:
				prefs.set("dontPromptSound", !on);
				break;
				
			case VIBRATE_IDX:
				Sound.setVibrateEnabled(on);
				break;
				
			case UNDO_IDX:
				prefs.set("confirmUndosPref", on);
				break;
		}
	}
	
	/**
	 * Writes the values set since the menu opened.
	 */
	public void menuWillDisappear (boolean animated) {
		super.menuWillDisappear(animated);
		
		// save any preferences that have been changed
		Preferences.getSharedPreferences().savePreferences();
		
		JewelHuntApplication.resetGameFocusIndicator();
	}
	
	/**
	 * Only the reset button is handled here.
	 */
	protected void clickedMenuButton (int tag, Button button) {
		if (tag == RESET_IDX) {
			DialogView.ask (new DialogView.DialogListener () {
							public void dialogComplete (DialogView d) {
								// Response 0 is YES; either answer clears the fly-in tag.
								if (d.getResponseIndex() == 0)
									Tutorial.resetTutorials();
							
								FlyInActionGenerator.lastButtonTag = -1;
							}
						},
							Strings.getString(R.string.CONFIRM_RESET_TUTORIALS_STR),
							new String [] { Strings.getString(R.string.YES_STR).toUpperCase(),
											Strings.getString(R.string.NO_STR).toUpperCase()});
		}
	}
	
	public void valueChanged (TextOnlySelector selector, int index) {
		if (selector.tag == ANIMATIONS_IDX)
			prefs.set("animationsPreference", index);
		else if (selector.tag == SOUNDS_IDX) {
			// Index 0 also restarts the theme, since music may have been off.
			if (index == 0) {
				Sound.setSoundsEnabled(true);
				Sound.setMusicEnabled(true);
				
				Sound.setMusic("theme.mp3");
				Sound.playMusic();
			}
			else if (index == 1) {
				Sound.setSoundsEnabled(true);
				Sound.setMusicEnabled(false);
			}
			else if (index == 2) {
				Sound.setSoundsEnabled(false);
				Sound.setMusicEnabled(false);
			}
		}
		else if (selector.tag == FOCUS_INDICATOR_IDX) {
			// Index 0 stores true; any other index stores false.
			boolean flashType = index == 0;
		
			prefs.set("trackballFocusType", flashType);
		}
	}
}
