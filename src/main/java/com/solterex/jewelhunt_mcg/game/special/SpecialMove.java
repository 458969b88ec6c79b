package com.solterex.jewelhunt_mcg.game.special;

import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.game.Jewel;
import com.solterex.jewelhunt_mcg.game.statistics.Statistics;
import com.solterex.jewelhunt_mcg.scene.GameScene;
import com.solterex.jewelhunt_mcg.util.OrderedSavable;
import com.solterex.jewelhunt_mcg.util.OrderedStateLoader;
import com.solterex.jewelhunt_mcg.util.OrderedStateSaver;
import com.solterex.system.Preferences;
import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.ui.Director;
import com.solterex.ui.View;
import com.solterex.ui.event.TouchEvent;
import com.solterex.ui.event.TrackballEvent;
import com.solterex.ui.node.Sprite;
import com.solterex.util.Point;

/**
 * Abstract class that all specials for the board will inherit from
 * 
 * 
 */
public abstract class SpecialMove extends Sprite implements OrderedSavable
{
	protected GameBoard board;
	protected GameScene scene;
	protected int indexOfSpecial;

	/**
	 * Set when a touch is swallowed to show the forced tutorial. The next touchUp or focusChanged
	 * clears it instead of acting on the touch.
	 */
	private boolean spawningTutorial = false;
	
	// vertical offset applied to the net gun target, read from the layout
	public static int netGunPositioningOffset;
	
	public String normalName;
	public String selectedName;
	
	protected boolean isFiringNetGun;
	
	/**
	 * Static, so it is shared by every special. It holds where the current net-gun touch went
	 * down.
	 */
	private static Point netGunDownPoint = new Point.Int(0, 0);
	
	// static variables through which a board special can be generated
	private static final int BOARD_FLIP_INDEX = 0;
	private static final int solterex_BLOCK_INDEX = 1;
	private static final int NET_GUN_INDEX = 2;
	private static final int SWITCH_COLORS_INDEX = 3;
	private static final int VINE_TRAP_INDEX = 4;
	private static final int SPEAR_INDEX = 5;
	private static final int HOURGLASS_INDEX = 6;
	
	/**
	 * Must equal the number of switch cases. HOURGLASS_INDEX must stay the highest index, because
	 * leaving out the timer special works by shrinking the random range by one.
	 */
	private static final int TOTAL_SPECIALS = 7;
	
	/**
	 * Threshold on x plus y distance. Moving 12 right and 9 down (21) counts as a drag; moving 10
	 * and 10 (20) does not.
	 */
	private static final int NET_GUN_MOVEMENT = 20;

	/**
	 * randomly generates a special
	 * @param board
	 * 		The board special is associated with
	 * @param scene
	 * 		The scene special is associated with
	 * @param indexOfSpecial
	 * 		The index of the special in the 'special for swap' pool
	 * @param includeTimerSpecial
	 * 		If true, the timer special can be generated
	 * @param undoSpecialClassName
	 * 		If not null, a special of this class is created instead of a random one
	 * @return
	 * 		The new SpecialMove
	 */
	public static SpecialMove spawnSpecial(GameBoard board, GameScene scene, int indexOfSpecial, boolean includeTimerSpecial, String undoSpecialClassName)
	{
		SpecialMove move = null;
		if(undoSpecialClassName != null)
		{
			try
			{
				// Reflection needs a public no-arg constructor. That constructor does not register
				// with the scene, so the fields and addSpecial are set here.
				Class specialClass = Class.forName(undoSpecialClassName);
				move = (SpecialMove)specialClass.newInstance();
				move.board = board;
				move.scene = scene;
				move.indexOfSpecial = indexOfSpecial;
				scene.addSpecial(move, indexOfSpecial);
				
				// The random path below counts its statistic before constructing. This path counts
				// after construction, by class.
				updateStats(move);
			}
			catch(ClassNotFoundException ex)
			{
				// Each reflection failure becomes an IllegalArgumentException that carries only
				// the class name.
				throw new IllegalArgumentException(new StringBuffer("Loader could not find class for type ").append(undoSpecialClassName).toString());
			}
			catch(InstantiationException ex)
			{
				throw new IllegalArgumentException(new StringBuffer("Loader could not instantiate class for type ").append(undoSpecialClassName).toString());
			}
			catch(IllegalAccessException ex)
			{
				throw new IllegalArgumentException(new StringBuffer("Loader got an illegal access exception for type ").append(undoSpecialClassName).toString());
			}
		}
		else
		{
			// pick a special at random; the hourglass is last, so it is left out
			//	when the timer special isn't allowed
			int random = GameBoard.rand.nextInt(includeTimerSpecial ? TOTAL_SPECIALS : TOTAL_SPECIALS - 1);
			switch(random)
			{
			case BOARD_FLIP_INDEX:
				Statistics.addBoardFlip();
				move = new BoardFlipSpecial(board, scene, indexOfSpecial);
				break;
			case solterex_BLOCK_INDEX:
				Statistics.addrisearmyBlock();
				move = new solterexBlockSpecial(board, scene, indexOfSpecial);
				break;
			case NET_GUN_INDEX:
				Statistics.addNetGun();
				move = new NetGunSpecial(board, scene, indexOfSpecial);
				break;
			case SWITCH_COLORS_INDEX:
				Statistics.addSwitchColor();
				move = new SwitchColorsSpecial(board, scene, indexOfSpecial);
				break;
			case VINE_TRAP_INDEX:
				Statistics.addVineTrap();
				move = new VineTrapSpecial(board, scene, indexOfSpecial);
				break;
			case SPEAR_INDEX:
				Statistics.addSpear();
				move = new SpearSpecial(board, scene, indexOfSpecial);
				break;
			case HOURGLASS_INDEX:
				Statistics.addHourglass();
				move = new HourglassSpecial(board, scene, indexOfSpecial);
				break;
			default:
				throw new RuntimeException("Error generating special");
			}
		}
		return move;
	}
	
	private static void updateStats(SpecialMove move)
	{
		if(move instanceof BoardFlipSpecial)
			Statistics.addBoardFlip();
		else if(move instanceof solterexBlockSpecial)
			Statistics.addrisearmyBlock();
		else if (move instanceof NetGunSpecial)
			Statistics.addNetGun();
		else if(move instanceof SwitchColorsSpecial)
			Statistics.addSwitchColor();
		else if (move instanceof VineTrapSpecial)
			Statistics.addVineTrap();
		else if (move instanceof SpearSpecial)
			Statistics.addSpear();
		else if (move instanceof HourglassSpecial)
			Statistics.addHourglass();
	}
	
	/**
	 * Every concrete subclass must be listed here; otherwise clone stays null and the copies below
	 * throw. Only board, scene and slot index are copied, and the clone is not added to the scene.
	 */
	public SpecialMove clone()
	{
		SpecialMove clone=null;
		if(this instanceof BoardFlipSpecial)
			clone = new BoardFlipSpecial();
		else if(this instanceof solterexBlockSpecial)
			clone = new solterexBlockSpecial();
		else if (this instanceof NetGunSpecial)
			clone =  new NetGunSpecial();
		else if(this instanceof SwitchColorsSpecial)
			clone = new SwitchColorsSpecial();
		else if (this instanceof VineTrapSpecial)
			clone = new VineTrapSpecial();
		else if (this instanceof SpearSpecial)
			clone = new SpearSpecial();
		else if (this instanceof HourglassSpecial)
			clone = new HourglassSpecial();

		clone.board = board;
		clone.scene = scene;
		clone.indexOfSpecial  = indexOfSpecial;
		return clone;
	}
	
	/**
	 * Leaves board and scene unset and does not register with the scene. The caller must supply
	 * them, as spawnSpecial, clone and setBoardAndScene do.
	 */
	public SpecialMove()
	{
		setInteractionEnabled(true);
		setFocusable(true);
		
		setupNode();
	}
	
	public SpecialMove(GameBoard board, GameScene scene, int indexOfSpecial)
	{
		setInteractionEnabled(true);
		
		this.board = board;
		this.scene = scene;
		this.indexOfSpecial = indexOfSpecial;
		
		scene.addSpecial( this, indexOfSpecial);
		
		setFocusable(true);
		
		setupNode();
	}
	
	private void setupNode()
	{
		// This writes a static on every construction, so all instances share the last value read.
		LayoutDictionary sDict = Layout.getDefaultProperties().getChildDictionary("app.game.SpecialMove", false);
		netGunPositioningOffset = sDict.getInt("netGunPositioningOffset");
	}
	
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) 
	{
		if(isNetGun())
		{
			// The forced tutorial is tried only when no special is selected. If it shows, every
			// touch is cancelled and the flag makes the matching touchMove and touchUp do nothing.
			if(board.getSelectedSpecial() == null && doForcedTutorial())
			{
				// tutorial showing down below, so just cancel this touch
				TouchEvent.cancelAllTouches();
				touch.setTouchedNode(null);
				spawningTutorial = true;
				return false;
			}
			
			Point loc = touch.getLocation();
			scene.moveSpecialTarget(loc, true);
			
			scene.enableSpecialTarget();
			
			isFiringNetGun = false;
			
			// With another special already selected, the down point is parked off-screen. Any
			// on-screen release is then more than NET_GUN_MOVEMENT away and passes the drag check.
			if(board.getSelectedSpecial() == null)
				netGunDownPoint.set(loc.getX(), loc.getY());
			else
				netGunDownPoint.set(-100, -100); // force it far away
		}
		setImageName(selectedName);
		
		return true;
	}
	
	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) 
	{
		if(isNetGun() && !spawningTutorial)
		{
			scene.moveSpecialTarget(touch.getLocation(), true);
		}
		
		return true;
	}
	
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) 
	{
		if(spawningTutorial)
		{
			spawningTutorial = false;
		}
		else
		{
			
			board.resetHintTimer();
			
			if(board.getSelectedJewel() != null)
			{
				board.setSelectedJewel(null);
			}
			// The order matters. First, a different selected special is deselected. Next, the
			// special tries to fire. Then this special, if selected, is deselected. Last, a tap
			// inside the icon selects it. When firing, one-touch specials get coordinates local to
			// this view, a net gun with the target preference gets the touch shifted by
			// netGunPositioningOffset, and the rest get the raw touch location.
			if(board.getSelectedSpecial() != null && board.getSelectedSpecial() != this)
			{
				board.setSelectedSpecial(null);
				if(isNetGun())
				{
					scene.disableSpecialTarget();
				}
				scene.hideTutorial();
			}
			else if(makeSureNetGunFireOk(touch.getLocation()) && tryToPerformSpecial( isOneTouchSpecial() ? touch.getLocationInView(this) : (isNetGun() && Preferences.getSharedPreferences().getBoolean("showTargetPref") ? getLocationForNetGun(touch.getLocation()) : touch.getLocation()))) // must pass in location in view for instant-click specials
			{
				// Reached only after the special fired. Removing it from its parent also blanks
				// its slot in the scene. A net gun that is still firing keeps its target.
				removeFromParent();
				board.removeSpecial(indexOfSpecial);
				board.setSelectedSpecial(null);
				if(isNetGun() && !isFiringNetGun)
				{
					scene.disableSpecialTarget();
				}
				scene.hideTutorial();
				throwAwayTutorial();
			}
			else if(board.getSelectedSpecial() != null)
			{
				board.setSelectedSpecial(null);
				if(isNetGun())
				{
					scene.disableSpecialTarget();
				}
				scene.hideTutorial();
			}
			else
			{
				Point location = touch.getLocationInView(this);
				// Inclusive bounds check in this view's own coordinates, so a release outside the
				// icon does not select it.
				if(location.getX() >= 0 && location.getY() >= 0 && location.getX() <= this.getWidth() && location.getY() <= this.getHeight())
				{
					board.setSelectedSpecial(this);	
					
					if(isNetGun())
					{
						// move net target to center of scene
						scene.moveSpecialTarget(new Point.Int(getScene().getWidth() / 2, getScene().getHeight() / 2), true);
						
						scene.ensureTutorialInFront();
					}
				}	
				else if(isNetGun())
				{
					scene.disableSpecialTarget();
				}
				
			}
		}
		
		return true;
	}
	
	/**
	 * Checks to make sure that if a net gun was pressed, and it was scrolled out of the way from its original location,
	 * its action can take place.  If the finger really didn't move much, it can't be considered a change of location that was 
	 * intentional
	 * @param location
	 * 		The location where the touch was released
	 * @return
	 * 		True if the special is not a net gun, or the touch moved far enough
	 */
	private boolean makeSureNetGunFireOk(Point location)
	{
		return !isNetGun() ? true : Math.abs(location.getX() - netGunDownPoint.getX()) + Math.abs(location.getY() - netGunDownPoint.getY()) > NET_GUN_MOVEMENT;
	}
	
	private Point getLocationForNetGun(Point touchLocation)
	{
		// Only y is shifted. With an offset of -40, a touch at (100, 300) targets (100, 260).
		return new Point.Int(touchLocation.getX(), touchLocation.getY() + netGunPositioningOffset);
	}

	public boolean touchCancel(TouchEvent.Touch touch, TouchEvent event) 
	{
		// A selected special keeps its selected image and its target when its touch is cancelled.
		if(board.getSelectedSpecial() != this)
		{
			setImageName(normalName);
			if(isNetGun() && !isFiringNetGun)
			{
				scene.disableSpecialTarget();
			} 
		}
		return true;
	}
	
	public boolean trackballClick(TrackballEvent event)
	{
		// The trackball passes no location. The base implementation then fails, so the first click
		// selects the special and moves focus to the jewels. One-touch specials that accept null
		// fire at once.
		if(tryToPerformSpecial(null)){
			removeFromParent();
			board.removeSpecial(indexOfSpecial);
			board.setSelectedSpecial(null);
			board.setSpecialsAndUndoFocusable();
		}
		else
		{
			board.setSelectedSpecial(this);	
			board.setSpecialsAndUndoUnfocusable();
			board.setJewelAsFocused();
		}
		
		return true;
	}
	
	protected void focusChanged(boolean focused)
	{
		// Consumes the tutorial flag and drops focus, so the tutorial is not covered by a focus
		// change.
		if(spawningTutorial)
		{
			spawningTutorial = false;
			getScene().setFocusedView(null);
		}
		else
		{
			if(Director.isTouchScreen())
				super.focusChanged(focused);
			
			if(focused)
			{
				setSelectedImage();
			}
			else
			{
				if(board.getSelectedSpecial() != this)
					setUnselectedImage();
			}
	
			super.focusChanged(focused);
		}
		
		
	}
	
	/**
	 * This is called when the jewel is clicked on, meaning the special has been invoked
	 */
	public void clickedOnJewel(Jewel jewel)
	{
		if(!Director.isTouchScreen())
			board.setSpecialsAndUndoFocusable();
		// The snapshot is taken before the special changes the board, so undo restores the board
		// as it was before use.
		board.takeSnapshot();
		performSpecial(jewel);
		board.setSelectedSpecial(null);
		removeFromParent();
		board.removeSpecial(indexOfSpecial);
		
		if(isNetGun() && !isFiringNetGun)
		{
			scene.disableSpecialTarget();
		}
	}
	/**
	 * True if the special was quick and easy enough to be used with instant feedback.  A one touch special does the 
	 * action on the position where the user first touched down.  Used for special movements like swapping colors
	 * @return
	 */
	public boolean isOneTouchSpecial()
	{
		return false;
	}
	
	/**
	 * Attempts to perform the action of the special and return true if successful
	 * @param location
	 * 		The location to test for a jewel, may be null
	 * @return
	 */
	protected boolean tryToPerformSpecial(Point location)
	{
		boolean success = false;
		if(location != null)
		{
			View hit = board.hitTest(location.getXf(), location.getYf());
			if(hit != null && hit instanceof Jewel)
			{
				success = true;
				board.takeSnapshot();
				performSpecial((Jewel)hit);
			}
		}
		return success;
	}
	
	public boolean isEqualToOtherSpecialMove(SpecialMove other)
	{
		// Equality is by concrete class and slot index only.
		return this.getClass().getName().equals(other.getClass().getName()) &&
				this.indexOfSpecial == other.indexOfSpecial;
	}
	
	public int getIndexOfSpecial()
	{
		return indexOfSpecial;
	}
	
	public void setBoardAndScene(GameBoard board,GameScene scene)
	{
		this.board = board;
		this.scene = scene;
		// Pairs with the no-arg constructor: this is where such an instance joins the scene.
		scene.addSpecial( this, this.indexOfSpecial);
	}

	public void saveState(OrderedStateSaver saver) 
	{
		// Only the slot index is saved. Board and scene must be supplied again through
		// setBoardAndScene after loading.
		saver.write(indexOfSpecial);
	}

	public void initWithStateLoader(OrderedStateLoader loader) 
	{
		indexOfSpecial = loader.readInt();
	}
	
	public void removeFromParent()
	{
		super.removeFromParent();
		//when a special is removed, reset its slot in the scene to blank
		if(scene != null)
		{
			scene.resetSpecialToBlank(indexOfSpecial);
		} 
	}
	
	public boolean isNetGun()
	{
		return false;
	}
	
	// abstract methods
	protected abstract void performSpecial(Jewel jewel);
	
	public void setUnselectedImage()
	{
		setImageName(normalName);
	}
	
	public void setSelectedImage()
	{
		// Kept unselected while a tutorial is being spawned.
		if(!spawningTutorial)
		{
			setImageName(selectedName);
		}
	}

	public abstract void throwAwayTutorial();
	
	public abstract boolean doForcedTutorial();
	
	public abstract boolean showTutorial();
}
