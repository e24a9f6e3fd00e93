/*
 * Tests SoundRecordActivity's record button, duration ticker, save, and the finish and cancel
 * actions, with the activity built directly as LocalAudioActivity's record button would start it.
 * recording reads whether the button shows the stop icon, duration reads the ticker, and
 * dialogTexts reads the latest dialog, so the tests check what the screen shows plus the saved
 * file. Events subscribes on the default EventBus to count the MessageEvent that finish posts.
 * Each stop is followed by a wait for the saved or failed toast before anything else is asserted.
 */
package com.music.editor.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.editor.diy.activity.SoundRecordActivity;
import com.music.editor.diy.entity.MessageEvent;
import com.music.editor.diy.view.WaveView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** J12: recording from the microphone into the app directory, the duration ticker and the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private Application app;
    private SoundRecordActivity record;

    /**
     * Collects every MessageEvent posted while registered; the first test expects finish to post
     * exactly one.
     */
    public static class Events {
        final List<MessageEvent> received = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            received.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
    }

    private void open() {
        // LocalAudioActivity's record button starts it with no extras.
        record = Robolectric.buildActivity(SoundRecordActivity.class).setup().get();
    }

    private boolean recording() {
        ImageView button = record.findViewById(R.id.ibSoundRecord);
        // Only the button's drawable resource is read as the record state: the stop icon means a
        // take is running.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == R.mipmap.ic_sound_record_stop;
    }

    private String duration() {
        return ((TextView) record.findViewById(R.id.tvSoundRecordDuration)).getText().toString();
    }

    private void tap(int id) {
        record.findViewById(id).performClick();
    }

    private static List<String> dialogTexts() {
        return Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void startAndStopSaveAWavThatFinishReportsAndReturns() throws Exception {
        open();
        Events events = new Events();
        EventBus.getDefault().register(events);
        tap(R.id.ibSoundRecord);
        // Waits for both the stop icon and a one-second ticker, so the take has run before stop is
        // tapped.
        assertTrue(Device.until(() -> recording() && duration().equals("00:00:01"), 5000));
        tap(R.id.ibSoundRecord);
        assertTrue(Device.until(() -> "录音已保存！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(recording());

        // After one take, exactly one file must be in the app directory.
        File[] saved = new File(App.getInstance().getAppDirectory()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("record_\\d+\\.wav"));
        // The saved file must hold at least 300 ms of audio.
        assertTrue(Device.durationMs(saved[0]) >= 300);
        String level = Device.run("ffmpeg", "-hide_banner", "-i", saved[0].getPath(), "-af", "volumedetect", "-f", "null", "-");
        // Searches ffmpeg's volumedetect report for a mean volume of -15.x dB; the whole report is
        // the failure message.
        assertTrue(level, level.contains("mean_volume: -15."));
        // The file must also be in MediaStore's audio table, matched by its DATA path.
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{saved[0].getPath()}, null)) {
            assertEquals(1, row.getCount());
        }
        // WaveView's private samples list is read by reflection and must have been filled during
        // recording.
        Field samples = WaveView.class.getDeclaredField("samples");
        samples.setAccessible(true);
        assertFalse(((Collection<?>) samples.get(record.findViewById(R.id.waveView))).isEmpty());

        tap(R.id.tvSoundRecordFinish);
        assertEquals(1, events.received.size());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        assertTrue(record.isFinishing());
    }

    @Test
    public void withoutPermissionBeforeRecordingAndAfterAFailedSaveTheMatchingDialogShows() throws Exception {
        // Denied before the activity is created, so the check at startup already shows a toast.
        shadowOf(app).denyPermissions("android.permission.RECORD_AUDIO");
        open();
        assertEquals("获取权限失败，录音无法使用！", ShadowToast.getTextOfLatestToast());
        tap(R.id.ibSoundRecord);
        assertTrue(dialogTexts().contains("您未授予相关权限，录音无法使用！"));
        // Waits the full 500 ms; false means recording never started.
        assertFalse(Device.until(this::recording, 500));

        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        // A fresh activity with the permission granted; finishing before any take shows the
        // not-started dialog.
        open();
        tap(R.id.tvSoundRecordFinish);
        assertTrue(dialogTexts().contains("录音未开始或结束！"));

        // The app directory can't hold the file: a plain file has its name.
        File directory = new File(App.getInstance().getAppDirectory());
        // Replacing the directory with a plain file of the same name makes the save fail.
        assertTrue(directory.delete() && directory.createNewFile());
        tap(R.id.ibSoundRecord);
        assertTrue(Device.until(() -> "录音保存失败！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After a failed save, finish shows its own dialog and the activity stays open; only
        // cancel then closes it with RESULT_CANCELED.
        tap(R.id.tvSoundRecordFinish);
        assertTrue(dialogTexts().contains("录音保存失败，无法进行确认操作！"));
        assertFalse(record.isFinishing());

        tap(R.id.tvSoundRecordCancel);
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(record).getResultCode());
    }

    @Test
    public void finishDuringASecondRecordingWaitsForItAndLeavingStopsTheRecorder() throws Exception {
        open();
        tap(R.id.ibSoundRecord);
        assertTrue(Device.until(this::recording, 5000));
        tap(R.id.ibSoundRecord);
        assertTrue(Device.until(() -> "录音已保存！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        tap(R.id.ibSoundRecord);
        assertTrue(Device.until(this::recording, 5000));
        // Finish during a running second take is refused with the same dialog as before any take.
        tap(R.id.tvSoundRecordFinish);
        assertTrue(dialogTexts().contains("录音未开始或结束！"));
        assertFalse(record.isFinishing());

        // Clears the first take's toast so the wait below passes only on a new one.
        ShadowToast.reset();
        tap(R.id.tvSoundRecordCancel);
        // Destroying after cancel must stop the running recorder, and its save still shows the
        // toast.
        Device.destroy(record);
        assertTrue(Device.until(() -> "录音已保存！".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** Starts recording at a whole second of the clock, waiting without moving it. */
    private void startAtWholeSecond() throws InterruptedException {
        // Pads the clock to the next whole second: at uptime 12345 ms it idles 655 ms to reach
        // 13000; at an exact second it idles a full 1000.
        Device.idle(1000 - SystemClock.uptimeMillis() % 1000);
        tap(R.id.ibSoundRecord);
        // Real time bounds this loop; idleMainLooper runs due tasks without advancing the clock,
        // so the ticker must still read zero.
        for (long end = System.currentTimeMillis() + 5000; !recording() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("00:00:00", duration());
    }

    @Test
    public void durationShowsHoursMinutesAndSecondsAndStartsAgainFromZero() throws Exception {
        open();
        startAtWholeSecond();
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s and shows as 01:02:05.
        Device.idle(3_725_000);
        assertEquals("01:02:05", duration());
        tap(R.id.ibSoundRecord);
        assertTrue(Device.until(() -> !recording(), 5000));
        // A second's pause after the stop icon is gone, before recording starts again.
        Device.idle(1000);

        startAtWholeSecond();
        // 59999 ms still floors to 59 s and the next millisecond reaches one minute, which shows
        // the count restarted at zero rather than going on from 01:02:05.
        Device.idle(59_999);
        assertEquals("00:00:59", duration());
        Device.idle(1);
        assertEquals("00:01:00", duration());
    }
}
