/*
 * Posts every toast through one main-looper Handler, and the Runnable reads the Context from
 * ContextHolder when it runs, not when show is called.
 */
package com.music.editor.diy.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread: the toast is always posted to the main looper.
 */
public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(final String text) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // ContextHolder.init must have run by the time this Runnable executes, since the
                // toast is built from the held context.
                Toast.makeText(ContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
