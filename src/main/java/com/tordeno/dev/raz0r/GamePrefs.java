/*
 * Stores and reads named int, float, string and boolean values in the app's default
 * SharedPreferences for the activity's context. Each Write opens its own editor and commits, so
 * the value is on disk before Write returns. Each Read returns defaultValue when the name is
 * absent.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The game's saved data, kept in the app's default SharedPreferences. Every write is committed
 * at once.
 */
public class GamePrefs
{
	private final SharedPreferences prefs;

	public GamePrefs(Activity activity)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	public void Write(String name, int value)		{ prefs.edit().putInt(name, value).commit(); }
	public void Write(String name, float value)		{ prefs.edit().putFloat(name, value).commit(); }
	public void Write(String name, String value)	{ prefs.edit().putString(name, value).commit(); }
	public void Write(String name, boolean value)	{ prefs.edit().putBoolean(name, value).commit(); }

	/**
	 * Reading a name with a type other than the one it was written with makes SharedPreferences
	 * throw a ClassCastException.
	 */
	public int ReadInt(String name, int defaultValue)			{ return prefs.getInt(name, defaultValue); }
	public float ReadFloat(String name, float defaultValue)		{ return prefs.getFloat(name, defaultValue); }
	public String ReadString(String name, String defaultValue)	{ return prefs.getString(name, defaultValue); }
	public boolean ReadBool(String name, boolean defaultValue)	{ return prefs.getBoolean(name, defaultValue); }
}
