package com.solterex.jewelhunt_mcg.game.tutorial;

import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.system.solterexFont;
import com.solterex.ui.View;
import com.solterex.ui.action.Action;
import com.solterex.ui.action.CallFunctionAction;
import com.solterex.ui.action.CompositeAction;
import com.solterex.ui.action.FadeToAction;
import com.solterex.ui.action.MoveAction;
import com.solterex.ui.action.SequenceAction;
import com.solterex.ui.event.KeyEvent;
import com.solterex.ui.event.TouchEvent;
import com.solterex.ui.event.TrackballEvent;
import com.solterex.ui.node.ExpandingImageView;
import com.solterex.ui.node.Label;
import com.solterex.ui.node.Sprite;
import com.solterex.util.Insets;
import com.solterex.util.Point;
import com.solterex.util.Rect;

import java.util.Vector;

public class PopupMessage extends View {

	/** Indicates the arrow is pointing up */
	public static final int ARROW_UP			= (1 << 2);
	/** Indicates the arrow is pointing down */
	public static final int ARROW_DOWN			= (1 << 3);
	/** Indicates the arrow is pointing left */
	public static final int ARROW_LEFT			= (1 << 0);
	/** Indicates the arrow is pointing right */
	public static final int ARROW_RIGHT			= (1 << 1);
	/** Helper value to set the arrow to point either left or right */
	public static final int ARROW_HORIZONTAL	= (ARROW_LEFT | ARROW_RIGHT);
	/** Helper value to set the arrow to point either up or down */
	public static final int ARROW_VERTICAL		= (ARROW_UP | ARROW_DOWN);
	/** Helper value to set the arrow to point either left, right, up or down */
	public static final int ARROW_ANY			= (ARROW_HORIZONTAL | ARROW_VERTICAL);

	/** Constant for no animation */
	public static final int NO_ANIMATION = 0;
	/** Use fade-in animation */
	public static final int ANIMATE_FADE_IN = (1 << 0);
	/** Slide the message in from slightly before its final position (i.e. a short distance away) */
	public static final int ANIMATE_SLIDE_IN = (1 << 1);
	/** Slide the message in from way before its final position (i.e. an edge of the screen) */
	public static final int ANIMATE_FULL_SLIDE_IN = (1 << 2) | ANIMATE_SLIDE_IN;
	/** Slide the message in from before its final position then slide back to it (creates an "elastic" effect) */
	public static final int ANIMATE_SLIDE_IN_TOO_FAR = (1 << 3) | ANIMATE_SLIDE_IN;

	private ExpandingImageView background;
	private Label label;

	private Sprite arrow;
	private Sprite arrowShadow;

	private Point center;
	private Rect pointingAt;
	private int arrowDir;

	private View parent;

	private Runnable postCall;

	private boolean dismissOnTap;
	private boolean dismissOnTrackballClick;
	
	private View oldFocusedView;

	/** Optional layout style name; the "ui.PopupMessage" layout entry specifies default values. */
	private String style;

	public PopupMessage(String message, View parent, Rect pointingAt, Runnable postCall) {
		this(message, parent, pointingAt, null, postCall);
	}

	/**
	 * Create a new PopupMessage
	 * @param message The message to display
	 * @param parent The parent view
	 * @param style Optional preference for which style to use for the popup (null acceptable)
	 * @param pointingAt What we are pointing at
	 * @param postCall A runnable that will be run when we're hidden
	 */
	public PopupMessage(String message, View parent, Rect pointingAt, String style, Runnable postCall) {
		this(message, parent, pointingAt, style, ARROW_ANY, postCall);
	}

	/**
	 * Create a new PopupMessage
	 * @param message The message to display
	 * @param parent The parent view
	 * @param style Optional preference for which style to use for the popup (null acceptable)
	 * @param pointingAt What we are pointing at
	 * @param allowedArrows A set of flags indicating which directions the arrow can point (ARROW_UP, etc.)
	 * @param postCall A runnable that will be run when we're hidden
	 */
	public PopupMessage(String message, View parent, Rect pointingAt, String style, int allowedArrows, Runnable postCall) {
		this.style = style;
		this.pointingAt = pointingAt;
		this.parent = parent;
		this.arrowDir = allowedArrows;

		background = new ExpandingImageView();

		label = new Label(message);
		label.setAlignment(Label.ALIGN_CENTER | Label.ALIGN_MIDDLE);
		label.setWraps(true);

		arrow = new Sprite();
		arrowShadow = new Sprite();

		// Interaction stays off until an auto-dismiss option turns it on.
		setInteractionEnabled(false);

		// Added in drawing order: the shadow under the background, and the arrow and label over
		// it.
		addChild(arrowShadow);
		addChild(background);
		addChild(arrow);
		addChild(label);

		setupPointingNode();

		this.postCall = postCall;
		// parent must be a GameScene. The focus at construction time is kept so it can be given
		// back on hide.
		oldFocusedView = ((GameScene)parent).getFocusedNode();
	}

	/**
	 * Constructor for a node that isn't pointing at anything.
	 */
	public PopupMessage(String message, View parent, Point center, Runnable postCall) {
		this(message, parent, center, null, postCall);
	}

	/**
	 * Constructor for a node that isn't pointing at anything.  Center can be null, in which case the
	 * node will be centered on the parent, but without any of it overlapping.  This will, in extreme
	 * cases, put the popup on top of the thing it's centering on.
	 */
	public PopupMessage(String message, View parent, Point center, String style, Runnable postCall) {
		// With no center given, the popup is centred on the parent.
		if(center == null) center = new Point.Float(parent.getWidthf() / 2, parent.getHeightf() / 2);
		
		this.style = style;
		this.center = center;
		this.parent = parent;

		background = new ExpandingImageView();

		label = new Label(message);
		label.setAlignment(Label.ALIGN_CENTER | Label.ALIGN_MIDDLE);
		label.setWraps(true);

		setInteractionEnabled(false);

		addChild(background);
		addChild(label);

		setupGenericNode();

		this.postCall = postCall;
		oldFocusedView = ((GameScene)parent).getFocusedNode();

	}

	private void setupPointingNode() {
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("ui.PopupMessage", true);
		if(style != null) {
			LayoutDictionary layout = Layout.getDefaultProperties().getChildDictionary(style, false);
			if(layout != null)
				dict = dict.getMergedDictionary(layout);
		}

		LayoutDictionary backgroundDict = dict.getDictionary("background");
		background.setImageRect(backgroundDict.getImageRect("imageRect"));
		Insets edges = backgroundDict.getInsets("insets");
		background.setStaticEdgeInsets(edges);
		boolean tile = backgroundDict.getBoolean("tile", false);
		background.setFillMode(tile ? 1 : 0);

		LayoutDictionary labelDict = dict.getDictionary("label");
		label.setFont(labelDict.getFont("font"));
		Insets labelInset = labelDict.getInsets("insets", edges);
		// Without label insets, the background's own Insets object comes back; cloning it keeps
		// the negation below from changing the insets already given to background.
		if(labelInset == edges)
			labelInset = Insets.clone(labelInset);
		// Negated so the label sits at (-left, -top), a positive offset, and
		// labelRect.inset(labelInset) grows outward to the background. For example, an inset of 10
		// puts the label at x=10 and the background at x=0.
		labelInset.setLeft(-labelInset.getLeftf());
		labelInset.setRight(-labelInset.getRightf());
		labelInset.setTop(-labelInset.getTopf());
		labelInset.setBottom(-labelInset.getBottomf());

		// sizeRatio is the largest width-to-height ratio the label may keep before it is narrowed.
		float sizeRatio = labelDict.getFloat("sizeRatio", 7);
		float resizeAmount = labelDict.getFloat("resizeAmount", 0.75f);
		// resizeAmount must be inside (0, 1). A value of 1 or more never narrows the label, and 0
		// or less makes the width zero or negative.
		if(resizeAmount <= 0 || resizeAmount >= 1)
			resizeAmount = 0.75f;

		LayoutDictionary arrowDict = dict.getDictionary("arrow");
		Insets arrowInset = arrowDict.getInsets("insets");
		arrow.setImageRect(arrowDict.getImageRect("arrowImage"));
		arrowShadow.setImageRect(arrowDict.getImageRect("shadowImage"));
		Point shadowOffset = arrowDict.getPoint("shadowOffset");
		float arrowLength = arrow.getHeight();

		// The label insets are negative, so this is the vertical padding plus the arrow length.
		float verticalMaxHeight = -labelInset.getTop() - labelInset.getBottom() + arrowLength;
		float horizontalMaxHeight = -labelInset.getLeft() - labelInset.getRight() + arrowLength;

		// Each value is a rough area, the side's free length times the parent's other dimension.
		// It is compared with minSize, the area of the text on one line.
		float upSize = parent.getWidth() * (pointingAt.getY() - verticalMaxHeight + arrowInset.getBottom());
		float downSize = parent.getWidth() * (parent.getHeight() - pointingAt.bottomEdge() - verticalMaxHeight + arrowInset.getTop());
		float leftSize = parent.getHeight() * (pointingAt.getX() - horizontalMaxHeight + arrowInset.getRight());
		float rightSize = parent.getHeight() * (parent.getWidth() - pointingAt.rightEdge() - horizontalMaxHeight + arrowInset.getLeft());

		solterexFont drawFont = label.getFont();
		// The area of the text set on one line.
		float minSize = drawFont.getHeight() * drawFont.stringWidth(label.getText());

		boolean canGoUp = upSize >= minSize;
		boolean canGoDown = downSize >= minSize;
		boolean canGoLeft = leftSize >= minSize;
		boolean canGoRight = rightSize >= minSize;

		//first decide if we're allowed to point that way
		if(!canGoUp) arrowDir &= ~ARROW_DOWN;
		if(!canGoDown) arrowDir &= ~ARROW_UP;
		if(!canGoLeft) arrowDir &= ~ARROW_RIGHT;
		if(!canGoRight) arrowDir &= ~ARROW_LEFT;

		//arrowDir will equal 0 if none of the allowed directions fit --
		//so just ignore the allowed directions and use all the sides with room.
		if((arrowDir & ARROW_ANY) == 0) {
			if(canGoUp) arrowDir |= ARROW_DOWN;
			if(canGoDown) arrowDir |= ARROW_UP;
			if(canGoLeft) arrowDir |= ARROW_RIGHT;
			if(canGoRight) arrowDir |= ARROW_LEFT;

			if((arrowDir & ARROW_ANY) == 0) //we really can't fit anywhere.  Pick a direction and hope.
				arrowDir = ARROW_ANY;
		}

		//zero out all sides we're not actually pointing that way.
		if((arrowDir & ARROW_UP) == 0) downSize = Float.MIN_VALUE;
		if((arrowDir & ARROW_DOWN) == 0) upSize = Float.MIN_VALUE;
		if((arrowDir & ARROW_LEFT) == 0) rightSize = Float.MIN_VALUE;
		if((arrowDir & ARROW_RIGHT) == 0) leftSize = Float.MIN_VALUE;

		float maxVertSize = Math.max(upSize, downSize);
		float maxHorizSize = Math.max(leftSize, rightSize);

		//choose proper direction from those we can go
		boolean pointUpDown = maxVertSize >= maxHorizSize;
		boolean pointUpOrLeft;
		Point offsetPoint;
		Point anchorPoint;
		float availableWidth;
		float availableHeight;
		if(pointUpDown) {
			// An up arrow means the box sits below the target and points at its bottom edge, so
			// the side with more room below wins.
			pointUpOrLeft = downSize > upSize;

			arrowDir = pointUpOrLeft ? ARROW_UP : ARROW_DOWN;
			offsetPoint = Point.makePoint(pointingAt.getX() + pointingAt.getWidth() / 2, pointUpOrLeft ? pointingAt.bottomEdge() : pointingAt.getY());
			// The anchor puts the popup's top or bottom centre on the target's edge midpoint.
			anchorPoint = Point.makePoint(0.5f, pointUpOrLeft ? 0 : 1);
			availableWidth = parent.getWidth();
			availableHeight = pointUpOrLeft ? parent.getHeight() - pointingAt.bottomEdge() : pointingAt.getY();
			// The part of the arrow that overlaps the background inset takes no extra space.
			arrowLength -= pointUpOrLeft ? arrowInset.getTop() : arrowInset.getBottom();
			availableHeight -= arrowLength;
		} else {
			pointUpOrLeft = rightSize > leftSize;

			arrowDir = pointUpOrLeft ? ARROW_LEFT : ARROW_RIGHT;
			offsetPoint = Point.makePoint(pointUpOrLeft ? pointingAt.rightEdge() : pointingAt.getX(), pointingAt.getY() + pointingAt.getHeight() / 2);
			anchorPoint = Point.makePoint(pointUpOrLeft ? 0 : 1, 0.5f);
			availableWidth = pointUpOrLeft ? parent.getWidth() - pointingAt.rightEdge() : pointingAt.getX();
			availableHeight = parent.getHeight();
			arrowLength -= pointUpOrLeft ? arrowInset.getLeft() : arrowInset.getRight();
			availableWidth -= arrowLength;
		}
		// The insets are negative here, so this removes the padding from the space for text.
		availableWidth += labelInset.getLeft() + labelInset.getRight();
		availableHeight += labelInset.getTop() + labelInset.getBottom();

		boolean ranThroughOnce = false;
		// Narrows the label by resizeAmount each pass while it is wider than sizeRatio times its
		// height and still fits the height. With 0.75, widths of 800, 600 and 450 are tried in
		// turn.
		do {
			label.setWidth(availableWidth);
			label.sizeToFit();
			if(ranThroughOnce && label.getHeight() > availableHeight) {
				// availableWidth was already scaled after the last good pass, so dividing restores
				// that width; the narrower try overflowed the height.
				availableWidth /= resizeAmount;
				label.setWidth(availableWidth);
				label.sizeToFit();
				label.setWidth(label.getTextWidth());
				break;
			} else  {
				// Shrinking to the real text width keeps the background close around wrapped
				// lines.
				label.setWidth(label.getTextWidth());
				availableWidth *= resizeAmount;
				ranThroughOnce = true;
			}
		} while(label.getWidthf() / label.getHeightf() > sizeRatio && label.getHeight() < availableHeight);
		label.setPosition(-labelInset.getLeft(), -labelInset.getTop());

		int shadowOffsetY = shadowOffset.getY();
		int shadowOffsetX = shadowOffset.getX();
		if(pointUpOrLeft) {
			if(pointUpDown) {
				if(shadowOffsetY > 0) shadowOffsetY = 0;
				// With the arrow above or left, the label moves past the arrow so the arrow fits
				// at the top or left of the frame.
				label.setY(label.getY() + arrowLength + shadowOffsetY);
			} else {
				if(shadowOffsetX > 0) shadowOffsetX = 0;
				label.setX(label.getX() + arrowLength + shadowOffsetX);
			}
		}

		Rect labelRect = label.getRect();
		labelRect.inset(labelInset);
		background.setRect(labelRect);
		
		sizeToFit();
		
		arrow.setImageName(getArrowName(pointUpOrLeft, pointUpDown));
		arrowShadow.setImageName(getShadowName(pointUpOrLeft, pointUpDown));
		arrow.sizeToFit();
		arrowShadow.sizeToFit();

		//when the arrow is below or right of the box, grow the frame to include it
		if(!pointUpOrLeft) {
			if(pointUpDown) {
				if(shadowOffsetY < 0) shadowOffsetY = 0;
				setHeight(labelRect.bottomEdge() + arrowLength + shadowOffsetY);
			} else {
				if(shadowOffsetX < 0) shadowOffsetX = 0;
				setWidth(labelRect.rightEdge() + arrowLength + shadowOffsetX);
			}
		}
		//fix any positioning problems
		float adjustX = 0;
		float adjustY = 0;
		if(pointUpDown) {
			// Shifts the box sideways to keep it inside the parent. The arrow makes up for this
			// shift later.
			if(offsetPoint.getX() + background.getWidth() / 2 > parent.getWidth()) {
				adjustX = parent.getWidth() - (offsetPoint.getX() + background.getWidth() / 2);
			} else if(offsetPoint.getX() - background.getWidth() / 2 < 0) {
				adjustX = background.getWidth() / 2 - offsetPoint.getX();
			}
		} else {
			if(offsetPoint.getY() + background.getHeight() / 2 > parent.getHeight()) {
				adjustY = parent.getHeight() - (offsetPoint.getY() + background.getHeight() / 2);
			} else if(offsetPoint.getY() - background.getHeight() / 2 < 0) {
				adjustY = background.getHeight() / 2 - offsetPoint.getY();
			}
		}
		// Places the popup by its arrow-side anchor, then goes back to a (0,0) anchor for the
		// arrow placement below.
		setAnchorPoint(anchorPoint);
		setPosition(offsetPoint.getX() + adjustX, offsetPoint.getY() + adjustY);
		setAnchorPoint(0, 0);
		setPosition(getX(), getY());

		//place the arrow, keeping it within the straight part of the background
		if(pointUpDown) {
			// Moving against the box shift keeps the arrow over the target. A box moved 30 left
			// puts the arrow 30 right of centre.
			float arrowX = getWidth() / 2 - adjustX;
			// Keeps the arrow off the corner areas given by the background's static edge insets.
			float arrowMinX = edges.getLeft() + arrow.getWidth() / 2;
			float arrowMaxX = background.getWidth() - edges.getRight() - arrow.getWidth() / 2;
			if(arrowX < arrowMinX) {
				arrowX = arrowMinX;
			} else if(arrowX > arrowMaxX) {
				arrowX = arrowMaxX;
			}
			arrow.setX(arrowX - arrow.getWidth() / 2);
			if(pointUpOrLeft) {
				arrow.setY(shadowOffsetY);
			} else {
				arrow.setY(labelRect.bottomEdge() - arrowInset.getBottom());
			}
		} else {
			float arrowY = getHeight() / 2 - adjustY;
			float arrowMinY = edges.getTop() + arrow.getHeight() / 2;
			float arrowMaxY = background.getHeight() - edges.getBottom() - arrow.getHeight() / 2;
			// The arrow is only clamped when the box is tall enough for a non-empty range.
			if(arrowMinY <= arrowMaxY) {
				if(arrowY < arrowMinY) {
					arrowY = arrowMinY;
				} else if(arrowY > arrowMaxY) {
					arrowY = arrowMaxY;
				}
			}
			arrow.setY(arrowY - arrow.getHeight() / 2);
			if(pointUpOrLeft) {
				arrow.setX(-shadowOffsetX);
			} else {
				arrow.setX(labelRect.rightEdge() - arrowInset.getRight());
			}
		}

		shadowOffset.offset(arrow.getXf(), arrow.getYf());
		arrowShadow.setPosition(shadowOffset);

		// The final anchor is the arrow's top-left corner, as fractions of the frame size.
		setAnchorPoint(arrow.getXf() / getWidthf(), arrow.getYf() / getHeightf());
	}

	private static String getArrowName(boolean upOrLeft, boolean upDown) {
		return upOrLeft ? (upDown ? "popup_arrow_up.png" : "popup_arrow_left.png") : (upDown ? "popup_arrow_down.png" : "popup_arrow_right.png");
	}

	private static String getShadowName(boolean upOrLeft, boolean upDown) {
		return upOrLeft ? (upDown ? "popup_arrow_shadow_up.png" : "popup_arrow_shadow_left.png") : (upDown ? "popup_arrow_shadow_down.png" : "popup_arrow_shadow_right.png");
	}

	private void setupGenericNode() {
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("ui.PopupMessage", true);
		if(style != null) {
			LayoutDictionary layout = Layout.getDefaultProperties().getChildDictionary(style, false);
			if(layout != null)
				dict = dict.getMergedDictionary(layout);
		}

		LayoutDictionary backgroundDict = dict.getDictionary("background");
		background.setImageRect(backgroundDict.getImageRect("imageRect"));
		Insets edges = backgroundDict.getInsets("insets");
		background.setStaticEdgeInsets(edges);
		boolean tile = backgroundDict.getBoolean("tile", false);
		background.setFillMode(tile ? 1 : 0);

		LayoutDictionary labelDict = dict.getDictionary("label");
		label.setFont(labelDict.getFont("font"));
		Insets labelInset = labelDict.getInsets("insets", edges);
		if(labelInset == edges)
			labelInset = Insets.clone(labelInset);
		labelInset.setLeft(-labelInset.getLeftf());
		labelInset.setRight(-labelInset.getRightf());
		labelInset.setTop(-labelInset.getTopf());
		labelInset.setBottom(-labelInset.getBottomf());

		float sizeRatio = labelDict.getFloat("sizeRatio", 7);
		float resizeAmount = labelDict.getFloat("resizeAmount", 0.75f);
		if(resizeAmount <= 0 || resizeAmount >= 1)
			resizeAmount = 0.75f;

		float availableWidth = parent.getWidthf() + labelInset.getLeft() + labelInset.getRight();
		float availableHeight = parent.getHeightf() + labelInset.getTop() + labelInset.getBottom();

		boolean ranThroughOnce = false;
		do {
			label.setWidth(availableWidth);
			label.sizeToFit();
			if(ranThroughOnce && label.getHeight() > availableHeight) {
				availableWidth /= resizeAmount;
				label.setWidth(availableWidth);
				label.sizeToFit();
				label.setWidth(label.getTextWidth());
				break;
			} else  {
				label.setWidth(label.getTextWidth());
				availableWidth *= resizeAmount;
				ranThroughOnce = true;
			}
		} while(label.getWidthf() / label.getHeightf() > sizeRatio && label.getHeight() < availableHeight);
		label.setPosition(-labelInset.getLeft(), -labelInset.getTop());

		Rect labelRect = label.getRect();
		labelRect.inset(labelInset);
		background.setRect(labelRect);
		
		sizeToFit();
		
		float adjustX = 0;
		float adjustY = 0;
		float halfBGwidth = background.getWidthf() / 2;
		float halfBGheight = background.getHeightf() / 2;
		if(center.getX() + halfBGwidth > parent.getWidth()) {
			adjustX = parent.getWidth() - (center.getX() + halfBGwidth);
		} else if(center.getX() - halfBGwidth < 0) {
			adjustX = halfBGwidth - center.getX();
		}
		if(center.getY() + halfBGheight > parent.getHeight()) {
			adjustY = parent.getHeight() - (center.getY() + halfBGheight);
		} else if(center.getY() - halfBGheight < 0) {
			adjustY = halfBGheight - center.getY();
		}

		float anchorX = 0.5f;
		float anchorY = 0.5f;
		// With no arrow drawn, arrowDir only sets which way show and hide slide. When both axes
		// are pushed, the smaller push wins.
		if(adjustX != 0 ) {
			if(adjustY != 0 && Math.abs(adjustX) < Math.abs(adjustY)) { //we're adjusting both . .
				arrowDir = (adjustY < 0 ? ARROW_UP : ARROW_DOWN);
				anchorY = adjustY < 0 ? 0 : 1;
			} else {
				arrowDir = (adjustX < 0 ? ARROW_LEFT : ARROW_RIGHT);
				anchorX = adjustX < 0 ? 0 : 1;
			}
		} else if(adjustY != 0) {
			arrowDir = (adjustY < 0 ? ARROW_UP : ARROW_DOWN);
			anchorY = adjustY < 0 ? 0 : 1;
		} else {
			// When the box fits without a push, the direction comes from how far the box is from
			// centre along each axis, scaled by the parent's size.
			float distX = center.getXf() - halfBGwidth;
			float distY = center.getYf() - halfBGheight;
			float scaledX = distX / parent.getWidth();
			float scaledY = distY / parent.getHeight();
			if(Math.abs(scaledX) > Math.abs(scaledY)) {
				arrowDir = (distX > halfBGwidth ? ARROW_LEFT : ARROW_RIGHT);
				anchorX = distX > halfBGwidth ? 0 : 1;
			} else {
				arrowDir = (distY > halfBGheight ? ARROW_UP : ARROW_DOWN);
				anchorY = distY > halfBGheight ? 0 : 1;
			}
		}

		setAnchorPoint(0.5f, 0.5f);
		setPosition(center.getX() + adjustX, center.getY() + adjustY);
		setAnchorPoint(0, 0);
		setPosition(getX(), getY());
		setAnchorPoint(anchorX, anchorY);
	}

	/** Get the actual direction the arrow is pointing.
	 * @return Will be one of ARROW_UP, ARROW_DOWN, ARROW_RIGHT or ARROW_LEFT
	 */
	public int getArrowDirection() {
		return arrowDir;
	}
	
	/**
	 * Cause the popup to automatically dismiss if the user taps it.  You can see the directionality
	 * of the popup by calling getArrowDirection().
	 */
	public void setAutoDismissOnTap() {
		setInteractionEnabled(true);
		dismissOnTap = true;
	}
	
	/**
	 * Cause the popup to automatically dismiss if the user clicks on the trackball.  This method
	 * must be called after being added to a view (calling it before throws an exception).
	 */
	public void setAutoDismissOnTrackballClick() {
		if(parent == null)
			throw new IllegalStateException("PopupMessage must be added to a view before calling setAutoDismissOnTrackballClick");

		setInteractionEnabled(true);
		setFocusable(true);

		getScene().setFocusedView(this);
		
		dismissOnTrackballClick = true;
	}

	@Override
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		if (dismissOnTap) {
			hide();
			return true;
		}
		
		return false;
	}

	@Override
	public boolean trackballClick(TrackballEvent event) {
		if (dismissOnTrackballClick) {
			hide();
			return true;
		}
		
		return false;
	}

	private Point positionForAnimation(boolean fullSlide) {
		if((arrowDir & ARROW_HORIZONTAL) != 0) {
			if(fullSlide) {
				// A full slide starts at the parent edge on the side away from the target.
				return new Point.Float(arrowDir == ARROW_RIGHT ? 0 : parent.getWidthf(), getYf());
			} else {
				// A short slide starts 60 units away on that same side.
				return new Point.Float(getXf() + (arrowDir == ARROW_RIGHT ? -60 : 60), getYf());
			}
		} else {
			if(fullSlide) {
				return new Point.Float(getXf(), arrowDir == ARROW_DOWN ? 0 : parent.getHeightf());
			} else {
				return new Point.Float(getXf(), getYf() + (arrowDir == ARROW_DOWN ? -60 : 60));
			}
		}
	}
	
	private Point positionForTooFarSlide(boolean fullSlide) {
		// The overshoot goes past the final position in the direction the arrow points: 120 for a
		// full slide, 30 for a short one.
		int OVERSHOOT_AMT = fullSlide ? 120 : 30;
		
		if((arrowDir & ARROW_HORIZONTAL) != 0) {
			return new Point.Float(getXf() + (arrowDir == ARROW_RIGHT ? OVERSHOOT_AMT : -OVERSHOOT_AMT), getYf());
		} else {
			return new Point.Float(getXf(), getYf() + (arrowDir == ARROW_DOWN ? OVERSHOOT_AMT : -OVERSHOOT_AMT));
		}
	}

	public void show() {
		if(pointingAt != null)
			show(ANIMATE_FADE_IN | ANIMATE_FULL_SLIDE_IN | ANIMATE_SLIDE_IN_TOO_FAR);
		else
			show(ANIMATE_FADE_IN | ANIMATE_FULL_SLIDE_IN);
	}

	public void show(int animation) {
		if (animation != NO_ANIMATION) {
			if ((animation & ANIMATE_FADE_IN) != 0) {
				setOpacity(0.0f);
				addAction(new FadeToAction(0.25f, this, 1.0f));
			}
			
			if ((animation & ANIMATE_SLIDE_IN) != 0) {
				// FULL_SLIDE_IN and SLIDE_IN_TOO_FAR both contain the SLIDE_IN bit, so they must
				// be tested by full-mask equality; a nonzero test would also match a plain slide.
				boolean fullSlide = (animation & (ANIMATE_FULL_SLIDE_IN)) == ANIMATE_FULL_SLIDE_IN; 
				
				Point initialPos = positionForAnimation(fullSlide);
				Point finalPos = getPosition();
				
				if((animation & ANIMATE_SLIDE_IN_TOO_FAR) == ANIMATE_SLIDE_IN_TOO_FAR) {
					Point otherPos = positionForTooFarSlide(fullSlide);
					setPosition(initialPos);
					// The move goes through the overshoot point, then back to finalPos.
					addAction(new MoveAction(0.25f, this, otherPos, finalPos, false));
				} else {
					setPosition(initialPos);
					addAction(new MoveAction(0.25f, this, finalPos));
				}
			}
		}

		// Added only after the start opacity and position are set, so the first frame shows the
		// start state.
		parent.addChild(this);
	}

	public void hide() {
		hide(ANIMATE_FADE_IN);
	}
	/**
	 * @param animation Use ANIMATE_FADE_IN to cause the popup message to disappear
	 * using a fade out. 
	 */
	public void hide(int animation) {
		// Hidden once: a tap while it fades out does not hide it again.
		dismissOnTap = false;
		((GameScene)getParentNode()).resumeForTutorial();
		((GameScene)getParentNode()).setFocusedView(oldFocusedView);
		
		// postCall runs at the start of the hide, before the exit animation begins.
		if (postCall != null) {
			postCall.run();
		}

		if (animation != NO_ANIMATION) {
			Action a;
			
			removeAllActions();
			
			Vector actions = new Vector();
			
			// Every animated hide slides as well. With only ANIMATE_FADE_IN it moves 60 units away
			// while it fades.
			boolean fullSlide = (animation & (ANIMATE_FULL_SLIDE_IN)) == ANIMATE_FULL_SLIDE_IN; 
				
			if((animation & ANIMATE_SLIDE_IN_TOO_FAR) == ANIMATE_SLIDE_IN_TOO_FAR) {
				actions.addElement(new MoveAction(0.25f, this, positionForTooFarSlide(fullSlide), positionForAnimation(fullSlide), false));
			} else {
				actions.addElement(new MoveAction(0.25f, this, positionForAnimation(fullSlide)));
			}
			
			actions.addElement(new FadeToAction(0.25f, this, 0f));

			if (actions.size() == 1) {
				a = (Action) actions.elementAt(0);
			} else {
				a = new CompositeAction(actions);
			}
			
			// The popup leaves its parent only after the move and fade are done.
			a = new SequenceAction(a, new CallFunctionAction(new Runnable() {
				public void run() {
					removeFromParent();
				}
			}));

			addAction(a);
		} else {
			removeFromParent();
		}
	}

	@Override
	public boolean escapePressed(KeyEvent event) {
		hide();
		return true;
	}

	/** **FOR SCREEN ROTATION** -- if the screen has been rotated, this will re-place all
	 *	child nodes to try to make sure they appear in the correct places.
	 * @param pointingAt See the constructor that takes a Rect for more information about this.
	 */
	public void resetAfterRotation(Rect pointingAt) {
		if (pointingAt != null) {
			this.pointingAt = pointingAt;
			//needs to be done every time since it checks the size of the text
			setupPointingNode();
		} else {
			// Reuses the center stored at construction.
			setupGenericNode();
		}
	}
	
	public void setOldFocusedViewNull() {
		oldFocusedView = null;
	}
}
