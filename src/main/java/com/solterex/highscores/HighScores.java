package com.solterex.highscores;

import android.content.Context;
import android.content.SharedPreferences;

import com.solterex.system.solterexApplication;
import com.solterex.system.layout.Layout;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.UUID;

/**
 * The high scores of this device: one ScoreTables per game type and difficulty, and the link to
 * the score server. Server answers are JSON objects whose "error" is 0 on success; a failed
 * connection counts as a timeout and an unreadable answer as a parse error.
 */
public class HighScores
{
	static final int ERROR_TIMEOUT = -1;
	static final int ERROR_PARSE = -2;
	/**
	 * Seconds allowed for a name look-up or a refresh.
	 */
	static final int TIMEOUT = 30;

	private static HighScores sharedHighScores;

	private Hashtable<String, ScoreTables> tables = new Hashtable<String, ScoreTables>();
	/**
	 * Kept in memory only when there is no application to keep it in.
	 */
	private String deviceId;

	public interface NameResultListener
	{
		/**
		 * errorCode 0 means success; name is then the name this device last used, "" if none.
		 */
		public void nameReturned(String name, int errorCode);
	}

	public static synchronized HighScores getSharedHighScores()
	{
		if(sharedHighScores == null)
			sharedHighScores = new HighScores();

		return sharedHighScores;
	}

	/**
	 * The tables are made once and kept, so their lists and listeners stay the same.
	 */
	public synchronized ScoreTables get(byte gameType, byte difficulty)
	{
		String key = gameType + "_" + difficulty;
		ScoreTables ret = tables.get(key);

		if(ret == null)
		{
			ret = new ScoreTables(this, gameType, difficulty);
			tables.put(key, ret);
		}

		return ret;
	}

	/**
	 * Asks the server which name this device last used. The answer comes on a background thread.
	 */
	public void fetchNameFromServer(final NameResultListener listener)
	{
		runInBackground(new Runnable(){ public void run() {

			String name = null;
			int error;

			try
			{
				JSONObject answer = request("name", "device=" + encode(getDeviceId()), false, TIMEOUT);
				error = answer.getInt("error");
				if(error == 0)
					name = answer.getString("name");
			}
			catch(IOException e) { error = ERROR_TIMEOUT; }
			catch(JSONException e) { error = ERROR_PARSE; }

			listener.nameReturned(name, error);

		}});
	}

	/**
	 * The server's base address, ending in "/": the system property "scoreServer" if set (tests
	 * point it at their own server), else the build data's "scoreServer".
	 */
	public static String getServerAddress()
	{
		String ret = System.getProperty("scoreServer");

		if(ret == null)
			ret = Layout.getBuild().getString("scoreServer", "http://127.0.0.1:8765/");

		return ret.endsWith("/") ? ret : ret + "/";
	}

	/**
	 * This device's id, a random UUID made on first use and kept in the preferences.
	 */
	synchronized String getDeviceId()
	{
		SharedPreferences prefs = getPreferences();

		if(prefs != null)
			deviceId = prefs.getString("deviceId", null);

		if(deviceId == null)
		{
			deviceId = UUID.randomUUID().toString();
			if(prefs != null)
				prefs.edit().putString("deviceId", deviceId).commit();
		}

		return deviceId;
	}

	/**
	 * The app's private preferences for high scores, or null before the application exists.
	 */
	static SharedPreferences getPreferences()
	{
		solterexApplication app = solterexApplication.getrisearmyApplication();

		return app == null ? null : app.getApplicationContext().getSharedPreferences("highscores", Context.MODE_PRIVATE);
	}

	static String encode(String s) throws IOException
	{
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	static void runInBackground(Runnable r)
	{
		Thread t = new Thread(r, "HighScores");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * One request to the server: params is a form-encoded string, sent in the query (GET) or the
	 * body (POST). A status other than 200 comes back as {"error": status}.
	 */
	static JSONObject request(String path, String params, boolean post, int timeoutSeconds) throws IOException, JSONException
	{
		String address = getServerAddress() + path + (post ? "" : "?" + params);
		HttpURLConnection connection = (HttpURLConnection)new URL(address).openConnection();

		try
		{
			connection.setConnectTimeout(timeoutSeconds * 1000);
			connection.setReadTimeout(timeoutSeconds * 1000);

			if(post)
			{
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}

			int status = connection.getResponseCode();
			if(status != HttpURLConnection.HTTP_OK)
				return new JSONObject().put("error", status);

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for(int n; (n = in.read(buffer)) != -1; )
				body.write(buffer, 0, n);
			in.close();

			return new JSONObject(body.toString("UTF-8"));
		}
		finally
		{
			connection.disconnect();
		}
	}
}
