/*
 * Shared fixture for the tests. setUp puts process-wide state back to a fresh launch and installs
 * Robolectric hooks for media durations, recorded audio, the media store and permissions. The
 * navigation helpers follow the app as the platform would: next starts whatever activity the app
 * last asked for, nextWithin and until keep the main looper running while waiting in real time,
 * and selectAudio, fromMain and pick chain those steps through the pickers. ffmpeg and ffprobe,
 * called through run, make tone files and measure their real durations, which both the player hook
 * and the tests' assertions use.
 */
package com.music.editor.diy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.music.editor.diy.activity.MainActivity;
import com.music.editor.diy.activity.SelectAudioActivity;
import com.music.editor.diy.ads.AdConfig;
import com.music.editor.diy.ads.AdManager;
import com.music.editor.diy.ads.AdSdkInitializer;
import com.music.editor.diy.ads.BaseAdActivity;
import com.music.editor.diy.support.CustomerService;
import com.music.editor.diy.support.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.device.MediaStoreProvider;
import standin.server.StandInServer;

/**
 * The device's part for the tests and the start command: the stand-in server, the media store,
 * the player's media info (real durations), a microphone that hears a tone, and the permissions
 * the app asks for.
 */
public final class Device {
    /**
     * Granted up front in setUp so the app's permission checks pass without prompting.
     */
    public static final String[] PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};

    private Device() {
    }

    public static Application setUp() throws Exception {
        // Stopping before starting makes a server left running by a previous test give way to a
        // fresh one.
        StandInServer.stop();
        StandInServer.start();
        // The app's static state outlives a test in Robolectric's sandbox: start as a new process.
        for (Class<?> type : new Class<?>[]{EventBus.class, AdManager.class}) {
            // EventBus keeps its default in defaultInstance and AdManager in instance; nulling
            // them makes each create a new singleton on next use.
            Field field = type.getDeclaredField(type == EventBus.class ? "defaultInstance" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Ad flags and counters go back to a new non-VIP user with ads on; fromMain later turns
        // ads off for its own path.
        AdConfig.adsEnabled = true;
        AdConfig.isVip = false;
        AdConfig.interstitialShowCount = 0;
        BaseAdActivity.pendingActivityName = null;
        CustomerService.qqNumber = "";
        UserManager.getInstance().logout();
        AdSdkInitializer.init();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // DataSource keeps the path in the private field dataSource, read by reflection so each
        // prepared file reports the duration ffprobe measures; a failed read or probe surfaces
        // from the player as a RuntimeException.
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            try {
                return new ShadowMediaPlayer.MediaInfo((int) durationMs(new File((String) source.get(dataSource))), 0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // sample carries across reads, so consecutive buffers continue one unbroken sine of
            // 440 cycles per 22050 samples at amplitude 8000.
            private long sample;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample++) {
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 22050.0));
                }
                // Always fills and reports the full requested size, so reads never come up short.
                return size;
            }
        });
        shadowOf(app).grantPermissions(PERMISSIONS);
        return app;
    }

    /** Runs the main looper, letting simulated time follow until the condition holds. */
    public static boolean until(BooleanSupplier condition, long timeoutMs) {
        // The timeout is wall-clock time; each round advances simulated time by 20 ms, then sleeps
        // 10 ms so work on other threads can progress.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // A final idle runs whatever the condition's change queued before returning true.
        ShadowLooper.idleMainLooper();
        return true;
    }

    public static void idle(long simulatedMs) {
        // Advances simulated time by the given amount, running every task that falls due, without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(simulatedMs));
    }

    /** Starts, as Android would, the activity that the app last asked to start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() throws ClassNotFoundException {
        // getNextStartedActivity consumes the recorded intent, so each request is started once;
        // null means nothing was asked for since the last call.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The class comes from the intent's component, so the intent must name an explicit class.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits, running the main looper, for the app to ask for an activity, and starts it; null when none came. */
    public static <T extends Activity> T nextWithin(long timeoutMs) {
        // A one-slot array carries the started activity out of the lambda, which can only capture
        // effectively final locals.
        Object[] next = new Object[1];
        until(() -> {
            try {
                return (next[0] = next()) != null;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }, timeoutMs);
        // When until times out the slot is still null, so callers get null.
        @SuppressWarnings("unchecked") T activity = (T) next[0];
        return activity;
    }

    /** Ends the activity's life as Android does once it has finished: pause, stop, destroy. */
    public static void destroy(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    /** Whether the players the screen holds (its MediaPlayer fields) are all released. */
    public static boolean playersReleased(Activity activity) throws IllegalAccessException {
        // Counts MediaPlayer fields declared on the activity's own class only; a screen with no
        // such field yields false, as does any player not in END.
        int players = 0;
        for (Field field : activity.getClass().getDeclaredFields()) {
            if (field.getType() == MediaPlayer.class) {
                field.setAccessible(true);
                if (shadowOf((MediaPlayer) field.get(activity)).getState() != ShadowMediaPlayer.State.END) {
                    return false;
                }
                players++;
            }
        }
        return players > 0;
    }

    /** A tone made with ffmpeg in the device's Music folder. */
    public static File tone(String name, double seconds) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // mkdirs makes sure the folder exists in the sandbox's external storage before ffmpeg
        // writes into it.
        dir.mkdirs();
        File file = new File(dir, name);
        // -y overwrites an earlier file of the same name; lavfi's sine source makes a tone of the
        // given length, encoded by the file's extension.
        run("ffmpeg", "-y", "-hide_banner", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, file.getPath());
        return file;
    }

    public static long durationMs(File file) throws Exception {
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
                "default=noprint_wrappers=1:nokey=1", file.getPath());
        // ffprobe prints seconds as a decimal, so an output of 20.025 becomes 20,025 ms after
        // rounding.
        return Math.round(Double.parseDouble(out.trim()) * 1000);
    }

    public static String run(String... command) throws Exception {
        // Merging stderr into stdout lets one reader drain everything, so the process cannot stall
        // on a full error pipe, and a failure reports all output.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        }
        // A nonzero exit throws with the command and its output, so a failing tool call fails the
        // test.
        if (process.waitFor() != 0) {
            throw new IllegalStateException(Arrays.toString(command) + ": " + out);
        }
        return out.toString();
    }

    /** SelectAudioActivity with the flag: taps the first audio, then 下一步; the editor it opens. */
    public static <T extends Activity> T selectAudio(int flag) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectAudioActivity.class).putExtra("flag", flag);
        Activity select = Robolectric.buildActivity(SelectAudioActivity.class, intent).setup().get();
        // The list fills from the media store without blocking, hence the wait; only the first row
        // is tapped.
        RecyclerView list = select.findViewById(ViewIds.recyclerAudioId);
        if (!until(() -> list.getChildCount() > 0, 10_000)) {
            throw new AssertionError("no audio listed");
        }
        list.getChildAt(0).performClick();
        // The top bar's right text confirms the choice; next then starts the editor it requested,
        // or returns null if none.
        select.findViewById(R.id.top_bar_right_text).performClick();
        return next();
    }

    /** Taps a tool button of MainActivity with ads off, picks the rows in the picker it opens; the screen it opens then. */
    public static <T extends Activity> T fromMain(int button, int... rows) throws Exception {
        // Ads are switched off before MainActivity is built and stay off for the rest of the test.
        AdConfig.adsEnabled = false;
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // pick consumes the picker request the tap made; next then starts the screen the result
        // led to.
        pick(main, rows);
        return next();
    }

    /** Starts the picker that host asked for, taps the rows, confirms and hands the result back to host. */
    public static void pick(Activity host, int... rows) throws Exception {
        Activity picker = next();
        RecyclerView grid = picker.findViewById(ViewIds.recyclerPickerMedia);
        // Waits until the grid holds a child at the largest requested index; rows must not be
        // empty, since max() of nothing has no value and getAsInt throws.
        if (!until(() -> grid.getChildCount() > Arrays.stream(rows).max().getAsInt(), 10_000)) {
            throw new AssertionError("too few media");
        }
        for (int row : rows) {
            // getChildAt counts laid-out children, so rows are positions among the items currently
            // shown.
            grid.getChildAt(row).performClick();
        }
        picker.findViewById(R.id.top_bar_right_text).performClick();
        // receiveResult delivers the picker's result code and data to host's onActivityResult, as
        // Android would after the picker finishes.
        shadowOf(host).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The texts of the TextViews in a view tree, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView, including subclasses such as Button, is a leaf; groups are walked child by
        // child, giving depth-first order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /** The text view showing the given text (the ad's "关闭", a title), or null. */
    public static TextView text(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        TextView found = null;
        // Depth-first; the loop stops at the first match, so with duplicates the earliest in
        // layout order wins.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = text(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
