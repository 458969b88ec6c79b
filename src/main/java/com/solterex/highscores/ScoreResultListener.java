package com.solterex.highscores;

/**
 * Hears where a submitted score went. error: 0 ok, 1 name taken, -1 timeout (or no server), -2
 * unreadable answer, 4 version too old, 2 bad request, else the server's HTTP status.
 */
public interface ScoreResultListener
{
	public void resultsReturned(String listName, int place, int error);
}
