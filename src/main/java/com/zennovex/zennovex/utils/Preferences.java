/*
 * Keeps session tokens, the signed-in user's JSON and a first-launch flag in one private
 * SharedPreferences file. Each setter uses apply, so a read right after it sees the new value in
 * memory while the disk write may still be pending.
 */
package com.zennovex.zennovex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's stored settings: session tokens, the signed-in user (as JSON) and the first-launch flag.
 */
@Singleton
public class Preferences {
    private static final String AUTH_TOKEN = "authenticationToken";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String USER = "user";
    private static final String FIRST_LAUNCH = "firstLaunch";

    private final SharedPreferences prefs;

    @Inject
    public Preferences(Context context) {
        prefs = context.getSharedPreferences("zennovex", Context.MODE_PRIVATE);
    }

    public String getAuthenticationToken() {
        // Null when nothing is stored, for example after clearUserSettings.
        return prefs.getString(AUTH_TOKEN, null);
    }

    public void setAuthenticationToken(String token) {
        prefs.edit().putString(AUTH_TOKEN, token).apply();
    }

    public String getRefreshToken() {
        return prefs.getString(REFRESH_TOKEN, null);
    }

    public void setRefreshToken(String token) {
        prefs.edit().putString(REFRESH_TOKEN, token).apply();
    }

    /** The signed-in user as JSON, or null. */
    public String getUser() {
        return prefs.getString(USER, null);
    }

    public void setUser(String userJson) {
        prefs.edit().putString(USER, userJson).apply();
    }

    public boolean isFirstLaunch() {
        // Defaults to true until setFirstLaunch stores a value, so a fresh install reads as a
        // first launch.
        return prefs.getBoolean(FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean(FIRST_LAUNCH, firstLaunch).apply();
    }

    /** Removes everything stored for the signed-in user; the first-launch flag stays. */
    public void clearUserSettings() {
        // One editor removes all three keys in a single apply, so they change together.
        prefs.edit().remove(AUTH_TOKEN).remove(REFRESH_TOKEN).remove(USER).apply();
    }
}
