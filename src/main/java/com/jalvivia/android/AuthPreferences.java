/*
 * Stores the login token, username and last authentication time in one private SharedPreferences
 * file, shared through a single lazily created instance. setContext must run before any other
 * method, because every getter and setter reads the authPreferences field, which stays null until
 * then.
 */
package com.jalvivia.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class AuthPreferences {
	public static final String PREFERENCES_KEY = "AuthPrefs";
	public static final String TOKEN_KEY = "token";
	public static final String AUTH_TIME_KEY = "AuthTime";
	public static final String USERNAME_KEY = "username";
	private SharedPreferences authPreferences;
	/**
	 * The JVM initializes this nested class only on the first getInstance call, so the instance is
	 * built lazily and exactly once.
	 */
	private static class Holder {
	    static final AuthPreferences _INSTANCE = new AuthPreferences();
	}
	private AuthPreferences(){};
	public static AuthPreferences getInstance() {
	    return Holder._INSTANCE;
	}
	/**
	 * Each writer uses commit, which writes before returning, and returns this so calls can be
	 * chained, e.g. setToken(t).setAuthTime(now).
	 */
	public AuthPreferences clearToken() {
		authPreferences.edit().remove(TOKEN_KEY).commit();
		return this;
	}
	public AuthPreferences clearUsername() {
		authPreferences.edit().remove(USERNAME_KEY).commit();
		return this;
	}
	/**
	 * Returns 0 when no time has been stored.
	 */
	public long getAuthTime() {
		return authPreferences.getLong(AUTH_TIME_KEY, 0L);
	}
	public String getToken() {
		// Returns null when no token is stored.
		return authPreferences.getString(TOKEN_KEY, null);
	}
	public String getUsername() {
		return authPreferences.getString(USERNAME_KEY, null);
	}
	public boolean hasToken() {
		return authPreferences.contains(TOKEN_KEY);
	}
	public boolean hasUsername() {
		return authPreferences.contains(USERNAME_KEY);
	}
	public AuthPreferences setAuthTime(long time) {
		authPreferences.edit().putLong(AUTH_TIME_KEY, time).commit();
		return this;
	}
	public void setContext(Context ctx) {
		authPreferences = ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
	}
	public AuthPreferences setToken(String authToken) {
		authPreferences.edit().putString(TOKEN_KEY, authToken).commit();
		return this;
	}

	public AuthPreferences setUsername(String username) {
		authPreferences.edit().putString(USERNAME_KEY, username).commit();
		return this;
	}
}
