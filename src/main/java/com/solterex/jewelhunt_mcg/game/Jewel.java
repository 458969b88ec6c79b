/*
 * A game-board piece view that holds a colour index and a grid column and row, and turns them into
 * pixel positions using the jewel sprite size plus a shared spacing value. Touch and trackball
 * handlers decide on selection, swaps and special-move clicks, then pass them to the enclosing
 * GameBoard, which they find by walking up the parent chain. Animation helpers drive removal,
 * rotation and level-end flashes, and resetForPool and resetJewelSprite undo their changes so
 * pooled instances can be reused. State is saved and restored as four values in a fixed order:
 * colour, level-end flag, row and column.
 */
package com.solterex.jewelhunt_mcg.game;

import com.solterex.jewelhunt_mcg.Pool;
import com.solterex.jewelhunt_mcg.game.action.ResetableMoveAction;
import com.solterex.jewelhunt_mcg.game.special.SpecialMove;
import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.jewelhunt_mcg.util.OrderedSavable;
import com.solterex.jewelhunt_mcg.util.OrderedStateLoader;
import com.solterex.jewelhunt_mcg.util.OrderedStateSaver;
import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.ui.Director;
import com.solterex.ui.Node;
import com.solterex.ui.View;
import com.solterex.ui.action.CallFunctionAction;
import com.solterex.ui.action.SpriteAnimation;
import com.solterex.ui.action.SpriteRotationAction;
import com.solterex.ui.event.TouchEvent;
import com.solterex.ui.event.TrackballEvent;
import com.solterex.ui.node.Sprite;
import com.solterex.util.ImageRect;
import com.solterex.util.Point;

import java.util.Hashtable;
import java.util.Vector;

public class Jewel extends View implements OrderedSavable {
	/**
	 * Spacing added between grid cells. It is static and is rewritten from the layout by every
	 * setupNode call, so all jewels share the most recently read value.
	 */
	private static int extraValue;
	public static final int MAX_JEWELS = 8;
	public static final String[] JEWEL_IMAGE_NAMES = new String[]{"jewel_ruby.png", "jewel_sapphire.png", "jewel_orangetopaz.png", "jewel_emerald.png", "jewel_diamond.png", "jewel_pinktopaz.png", "jewel_turquoise.png", "jewel_pearl.png"};
	public static final String[] JEWEL_IMAGE_LARGE_NAMES = new String[]{"jewel_ruby_large.png", "jewel_sapphire_large.png", "jewel_orangetopaz_large.png", "jewel_emerald_large.png", "jewel_diamond_large.png", "jewel_pinktopaz_large.png", "jewel_turquoise_large.png", "jewel_pearl_large.png"};
	
	/**
	 * Sentinel built with colour -1; setupNode returns early for it, so it has no sprites and
	 * cannot be interacted with.
	 */
	public static final Jewel NO_SPACE_FOR_JEWEL = new Jewel(-1, false);
	public static final String[] JEWEL_GLOW_IMAGE_NAMES = new String[] {"jewel_ruby_glow.png", "jewel_sapphire_glow.png", "jewel_orangetopaz_glow.png", "jewel_emerald_glow.png", "jewel_diamond_glow.png", "jewel_pinktopaz_glow.png", "jewel_turquoise_glow.png", "jewel_pearl_glow.png"};
	
	private static final String LEVEL_END_IMAGE_NAME = "magicsquare4.png";
	/**
	 * Shared by all jewels: it makes a trackball move toward a SpecialMove need two presses, and
	 * any other move resets it to true.
	 */
	public static boolean needsAnotherToSelectSpecial = true;
	private static Vector magicFlashFrames = new Vector();
	private static Vector vanishFrames = new Vector();
	static {
		magicFlashFrames.addElement("magicsquare1.png");
		magicFlashFrames.addElement("magicsquare2.png");
		magicFlashFrames.addElement("magicsquare3.png");
		magicFlashFrames.addElement("magicsquare4.png");
		
		vanishFrames.addElement("vanish1.png");
		vanishFrames.addElement("vanish2.png");
		vanishFrames.addElement("vanish3.png");
		vanishFrames.addElement("vanish4.png");
		vanishFrames.addElement("vanish5.png");
		vanishFrames.addElement("vanish6.png");
	}
	/**
	 * Set when a drag has already triggered a swap, so the following touchUp is not also treated
	 * as a tap.
	 */
	private boolean hasSwapped = false;
	
	private Sprite jewelSprite;
	/**
	 * When true, both setPosition overloads pin x to the bag column and keep y from going above
	 * the scene's start jewel Y.
	 */
	public boolean smallerJewelForBag = false;
	private int color;
	private int column, row;
	private boolean beingRemoved;
	private boolean horizontalRemoval, verticalRemoval;
	/**
	 * Cached and reused by getPositionFromGrid, so every caller gets the same object back, and it
	 * is overwritten on the next call.
	 */
	private Point gridPosition;
	private boolean isLevelEndJewel;
	private Sprite levelEndSprite;
	private int positionOffset;
	private int selectionXOffset;
	private int selectionYOffset;
	private int selectionYOffsetExtra;
	/**
	 * Pixel difference between the level-end highlight and the jewel sprite. It is used to centre
	 * the sprite and to measure the drag and click bounds.
	 */
	private int widthDiff;
	private int heightDiff;
	
	public Jewel() {
	}
	
	/**
	 * Colours at or above the image count are clamped to the last index; -1 is not clamped because
	 * it marks the sentinel.
	 */
	public Jewel(int color, boolean isLevelEndJewel) {
		super();
		this.color = color;
		if (this.color >= JEWEL_IMAGE_NAMES.length) {
			this.color = JEWEL_IMAGE_NAMES.length - 1;
		}
		this.isLevelEndJewel = isLevelEndJewel;
		this.setupNode();
	}

	public void setPosition(float x, float y) {
		// In bag mode the incoming x is ignored. Example: with a start jewel Y of 100, a request
		// for y=60 lands at y=100 while y=140 is kept.
		if (this.smallerJewelForBag == true) {
			super.setPosition(((GameScene)this.getScene()).getBagX(), y < ((GameScene)this.getScene()).getStartJewelY() ? ((GameScene)this.getScene()).getStartJewelY() : y);
		} else {
			super.setPosition(x, y);
		}
	}
	
	public void setPosition(int x, int y) {
		if (this.smallerJewelForBag == true) {
			super.setPosition(((GameScene)this.getScene()).getBagX(), y < ((GameScene)this.getScene()).getStartJewelY() ? ((GameScene)this.getScene()).getStartJewelY() : y);
		} else {
			super.setPosition(x, y);
		}
	}

	/**
	 * Reads offsets from the layout dictionary, then builds the two sprites. The view takes the
	 * highlight sprite's size, and the jewel sprite is centred inside it by half the size
	 * difference plus positionOffset.
	 */
	private void setupNode() {
		LayoutDictionary sDict = Layout.getDefaultProperties().getChildDictionary("app.game.Jewel", false);
		this.positionOffset = sDict.getInt("positionOffset");
		this.selectionXOffset = sDict.getInt("selectionXOffset");
		this.selectionYOffset = sDict.getInt("selectionYOffset");
		this.selectionYOffsetExtra = sDict.getInt("selectionYOffsetExtra");
		extraValue = sDict.getInt("extraValue");
		
		// Just an initialization to -1, no actual jewel will be created
		if (this.color == -1) {
			this.setInteractionEnabled(false);
			this.column = -1;
			this.row = -1;
			return;
		}
		
		this.setInteractionEnabled(true);
		// The highlight sprite is created for every real jewel, even when it is not added, because
		// its size fixes the view size and widthDiff/heightDiff.
		this.levelEndSprite = new Sprite(LEVEL_END_IMAGE_NAME);
		
		if (this.isLevelEndJewel) {
			this.addChild(this.levelEndSprite);
			this.levelEndSprite.setVisible(true);
		}
		
		this.jewelSprite = new Sprite(JEWEL_IMAGE_NAMES[this.color]);
		if (Director.isOpenGLVersion() || Director.isOpenVGVersion()) {
			this.jewelSprite.setAnchorPoint(0.5f, 0.5f);
		}
		this.addChild(this.jewelSprite);
		
		this.setSize(levelEndSprite.getWidth(), levelEndSprite.getHeight());
		
		this.widthDiff = this.levelEndSprite.getWidth() - this.jewelSprite.getWidth();
		this.heightDiff = this.levelEndSprite.getHeight() - this.jewelSprite.getHeight();
		
		this.jewelSprite.setPosition(widthDiff / 2 + this.positionOffset + this.jewelSprite.getWidth() * this.jewelSprite.getAnchorPoint().getXf(), heightDiff / 2 + this.positionOffset + this.jewelSprite.getHeight() * this.jewelSprite.getAnchorPoint().getXf());
		this.setClickPadding();
		this.jewelSprite.allowsLargerRect = true;
		this.beingRemoved = false;
	}
	
	/**
	 * The copy comes from the pool and shares colour, flag and grid cell, but not removal or bag
	 * state.
	 */
	public Jewel clone() {
		Jewel clone = Pool.getJewel(color, this.isLevelEndJewel);
		clone.setColumnAndRow(this.column, this.row);
		clone.updatePosition();
		return clone;
	}
	
	public void setColumnAndRow(int column, int row) {
		this.row = row;
		this.column = column;
	}
	
	public void setRow(int row) {
		this.setColumnAndRow(this.column, row);
	}

	public void setColumn(int column) {
		this.setColumnAndRow(column, this.row);
	}
	
	/**
	 * Cell pitch is sprite size plus the shared extra. Example: sprite width 40 and extra 2 place
	 * column 3 at x = 3 * 42 = 126. Sentinel jewels are skipped because they have no sprite.
	 */
	public void updatePosition() {
		if (this.color != -1) {
			int extra = this.getExtra();
			this.setPosition(this.column * (this.jewelSprite.getWidth() + extra), this.row * (this.jewelSprite.getHeight() + extra));
		}
	}
	
	public Point getPositionFromGrid() {
		int extra = this.getExtra();
		if (this.gridPosition == null) {
			this.gridPosition = new Point.Int(this.column * (this.jewelSprite.getWidth()+extra), this.row * (this.jewelSprite.getHeight() + extra));
		} else {
			this.gridPosition.setX(this.column * (this.jewelSprite.getWidth()+extra));
			this.gridPosition.setY(this.row * (this.jewelSprite.getHeight() + extra));
		}
				
		return this.gridPosition;
	}
	
	/**
	 * Clones the cached grid point before offsetting it, so the shared gridPosition is not
	 * shifted. The vertical offset depends on whether spacing is in use.
	 */
	public Point getPositionForSelection(int width, int height) {
		Point point = Point.clone(this.getPositionFromGrid());
		point.offset(this.selectionXOffset, this.getExtra() == 0 ? this.selectionYOffset : this.selectionYOffsetExtra);
		return point;
	}
	
	public Sprite getJewelSprite() {
		return this.jewelSprite;
	}
	
	public int getJewelColor() {
		return this.color;
	}
	
	/**
	 * Expects a real jewel (sprite present) and an index inside JEWEL_IMAGE_NAMES.
	 */
	public void setColor(int color) {
		this.color = color;
		this.jewelSprite.setImageName(JEWEL_IMAGE_NAMES[this.color]);
	}
	
	public void setRemovingJewel(boolean horizontal, boolean vertical) {
		this.horizontalRemoval = horizontal;
		this.verticalRemoval = vertical;
		this.beingRemoved = true;
	}
	
	public boolean getBeingRemoved() {
		return this.beingRemoved;
	}
	
	public boolean getHorizontalRemoval() {
		return this.horizontalRemoval;
	}
	
	public boolean getVerticalRemoval() {
		return this.verticalRemoval;
	}
	
	public int getRow() {
		return this.row;
	}
	
	public int getColumn() {
		return this.column;
	}
	
	public boolean isLevelEndJewel() {
		return this.isLevelEndJewel;
	}

	public void removeLevelEndHighlight() {
		levelEndSprite.setVisible(false);
		this.removeChild(this.levelEndSprite);
	}
	
	/**
	 * Frames advance every delay seconds on the jewel sprite only, so the highlight sprite is not
	 * affected.
	 */
	public void animateJewel(Vector frames, float delay) {
		this.jewelSprite.addAction(new SpriteAnimation(delay, jewelSprite, frames));		
	}
	
	
	/**
	 * Scale is restored before resetJewelSprite, which puts back the image, size and position that
	 * a removal or bag animation changed.
	 */
	public void resetForPool() {
		this.jewelSprite.setScale(1.0f, 1.0f);
		this.resetJewelSprite();
		this.beingRemoved = false;
		this.horizontalRemoval = false;
		this.verticalRemoval = false;
		this.hasSwapped = false;
		
	}
	
	public void resetJewelSprite() {
		this.smallerJewelForBag = false;
		if (Director.isOpenGLVersion() || Director.isOpenVGVersion()) {
			this.jewelSprite.setAnchorPoint(0.5f, 0.5f);
		}
		this.jewelSprite.setImageName(JEWEL_IMAGE_NAMES[this.color]);
		
		// sizeToFit is needed after the vanish frames, because they change the sprite's
		// dimensions.
		this.jewelSprite.sizeToFit();
		this.setSize(this.levelEndSprite.getWidth(), this.levelEndSprite.getHeight());
		this.jewelSprite.setPosition(widthDiff / 2 + positionOffset + jewelSprite.getWidth() * this.jewelSprite.getAnchorPoint().getXf(), heightDiff / 2 + positionOffset + jewelSprite.getHeight() * this.jewelSprite.getAnchorPoint().getXf());
	}
	
	/**
	 * The reset comes first so that the half scale applies to the normal jewel image and not to a
	 * vanish frame.
	 */
	public void setToSmallerJewelForRemoval() {
		// Set jewel sprite to normal, and then make it smaller.
		this.resetJewelSprite();
		this.smallerJewelForBag = true;
		this.jewelSprite.setScale(0.5f, 0.5f);
	}
	
	/**
	 * Re-adds the highlight and sends it to the back so that it draws behind the jewel sprite.
	 */
	public void becomeLevelEndJewel() {
		this.smallerJewelForBag = false;
		this.isLevelEndJewel = true;
		this.removeChild(this.levelEndSprite);
		if (levelEndSprite == null) {
			levelEndSprite = new Sprite(LEVEL_END_IMAGE_NAME);
		}
		this.addChild(levelEndSprite);
		this.levelEndSprite.setVisible(true);
		this.sendChildToBack(this.levelEndSprite);
	}
	
	public void noLongerLevelEndJewel() {
		this.smallerJewelForBag = false;
		this.isLevelEndJewel = false;
		removeLevelEndHighlight();
	}
	
	/**
	 * Stops running actions, hands focus to the board if needed, then swaps in the first vanish
	 * frame. The view is recentred on the larger frame: a 60px frame in a 50px view gives wDiff
	 * 10, so x moves left by 5.
	 */
	public void animateNormalRemoval(float time) {
		this.finishAllActions();
		
		if (this.isFocused()) {
			this.getGameBoard().markFocusedJewel(this);
		}
		
		this.setFocusable(false);
		this.jewelSprite.setImageName("vanish1.png");
		this.jewelSprite.sizeToFit();
		
		int wDiff =  this.jewelSprite.getWidth() - this.getWidth();
		int hDiff =  this.jewelSprite.getHeight() - this.getHeight();
		
		this.setPosition(this.getX() - wDiff / 2, this.getY() - hDiff / 2);
		this.setSize(this.jewelSprite.getWidth(), this.jewelSprite.getHeight());
		if (Director.isOpenGLVersion() || Director.isOpenVGVersion()) {
			// A zero anchor matches the sprite placement at 0,0 inside the resized view on those
			// renderers.
			this.jewelSprite.setAnchorPoint(0.0f, 0.0f);
		}
		this.jewelSprite.setPosition(0, 0);
		
		// Six vanish frames at time/6 each make the whole animation last about time seconds.
		this.animateJewel(vanishFrames, time / 6.0f);
	}

	/**
	 * A drag starts a swap only when no special and no jewel is selected and the touch leaves the
	 * sprite box, whose bounds are widthDiff/2 up to sprite size plus widthDiff/2 plus extra. The
	 * dominant axis from the view centre picks the neighbour. Example: in a 50px view, x=50 and
	 * y=20 give xDif -25 and yDif 5, so the swap goes to column + 1.
	 */
	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
		Point location = touch.getLocationInView(this);
		if (this.getGameBoard() != null) {
			// While a tutorial jewel is set, drags on any other jewel are swallowed.
			if (GameBoard.getTutorialJewel() != null) {
				if (GameBoard.getTutorialJewel() != this) {
					return true;
				}
			}
			if (this.getGameBoard().getSelectedSpecial() == null) {
				if (this.getGameBoard().getSelectedJewel() == null) {
					if (location.getX() < this.widthDiff/2 || location.getX() > (this.jewelSprite.getWidth()) + this.widthDiff/2 + this.getExtra() || location.getY() < this.heightDiff/2 || location.getY() > (this.jewelSprite.getHeight() + this.heightDiff/2 + this.getExtra())) {
						int swapWithColumn = this.column;
						int swapWithRow = this.row;
						
						int xDif = this.getWidth()/2 - location.getX();
						int yDif = this.getHeight()/2 - location.getY();
						if (Math.abs(xDif) >= Math.abs(yDif)) {
							if (location.getX() < this.widthDiff/2) {
								swapWithColumn -= 1;
							} else {
								swapWithColumn += 1;
							}
						} else {
							if (location.getY() < this.heightDiff/2) {
								swapWithRow -= 1;
							} else {
								swapWithRow += 1;
							}
						}
						
						if (GameBoard.getTutorialJewel() != null) {
							if (!this.getGameBoard().tutorialSwapWith(swapWithColumn, swapWithRow)) {
								return true;
							}
						}
						
						// All touches are cancelled before swapping, so the same drag cannot fire
						// another swap as it keeps moving.
						TouchEvent.cancelAllTouches();
						this.getGameBoard().tryToSwapJewels(this, swapWithColumn, swapWithRow);
						this.hasSwapped = true;
						if (GameBoard.getTutorialJewel() != null) {
							this.getGameBoard().finishedTargetJewel();
						}
						return true;
					}
				}
			}
		}
		return true;
	}
	
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		this.hasSwapped = false;
		return super.touchDown(touch, event);
	}
	
	/**
	 * A release inside the view that did not follow a drag swap counts as a tap. A selected
	 * special gets the click; otherwise the first tap selects, and a second tap swaps only if it
	 * is orthogonally adjacent. Example: selected (3,4) and tapped (3,5) swap, while a tap on
	 * (4,5) only clears the selection.
	 */
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		boolean trackedTouch = false;
		Point location = touch.getLocationInView(this);
		
		((GameScene)this.getScene()).hideTutorial();
		
		if ((location.getX() >= 0 && location.getY() >= 0 && location.getX() <= this.getWidth() && location.getY() <= this.getHeight()) && !this.hasSwapped) {
			if (this.getGameBoard() != null) {
				if (this.getGameBoard().getSelectedSpecial() != null) {
					this.getGameBoard().getSelectedSpecial().clickedOnJewel(this);
				} else {
					if (this.getGameBoard().getSelectedJewel() == null) {
						if (GameBoard.getTutorialJewel() == null) {
							this.getGameBoard().setSelectedJewel(this);
						}
					} else {
						if (GameBoard.getTutorialJewel() == null) {
							int column = this.getGameBoard().getSelectedJewel().getColumn();
							int row = this.getGameBoard().getSelectedJewel().getRow();
							
							if ((Math.abs(column - this.column) == 1 && row - this.row == 0) || (column - this.column == 0 && Math.abs(row - this.row) == 1)) {
								this.getGameBoard().tryToSwapJewels(this, column, row);
							} 
							// The selection is cleared whether or not the second tap was adjacent.
							this.getGameBoard().setSelectedJewel(null);
						}
					}
				}
			}
			
			trackedTouch = true;
		} else if (this.getGameBoard().getSelectedJewel() != null) {
			if (GameBoard.getTutorialJewel() == null) {
				this.getGameBoard().setSelectedJewel(null);
				trackedTouch = true;
			}
		}

		return trackedTouch;
	}
	
	protected void focusChanged(boolean hasFocus) {
		if (hasFocus) {
			// On non-touch devices with the net gun special selected, focus moves the net gun;
			// otherwise the board shows trackball focus on this jewel.
			if (!Director.isTouchScreen() && this.getGameBoard() != null && this.getGameBoard().getSelectedSpecial() != null && this.getGameBoard().getSelectedSpecial().isNetGun()) {
				this.getGameBoard().updateNetGunPosition(this);
			} else if (this.getGameBoard() != null) {
				this.getGameBoard().activateTrackballFocus(this);
			}
		}
		super.focusChanged(hasFocus);
	}
	
	/**
	 * Always reports the click as handled. In the tutorial only the tutorial jewel can be
	 * selected, and selecting it notifies the board.
	 */
	public boolean trackballClick(TrackballEvent event) {
		if (this.getGameBoard().getSelectedSpecial() != null) {
			this.getGameBoard().getSelectedSpecial().clickedOnJewel(this);
		} else if (this.getGameBoard().getSelectedJewel() == null) {
			if (GameBoard.getTutorialJewel() != null) {
				if (GameBoard.getTutorialJewel() != this) {
					return true;
				}
			}
			
			this.getGameBoard().setSelectedJewel(this);
			if (GameBoard.getTutorialJewel() != null) {
				this.getGameBoard().selectedTargetJewel();
			}
		} else {
			if (GameBoard.getTutorialJewel() == null) {
				this.getGameBoard().setSelectedJewel(null);
			}
		}
		return true;
	}
	
	/**
	 * With nothing selected this moves focus, and a SpecialMove neighbour needs a second move in
	 * the same direction: the first keeps focus here and clears the flag. With a jewel selected,
	 * moving onto an adjacent jewel swaps; in the tutorial this only happens onto the tutorial
	 * jewel's cell.
	 */
	public boolean trackballMove(TrackballEvent event) {
		View next = this.nextFocus(event);
		// No neighbour in that direction: the flag is reset and false reports the move as
		// unhandled.
		if (next == null) {
			needsAnotherToSelectSpecial = true;
			return false;
		}

		if (this.getGameBoard().getSelectedJewel() == null) {
			this.getGameBoard().deactivateTrackballFocus();
			if (next instanceof Jewel) {
				// When undo is available and the screen is not the listed size, moving from these
				// two cells in these directions jumps focus to the undo control.
				if (GameBoard.getTutorialJewel() == null && this.getGameBoard().hasUndo() && this.getGameBoard().getSelectedSpecial() == null && (Director.screenSize.width != 360 || Director.screenSize.height != 400) && ((this.row == 6 && this.column == 1 && event.getDY() > 0) || (this.row == 7 && this.column == 2 && event.getDX() < 0))) {
					((GameScene)this.getScene()).setUndoAsFocused();
					needsAnotherToSelectSpecial = true;
					return true;
				}
			}
			if (next instanceof SpecialMove && needsAnotherToSelectSpecial) {
				needsAnotherToSelectSpecial = false;
				this.getScene().setFocusedView(this);
			} else {
				this.getScene().setFocusedView(next);
				needsAnotherToSelectSpecial = true;
			}
		} else {
			if (next instanceof Jewel) {
				needsAnotherToSelectSpecial = true;
				
				Jewel nextJewel = (Jewel)next;
				int column = nextJewel.getColumn();
				int row = nextJewel.getRow();
				
				if ((Math.abs(column - this.column) == 1 && row - this.row == 0) || (column - this.column == 0 && Math.abs(row - this.row) == 1)) {
					if (GameBoard.getTutorialJewel() == null || (GameBoard.getTutorialJewel().getColumn() == column && GameBoard.getTutorialJewel().getRow() == row)) {
						this.getGameBoard().tryToSwapJewels(this, column, row);
					} else {
						return true;
					}
					this.getGameBoard().setSelectedJewel(null);
					if (GameBoard.getTutorialJewel() != null) {
						this.getGameBoard().finishedTargetJewel();
					}
				} 
			}
		}
		
		return true;
	}

	/**
	 * Returns null when no ancestor is a GameBoard, for example before the jewel is added to a
	 * board.
	 */
	private GameBoard getGameBoard() {
		Node parent = this.getParentNode();
		
		while (parent != null) {
			if (parent instanceof GameBoard) {
				break;
			} else {
				parent = parent.getParentNode();
			}
		}
		return (GameBoard)parent;
	}
	
	/**
	 * Compares only colour, level-end flag and grid cell; pixel position and removal state are
	 * ignored.
	 */
	public boolean isEqualToOtherJewel(Jewel otherJewel) {
		return this.color == otherJewel.color && this.isLevelEndJewel == otherJewel.isLevelEndJewel && this.row == otherJewel.row && this.column == otherJewel.column;
	}
	
	public String toString() {
		return this.color + "";
	}

	/**
	 * Write order must match the read order in initWithStateLoader.
	 */
	public void saveState(OrderedStateSaver stateSaver) {
		stateSaver.write(this.color);
		stateSaver.write(this.isLevelEndJewel);
		stateSaver.write(this.row);
		stateSaver.write(this.column);
	}

	public void initWithStateLoader(OrderedStateLoader loader) {
		this.color = loader.readInt();
		this.isLevelEndJewel = loader.readBoolean();
		this.row = loader.readInt();
		this.column = loader.readInt();
		
		// A saved sentinel colour skips node setup, which leaves the loaded jewel without sprites.
		if (this.color != -1) {
			this.setupNode();
			this.updatePosition();
		}
	}
	
	private String getJewelImageName() {
		return Jewel.JEWEL_IMAGE_NAMES[this.color];	
	}
	
	private ImageRect getJewelImageRect() {
		return new ImageRect(Jewel.JEWEL_IMAGE_NAMES[this.color]);
	}

	/**
	 * Turns the sprite through rotations full circles, negative for clockwise. The follow-up call
	 * sets the rotation back to exactly 0 once the animation ends.
	 */
	public void rotate(float duration, int rotations, boolean cw) {
		this.jewelSprite.addAction(Pool.getSequenceAction(new SpriteRotationAction(duration, this.jewelSprite, Math.PI * 2 * rotations * (cw ? -1 : 1), this.getJewelImageRect()), new CallFunctionAction(new Runnable() {
			public void run() {
				Jewel.this.jewelSprite.setRotation(0.0, Jewel.this.getJewelImageRect());
			}
		})));
	}
	
	public int getJewelHeightForLaser() {
		return this.jewelSprite.getHeight();
	}

	/**
	 * The delay grows with row + column, so highlights on the same anti-diagonal flash together.
	 * Example: factor 0.05 at row 2, column 3 waits 0.25 s.
	 */
	public void flashMagicHighlight(float factor) {
		if (this.isLevelEndJewel) {
			float flashFactor = factor*(row+column);
			this.levelEndSprite.addAction(Pool.getSequenceAction(Pool.getWaitAction(flashFactor), new SpriteAnimation(0.1f, this.levelEndSprite, magicFlashFrames)));
		}
	}
	
	/**
	 * Rebuilds a ResetableMoveAction's start and end from its user info, which comes from
	 * tableWithGridPoints, tableWithPoints or getTableForBag. If none of their keys are present,
	 * both points stay at 0,0.
	 */
	private void resetAction(Object action) {
		ResetableMoveAction resetable = (ResetableMoveAction)action;
		Hashtable userInfo = resetable.getUserInfo();
		Point start = new Point.Int(0, 0);
		Point end = new Point.Int(0, 0);
		Point gridStart = null;
		Point gridEnd = null;
		
		if (userInfo.get("gridStart") != null) {
			gridStart = (Point)userInfo.get("gridStart");
		} 
		
		if (userInfo.get("gridEnd") != null) {
			gridEnd = (Point)userInfo.get("gridEnd");
		}

		// Grid cells are converted with the current pitch. Example: pitch 42 and parent height 400
		// give gridStart (2,0) from the next grid a start of (84, -400), and gridEnd (2,3) an end
		// of (84, 126).
		if (gridStart != null && gridEnd != null) {
			int extra = this.getExtra();
			Boolean fromNextGrid = (Boolean)userInfo.get("fromNextGrid");
			start.set(gridStart.getX() * (this.jewelSprite.getWidth()+extra), gridStart.getY() * (this.jewelSprite.getHeight() + extra) + (fromNextGrid.booleanValue() ? -((View)this.getParentNode()).getHeight() : 0));
			end.set(gridEnd.getX() * (this.jewelSprite.getWidth()+extra), gridEnd.getY() * (this.jewelSprite.getHeight() + extra));
		} else if (userInfo.get("pointStart") != null && userInfo.get("pointEnd") != null) {
			Point pointStart = (Point)userInfo.get("pointStart");
			Point pointEnd = (Point)userInfo.get("pointEnd");
			// Point keys already hold pixels.
			start.set(pointEnd.getX(), pointStart.getY());
			end.set(pointEnd.getX(), pointEnd.getY());
		} else if (userInfo.get("forBag") != null) {
			int x = ((GameScene)this.getScene()).getBagX();
			int y = ((GameScene)this.getScene()).getBagY();
			// The move starts one jewel height above the start jewel Y and drops to the bag point.
			int offsetY = ((GameScene)this.getScene()).getStartJewelY() - this.getHeight();
			
			start.set(x, offsetY);
			end.set(x, y);
		}
		
		resetable.resetMove(start, end);
	}
	
	/**
	 * The fromNextGrid flag is always stored with the grid points because resetAction unboxes it
	 * without a null check.
	 */
	public Hashtable tableWithGridPoints(int startX, int startY, int endX, int endY, boolean fromNextGrid) {
		Hashtable returnValue = new Hashtable();
		returnValue.put("gridStart", new Point.Int(startX, startY));
		returnValue.put("gridEnd", new Point.Int(endX, endY));
		returnValue.put("fromNextGrid", new Boolean(fromNextGrid));
		return returnValue;
	}
	
	/**
	 * Captures the current pixel position and the pixel target for the current cell, so the move
	 * can be rebuilt from wherever the jewel now is.
	 */
	public Hashtable tableWithPoints() {
		Hashtable returnValue = new Hashtable();
		int extra = this.getExtra();
		returnValue.put("pointStart", new Point.Int(this.getX(), this.getY()));
		returnValue.put("pointEnd", new Point.Int(this.column * (this.jewelSprite.getWidth() + extra), this.row * (this.jewelSprite.getHeight() + extra)));
		return returnValue;
	}

	public Hashtable getTableForBag() {
		Hashtable returnValue = new Hashtable();
		returnValue.put("forBag", new Boolean(true));
		return returnValue;
	}
	
	/**
	 * Zero for sentinel jewels, which have no sprite; otherwise the shared layout spacing.
	 */
	public int getExtra() {
		int extra = 0;
		if (jewelSprite == null) {
			extra = 0;
		} else{
			extra += extraValue;
		}
		return extra;
	}
	
	/**
	 * Negative padding of half the size difference shrinks the click area toward the jewel sprite,
	 * and extra/2 widens it again. Example: heightDiff 10 with extra 2 gives -4 for the first two
	 * values.
	 */
	private void setClickPadding() {
		int extra = this.getExtra();
		this.setClickAreaPadding(-this.heightDiff/2 + extra/2, -this.heightDiff/2 + extra/2, -this.widthDiff/2 + extra/2, -this.widthDiff/2 + extra / 2);	
	}
	
	/**
	 * Expects a real colour index from 0 to 7; the sentinel -1 would be out of range.
	 */
	public String getNameForSpecialAnimation() {
		return JEWEL_IMAGE_LARGE_NAMES[this.color];
	}
}
