/*
 * Draws a text-only button whose label switches fonts with its state and grows the button to fit
 * its title measured in the selected font. While in state 1 or 2, or while forced on through
 * setAlwaysOn, a repeating action spawns small pooled twinkle sprites at random spots over the
 * button. A click records the button's tag in FlyInActionGenerator.lastButtonTag before the base
 * click runs. getSpecialOutAnimation supplies a burst that swaps to the click-animation font and
 * fades the button out, and resetFont undoes both. Font names are picked once, in the constructor,
 * from whether it is the tablet-left variant.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.JewelHuntApplication;
import com.solterex.jewelhunt_mcg.Pool;
import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.system.solterexFont;
import com.solterex.ui.View;
import com.solterex.ui.action.Action;
import com.solterex.ui.action.CallFunctionAction;
import com.solterex.ui.action.FadeToAction;
import com.solterex.ui.action.RepeatForeverAction;
import com.solterex.ui.action.SequenceAction;
import com.solterex.ui.action.SpriteAnimation;
import com.solterex.ui.action.WaitAction;
import com.solterex.ui.control.Button;
import com.solterex.ui.node.Label;
import com.solterex.ui.node.Sprite;
import com.solterex.util.Insets;
import com.solterex.util.Point;

import java.util.Random;
import java.util.Vector;

public class TextOnlyButton extends Button {
    
    /**
     * When true, stateChanged leaves the twinkle running in every state and skips relayout and
     * font changes for states other than 1 and 2.
     */
    private boolean alwaysOn;
    private boolean tabletLeftButton;
    private String buttonSelectedFont;
    private String buttonUnselectedFont;
    private String buttonAnimationFont;
    /**
     * Scratch point shared by every instance; spawnTwinkle sets and reads it within one call, so
     * its value never needs to survive between calls.
     */
    final static private Point tempPoint      =   new Point.Int(0, 0);
    final static private Random rand            =   new Random( System.currentTimeMillis());
    /**
     * Seven frame names, with twinkle3 twice, so the animation plays up to the brightest frame and
     * back down again.
     */
    final static private Vector frames         =   new Vector();
    static {    
        frames.addElement( "twinkle1.png");
        frames.addElement( "twinkle2.png");
        frames.addElement( "twinkle3.png");
        frames.addElement( "twinkle3.png");
        frames.addElement( "twinkle4.png");
        frames.addElement( "twinkle2.png");
        frames.addElement( "twinkle1.png");
    }
    

    public TextOnlyButton(Point location, String title, Listener l) {
        this(location, title, l, false);
    }

    /**
     * Delegates with no background and zero minimum size, then attaches the listener.
     */
    public TextOnlyButton(Point location, String title, Listener l , boolean isTabletLeftButton) {
        this(location, title, null, 0, 0, isTabletLeftButton);
        addListener(l);
    }
    
    public TextOnlyButton(Point location, String titleEng, String backgroundImage, int minWidth, int minHeight) {    
        this(location, titleEng, backgroundImage, minWidth, minHeight, false);
    }
        
    public TextOnlyButton(Point location, String titleEng, String backgroundImage, 
        int minWidth, int minHeight, boolean isTabletLeftButton) {
        
        // The style name passed to Button depends on the tablet-left flag; removeAllChildren then
        // drops whatever children Button created so only the label added below remains.
        super( null, (isTabletLeftButton ? "ui.Button.TabletLeft": "ui.Button"));
        removeAllChildren();
        
        setPosition(location);
        setFocusable(true);
      
        tabletLeftButton = isTabletLeftButton;
        
        // Must run before the label is created, because the next lines read buttonUnselectedFont.
        setButtonFonts();
        titleLabel = new Label(titleEng);
        titleLabel.setFont(solterexFont.getFont(buttonUnselectedFont));
        titleLabel.setAlignment(Label.ALIGN_CENTER | Label.ALIGN_MIDDLE);
        addChild(titleLabel);

        // Sizes the button after the label exists, since setupNode measures titleLabel.
        setupNode();
    }

    /**
     * Constructs button with multiple titles and sets it's size to the maximum estimated size.
     *
     * May be used to prevent button size flickering when short and long text may be used
     * as it's title multiple times.
     *
     * @param location default position.
     * @param title default title.
     * @param backgroundImage optional.
     * @param minWidth optional.
     * @param minHeight optional.
     * @param possibleTitles only short string and long string for best results
     *      or more strings if you need a specific start size.
     */
    public TextOnlyButton(Point location, String title, String backgroundImage, 
            int minWidth, int minHeight, Vector possibleTitles) {
        
        this(location, title, backgroundImage, minWidth, minHeight);
        
        solterexFont oldfont = titleLabel.getFont();
        titleLabel.setFont(solterexFont.getFont(buttonSelectedFont));
        
        Insets.Int inset = getTitleInsetsForState(0);
        int l, r, t, b;
        if (inset != null) {
            l = inset.left;
            r = inset.right;
            t = inset.top;
            b = inset.bottom;
        } else {
            l = r = t = b = 0;
        }
        
        // Grows each dimension only when a title needs more, so the final size is the largest over
        // all titles. Example: insets 5 on every side, size 60x30, titles 40x20 and 70x20 wide:
        // the first fits, the second gives 70+10=80 > 60, so width becomes 80 and height stays 30.
        for (int i = 0; i < possibleTitles.size(); i++) {
            titleLabel.setText((String)possibleTitles.elementAt(i));
            titleLabel.sizeToFit();
            if ((titleLabel.getWidth() + l + r > getWidth())
                && (titleLabel.getHeight() + t + b > getHeight()))
            {
                setSize(titleLabel.getWidth() + l + r, titleLabel.getHeight() + t + b);
            } else if (titleLabel.getWidth() + l + r > getWidth()) {
                setWidth(titleLabel.getWidth() + l + r);
            } else if (titleLabel.getHeight() + t + b > getHeight()) {
                setHeight(titleLabel.getHeight() + t + b);
            }
        }
        
        titleLabel.setText(title);
        // Restores the label's own font and title after measuring; the size grown above is kept.
        titleLabel.setFont(oldfont);
        titleLabel.sizeToFit();
        refreshState();
    }

    /**
     * Tablet-left buttons use the smaller_ font set; all other buttons use the standard set.
     */
    private void setButtonFonts() {
        if (tabletLeftButton) {
            buttonSelectedFont = "smaller_button_selected_font";
            buttonUnselectedFont = "smaller_button_unselected_font";
            buttonAnimationFont = "smaller_button_click_animation_font";
        } else {
            buttonSelectedFont = "button_selected_font";
            buttonUnselectedFont = "button_unselected_font";
            buttonAnimationFont = "button_click_animation_font";
        }
    }
    
    /**
     * Measures the title in the selected font, so the button is sized for the title as it is drawn
     * in that font, then puts back the previous font.
     */
    private void setupNode() {
        setAlterImageOnDisabled(false);
        
        Insets.Int inset = getTitleInsetsForState(0);
        int l, r, t, b;
        if (inset != null) {
            l = inset.left;
            r = inset.right;
            t = inset.top;
            b = inset.bottom;    
        } else {
            l = r = t = b = 0;
        }
        solterexFont oldfont = titleLabel.getFont();
        titleLabel.setFont(solterexFont.getFont(buttonSelectedFont));
        titleLabel.sizeToFit();
        
        // Width is label width plus left and right insets, height is label height plus top and
        // bottom insets; with no insets the button hugs the label.
        setSize(titleLabel.getWidth()+l+r, titleLabel.getHeight()+t+b);
        titleLabel.setFont(oldfont);        
    }

    /**
     * Called with the new button state; states 1 and 2 start the twinkle, and any other state
     * stops it unless alwaysOn is set.
     */
    protected void stateChanged(int newState) {
        
        if ( newState == 1  || newState == 2)
            setupContinousTwinkle();
        else
        if ( !alwaysOn){
            removeContinousTwinkle();       
        } else {
            // we are always on so leave the twinkling going
            return;     
        }
        
        if (titleLabel != null) {
            
            // Label fills the button minus the state's insets, centred through the 0.5 anchor;
            // without insets it fills the whole button.
            Insets.Int inset = getTitleInsetsForState(newState);
            if (inset != null) {
                titleLabel.setAnchorPoint( 0.5f, 0.5f);
                titleLabel.setRect(inset.left, inset.top, 
                    getWidth()-inset.left-inset.right, getHeight()-inset.top-inset.bottom );
            } else {
                titleLabel.setRect(0,0, getWidth(), getHeight());
            }
            
            solterexFont newfont = getFontForState(newState);
            if (newfont != null) {
                titleLabel.setFont(newfont);
            }
        }
    }

    
    /**
     * Stores this button's tag for FlyInActionGenerator before the base click, so any listener run
     * by super.click already sees the new value.
     */
    public boolean click() {
        FlyInActionGenerator.lastButtonTag = tag;
        return super.click();
    }
    
    /**
     * Non-null only while the twinkle runs; the null check makes repeated setup calls add at most
     * one action.
     */
    RepeatForeverAction twinkleAction;  
    protected void setupContinousTwinkle() {
        // Low-end devices never get the twinkle.
        if ( !JewelHuntApplication.isLowEndDevice()) {
            if ( twinkleAction == null) {
                // Every 0.2 units of the wait action, spawns one twinkle, for as long as the
                // action is not cancelled.
                twinkleAction =new RepeatForeverAction( new SequenceAction(
                    new WaitAction(0.2f), 
                    new CallFunctionAction( new Runnable() {
                        public void run() { spawnTwinkle(); } 
                        } 
                    )
                ));
               addAction( twinkleAction);
            }
        }
    }
    
    /**
     * Nulls the field after cancelling so the next setupContinousTwinkle builds and adds a fresh
     * action.
     */
    protected void removeContinousTwinkle() {
        if (twinkleAction != null) {
            twinkleAction.cancel();
            twinkleAction = null;
        }
    }
    
    /**
     * Returns a deferred action; doBurst runs only when the caller runs that action.
     */
    public Action getSpecialOutAnimation() {
        return new CallFunctionAction( new Runnable() { 
                public void run() { 
                    doBurst(); 
                } 
        });
    }

    /**
     * The sprite is placed in the scene, not on the button, so its position is converted from
     * button coordinates to scene coordinates.
     */
    private void spawnTwinkle() {
        final Sprite littleStar = Pool.getSprite("twinkle1.png");
        // Picks a random point inside the button and centres the sprite on it; nextInt needs width
        // and height above zero.
        int xOffset = GameBoard.rand.nextInt(getWidth()) - littleStar.getWidth()/2;
        int yOffset = GameBoard.rand.nextInt(getHeight()) - littleStar.getHeight()/2;
        tempPoint.set( xOffset, yOffset);
        View.convertPoint(this, getScene(), tempPoint, tempPoint);
        littleStar.setPosition(tempPoint);
        getScene().addChild( littleStar);
        // Seven frames at 0.1 each last 0.7, and the wait below uses the same 0.1 times frame
        // count, so the sprite is removed just as the animation ends and returned to the pool.
        littleStar.addAction( new SpriteAnimation( 0.1f, littleStar, frames));
        littleStar.addAction( Pool.getSequenceAction( Pool.getWaitAction( 0.1f * frames.size()), 
                new CallFunctionAction( new Runnable() { 
                    public void run() { 
                    littleStar.removeFromParent();
                    Pool.addSpriteToPool( littleStar);
                    } 
                }
                )));
    }

    /**
     * Switches to the click-animation font and fades this button out; resetFont restores the
     * unselected font and full opacity.
     */
    private void doBurst() {
        titleLabel.setFont(solterexFont.getFont(buttonAnimationFont));
        addAction( Pool.getSequenceAction( new FadeToAction(1, this, 0), 
                new CallFunctionAction( new Runnable() { 
                    public void run() { 
                    } 
                }
                )));
    }

    public void resetFont() {
        titleLabel.setFont(solterexFont.getFont(buttonUnselectedFont));
        setOpacity(1.0f);
    }
    
    /**
     * Sets the flag before calling stateChanged(1) so the twinkle starts and later state changes
     * leave it running.
     */
    public void setAlwaysOn() {
        alwaysOn = true;
        stateChanged( 1);
    }
    
    /**
     * Clears the flag first, so stateChanged(0) stops the twinkle and re-lays out the label.
     */
    public void setNoLongerAlwaysOn() {
        alwaysOn = false;
        stateChanged( 0);
    }
}
