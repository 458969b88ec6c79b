package com.solterex.highscores;

import java.util.Vector;

/**
 * One list of scores, best first. An online list is stale until fetched and again a minute after;
 * the personal list never is.
 */
public class ScoreList
{
	/**
	 * The personal list keeps this many scores; the server sends at most as many.
	 */
	static final int MAX_SCORES = 50;
	private static final long STALE_AFTER = 60 * 1000;

	private boolean online;
	private volatile long refreshTime;
	/**
	 * Replaced whole, never changed in place, so readers on the main thread see a complete list.
	 */
	private volatile Vector<Score> scores = new Vector<Score>();
	private Vector<ScoreListListener> listeners = new Vector<ScoreListListener>();

	ScoreList(boolean online)
	{
		this.online = online;
	}

	public boolean isStale()
	{
		return online && System.currentTimeMillis() - refreshTime > STALE_AFTER;
	}

	public void addListener(ScoreListListener listener)
	{
		listeners.addElement(listener);
	}

	public void removeListener(ScoreListListener listener)
	{
		listeners.removeElement(listener);
	}

	public int getScoreCount()
	{
		return scores.size();
	}

	public Score getScoreAt(int i)
	{
		return scores.elementAt(i);
	}

	void setScores(Vector<Score> scores)
	{
		this.scores = scores;
		refreshTime = System.currentTimeMillis();
	}

	/**
	 * Puts the score after those at least as high; returns its place, or -1 if it falls off the end.
	 */
	int add(Score score)
	{
		Vector<Score> next = new Vector<Score>(scores);
		int place = 0;

		while(place < next.size() && next.elementAt(place).getScore() >= score.getScore())
			++place;

		next.insertElementAt(score, place);
		if(next.size() > MAX_SCORES)
			next.setSize(MAX_SCORES);

		scores = next;

		return place < MAX_SCORES ? place : -1;
	}

	/**
	 * Listeners may remove themselves meanwhile, so a copy is walked.
	 */
	@SuppressWarnings("unchecked")
	void dataRefreshed()
	{
		Vector<ScoreListListener> copy = (Vector<ScoreListListener>)listeners.clone();

		for(int i = 0; i < copy.size(); ++i)
			copy.elementAt(i).dataRefreshed(this);
	}

	@SuppressWarnings("unchecked")
	void refreshFailed()
	{
		Vector<ScoreListListener> copy = (Vector<ScoreListListener>)listeners.clone();

		for(int i = 0; i < copy.size(); ++i)
			copy.elementAt(i).refreshFailed(this);
	}
}
