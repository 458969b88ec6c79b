package com.solterex.highscores;

import android.content.SharedPreferences;

import com.solterex.system.layout.Layout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Vector;

/**
 * The four lists of one game type and difficulty: "personal", kept on the device, and "daily",
 * "weekly" and "overall", which come from the server.
 */
public class ScoreTables
{
	/**
	 * Online lists are checked from the most to the least lasting for the place of a new score.
	 */
	private static final String[] ONLINE_LISTS = { "overall", "weekly", "daily" };

	private HighScores highScores;
	private byte gameType;
	private byte difficulty;
	private ScoreList personal = new ScoreList(false);
	private ScoreList daily = new ScoreList(true);
	private ScoreList weekly = new ScoreList(true);
	private ScoreList overall = new ScoreList(true);

	ScoreTables(HighScores highScores, byte gameType, byte difficulty)
	{
		this.highScores = highScores;
		this.gameType = gameType;
		this.difficulty = difficulty;

		SharedPreferences prefs = HighScores.getPreferences();
		if(prefs != null)
		{
			try
			{
				personal.setScores(readScores(new JSONArray(prefs.getString(getPersonalKey(), "[]"))));
			}
			catch(JSONException e)
			{
				System.out.println("Personal scores unreadable: " + e);
			}
		}
	}

	/**
	 * Unknown names give the personal list.
	 */
	public ScoreList getScoreList(String listName)
	{
		if("daily".equals(listName)) return daily;
		if("weekly".equals(listName)) return weekly;
		if("overall".equals(listName)) return overall;

		return personal;
	}

	/**
	 * Fetches the three online lists on a background thread, then tells each list's listeners.
	 */
	public void refresh()
	{
		HighScores.runInBackground(new Runnable(){ public void run() {

			boolean ok = false;

			try
			{
				JSONObject answer = HighScores.request("scores", getParams(), false, HighScores.TIMEOUT);
				if(answer.getInt("error") == 0)
				{
					readOnlineLists(answer);
					ok = true;
				}
			}
			catch(IOException e) {}
			catch(JSONException e) {}

			for(int i = 0; i < ONLINE_LISTS.length; ++i)
			{
				if(ok)
					getScoreList(ONLINE_LISTS[i]).dataRefreshed();
				else
					getScoreList(ONLINE_LISTS[i]).refreshFailed();
			}

		}});
	}

	/**
	 * Sends the score to the server on a background thread. On success it joins the personal list
	 * too, the online lists take the server's answer, and the listener hears the most lasting list
	 * the score ranks in with its zero-based place (personal if no online one, null and -1 if none).
	 * On an error the score is not kept: the caller keeps it with putScoreOffline.
	 */
	public void putScoreOnline(final Score score, final int timeoutSeconds, final ScoreResultListener listener)
	{
		HighScores.runInBackground(new Runnable(){ public void run() {

			String listName = null;
			int place = -1;
			int error;

			try
			{
				JSONObject answer = HighScores.request("score", getParams() + "&device=" + HighScores.encode(highScores.getDeviceId())
						+ "&name=" + HighScores.encode(score.getName()) + "&score=" + score.getScore()
						+ "&version=" + HighScores.encode(Layout.getBuild().getString("buildversion", "")), true, timeoutSeconds);

				error = answer.getInt("error");
				if(error == 0)
				{
					JSONObject places = answer.getJSONObject("places");
					readOnlineLists(answer);

					for(int i = 0; i < ONLINE_LISTS.length && listName == null; ++i)
					{
						if(places.getInt(ONLINE_LISTS[i]) >= 0)
						{
							listName = ONLINE_LISTS[i];
							place = places.getInt(listName);
						}
					}

					int personalPlace = addPersonal(score);
					if(listName == null && personalPlace >= 0)
					{
						listName = "personal";
						place = personalPlace;
					}
				}
			}
			catch(IOException e) { error = HighScores.ERROR_TIMEOUT; }
			catch(JSONException e) { error = HighScores.ERROR_PARSE; }

			listener.resultsReturned(listName, place, error);

		}});
	}

	/**
	 * Keeps the score in the personal list only; the listener hears its place there at once.
	 */
	public void putScoreOffline(Score score, ScoreResultListener listener)
	{
		int place = addPersonal(score);

		listener.resultsReturned(place >= 0 ? "personal" : null, place, 0);
	}

	private int addPersonal(Score score)
	{
		synchronized(personal)
		{
			int place = personal.add(score);

			SharedPreferences prefs = HighScores.getPreferences();
			if(prefs != null)
			{
				JSONArray array = new JSONArray();
				for(int i = 0; i < personal.getScoreCount(); ++i)
					array.put(personal.getScoreAt(i).toJSON());
				prefs.edit().putString(getPersonalKey(), array.toString()).commit();
			}

			return place;
		}
	}

	/**
	 * All three lists are read before any is replaced, so a bad answer changes none.
	 */
	private void readOnlineLists(JSONObject answer) throws JSONException
	{
		Vector<Score> d = readScores(answer.getJSONArray("daily"));
		Vector<Score> w = readScores(answer.getJSONArray("weekly"));
		Vector<Score> o = readScores(answer.getJSONArray("overall"));

		daily.setScores(d);
		weekly.setScores(w);
		overall.setScores(o);
	}

	private static Vector<Score> readScores(JSONArray array) throws JSONException
	{
		Vector<Score> ret = new Vector<Score>();

		for(int i = 0; i < array.length(); ++i)
			ret.addElement(Score.fromJSON(array.getJSONObject(i)));

		return ret;
	}

	private String getParams()
	{
		return "type=" + gameType + "&difficulty=" + difficulty;
	}

	private String getPersonalKey()
	{
		return "personal_" + gameType + "_" + difficulty;
	}
}
