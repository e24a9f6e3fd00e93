/*
 * Static helpers for files: creating directories, making timestamp strings for output names,
 * replacing characters a name cannot hold, reading extensions, deleting files and sharing text.
 * getTimestamp keeps one AtomicLong shared by every thread in the process, so its values strictly
 * increase even when calls land in the same millisecond.
 */
package com.music.editor.diy.util;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public final class FileUtils {
    /**
     * The last value getTimestamp handed out, so two calls in the same millisecond still differ.
     */
    private static final AtomicLong LAST_TIMESTAMP = new AtomicLong();

    private FileUtils() {
    }

    /**
     * Makes the directory and its parents. True if it exists afterwards.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false when the directory already
        // exists, which would otherwise read as a failure.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The current time in milliseconds, raised by one when needed so every call returns a new
     * value. Used in output file names.
     */
    public static String getTimestamp() {
        // updateAndGet applies the function atomically, so concurrent callers never get the same
        // value; e.g. last 1000 and clock 1000 gives 1001, while last 1000 and clock 1005 gives
        // 1005.
        return String.valueOf(LAST_TIMESTAMP.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())));
    }

    /**
     * Replaces the characters a file name cannot hold with '_'. The extension is kept.
     */
    public static String sanitizeName(String name) {
        // Only the backslash, slash, colon, star, question mark, double quote, angle brackets and
        // bar are replaced, e.g. "a/b:c.mp3" becomes "a_b_c.mp3".
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * The extension with its dot (".mp3"), or "" when the name has none.
     */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // lastIndexOf takes the final dot, so "x.tar.gz" gives ".gz", and a name that starts with
        // its only dot, such as ".mp3", returns the whole name.
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * Opens the system share chooser with the text as plain text.
     */
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
