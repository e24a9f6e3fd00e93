/*
 * A process-wide singleton that caches the current User and mirrors it as Gson JSON under key
 * "user" in the "user" SharedPreferences file. saveUser and logout change memory first and then
 * write with apply, so getUser, isLoggedIn and isVip see the change at once while the disk write
 * finishes later. Until loadUser runs, the cache is null and everything reads as signed out.
 */
package com.music.editor.diy.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.music.editor.diy.loginAndVip.model.User;
import com.music.editor.diy.util.ContextHolder;

/**
 * The signed-in user, kept in memory and saved as JSON in SharedPreferences. loadUser reads the
 * saved one back at start.
 */
public final class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private static final String KEY_USER = "user";
    private final Gson gson = new Gson();
    private User user;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        // ContextHolder must already hold a context before any method here touches preferences.
        return ContextHolder.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public void loadUser() {
        String json = prefs().getString(KEY_USER, null);
        // A missing key gives null, which means signed out.
        user = json == null ? null : gson.fromJson(json, User.class);
    }

    public void saveUser(User user) {
        this.user = user;
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    /**
     * Null when nobody is signed in.
     */
    public User getUser() {
        return user;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    /**
     * From the user's isVip flag (1), as the server last reported it.
     */
    public boolean isVip() {
        return user != null && user.getIsVip() == 1;
    }

    public void logout() {
        user = null;
        prefs().edit().remove(KEY_USER).apply();
    }
}
