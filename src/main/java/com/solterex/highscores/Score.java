package com.solterex.highscores;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One entry of a list. A new score is dated now; the server dates the ones it sends.
 */
public class Score
{
	private String name;
	private long score;
	private Date date;

	public Score(String name, long score)
	{
		this(name, score, new Date());
	}

	Score(String name, long score, Date date)
	{
		this.name = name == null ? "" : name;
		this.score = score;
		this.date = date;
	}

	public String getName()
	{
		return name;
	}

	public long getScore()
	{
		return score;
	}

	public Date getDate()
	{
		return date;
	}

	/**
	 * The server's form, which the personal list is saved in too: {"name", "score", "date" in ms}.
	 */
	static Score fromJSON(JSONObject o) throws JSONException
	{
		return new Score(o.getString("name"), o.getLong("score"), new Date(o.getLong("date")));
	}

	JSONObject toJSON()
	{
		try
		{
			return new JSONObject().put("name", name).put("score", score).put("date", date.getTime());
		}
		catch(JSONException e)
		{
			// Only thrown for non-finite doubles, which there are none of here.
			throw new RuntimeException(e);
		}
	}
}
