package com.solterex.jewelhunt_mcg.game;

import com.solterex.jewelhunt_mcg.CheatCodeMonitor;
import com.solterex.jewelhunt_mcg.Pool;
import com.solterex.util.Point;

import java.util.Vector;

/**
 * Helps GameBoard populate the jewels board
 *
 */
public class GridPopulator 
{
	private static Jewel [][] jewelsGrid;
	private static Jewel [][] nextJewelsGrid;
	
	//for when populating the board 
	private static final Point.Int[][] baseConfigurations = {{new Point.Int(-3,0), new Point.Int(-2,0)}, {new Point.Int(-3,0), new Point.Int(-1,0)}, {new Point.Int(-2,0),new Point.Int(1,0)},
																									{new Point.Int(-1,0),new Point.Int(2,0)},{new Point.Int(-2,-1),new Point.Int(-1,-1)},{new Point.Int(-1,-1),new Point.Int(1,-1)},
																									{new Point.Int(-2,1),new Point.Int(-1,1)},{new Point.Int(-1,1),new Point.Int(1,1)}};
	private static final Vector positionsOfMoves = new Vector();
	private static int R = 0; private static int B = 1; private static int O = 2; private static int G = 3;
	private static int W = 4; private static int P = 5; private static int T = 6; private static int Z = 7;//EACH LETTER REPRESENT RED BLUE ORANGE GREEN WHITE PURPLE TEAL ZOMBIE
	/**
	 * Populates the given grid with jewels of numberOfJewel colors
	 * @param grid - the grid to be populated
	 * @param endLevelJewels - true if jewels added are to change game into the endLevel game, false if there're just used to make fill level board
	 * @param numberOfJewels - number of different jewel colors to use for this level
	 * @param difficultyLevel - level of the level
	 * @return - the grid populated with jewels
	 */
	public static Jewel[][] populateJewelGrid(Jewel [][] grid, boolean endLevelJewels, int boardHeight, int numberOfJewels, byte difficultyLevel)
	{
		// A null grid gets a fresh 8x8 array. Every loop below assumes 8 columns of 8 rows,
		// indexed grid[x][y].
		if (grid == null) {
			grid = new Jewel[GameBoard.JEWELS_GRID_SIZE][GameBoard.JEWELS_GRID_SIZE];
		}
		
		// Look for any empty cell. A grid with no null cell is returned unchanged, even when
		// endLevelJewels is true.
		boolean foundNull = false;
		for (int x = 0; x<GameBoard.JEWELS_GRID_SIZE; x++)
		{
			for (int y = 0; y<GameBoard.JEWELS_GRID_SIZE; y++)
			{
				if (grid[x][y] == null)
				{
					foundNull = true;
					break;
				}
			}
			
			if (foundNull) break;
		}

		//if grid is full, return (nothing to do)
		if (!foundNull) return grid;

		//if are adding jewels to fill a rest of a board, then it just fills the empty spots with random regular jewels
		//- it can create matches, but this is acceptable
		if (!endLevelJewels)
		{
			for (int x = 0; x < GameBoard.JEWELS_GRID_SIZE; x++)
			{
				for (int y = 0; y < GameBoard.JEWELS_GRID_SIZE; y++)
				{
					//already filled - don't make jewel
					if (grid[x][y] != null) continue;

					//no space for jewel between salts
					if (y == 7 && (x == 0 || x == 1|| x == 6 || x == 7))
					{
						grid[x][y] = Jewel.NO_SPACE_FOR_JEWEL;
						continue;
					}

					// numberOfJewels must be at least 1, because Random.nextInt throws on 0.
					Jewel newJewel = Pool.getJewel(GameBoard.rand.nextInt(numberOfJewels), false);
					newJewel.setColumnAndRow(x, y);
					newJewel.updatePosition();
					grid[x][y] = newJewel;
				}
			}
		
		return grid;
		}
		
		
		//have to fill the whole board!
		int numberOfPossibleMoves = 5;
		if (difficultyLevel == GameBoard.MEDIUM_DIFFICULTY) numberOfPossibleMoves = 4;
		if (difficultyLevel == GameBoard.HARD_DIFFICULTY) numberOfPossibleMoves = 3;

		int attempts = 0;

		long startTime = System.currentTimeMillis();
		boolean layoutValid = false;
		//dont stop until layoutValid == true
		while (!layoutValid)
		{
			layoutValid = true;
			//reset grid and positions vector
			for (int x = 0; x<GameBoard.JEWELS_GRID_SIZE; x++)
			{
				for (int y = 0; y<GameBoard.JEWELS_GRID_SIZE; y++)
				{
					// Jewels go back to the Pool before the cell is cleared. The shared
					// NO_SPACE_FOR_JEWEL marker is never returned.
					if (grid[x][y] != null && grid[x][y] != Jewel.NO_SPACE_FOR_JEWEL)  Pool.returnJewelToPool(grid[x][y]);
					grid[x][y] = null;
				}
			}
			// This Vector is static and shared across calls, so it must be emptied at the start of
			// every attempt.
			positionsOfMoves.removeAllElements();
			//add possible moves
			for (int i = 0; i < numberOfPossibleMoves; i++)
			{
				//no duplicate positions
				while (positionsOfMoves.size() == i)
				{
					int x = GameBoard.rand.nextInt(GameBoard.JEWELS_GRID_SIZE);
					int y = GameBoard.rand.nextInt(GameBoard.JEWELS_GRID_SIZE);
					boolean found = false;
					Point.Int position = new Point.Int(x, y);
					for (int j = 0; j < positionsOfMoves.size(); j++)
					{
						Point.Int point = (Point.Int)positionsOfMoves.elementAt(j);
						
						if (point.getX() == x && point.getY() == y) 
						{
							found = true;
							break;
						}
					}

					//not in list
					//dont add to salts
					if (!found && !(y == 7 && (x == 0 || x ==1 || x == 6 || x == 7))) positionsOfMoves.addElement(position);
				}
			}
			
			for (int i = 0; i < numberOfPossibleMoves; i++)
			{
				Point.Int position = (Point.Int)positionsOfMoves.elementAt(i);
				
				int x, y, x1 = -1, y1 = -1, x2 = -1, y2 = -1;
				//make sure have room to put move there
				boolean allPointsOnBoard = false;
				x = position.getX(); y = position.getY();
				// Try random shapes until both offset cells land on the board and off the salts.
				// Flipped swaps each offset's x and y; reflected negates both. For example, config
				// 2 {(-2,0),(1,0)} at (4,3) uses cells (2,3), (5,3) and (4,3).
				while(!allPointsOnBoard)
				{
					int configuration = GameBoard.rand.nextInt(8);
					boolean reflected = false, flipped = false;
					if (GameBoard.rand.nextInt(2) == 1) reflected = true;
					if (GameBoard.rand.nextInt(2) == 1) flipped = true;

					Point.Int[] baseConfiguration = baseConfigurations[configuration];
					Point.Int one = baseConfiguration[0];
					Point.Int two = baseConfiguration[1];
					
					x1 = one.getX();
					y1 = one.getY();
					
					x2 = two.getX();
					y2 = two.getY();
			
					if (flipped)
					{
						x1 = one.getY(); y1 = one.getX();
						x2 = two.getY(); y2 = two.getX();
					}
					
					if (reflected)
					{
						x1 = -x1;
						y1 = -y1;
						x2 = -x2;
						y2 = -y2;
					}

					//out of bounds
					if (x + x1 < 0 || y + y1 < 0 || x + x2 < 0 || y + y2 < 0 || x + x1 >= GameBoard.JEWELS_GRID_SIZE|| y + y1 >= GameBoard.JEWELS_GRID_SIZE || x + x2 >= GameBoard.JEWELS_GRID_SIZE || y + y2 >= GameBoard.JEWELS_GRID_SIZE) continue;

					//check positions of piece points aren't on salts

					if ((y + y1 == 7 && (x + x1 == 0 || x + x1 ==1 || x + x1 == 6 || x + x1 == 7)) ||
							 (y + y2 == 7 && (x + x2 == 0 || x + x2 ==1 || x + x2 == 6 || x + x2 == 7))) continue;
					//jewels will fit on the grid, now need to fit jewels with colors!!
					allPointsOnBoard = true;
				}

				int jewelColor = GameBoard.rand.nextInt(numberOfJewels); 
				int firstColor = jewelColor;
				boolean okColor = false;
				boolean firstTry = true;
				boolean jewelAlreadyThere, centerAlreadyThere;
				// Walk through the colors starting from a random one. Coming back round to
				// firstColor means no color fits, so the attempt is abandoned.
				while (!okColor)
				{
					//tried all colors
					if (!firstTry && jewelColor == firstColor) 
					{
						layoutValid = false;
						break;
					}
					firstTry = false;
					// This records whether cell one, and the centre, were filled by an earlier
					// move before this color is tried. A jewel of an earlier move is never removed.
					if (grid[x+x1][y+y1] != null) jewelAlreadyThere = true;
					else jewelAlreadyThere = false;
					centerAlreadyThere = grid[x][y] != null;

					// addJewelToGrid succeeds on an occupied cell only if that cell already holds
					// jewelColor.
					okColor = addJewelToGrid(grid, x, y, jewelColor, boardHeight);
					//couldn't add first one - try the next color
					if (!okColor) 
					{
						jewelColor = (jewelColor + 1)%numberOfJewels;
						continue;
					}

					okColor = addJewelToGrid(grid, x + x1, y + y1, jewelColor, boardHeight);
					
					//if couldn't add piece, remove piece one and continue loop
					if (!okColor) 
					{
						if (!centerAlreadyThere && grid[x][y] != null && grid[x][y] != Jewel.NO_SPACE_FOR_JEWEL) Pool.returnJewelToPool(grid[x][y]);
						if (!centerAlreadyThere) grid[x][y] = null;
						jewelColor = (jewelColor + 1)%numberOfJewels;
						continue;
					}
			

					okColor = addJewelToGrid(grid, x + x2, y + y2, jewelColor, boardHeight);
					if (okColor) continue;

					//if can't add piece two, remove piece one and then continue loop to try again
					if (!centerAlreadyThere && grid[x][y] != null && grid[x][y] != Jewel.NO_SPACE_FOR_JEWEL) Pool.returnJewelToPool(grid[x][y]);
					if (!centerAlreadyThere) grid[x][y] = null;
					// Cell one held a jewel from an earlier move, so only that jewel's color can
					// pass there. Trying the next color cannot help.
					if (jewelAlreadyThere)
					{
						layoutValid = false;
						break;
					}
					jewelColor = (jewelColor + 1)%numberOfJewels;
				}
			}

			// Fill the remaining cells one at a time, choosing a color that makes no line of three
			// with the neighbours already placed.
			if (layoutValid)
			{
				//must add pieces in 1 x 1 manner
				for (int x = 0; x < GameBoard.JEWELS_GRID_SIZE; x++)
				{
					for (int y = 0; y < GameBoard.JEWELS_GRID_SIZE; y++)
					{
						//already filled - don't make jewel
						if (grid[x][y] != null) continue;
						//no space for jewel between salts
						if (y == 7 && (x == 0 || x == 1|| x == 6 || x == 7)) {
							grid[x][y] = Jewel.NO_SPACE_FOR_JEWEL;
							continue;
						}
						int jewelColor = GameBoard.rand.nextInt(numberOfJewels); 
						int firstColor = jewelColor;
						boolean okColor = false;
						boolean firstTry = true;
						while (!okColor)
						{
							//tried all colors
							if (!firstTry && jewelColor == firstColor) 
							{
								layoutValid = false;
								break;
							}
							
							firstTry = false;
							// -1 stands for an empty or off-board neighbour and never equals a
							// color index 0 or more.
							int down1 = -1, down2 =-1, up1 = -1, up2=-1, left1= -1, left2=-1, right1= -1, right2=-1;
							if (x > 0 && grid[x-1][y] != null) left1 = grid[x-1][y].getJewelColor();
							if (x > 1 && grid[x-2][y] != null) left2 = grid[x-2][y].getJewelColor();
							if (x < 7 && grid[x+1][y] != null) right1 = grid[x+1][y].getJewelColor();
							if (x < 6 && grid[x+2][y] != null) right2 = grid[x+2][y].getJewelColor();
							if (y > 0 && grid[x][y-1] != null) up1 = grid[x][y-1].getJewelColor();
							if (y > 1 && grid[x][y-2] != null) up2 = grid[x][y-2].getJewelColor();
							if (y < 7 && grid[x][y+1] != null) down1 = grid[x][y+1].getJewelColor();
							if (y < 6 && grid[x][y+2] != null) down2= grid[x][y+2].getJewelColor();

							if ((jewelColor == left1 && jewelColor == left2) || (jewelColor == left1 && jewelColor == right1)|| 
									 (jewelColor == right1 && jewelColor == right2) || 
									 (jewelColor == up1 && jewelColor == up2)|| (jewelColor == up1 && jewelColor == down1)||
									 (jewelColor == down1 && jewelColor == down2))
							{
									jewelColor = (jewelColor + 1)%numberOfJewels;
							}
							else
							{
								okColor = true;
								addJewelToGrid(grid, x, y, jewelColor, boardHeight);
							}

						}
					}
					//layout is invalid - exit loop
					if (!layoutValid) break;
				}
			}

			// Jewels placed for the moves were never checked against each other or their
			// neighbours, so the finished board is scanned again for any line of three.
			if (layoutValid)
			{
				//okay now should have full grid - check to make sure doesn't match
				for (int x = 0; x < GameBoard.JEWELS_GRID_SIZE; x++)
				{
					for (int y = 0; y < GameBoard.JEWELS_GRID_SIZE; y++)
					{
						//no space for jewel between salts
						if (y == 7 && (x == 0 || x == 1|| x == 6 || x == 7)) continue;
						
						// By this point every cell except the salts is non-null.
						int jewelColor = grid[x][y].getJewelColor();
						int down1 = -1, down2 =-1, up1 = -1, up2=-1, left1= -1, left2=-1, right1= -1, right2=-1;
						if (x > 0 && grid[x-1][y] != null) left1 = grid[x-1][y].getJewelColor();
						if (x > 1 && grid[x-2][y] != null) left2 = grid[x-2][y].getJewelColor();
						if (x < 7 && grid[x+1][y] != null) right1 = grid[x+1][y].getJewelColor();
						if (x < 6 && grid[x+2][y] != null) right2 = grid[x+2][y].getJewelColor();
						if (y > 0 && grid[x][y-1] != null) up1 = grid[x][y-1].getJewelColor();
						if (y > 1 && grid[x][y-2] != null) up2 = grid[x][y-2].getJewelColor();
						if (y < 7 && grid[x][y+1] != null) down1 = grid[x][y+1].getJewelColor();
						if (y < 6 && grid[x][y+2] != null) down2= grid[x][y+2].getJewelColor();

						if ((jewelColor == left1 && jewelColor == left2) || (jewelColor == left1 && jewelColor == right1)|| 
									 (jewelColor == right1 && jewelColor == right2) || 
									 (jewelColor == up1 && jewelColor == up2)|| (jewelColor == up1 && jewelColor == down1)||
									 (jewelColor == down1 && jewelColor == down2)) 
						{
							layoutValid = false;
							break;
						}
					}

					if (!layoutValid) break;
				}
			}
	
			attempts++;
		}

		// Prints how long the build took and how many attempts it needed.
		System.out.println("time taken: "+(System.currentTimeMillis() - startTime)+" and attempts " +attempts);
		
		return grid;
	}

	/* helper function to add a jewel with column x and row y at color jewelColor
	*  returns false if jewel can't be added there */
	private static boolean addJewelToGrid(Jewel [][] grid, int x, int y, int jewelColor, int boardHeight)
	{
		// An occupied cell is never replaced. It only reports whether its color already matches.
		if (grid[x][y] != null) return grid[x][y].getJewelColor() == jewelColor;
			
		// isLevelEndJewel is true where x + y is odd, a checkerboard pattern. With the cheat on, every
		// row below 0 passes false instead.
		boolean isLevelEndJewel = (x%2 == 0 && y%2 == 1) || (x%2 == 1&& y%2 == 0);
		Jewel newJewel = Pool.getJewel(jewelColor, CheatCodeMonitor.magicJewelsCheat && y > 0 ? false : isLevelEndJewel);
		newJewel.setColumnAndRow(x, y);
		newJewel.updatePosition();
		// The jewel's y is shifted back by boardHeight from its cell position.
		newJewel.setY(newJewel.getY()-boardHeight);
		newJewel.setFocusable(true);
		grid[x][y] = newJewel;
		return true;
	}
	
	/* special code for testing (laying out board to test special and scoring the way I want)*/
	public static void specialTest(Jewel [][] jewels, Jewel [][] nextJewels)
	{
		jewelsGrid= jewels;
		nextJewelsGrid = nextJewels;
		
		// 60 entries: rows 0–6 are 56 cells in row-major order, then x = 2..5 on row 7.
		int[] fullBoard = {W, P, G, P, P, G, W, B, O, P, P, R, G, B, R, R, W, R, O, B, O, R, G, O, O, Z, Z, P, P, B, B, W,
			G, G, B, B, O, O, Z, Z,  R, R, P, P, G, G, W, W, R, R, Z, Z, B, B, O, O, P, P, R, R};
		int counter = 0;
		for (int y = 0; y < 7; y++)
		{
			for (int x = 0; x < GameBoard.JEWELS_GRID_SIZE; x++)
			{
				specialAddJewel(x, y, fullBoard[counter++]);
			}
		}
		// Row 7 skips the salt columns 0, 1, 6 and 7.
		for (int x = 2; x < 6; x++)
		{
			specialAddJewel(x, 7, fullBoard[counter++]);
		}
		
		specialNextJewel(2,7,B);
		specialNextJewel(3,7,W);
		specialNextJewel(4,7,R);
	}
	
	private static void specialAddJewel(int x, int y, int color)
	{
		//special add jewel
		Jewel newJewel = new Jewel(color, true);
		newJewel.setColumnAndRow(x, y);
		newJewel.updatePosition();
		jewelsGrid[x][y] = newJewel;
	}
	
	private static void specialNextJewel(int x, int y, int color)
	{
		Jewel newJewel= new Jewel(color, false);
		newJewel.setColumnAndRow(x, y);
		newJewel.updatePosition();
		nextJewelsGrid[x][y] = newJewel;
	}
}
