/*
 * Stores string values in a private preferences file together with the second at which each was
 * written. setContext must be called before any read, write or clear, because each call opens the
 * file through the static context.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class TimedCache
{
	private static TimedCache instance;
	private static Context context;

	private static final String prefsName = "XunXinCache";


	public static TimedCache getInstance()
	{
		if (instance == null)
		{
			instance = new TimedCache();
		}
		return instance;
	}

	public static void setContext(Context context)
	{
		TimedCache.context = context;
	}




	public void putCachedValue(String key, String value)
	{
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		// Seconds since the epoch, stored under the key with "time" appended, so key "menu" gets
		// its stamp under "menutime".
		long current = new Date().getTime()/1000;
		prefs.edit().putString(key, value).commit();
		// The value and its timestamp go out in two separate commits, and getCachedValue never
		// reads the stamp.
		prefs.edit().putLong(key+"time", current).commit();
	}

	public String getCachedValue(String key)
	{
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		// Returns an empty string when nothing is stored under the key, so callers cannot tell a
		// missing key from a stored empty string.
		return prefs.getString(key, "");
	}

	/** Drops every cached answer, e.g. after a change of store or account. */
	public void clear()
	{
		// Removes the timestamp keys as well, since they share the file with the values.
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().commit();
	}




}
