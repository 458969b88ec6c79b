/*
 * Shows tutorial messages one at a time in a dialog box over a GameScene, optionally with an arrow
 * aimed at a screen point. Each message is a String, or a Vector holding Strings (an "image:"
 * prefix makes a sprite) and Views. resetChildren lays out the current message, sizes and places
 * the box, and positions the arrow. The OK button or the escape key calls nextMessage; after the
 * last message, finishTutorial detaches the view, resumes the scene, restores the saved focus and
 * runs the callback. completeReset reuses the same display for another scene and message list.
 */
package com.solterex.jewelhunt_mcg.game.tutorial;

import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.system.AnchorAlignment;
import com.solterex.ui.Director;
import com.solterex.ui.View;
import com.solterex.ui.control.Button;
import com.solterex.ui.event.KeyEvent;
import com.solterex.ui.node.ExpandingImageView;
import com.solterex.ui.node.Label;
import com.solterex.ui.node.Sprite;
import com.solterex.util.ImageRect;
import com.solterex.util.Insets;
import com.solterex.util.Point;

import java.util.Vector;

public class TutorialDisplay extends View implements Button.Listener
{

	/**
	 * Passed to the background as its static edge insets; also the margin kept between a box edge
	 * and the arrow's centre when the box slides toward the target.
	 */
	private static final int INSET_AMOUNT = 20;
	/**
	 * Values for pointingDir; setPointingDirection overwrites it with one of these each layout.
	 */
	private static final int POINT_UP = 1, POINT_DOWN = 2, POINT_LEFT = 3, POINT_RIGHT = 4;

	private GameScene parent;
	/**
	 * Each entry is a String or a Vector of Strings and Views; index selects the entry on screen.
	 */
	private Object[] messages;
	/**
	 * Runs after the last message is dismissed; may be null.
	 */
	private Runnable postTutorialCall;
	
	private ExpandingImageView backgroundImage;
	
	private int index;
	
	private Button continueButton;

	private boolean pointing;
	private Point pointingPos;
	private Sprite pointerImage;
	/**
	 * When false, the continue button is left out and interaction is disabled on this view.
	 */
	private boolean hasContinue;
	/**
	 * Focus holder saved when the tutorial appears and handed back in finishTutorial.
	 */
	private View oldFocusedView;
	
	/**
	 * True until a layout builds the background; completeReset sets it again so a reused display
	 * is sized afresh.
	 */
	boolean needsBackgroundSetup=true;
	private int pointingDir= 0;


	/**
	 * Creates only the button and arrow sprite; messages is null, so nothing is laid out until
	 * completeReset.
	 */
	public TutorialDisplay()
	{
		setupNode(); 
	}

	/**
	 * Attaches to parent before layout, then shows message 0 and takes focus. parent and messages
	 * must be non-null, since setupNode reads messages[0] and the parent's focus.
	 */
	public TutorialDisplay(GameScene parent, Object[] messages, Runnable postTutorialCall, boolean pointing, Point pointingPos, boolean hasContinue)
	{
		this.parent=parent;
		this.messages=messages;
		this.postTutorialCall=postTutorialCall;
		index=0;
		
		setFocusable(true);
		parent.addChild(this);
		
		this.pointing= pointing;
		this.pointingPos = pointingPos;
		this.hasContinue = hasContinue;
		
		setupNode();

	}
	
	/**
	 * Detaches from any current parent, rebinds all state and shows the first message; keeps the
	 * button and arrow made in setupNode, so a display from the no-arg constructor is ready for
	 * this call.
	 */
	public void completeReset(GameScene parent, Object[] messages, Runnable postTutorialCall, boolean pointing, Point pointingPos, boolean hasContinue) {
		this.removeFromParent();
		
		this.parent=parent;
		this.messages=messages;
		this.postTutorialCall=postTutorialCall;
		index=0;
		
		setFocusable(true);
		parent.addChild(this);
		needsBackgroundSetup=true;
		
		this.pointing= pointing;
		this.pointingPos = pointingPos;
		this.hasContinue = hasContinue;
		
		resetChildren();
		// Saved before focus moves, so finishTutorial can restore the player's previous focus;
		// touch screens focus this view, others the button.
		oldFocusedView=parent.getFocusedNode();
		parent.setFocusedView(Director.isTouchScreen()?this:continueButton);
		
	}
	
	/**
	 * Creates the button and arrow only once, so repeated setup adds no second listener.
	 */
	private void setupNode()
	{
		if (continueButton==null)
		{
			continueButton= new Button(Strings.getString(R.string.OK_STR).toUpperCase(), "ui.Button.Dialog");
			continueButton.addListener(this);
		}
		if (pointerImage==null){
			pointerImage= new Sprite("arrow.png");
		}

		if (messages!=null)
		{
			resetChildren();
			
			oldFocusedView=parent.getFocusedNode();
			parent.setFocusedView(Director.isTouchScreen()?this:continueButton);
		}
	}

	/**
	 * With three messages, indices 0 and 1 advance and index 2 finishes the tutorial.
	 */
	private void nextMessage()
	{
		if (index<messages.length-1)
		{
			index++;
			resetChildren();
		}
		else
		{
			finishTutorial();
		}
	}

	private void previousMessage()
	{
		if (index > 0)
		{
			index--;
			resetChildren();
		}
	}
	
	
	/**
	 * Rebuilds the view for messages[index]. It adds content and the button, then narrows the box
	 * until its width is at most 1.3 times its height. On the first layout it builds the
	 * background. When pointing, it moves the box and arrow. Finally it stacks the content,
	 * centred, inside the background.
	 */
	private void resetChildren()
	{
		setInteractionEnabled(hasContinue);
		// Also removes the background and arrow; both are added back below.
		removeAllChildren();

		// Content in top-to-bottom order; the background and arrow stay out of it, so only content
		// is stacked.
		Vector children= new Vector();

		int totalHeight= 0;
		Object o= messages[index];
		if (o instanceof String)
		{
			String s= (String) o;
			Label l= createLabel(s);
			addChild(l);
			children.addElement(l);
			totalHeight+= l.getHeight();
		}
		else
		{
			// A non-String entry must be a Vector, or this cast throws ClassCastException.
			Vector v= (Vector)o;
			for (int i=0; i<v.size(); i++)
			{
				Object o2= v.elementAt(i);
				if (o2 instanceof String)
				{
					String s= (String) o2;
					// The rest of the string after the six-character prefix names the sprite
					// image.
					if (s.startsWith("image:"))
					{
						Sprite n= createSprite(s);
						addChild(n);
						children.addElement(n);
						totalHeight+= n.getHeight();
					}
					else
					{
						Label l= createLabel(s);
						addChild(l);
						children.addElement(l);
						totalHeight+= l.getHeight();
					}
				}
				else
				{
					// Any other element must be a View and is added as given.
					View view = (View)o2;
					addChild(view);
					children.addElement(view);
					totalHeight+= view.getHeight();
				}
			}
		}
		if (hasContinue)
		{
			addChild(continueButton);
			totalHeight+= continueButton.getHeight();	
		}

		int boxWidth= (int) (Director.screenSize.width*.85);

		// narrow the box until it is no wider than 1.3 times its height
		while (boxWidth> 1.3*totalHeight){
			// Each pass removes 5% of the screen width and rewraps labels to 90% of the new width,
			// making them taller. On a 1000-wide screen the widths go 850, 800, 750 and so on;
			// sprite and View heights stay fixed.
			boxWidth= (int)(boxWidth- Director.screenSize.width*.05);
			totalHeight=0;
			
			int numChildren= children.size();
			for (int i=0;i<numChildren; i++){
				View c= (View)children.elementAt(i);
				if (c instanceof Label)
				{
					Label l= (Label) c;
					l.setWidth((int) (boxWidth*.9));
					l.setWraps(true);
					l.sizeToFit();

					totalHeight+=l.getHeight();
				}else totalHeight+=c.getHeight();
				
			}
			if (hasContinue)totalHeight+= continueButton.getHeight();
		}
		
		
		
		// Added last so it is stacked below the content; it is not a Label, so the loop counts its
		// height separately.
		if (hasContinue)children.addElement(continueButton);

		// content fills 90% of the box height
		totalHeight= (int)(totalHeight/.9);
		

		// Size and centring happen only on the first layout after construction or completeReset;
		// later messages keep that box size, and the arrow is added to it afresh each time.
		if (needsBackgroundSetup)
		{
			needsBackgroundSetup=false;
			backgroundImage= new ExpandingImageView();
			backgroundImage.setImageRect(new ImageRect(0, 0, 60, 60, "dialog_background.png"));
			backgroundImage.setSize(boxWidth, totalHeight);
			backgroundImage.setStaticEdgeInsets(new Insets.Int(INSET_AMOUNT, INSET_AMOUNT, INSET_AMOUNT, INSET_AMOUNT));
			backgroundImage.setPosition(0, 0);
			
			setSize(boxWidth,totalHeight);
			// Centres the view on screen by the background's size; pointing may move it again
			// below.
			setPosition(AnchorAlignment.align(backgroundImage.getSize(), Director.screenSize, AnchorAlignment.HCENTER | AnchorAlignment.VCENTER));

		}

		// Added back on every layout, reusing the background object built earlier.
		addChild(backgroundImage);

		
		int pointerLength=0;
		if (pointing)
		{


			// Runs after the box is sized and placed, because the choice compares the target plus
			// the view's size against the screen.
			setPointingDirection();
			
			addChild(pointerImage);
			sendChildToBack(pointerImage);
						
			// pointerLength is the sprite's longer side and pointerWidth its shorter, whatever its
			// orientation.
			if (pointerImage.getWidth() < pointerImage.getHeight()){
				pointerLength=pointerImage.getHeight();
			}else 
				pointerLength=pointerImage.getWidth();
			
			int pointerWidth = 0;
			if (pointerImage.getWidth() > pointerImage.getHeight()){
				pointerWidth=pointerImage.getHeight();
			}else 
				pointerWidth=pointerImage.getWidth();
			
			if (pointingDir== POINT_UP){

				
				// Slides the box so the arrow centre stays INSET_AMOUNT plus half the arrow width
				// inside an edge. Example: box at x=100, arrow width 30, target x=110; 110 <
				// 100+20+15, so x becomes 110-20-15=75.
				if (pointingPos.getX()< getX()+INSET_AMOUNT+pointerWidth/2) {
					setX(pointingPos.getX()-INSET_AMOUNT-pointerWidth/2);
				} else if (pointingPos.getX()>getX()+getWidth()-INSET_AMOUNT-pointerWidth/2) {
					setX(pointingPos.getX()-getWidth()+INSET_AMOUNT+pointerWidth/2);
				}
				
				// The view's top is at the target and it grows by pointerLength; the background is
				// pushed down by that amount further below.
				setY(pointingPos.getY());
				setHeight(backgroundImage.getHeight()+ pointerLength);
				
				pointerImage.setPosition(pointingPos.getX()-getX()-pointerWidth/2, 0);

				
			}
			else if (pointingDir == POINT_DOWN){

					if (pointingPos.getX()<getX()+INSET_AMOUNT+pointerWidth/2) {
						setX(pointingPos.getX()-INSET_AMOUNT-pointerWidth/2);
					}	else if (pointingPos.getX()> getX()+getWidth()-INSET_AMOUNT-pointerWidth/2) {
						setX(pointingPos.getX()-getWidth()+INSET_AMOUNT+pointerWidth/2);
					}
				// Places the view so background plus arrow end at the target y.
				setY(pointingPos.getY()-(pointerLength + backgroundImage.getHeight()));
				setHeight(backgroundImage.getHeight()+ pointerLength);
				
				pointerImage.setPosition(pointingPos.getX()-getX()+pointerWidth/2, getHeight());
			
			}
			else if (pointingDir== POINT_LEFT){
				

				// Same edge clamping as the vertical cases, applied to y against the box's top and
				// bottom.
				if (pointingPos.getY() < getY()+INSET_AMOUNT+pointerWidth/2) {
					setY(pointingPos.getY()-INSET_AMOUNT-pointerWidth/2);
				}	else if (pointingPos.getY()> getY()+getHeight()-INSET_AMOUNT-pointerWidth/2) {
					setY(pointingPos.getY()-getHeight()+INSET_AMOUNT+pointerWidth/2);
				}
				// The arrow takes a strip on the left; the background is shifted right by
				// pointerLength further below.
				setX(pointingPos.getX());
				setWidth(backgroundImage.getWidth()+ pointerLength);
				
				pointerImage.setPosition(0, pointingPos.getY()-getY()+pointerWidth/2);

			}
			else if (pointingDir== POINT_RIGHT){

				
				if (pointingPos.getY()<getY()+INSET_AMOUNT+pointerWidth/2) {
					setY(pointingPos.getY()-INSET_AMOUNT-pointerWidth/2);
				}	else if (pointingPos.getY() > getY()+getHeight()-INSET_AMOUNT-pointerWidth/2) {
					setY(pointingPos.getY()-getHeight()+INSET_AMOUNT+pointerWidth/2);
				}
				// Places the left edge so the background plus arrow end at the target x.
				setX(pointingPos.getX()-(pointerLength + backgroundImage.getWidth()));
				setWidth(backgroundImage.getWidth()+ pointerLength);

				pointerImage.setPosition(getWidth(), pointingPos.getY()-getY()-pointerWidth/2);
		
			}

			
		}
		
		// Sent back after the arrow, so the background lies behind both the content and the arrow.
		sendChildToBack(backgroundImage);

		int leftOffset=0;

		// Top margin that centres the content vertically: a 300-high background holds 270 of
		// content, starting at 15.
		int childY = (int) ((backgroundImage.getHeight() - (totalHeight*0.9)) / 2.0);
		

		if (pointing)
		{
			// Only UP and LEFT need offsets, because there the arrow strip sits before the
			// background.
			if (pointingDir == POINT_UP)
			{
				childY += pointerLength;
				backgroundImage.setY(pointerLength);
			}
			else if (pointingDir == POINT_LEFT){
				leftOffset=pointerLength;
				backgroundImage.setX(leftOffset);
			}
		}

		
		for (int i=0; i<children.size(); i++)
		{
			View child= (View)children.elementAt(i);
			// Centres each child across the background, shifted by the left arrow strip if there
			// is one.
			int childX = (backgroundImage.getWidth() - child.getWidth()) / 2+leftOffset;
			child.setPosition(childX, childY);
			childY += child.getHeight();
		}
	}

	/**
	 * Picks the first side where the arrow and box fit on screen: below the target, then above,
	 * then right, then left. It rotates the sprite to match. Example: 480-high screen, 200-high
	 * view, 40-long arrow, target y=300; 300+40+200 is not below 480, but 300-40-200=60 > 0, so it
	 * picks DOWN.
	 */
	private void setPointingDirection()
	{
		if (pointingDir< POINT_UP || pointingDir>POINT_RIGHT){
			pointingDir = POINT_UP;
		}
		int maxSize=0;
		if (pointerImage.getWidth()<pointerImage.getHeight())
			maxSize=pointerImage.getHeight();
		else maxSize=pointerImage.getWidth();
		
		
		if (pointingPos.getY() + maxSize + getHeight()< Director.screenSize.height){
			pointerImage.setRotation(0);
			pointingDir = POINT_UP;
		} else if ( (pointingPos.getY()-maxSize-getHeight()> 0)){
			pointerImage.setRotation((float)Math.PI);
			pointingDir = POINT_DOWN;
		}else if ( (pointingPos.getX()+maxSize+getWidth() < Director.screenSize.width)){
			pointerImage.setRotation((float)(-Math.PI/2));
			pointingDir = POINT_LEFT;
		}
		else {
			pointerImage.setRotation((float) (Math.PI/2));
			pointingDir = POINT_RIGHT;
			
		}
		pointerImage.sizeToFit();
		
	}

	/**
	 * Width is 0.9×0.85 of the view's current width; the narrowing loop rewraps labels to 90% of
	 * the box width whenever it runs.
	 */
	private Label createLabel(String s)
	{
		Label label = new Label(s, "ui.Label.Dialog");
		label.setAlignment(Label.ALIGN_CENTER);
		label.setWidth(  (int)(getWidth()*0.9*0.85));
		label.setWraps(true);
		label.sizeToFit();
		return label;
	}

	private Sprite createSprite(String idString)
	{
		return new Sprite(idString.substring(6));
	}

	/**
	 * Detaches first, then resumes the scene and restores focus, so the callback runs with the
	 * scene back in play.
	 */
	private void finishTutorial()
	{
		removeFromParent();
		parent.resumeForTutorial(); 
		parent.setFocusedView(oldFocusedView);
		if (postTutorialCall!=null)
		{
			postTutorialCall.run();
		}
	}

	public void buttonClicked(Button sender)
	{

		nextMessage();
	}

	/**
	 * Advances like the button, finishing on the last message, and returns true to consume the
	 * key.
	 */
	public boolean escapePressed(KeyEvent e)
	{
		nextMessage();
		return true;
	}

	/**
	 * Clears the scene reference; completeReset supplies a new one.
	 */
	public void leftGameScene()
	{
		parent= null;
	}

}
