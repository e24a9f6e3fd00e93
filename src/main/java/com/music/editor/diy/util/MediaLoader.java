/*
 * Builds lists of MediaModel (name, path, duration) on a new thread per call and posts each list
 * back through a main-looper Handler, so callbacks run on the main thread. The audio, video and
 * image loaders read the media store ordered by DATE_ADDED descending. loadAppAudio instead lists
 * a directory sorted by modification time and looks up each file's duration in the audio table.
 * addToMediaStore and deleteFile keep that table in step with the files the app writes and
 * removes, always matching rows by their DATA path.
 */
package com.music.editor.diy.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.music.editor.diy.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Reads media lists from the device's media store (or the app directory) on a background thread
 * and hands them to the callback on the main thread, newest first.
 */
public final class MediaLoader {
    /**
     * Shared by every loader to deliver results onto the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    private MediaLoader() {
    }

    public interface LoadCallback {
        void onLoaded(ArrayList<MediaModel> list);
    }

    public static void loadAudio(Context context, LoadCallback callback) {
        query(context, AUDIO_URI, true, callback);
    }

    public static void loadVideos(Context context, LoadCallback callback) {
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, callback);
    }

    /**
     * Images have no duration: their models hold 0.
     */
    public static void loadImages(Context context, LoadCallback callback) {
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, callback);
    }

    /**
     * Columns are read by position: 0 is the name, 1 the path and 2 the duration when withDuration
     * is true, so the projection order must match the reads below.
     */
    private static void query(Context context, final Uri uri, final boolean withDuration, final LoadCallback callback) {
        final ContentResolver resolver = context.getContentResolver();
        final String[] projection = withDuration
                ? new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA};
        // The resolver and projection are prepared on the caller's thread; the query and the
        // cursor walk happen on the new thread.
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            // try-with-resources closes the cursor even if reading throws, and it accepts a null
            // resource; a null cursor fails the loop guard and yields an empty list.
            try (Cursor cursor = resolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    list.add(new MediaModel(cursor.getString(0), cursor.getString(1), withDuration ? cursor.getLong(2) : 0));
                }
            }
            // The list is posted even when empty, so a store with no matching rows still reaches
            // the callback.
            MAIN.post(() -> callback.onLoaded(list));
        }).start();
    }

    /**
     * The audio files directly in dir ("my works"), newest first. The duration comes from the
     * file's media store row (see addToMediaStore), or 0 when it has none.
     */
    public static void loadAppAudio(Context context, final String dir, final LoadCallback callback) {
        final ContentResolver resolver = context.getContentResolver();
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            // listFiles returns null when dir is missing or not a directory; the callback then
            // gets an empty list.
            File[] files = new File(dir).listFiles();
            if (files != null) {
                // Sorted before filtering, so the kept audio files stay newest first by
                // lastModified.
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                for (File file : files) {
                    String mimeType = mimeType(file.getName());
                    // Only regular files whose extension maps to an "audio/" MIME type are kept;
                    // subdirectories and unknown extensions are skipped.
                    if (file.isFile() && mimeType != null && mimeType.startsWith("audio/")) {
                        // One extra media store query per kept file, all on this background
                        // thread.
                        list.add(new MediaModel(file.getName(), file.getPath(), storedDuration(resolver, file.getPath())));
                    }
                }
            }
            MAIN.post(() -> callback.onLoaded(list));
        }).start();
    }

    /**
     * Looks up the row whose DATA equals the exact path string; returns 0 when the cursor is null
     * or no row matches.
     */
    private static long storedDuration(ContentResolver resolver, String path) {
        try (Cursor cursor = resolver.query(AUDIO_URI, new String[]{MediaStore.Audio.Media.DURATION},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    /**
     * Registers an audio file (a finished export or recording) so the audio lists show it.
     */
    public static void addToMediaStore(Context context, String path) {
        // DATA holds the path exactly as given, so storedDuration and deleteFile must later be
        // called with the same string to find this row.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(path));
        // Runs on the calling thread, and no duration is put into the values here.
        context.getContentResolver().insert(AUDIO_URI, values);
    }

    /**
     * Removes the file's media store row and deletes the file.
     */
    public static void deleteFile(Context context, String path) {
        // The row is removed first, then the file; both use the path as it was stored.
        context.getContentResolver().delete(AUDIO_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        FileUtils.deleteFile(path);
    }

    /**
     * From the extension, e.g. "audio/mpeg" for ".mp3"; null when unknown.
     */
    private static String mimeType(String name) {
        // getExtension keeps the dot, so substring(1) drops it before the lookup, and lower-casing
        // lets ".MP3" map like ".mp3".
        String extension = FileUtils.getExtension(name);
        return extension.isEmpty() ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase(Locale.ROOT));
    }
}
