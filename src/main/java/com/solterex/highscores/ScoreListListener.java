package com.solterex.highscores;

/**
 * Hears the end of ScoreTables.refresh, on a background thread.
 */
public interface ScoreListListener
{
	public void dataRefreshed(ScoreList list);

	public void refreshFailed(ScoreList list);
}
