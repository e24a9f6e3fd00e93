// Stand-in for the device's media store (Robolectric has none): a ContentProvider for authority
// "media" whose audio, video and images tables hold the files inserted into them plus the
// matching files found in external storage.
package standin.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {
            "_id", "_display_name", "_data", "duration", "mime_type", "_size", "date_added"
    };
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] pairs = {
                "mp3", "audio/mpeg", "wav", "audio/x-wav", "aac", "audio/aac", "m4a", "audio/mp4",
                "flac", "audio/flac", "ogg", "audio/ogg", "amr", "audio/amr",
                "mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska",
                "webm", "video/webm", "mov", "video/quicktime",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
                "webp", "image/webp", "gif", "image/gif"
        };
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    // Table name ("audio", "video", "images") to the paths inserted into it.
    private final Map<String, Set<String>> inserted = new HashMap<>();
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    // Selection is null or "_data=?"; sort order is null or "date_added DESC".
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        List<File> files = new ArrayList<>();
        for (String path : paths(uri)) {
            if (selection == null || path.equals(selectionArgs[0])) {
                files.add(new File(path));
            }
        }
        // Any other sort order is ignored and rows keep their scan order, whereas the media store
        // sorts by whatever ORDER BY it is given.
        if ("date_added DESC".equals(sortOrder)) {
            files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : files) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(file, columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString("_data");
        inserted.computeIfAbsent(table(uri), table -> new LinkedHashSet<>()).add(path);
        return ContentUris.withAppendedId(uri, id(path));
    }

    // Selection is "_data=?". As on Android 11 and later, deleting a row also deletes its file.
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = selectionArgs[0];
        if (!paths(uri).contains(path)) {
            return 0;
        }
        inserted.getOrDefault(table(uri), Collections.emptySet()).remove(path);
        new File(path).delete();
        return 1;
    }

    // MediaLoader asks for no type and makes no update.
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No row is changed and 0 is returned, whereas the media store applies the values to the
        // matching rows.
        return 0;
    }

    // The table of content://media/external/<table>/media.
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    // The table's rows: the inserted paths, then the files of its media kind in external storage
    // (the root of the public folders, which Robolectric puts apart from getExternalStorageDirectory).
    private Set<String> paths(Uri uri) {
        String table = table(uri);
        Set<String> paths = new LinkedHashSet<>(inserted.getOrDefault(table, Collections.emptySet()));
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile();
        scan(root, table.equals("images") ? "image/" : table + "/", paths);
        return paths;
    }

    private static void scan(File dir, String mimePrefix, Set<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, mimePrefix, paths);
            } else if (MIME_TYPES.getOrDefault(extension(file), "").startsWith(mimePrefix)) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    private Object value(File file, String column) {
        switch (column) {
            case "_id":
                return id(file.getPath());
            case "_display_name":
                return file.getName();
            case "_data":
                return file.getPath();
            case "duration":
                return duration(file);
            case "mime_type":
                return MIME_TYPES.get(extension(file));
            case "_size":
                return file.length();
            case "date_added":
                // Taken from the file's modification time in seconds, whereas the media store
                // records when the row was added.
                return file.lastModified() / 1000;
            default:
                // An unknown column gives null here, whereas the media store's query fails on a
                // column it doesn't have.
                return null;
        }
    }

    // Each path keeps the id it got when first seen.
    private long id(String path) {
        return ids.computeIfAbsent(path, p -> ids.size() + 1L);
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    // Read from the file with ffprobe, as the device's media scanner reads it; 0 when it has none.
    private static long duration(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", file.getPath())
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String seconds = new String(process.getInputStream().readAllBytes()).trim();
            process.waitFor();
            return Math.round(Double.parseDouble(seconds) * 1000);
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return 0;
        }
    }
}
