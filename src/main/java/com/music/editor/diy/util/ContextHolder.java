/*
 * A static slot for one Context: init overwrites it on every call, and getContext returns whatever
 * was stored last.
 */
package com.music.editor.diy.util;

import android.content.Context;

/**
 * Keeps the application context for helpers that have none of their own (ToastUtils,
 * UserManager). Set once by App.onCreate; null before that.
 */
public final class ContextHolder {
    private static Context context;

    private ContextHolder() {
    }

    public static void init(Context app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }
}
