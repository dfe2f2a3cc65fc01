/*
 * Wraps the private session preferences; a session counts as present whenever a session_token
 * string is stored there, whatever its value.
 */
package com.renlavio.muvissantarjemputonline.hlp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the session that a sign-in leaves in the app's preferences.
 */
public class SessionManager
{
	private static final String PREF_NAME = "session";
	private static final String KEY_SESSION_TOKEN = "session_token";
	private final SharedPreferences pref;

	public SessionManager(Context context)
	{
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public boolean isLoggedIn()
	{
		return getSessionToken() != null;
	}

	public String getSessionToken()
	{
		// Null only when the key was never written, which isLoggedIn treats as signed out.
		return pref.getString(KEY_SESSION_TOKEN, null);
	}
}
