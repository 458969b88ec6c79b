/*
 * Turns the text-only button into a selector that steps through a list of strings, one per click,
 * wrapping from the last back to the first. The items are passed to the multi-title parent
 * constructor, so the button is sized to fit the largest item. Each click updates the title, runs
 * the parent click and then tells every registered change listener the new index.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.system.solterexFont;
import com.solterex.ui.node.Label;
import com.solterex.util.Insets;
import com.solterex.util.Point;

import java.util.Vector;

public class TextOnlySelector extends TextOnlyButton {

    /**
     * Change listeners, called in order of adding; duplicates are kept, so a listener added twice
     * is called twice.
     */
    private Vector listeners = new Vector();
    private Vector items;
    private int selectedItem;
    
    public TextOnlySelector(Vector items) {
        this(items,null);
    }
    
    public TextOnlySelector(Vector items, String backgroundImage) {
        this(items,backgroundImage, 0);
    }
    
    public TextOnlySelector(Vector items, String backgroundImage, int selectedItem) {
        // selectedItem must be a valid index into items; the whole list goes in as possible titles
        // for sizing.
        super(Point.POINT_ZERO, (String)items.elementAt(selectedItem),
            backgroundImage, 0, 0, items);
        this.items = items;
        this.selectedItem = selectedItem;
        
        titleLabel.setAlignment(Label.ALIGN_CENTER | Label.ALIGN_MIDDLE);
    }
    
    /**
     * Always returns true, whatever the parent click returns.
     */
    public boolean click() {
        // Modulo wraps the index: with 3 items, index 2 steps to 0.
        setSelectedItemIndex((selectedItem + 1) % getItemCount());
        
        // Runs after the title is updated, so the recorded tag and base listeners see the new
        // title; change listeners are called only afterwards.
        super.click();
        int count = listeners.size();
        for (int i = 0; i < count; i ++) {
            Listener l = (Listener)listeners.elementAt(i);
            l.valueChanged(this, selectedItem);
        }
        return true;
    }
    
    public void addChangeListener(Listener l) {
        if (l != null) {
            listeners.addElement(l);
        }
    }

    /**
     * Vector.removeElement removes only the first matching entry.
     */
    public void removeChangeListener(Listener l) {
        listeners.removeElement(l);
    }
    
    /**
     * Does not notify change listeners; only click does.
     */
    public void setSelectedItemIndex(int i) {
        selectedItem = i;
        setTitle(getItem(selectedItem));
        titleLabel.sizeToFit();
        
        refreshState();
    }
    
    public int getSelectedItemIndex() {
        return selectedItem;
    }
    
    public String getSelectedItem() {
        return getItem(selectedItem);
    }
    
    public String getItem(int i) {
        return (String)items.elementAt(i);
    }
    
    public int getItemCount() {
        return items.size();
    }
    
    /**
     * Unlike the parent, only state 1 starts the twinkle and alwaysOn is not checked, so every
     * other state stops it.
     */
    protected void stateChanged(int newState) {
        
        if (newState == 1) {
            setupContinousTwinkle();
        } else {
            removeContinousTwinkle();
        }
        
        // Font is set before sizeToFit so the label is measured in the state's font, then laid out
        // inside the insets.
        if (titleLabel != null) {
            solterexFont newfont = getFontForState(newState);
            if (newfont != null) {    
                titleLabel.setFont(newfont);
            }
            titleLabel.sizeToFit();
            
            Insets.Int inset = getTitleInsetsForState(newState);
            if (inset != null) {
                titleLabel.setRect(inset.left, inset.top, 
                    getWidth()-inset.left-inset.right, getHeight()-inset.top-inset.bottom );
            } else {
                titleLabel.setRect(0,0, getWidth(), getHeight());
            }
        }
    }
    
    public interface Listener {
        public void valueChanged(TextOnlySelector selector, int selected);
    }
    
}
