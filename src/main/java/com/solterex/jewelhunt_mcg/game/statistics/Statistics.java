package com.solterex.jewelhunt_mcg.game.statistics;

import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.util.OrderedSavable;
import com.solterex.jewelhunt_mcg.util.OrderedStateLoader;
import com.solterex.jewelhunt_mcg.util.OrderedStateSaver;
import com.solterex.system.Preferences;

import java.util.Vector;

/**
 * One set of counters, plus static slots holding every live set. Each add or use method updates
 * overall, the session, the current game, its game type and its difficulty together. forUndo is
 * updated too when an undo mark exists.
 */
public class Statistics implements OrderedSavable
{
	// Class private constants
	private static final float SECONDS_PER_DAY = 86400f;
	 
	// Game
	private byte gameType = -1;
	private byte difficulty = -1;
 
	// Player
	private String type;
	private long points;
	private long jewels;
	private long jewelsSwapped;
	private float secondsPlayed;
	private long daysPlayed;

	// Game counters
	private long gamesPlayed;
	private long gamesPlayedToGameOver;
	private long levelsCompleted;
	private long mostJewelsInACombo;
	private long undosPressed;

	// Specials
	private long boardFlipCollected;
	private long boardFlipUsed;
	private long solterexBlockCollected;
	private long solterexBlockUsed;
	private long hourglassCollected;
	private long hourglassUsed;
	private long netGunCollected;
	private long netGunUsed;
	private long spearCollected;
	private long spearUsed;
	private long switchColorCollected;
	private long switchColorUsed;
	private long vineTrapCollected;
	private long vineTrapUsed;
	private long specialsWasted;
	
	/**
	 * Kept between saves so later saves can reuse the same buffer instead of allocating a new one.
	 */
	private static byte[] arrayForSaveStats = null;
	
	// Internal implementation stats instances
	private static Statistics currentGame;
	private static Statistics overall;
	private static Statistics currentSession;
	/**
	 * Indexed directly by game type and difficulty values 0 to 2. Each slot is filled only by
	 * initializeAllNew or by a load.
	 */
	private static Statistics[] statsByGameType = new Statistics[3];
	private static Statistics[] statsByDifficulty = new Statistics[3];
	private static Statistics forUndo;
	private static final String OVERALL_TYPE = "overall";
	private static final String CURRENT_GAME_TYPE = "currentGame";
	private static final String CURRENT_SESSION_TYPE = "currentSession";
	private static final String GAME_TYPE_TYPE = "gameType";
	private static final String DIFFICULTY_TYPE = "difficulty";
	private static final String FOR_UNDO_TYPE = "forUndo";
	
	/** Construct */
	public Statistics() { }
	
    /** Construct */
	public Statistics(byte gameType, byte difficulty, String type)
	{
		this.gameType = gameType;
		this.difficulty = difficulty;
		this.type = type;
	}
	
    /** Create new stats for the current game */
	public static void newGame(byte gameType, byte difficulty)
	{
		currentGame = new Statistics(gameType, difficulty, CURRENT_GAME_TYPE);
    }

	/** 
	 * Game ended without a game over. Counts the game as played
	 * in the overall, session, game type and difficulty stats.
	 */
	public static void completeGameNotFinished()
	{
		// currentGame is null when no game is in progress
		if (currentGame != null)
		{
			// This reads currentGame.gameType, so it must run before currentGame is cleared below.
			incrementGamePlayedForDemo();
			
			overall.internalGameNotFinished();
			currentSession.internalGameNotFinished();
			// currentGame's game type and difficulty index arrays of length 3, so they must be 0
			// to 2. The -1 default would throw here.
			statsByGameType[currentGame.gameType].internalGameNotFinished();
			statsByDifficulty[currentGame.difficulty].internalGameNotFinished();
			
			// Clear these too so won't try to complete the game again
			currentGame = null;
			forUndo = null;
		}
    }

	/** 
	 * Game ended with a game over
	 */
	public static void completeGameForGameOver()
	{
		// Unlike completeGameNotFinished, there is no null check. Calling this with no game in
		// progress throws a NullPointerException, and a second call after completion does too.
		incrementGamePlayedForDemo();
		
		overall.internalGameOver();
		currentSession.internalGameOver();
		statsByGameType[currentGame.gameType].internalGameOver();
		statsByDifficulty[currentGame.difficulty].internalGameOver();
		
		// Clear these too so won't try to complete the game again
		currentGame = null;
		forUndo = null;
	}
	
	/** Increment games played for a demo */
	public static void incrementGamePlayedForDemo()
	{
		Preferences prefs = Preferences.getSharedPreferences();
		
		// Only game types 0 and 1 have demo counters; type 2 adds nothing. currentGame must be
		// non-null here.
		if (currentGame.gameType == GameBoard.CLASSIC_GAME)
		{
			int demoClassicGamesPlayed = prefs.getInt("demoClassicGamesPlayed");
			demoClassicGamesPlayed++;
			
			prefs.set("demoClassicGamesPlayed", demoClassicGamesPlayed);
		}
		else if (currentGame.gameType == GameBoard.TIMED_GAME)
		{
			int demoTimedGamesPlayed = prefs.getInt("demoTimedGamesPlayed");
			demoTimedGamesPlayed++;
			
			prefs.set("demoTimedGamesPlayed", demoTimedGamesPlayed);
		}
	}
	
	/** Start recording the changes an undo would revert */
	public static void markUndo()
	{
		// Each call discards the changes recorded so far, so an undo reverts only what happened
		// since the latest mark. Its game type and difficulty of -1 are never used as indexes.
		forUndo = new Statistics((byte)-1, (byte)-1, FOR_UNDO_TYPE);
	}

	/** Clear all the stats to zero - Really create all new ones */
	public static void resetStats()
	{
		initializeAllNew();
	}
	
	/** Ensure there is a currentGame, 
	 * 	like after loading a save */
	public static void ensureCurrentGame(byte gameType, byte difficulty)
	{
		// After a load that had no current game, this creates one and an undo mark. The mark makes
		// forUndo non-null, so the first move can be undone.
		if (currentGame == null)
		{
			newGame(gameType, difficulty);
			markUndo();
		}
	}	
	
    /** Game ended without a game over */
	private void internalGameNotFinished()
	{
		gamesPlayed++;
	}

    /** Game ended with a game over */
	private void internalGameOver()
	{
		gamesPlayed++;
		gamesPlayedToGameOver++;
	}

	/** Subtract the changes recorded in forUndo since the last mark */
	private void internalUndo()
	{
		// Only the fields recorded in forUndo are taken back: points, jewels and the specials.
		// Swaps, time, levels and combos stay counted. undosPressed goes up only when a mark
		// exists.
		if (forUndo != null)
		{ 
	        points -= forUndo.points;
	        jewels -= forUndo.jewels;
	        undosPressed++;

	        // Specials
	        boardFlipCollected -= forUndo.boardFlipCollected;
	        boardFlipUsed -= forUndo.boardFlipUsed;
	        solterexBlockCollected -= forUndo.solterexBlockCollected;
	        solterexBlockUsed -= forUndo.solterexBlockUsed;
	        hourglassCollected -= forUndo.hourglassCollected;
	        hourglassUsed -= forUndo.hourglassUsed;
	        netGunCollected -= forUndo.netGunCollected;
	        netGunUsed -= forUndo.netGunUsed;
	        spearCollected -= forUndo.spearCollected;
	        spearUsed -= forUndo.spearUsed;
	        switchColorCollected -= forUndo.switchColorCollected;
	        switchColorUsed -= forUndo.switchColorUsed;
	        vineTrapCollected -= forUndo.vineTrapCollected;
	        vineTrapUsed -= forUndo.vineTrapUsed;
	        specialsWasted -= forUndo.specialsWasted;
        }
	}

	/** Add the time, carrying whole days into daysPlayed */
	private void internalTime(float deltaSeconds)
	{
		// At most one day is carried per call. For example, 86390 s plus a 20 s delta gives 86410,
		// which becomes 10 s with daysPlayed one higher. Keeping deltas below a day keeps
		// secondsPlayed under 86400.
		secondsPlayed += deltaSeconds;
		if (secondsPlayed >= SECONDS_PER_DAY)
		{
			secondsPlayed -= SECONDS_PER_DAY;
			daysPlayed++;
		}
    }
	
	/** Keep the largest combo seen */
	private void internalCombo(long newCombo)
	{
		// Only a larger combo replaces the best, so zero or negative values never lower it. An
		// undo never lowers it either.
		if (newCombo > mostJewelsInACombo)
		{
			mostJewelsInACombo = newCombo;
		}
	}
	
	/** Add any points */
	public static void addPoints(long add)
	{
		// Requires the sets to be created by loadFromData or resetStats, and a current game to
		// exist. A negative add subtracts from all sets, including the undo record.
		overall.points += add;
		currentSession.points += add;
		currentGame.points += add;
		statsByGameType[currentGame.gameType].points += add;
		statsByDifficulty[currentGame.difficulty].points += add;
		if (forUndo != null)
		{
			forUndo.points += add;
		}
	}
	
	/** Add any jewels collected */
	public static void addJewels(long add)
	{
		overall.jewels += add;
		currentSession.jewels += add;
		currentGame.jewels += add;
		statsByGameType[currentGame.gameType].jewels += add;
		statsByDifficulty[currentGame.difficulty].jewels += add;
		if (forUndo != null)
		{
			forUndo.jewels += add;
		}
	}

	/** Add one swap */
	public static void addJewelsSwapped()
	{
		// Swaps are not recorded in forUndo, so an undo never takes them back.
		overall.jewelsSwapped++;
		currentSession.jewelsSwapped++;
		currentGame.jewelsSwapped++;
		statsByGameType[currentGame.gameType].jewelsSwapped++;
		statsByDifficulty[currentGame.difficulty].jewelsSwapped++;
	}

	/** Add any time */
	public static void addTime(float add)
	{
		overall.internalTime(add);
		currentSession.internalTime(add);
		currentGame.internalTime(add);
		statsByGameType[currentGame.gameType].internalTime(add);
		statsByDifficulty[currentGame.difficulty].internalTime(add);
	}

	/** Add one level completed (won) */
	public static void addLevel()
	{
		overall.levelsCompleted++;
		currentSession.levelsCompleted++;
		currentGame.levelsCompleted++;
		statsByGameType[currentGame.gameType].levelsCompleted++;
		statsByDifficulty[currentGame.difficulty].levelsCompleted++;
	}

	/** Check most jewels in a combo */
	public static void checkMostCombo(long newCombo)
	{
		overall.internalCombo(newCombo);
		currentSession.internalCombo(newCombo);
		currentGame.internalCombo(newCombo);
		statsByGameType[currentGame.gameType].internalCombo(newCombo);
		statsByDifficulty[currentGame.difficulty].internalCombo(newCombo);
	}
	
	/** Undo */
	public static void doUndo()
	{
		// All five sets must subtract before forUndo is cleared. Clearing it first would make
		// every internalUndo a no-op.
		overall.internalUndo();
		currentSession.internalUndo();
		currentGame.internalUndo();
		statsByGameType[currentGame.gameType].internalUndo();
		statsByDifficulty[currentGame.difficulty].internalUndo();
		
		// Because allow one undo, now reset
		forUndo = null;
	}

	/** Collect a flip */
	public static void addBoardFlip()
	{
		overall.boardFlipCollected++;
		currentSession.boardFlipCollected++;
		currentGame.boardFlipCollected++;
		statsByGameType[currentGame.gameType].boardFlipCollected++;
		statsByDifficulty[currentGame.difficulty].boardFlipCollected++;
		if (forUndo != null)
		{
			forUndo.boardFlipCollected++;
		}
	}

	/** Use a flip */
	public static void usedBoardFlip()
	{
		overall.boardFlipUsed++;
		currentSession.boardFlipUsed++;
		currentGame.boardFlipUsed++;
		statsByGameType[currentGame.gameType].boardFlipUsed++;
		statsByDifficulty[currentGame.difficulty].boardFlipUsed++;
		if (forUndo != null)
		{
			forUndo.boardFlipUsed++;
		}
	}

	/** Collect a solterex Block */
	public static void addrisearmyBlock()
	{
		overall.solterexBlockCollected++;
		currentSession.solterexBlockCollected++;
		currentGame.solterexBlockCollected++;
		statsByGameType[currentGame.gameType].solterexBlockCollected++;
		statsByDifficulty[currentGame.difficulty].solterexBlockCollected++;
		if (forUndo != null)
		{
			forUndo.solterexBlockCollected++;
		}
	}

	/** Use a solterex Block */
	public static void usedrisearmyBlock()
	{
		overall.solterexBlockUsed++;
		currentSession.solterexBlockUsed++;
		currentGame.solterexBlockUsed++;
		statsByGameType[currentGame.gameType].solterexBlockUsed++;
		statsByDifficulty[currentGame.difficulty].solterexBlockUsed++;
		if (forUndo != null)
		{
			forUndo.solterexBlockUsed++;
		}
	}

	/** Collect a hourglass */
	public static void addHourglass()
	{
		overall.hourglassCollected++;
		currentSession.hourglassCollected++;
		currentGame.hourglassCollected++;
		statsByGameType[currentGame.gameType].hourglassCollected++;
		statsByDifficulty[currentGame.difficulty].hourglassCollected++;
		if (forUndo != null)
		{
			forUndo.hourglassCollected++;
		}
	}

	/** Use a hourglass */
	public static void usedHourglass()
	{
		overall.hourglassUsed++;
		currentSession.hourglassUsed++;
		currentGame.hourglassUsed++;
		statsByGameType[currentGame.gameType].hourglassUsed++;
		statsByDifficulty[currentGame.difficulty].hourglassUsed++;
		if (forUndo != null)
		{
			forUndo.hourglassUsed++;
		}
	}

	/** Collect a net gun */
	public static void addNetGun()
	{
		overall.netGunCollected++;
		currentSession.netGunCollected++;
		currentGame.netGunCollected++;
		statsByGameType[currentGame.gameType].netGunCollected++;
		statsByDifficulty[currentGame.difficulty].netGunCollected++;
		if (forUndo != null)
		{
			forUndo.netGunCollected++;
		}
	}

	/** Use a net gun */
	public static void usedNetGun()
	{
		overall.netGunUsed++;
		currentSession.netGunUsed++;
		currentGame.netGunUsed++;
		statsByGameType[currentGame.gameType].netGunUsed++;
		statsByDifficulty[currentGame.difficulty].netGunUsed++;
		if (forUndo != null)
		{
			forUndo.netGunUsed++;
		}
	}

	/** Collect a spear */
	public static void addSpear()
	{
		overall.spearCollected++;
		currentSession.spearCollected++;
		currentGame.spearCollected++;
		statsByGameType[currentGame.gameType].spearCollected++;
		statsByDifficulty[currentGame.difficulty].spearCollected++;
		if (forUndo != null)
		{
			forUndo.spearCollected++;
		}
	}

	/** Use a spear */
	public static void usedSpear()
	{
		overall.spearUsed++;
		currentSession.spearUsed++;
		currentGame.spearUsed++;
		statsByGameType[currentGame.gameType].spearUsed++;
		statsByDifficulty[currentGame.difficulty].spearUsed++;
		if (forUndo != null)
		{
			forUndo.spearUsed++;
		}
	}

	/** Collect a switch color special */
	public static void addSwitchColor()
	{
		overall.switchColorCollected++;
		currentSession.switchColorCollected++;
		currentGame.switchColorCollected++;
		statsByGameType[currentGame.gameType].switchColorCollected++;
		statsByDifficulty[currentGame.difficulty].switchColorCollected++;
		if (forUndo != null)
		{
			forUndo.switchColorCollected++;
		}
	}

	/** Use a switch color special */
	public static void usedSwitchColor()
	{
		overall.switchColorUsed++;
		currentSession.switchColorUsed++;
		currentGame.switchColorUsed++;
		statsByGameType[currentGame.gameType].switchColorUsed++;
		statsByDifficulty[currentGame.difficulty].switchColorUsed++;
		if (forUndo != null)
		{
			forUndo.switchColorUsed++;
		}
	}

	/** Collect a vine trap */
	public static void addVineTrap()
	{
		overall.vineTrapCollected++;
		currentSession.vineTrapCollected++;
		currentGame.vineTrapCollected++;
		statsByGameType[currentGame.gameType].vineTrapCollected++;
		statsByDifficulty[currentGame.difficulty].vineTrapCollected++;
		if (forUndo != null)
		{
			forUndo.vineTrapCollected++;
		}
	}

	/** Use a vine trap */
	public static void usedVineTrap()
	{
		overall.vineTrapUsed++;
		currentSession.vineTrapUsed++;
		currentGame.vineTrapUsed++;
		statsByGameType[currentGame.gameType].vineTrapUsed++;
		statsByDifficulty[currentGame.difficulty].vineTrapUsed++;
		if (forUndo != null)
		{
			forUndo.vineTrapUsed++;
		}
	}

	/** Count one wasted special */
	public static void specialWasted()
	{
		overall.specialsWasted++;
		currentSession.specialsWasted++;
		currentGame.specialsWasted++;
		statsByGameType[currentGame.gameType].specialsWasted++;
		statsByDifficulty[currentGame.difficulty].specialsWasted++;
		if (forUndo != null)
		{
			forUndo.specialsWasted++;
		}
	}

	/** Get stats for overall game statistics */
	public static String getStatsForOverall()
	{
		return overall.internalStats();
	}

	/** Get stats for the current session */
	public static String getStatsForCurrentSession()
	{
		return currentSession.internalStats();
	}
	
	/** Get stats for current game */
	public static String getStatsForCurrentGame()
	{
		// currentGame is null when no game is in progress
		return (currentGame != null)? currentGame.internalStats() : null;
	}
	
	/** Get the stats for the game type */
	public static String getStatsForGameType(byte gameType)
	{
		// gameType must be 0 to 2, and the stats must have been created first.
		return statsByGameType[gameType].internalStats();
	}

	/** Get the stats for the difficulty */
	public static String getStatsForDifficulty(byte difficulty)
	{
		return statsByDifficulty[difficulty].internalStats();
	}
	
	/** Build the display text for these stats */
	private String internalStats() 
	{	
		StringBuffer sb = new StringBuffer();
	  
		// Total points
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_TOTAL_POINTS_STR));
		sb.append(points);
		sb.append("\n");
  	
		// Total jewels collected
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_COLLECTED_STR));
		sb.append(jewels);
		sb.append("\n");
  	
		// Total jewels swapped
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_SWAPPED_STR));
		sb.append(jewelsSwapped);
		sb.append("\n");
  	
		// Total time played
		int hours = (int)(secondsPlayed / 3600f);
		int minutes = (int)((secondsPlayed - (hours * 3600)) / 60f);
		int seconds = (int)(secondsPlayed - (hours * 3600) - (minutes * 60));
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_TIME_STR));
		sb.append(daysPlayed);
		sb.append(" " + Strings.getStringWithTrailingSpace(R.string.STAT_TIME_DAYS_STR));
		sb.append(hours);
		sb.append(" " + Strings.getStringWithTrailingSpace(R.string.STAT_TIME_HOURS_STR));
		sb.append(minutes);
		sb.append(" " + Strings.getStringWithTrailingSpace(R.string.STAT_TIME_MIN_STR));
		sb.append(seconds);
		sb.append(" " + Strings.getString(R.string.STAT_TIME_SEC_STR));
		sb.append("\n");

		// Games played
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_GAMES_PLAYED_STR));
		sb.append(gamesPlayed);
		sb.append("\n");
  	
		// Games played to game over
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_GAME_GAMEOVER_STR));
		sb.append(gamesPlayedToGameOver);
		sb.append("\n");

		// Levels completed
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_LEVELS_COMPLETE_STR));
		sb.append(levelsCompleted);
		sb.append("\n");

		// Most jewels in a combo
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_MOST_COMBO_STR));
		sb.append(mostJewelsInACombo);
		sb.append("\n");

		// Undos pressed
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_UNDO_STR));
		sb.append(undosPressed);
		sb.append("\n");
		
		// Specials
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_FLIP_STR));
		sb.append(boardFlipCollected);
		sb.append("\n");
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_FLIP_USED_STR));
		sb.append(boardFlipUsed);
		sb.append("\n");
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_BLOCK_STR));
		sb.append(solterexBlockCollected);
		sb.append("\n");
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_BLOCK_USED_STR));
		sb.append(solterexBlockUsed);
		sb.append("\n");
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_HOURGLASS_STR));
		sb.append(hourglassCollected);
		sb.append("\n");
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_HOURGLASS_USED_STR));
		sb.append(hourglassUsed);
		sb.append("\n");
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_NETGUN_STR));
		sb.append(netGunCollected);
		sb.append("\n");
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_NETGUN_USED_STR));
		sb.append(netGunUsed);
		sb.append("\n");
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_SPEAR_STR));
		sb.append(spearCollected);
		sb.append("\n");
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_SPEAR_USED_STR));
		sb.append(spearUsed);
		sb.append("\n");
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_SWITCH_COLORS_STR));
		sb.append(switchColorCollected);
		sb.append("\n");
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_SWITCH_COLORS_USED_STR));
		sb.append(switchColorUsed);
		sb.append("\n");
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_VINES_STR));
		sb.append(vineTrapCollected);
		sb.append("\n");
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_VINES_USED_STR));
		sb.append(vineTrapUsed);
		sb.append("\n");

		// Specials wasted
		sb.append(Strings.getStringWithTrailingSpace(R.string.STAT_NOT_COLLECTED_STR));
		sb.append(specialsWasted);
		sb.append("\n");
		
		return sb.toString();
	}
	
    /** Get the saved data */
    public static byte[] getSaveData()
    {
    	OrderedStateSaver savedStateToWrite;
    	// The first save allocates a 1024-byte buffer. Later saves pass the kept array back to the
    	// saver, which returns it, or a grown one, through getData.
    	if (arrayForSaveStats == null)
    	{
	    	// Create at 1K capacity some room for growth
    		savedStateToWrite = new OrderedStateSaver(1, 1024); 
    	}
    	else
    	{
	    	// Reuse the previous buffer
	    	savedStateToWrite = new OrderedStateSaver(1, arrayForSaveStats); 
    	}

    	savedStateToWrite.write(new StatisticsSaver(), false); 

    	// Keep the buffer as it may have grown
    	arrayForSaveStats = savedStateToWrite.getData();

    	// The array returned is the same one kept for the next save.
    	return arrayForSaveStats;
    } 
	
    /** Read the saved data */
    public static void loadFromData(byte[] data)
    {
        if(data != null) 
        {
			try
			{
    			// Each loaded object places itself by its type tag in initWithStateLoader. A slot
    			// not found in the data keeps whatever it held before. currentGame and forUndo are
    			// saved only when non-null.
    			OrderedStateLoader loadedState = new OrderedStateLoader(data);
    			// The loader catches a failed read itself and returns null, as for a null marker,
    			// so a null here is a failure too.
    			if (loadedState.readObject(StatisticsSaver.class.getName()) == null)
    			{
    				throw new Exception("No statistics in the data");
    			}
			
    			// Session stats are not saved, so start a fresh one
        		currentSession = new Statistics((byte)-1, (byte)-1, CURRENT_SESSION_TYPE);
					
    			// Loaded stats assign themselves in initWithStateLoader
        		System.out.println("Stats loaded.");
    		} 
    		catch(Exception e) 
    		{	
    			// A failure can leave some slots already replaced by loaded objects.
    			// initializeAllNew then replaces every set, so no mix of loaded and old stats
    			// remains.
    			System.err.println("Exception while loading stats, resetting. " + e);
    			
    			// Just create a new set of stats
        		initializeAllNew();
			}
		}
		else
		{
            System.out.println("No statistics data found.");
            
            // Just create a new set of stats
    		initializeAllNew();
		}
    }
	
	/** 
	 * Get the list of all the statistics to save.
	 * The current session stats are not saved.
	 */
	public static Vector getSavableStatistics()
	{
		// The order is overall, then currentGame if present, the three game types, the three
		// difficulties, then forUndo if present. Loading places objects by type tag, not by
		// position. The session is left out, so it restarts on every load.
		Vector statsList = new Vector();

		// Add all the statistics save objects
		statsList.addElement(overall);
		
		// currentGame only exists while a game is in progress
		if (currentGame != null)
		{
			statsList.addElement(currentGame);
		}
		statsList.addElement(statsByGameType[0]);
		statsList.addElement(statsByGameType[1]);
		statsList.addElement(statsByGameType[2]);
		statsList.addElement(statsByDifficulty[0]);
		statsList.addElement(statsByDifficulty[1]);
		statsList.addElement(statsByDifficulty[2]);
		
		if (forUndo != null)
		{
			statsList.addElement(forUndo);
		}
				
		return statsList;
	}

	/**
	 * Create new, empty stats for every set. An existing currentGame
	 * is replaced by an empty one with the same game type and difficulty,
	 * and an existing undo mark is restarted.
	 */
	private static void initializeAllNew()
	{
		// An in-progress game keeps its game type and difficulty, so the per-game calls still find
		// valid array slots after a reset. A fresh undo mark is made only if one existed, keeping
		// "no mark" meaning no undo is possible.
		overall = new Statistics((byte)-1, (byte)-1, OVERALL_TYPE);
		currentSession = new Statistics((byte)-1, (byte)-1, CURRENT_SESSION_TYPE);
		if (currentGame != null)
		{
			currentGame = new Statistics(currentGame.gameType, currentGame.difficulty, CURRENT_GAME_TYPE);
		}
		statsByGameType[0] = new Statistics(GameBoard.CLASSIC_GAME, (byte)-1, GAME_TYPE_TYPE);
		statsByGameType[1] = new Statistics(GameBoard.TIMED_GAME, (byte)-1, GAME_TYPE_TYPE);
		statsByGameType[2] = new Statistics(GameBoard.QUICK_CHALLENGE_GAME, (byte)-1, GAME_TYPE_TYPE);
		statsByDifficulty[0] = new Statistics((byte)-1, GameBoard.EASY_DIFFICULTY, DIFFICULTY_TYPE);
		statsByDifficulty[1] = new Statistics((byte)-1, GameBoard.MEDIUM_DIFFICULTY, DIFFICULTY_TYPE);		
		statsByDifficulty[2] = new Statistics((byte)-1, GameBoard.HARD_DIFFICULTY, DIFFICULTY_TYPE);
		if (forUndo != null)
		{
			markUndo();
		}
	}

    /** Interface implementation */
	public void saveState(OrderedStateSaver saver)
	{
		saver.write(gameType);
		saver.write(difficulty);
		saver.write(type);
		saver.write(points);
		saver.write(jewels);
		saver.write(jewelsSwapped);
		saver.write(secondsPlayed);
		saver.write(daysPlayed);
		saver.write(gamesPlayed);
		saver.write(gamesPlayedToGameOver);
		saver.write(levelsCompleted);
		saver.write(mostJewelsInACombo);
		saver.write(undosPressed);
		saver.write(boardFlipCollected);
		saver.write(boardFlipUsed);
		saver.write(solterexBlockCollected);
		saver.write(solterexBlockUsed);
		saver.write(hourglassCollected);
		saver.write(hourglassUsed);
		saver.write(netGunCollected);
		saver.write(netGunUsed);
		saver.write(spearCollected);
		saver.write(spearUsed);
		saver.write(switchColorCollected);
		saver.write(switchColorUsed);
		saver.write(vineTrapCollected);
		saver.write(vineTrapUsed);
		saver.write(specialsWasted);
	}

    /** Interface implementation */
    public void initWithStateLoader(OrderedStateLoader loader)
    {
		// Reads must follow the exact order and types written in saveState. Any change to one must
		// be matched in the other, or every later field is read misaligned.
		gameType = loader.readByte();
		difficulty = loader.readByte();
		type  = loader.readString();
		points = loader.readLong(); 
		jewels = loader.readLong(); 
		jewelsSwapped = loader.readLong(); 
		secondsPlayed = loader.readFloat();  
		daysPlayed = loader.readLong();
		gamesPlayed = loader.readLong(); 
		gamesPlayedToGameOver = loader.readLong();  
		levelsCompleted = loader.readLong();
		mostJewelsInACombo = loader.readLong();
		undosPressed = loader.readLong();
		boardFlipCollected = loader.readLong();
		boardFlipUsed = loader.readLong();
		solterexBlockCollected = loader.readLong();
		solterexBlockUsed = loader.readLong();
		hourglassCollected = loader.readLong();
		hourglassUsed = loader.readLong();
		netGunCollected = loader.readLong();
		netGunUsed = loader.readLong();
		spearCollected = loader.readLong();
		spearUsed = loader.readLong();
		switchColorCollected = loader.readLong();
		switchColorUsed = loader.readLong();
		vineTrapCollected = loader.readLong();
		vineTrapUsed = loader.readLong();
		specialsWasted = loader.readLong();
		
		// Assign the loaded stats to the matching static slot
		if (type.equals(OVERALL_TYPE))
		{
			overall = this;
		}
		else if (type.equals(CURRENT_GAME_TYPE))
		{
			currentGame = this;
		}
		else if (type.equals(GAME_TYPE_TYPE))
		{
			// The saved gameType and difficulty index the arrays directly, so they must be 0, 1 or
			// 2. A type tag matching no branch, such as the session tag, leaves the object
			// unassigned.
			statsByGameType[gameType] = this;
		}
		else if (type.equals(DIFFICULTY_TYPE))
		{
			statsByDifficulty[difficulty] = this;
		}
		else if (type.equals(FOR_UNDO_TYPE))
		{
			forUndo = this;
		}
    }
}
