/*
 * Drives the speed, volume and extract screens under Robolectric and checks the media files they
 * write with ffmpeg. Each export goes through export. It clicks the top-bar text and requires the
 * screen to finish within 20 s. The next screen must be LocalAudioActivity with type 2, and dir
 * must then hold exactly one file, which is returned for checks on its name, length or level.
 * Because of that count, each test must start with dir empty, and its source files must live
 * elsewhere. meanDb and video call ffmpeg through Device.run: one measures a file's mean level,
 * the other makes test clips.
 */
package com.music.editor.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.editor.diy.activity.CutterAudioActivity;
import com.music.editor.diy.activity.LocalAudioActivity;
import com.music.editor.diy.activity.SpeedActivity;
import com.music.editor.diy.activity.ToTextActivity;
import com.music.editor.diy.activity.VideoToAudioActivity;
import com.music.editor.diy.activity.VolumeActivity;
import com.music.editor.diy.entity.MediaModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J6 speed and J7 volume from SelectAudioActivity (flags 3 and 2), J8 extract from MainActivity's button; their players. */
@RunWith(RobolectricTestRunner.class)
public class SpeedVolumeExtractTest {
    /**
     * The app's output folder. export expects exactly one entry in it and the failure test expects
     * none, so any file left here by an earlier step breaks them.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        dir = new File(App.getInstance().getAppDirectory());
    }

    /** Sets the factor bar, taps 完成; the file written once the screen closed into "my works". */
    private File export(Activity screen, int position, String factor) throws Exception {
        // Sets the bar and checks that the label shows the factor before exporting. Position 6
        // reads 2.0x and position 8 reads 3.0x, as in the table that
        // speedAndGainTablesMapTheBarPositions walks.
        Device.idle(100);
        ((SeekBar) screen.findViewById(R.id.seek_bar)).setProgress(position);
        assertEquals(factor, ((TextView) screen.findViewById(R.id.tv_speed)).getText().toString());
        return export(screen);
    }

    /**
     * Used on its own by the extract screen, which has no factor bar.
     */
    private File export(Activity screen) throws Exception {
        screen.findViewById(R.id.top_bar_right_text).performClick();
        // Finishing is the sign that the export ended, and the wait is capped at 20 000 ms.
        assertTrue(Device.until(screen::isFinishing, 20_000));
        Activity works = Device.next();
        assertTrue(works instanceof LocalAudioActivity);
        // getIntExtra's default of 0 means a missing type fails here as well as a wrong one.
        assertEquals(2, works.getIntent().getIntExtra("type", 0));
        File[] files = dir.listFiles();
        // Exactly one file shows that the export wrote its result and nothing else into the
        // folder.
        assertEquals(1, files.length);
        return files[0];
    }

    /**
     * Runs ffmpeg's volumedetect filter over the file, discarding the decoded output, and parses
     * the first "mean_volume: X dB" in what Device.run returns. For example, "mean_volume: -20.5
     * dB" yields -20.5. If there is no match, the test fails instead of getting a value.
     */
    private static double meanDb(File file) throws Exception {
        Matcher m = Pattern.compile("mean_volume: (\\S+) dB")
                .matcher(Device.run("ffmpeg", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-"));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    /**
     * Writes a 3 s, 64x64, 10 fps test-pattern clip into the public Movies folder, and -y
     * overwrites any older one. With sound, the sine input becomes its audio track. Without it,
     * the video stream is mapped twice, so the file has no audio track at all.
     */
    private static File video(String name, boolean sound) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // ffmpeg does not create missing folders, so the folder is made first. The result is
        // ignored because it is also false when the folder already exists.
        dir.mkdirs();
        File file = new File(dir, name);
        Device.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=10:duration=3",
                "-f", "lavfi", "-i", "sine=duration=3", "-map", "0:v", "-map", sound ? "1:a" : "0:v", "-c:v", "mpeg4",
                file.getPath());
        return file;
    }

    @Test
    public void speedExportChangesTheLengthByTheChosenFactor() throws Exception {
        File tone = Device.tone("tone.mp3", 8);
        // Flag 3 opens the speed tool, and bar position 6 is the 2.0x factor.
        File out = export(Device.selectAudio(3), 6, "2.0x");
        assertTrue(out.getName().startsWith("audio_speed_") && out.getName().endsWith(".mp3"));
        // A 2.0x factor halves the length, within 40 ms.
        assertEquals(Device.durationMs(tone) / 2.0, Device.durationMs(out), 40);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeExportChangesTheLevelByTheChosenGain() throws Exception {
        // WAV, so no encoder blurs the level; volumedetect gives tenths of a dB.
        File tone = Device.tone("tone.wav", 4);
        Activity screen = Device.selectAudio(2);
        // Flag 2 opens the volume tool, and position 8 is a 3.0x gain.
        File out = export(screen, 8, "3.0x");
        assertTrue(out.getName().startsWith("audio_volume_") && out.getName().endsWith(".wav"));
        // A 3x amplitude gain is 20·log10(3) ≈ 9.54 dB, so the output's mean level must sit
        // between 9.39 and 9.69 dB above the source's.
        assertEquals(20 * Math.log10(3), meanDb(out) - meanDb(tone), 0.15);
        // Destroying the screen must release every player it opened.
        Device.destroy(screen);
        assertTrue(Device.playersReleased(screen));
    }

    @Test
    public void extractWritesTheVideosSoundAsAac() throws Exception {
        // The clip is 3 s long with a sine track, so the extracted AAC should last about 3 000 ms.
        video("clip.mp4", true);
        Activity screen = Device.fromMain(ViewIds.videoToAudioButton, 0);
        assertTrue(screen instanceof VideoToAudioActivity);
        File out = export(screen);
        assertTrue(out.getName().endsWith(".aac"));
        assertEquals(3_000, Device.durationMs(out), 60);
        assertEquals("提取成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speedAndGainTablesMapTheBarPositions() throws Exception {
        MediaModel model = new MediaModel("t.mp3", Device.tone("t.mp3", 1).getPath(), 1000);
        // Eleven factors for bar positions 0 to 10: index i holds the label expected at progress
        // i.
        String[] factors = {"0.1", "0.2", "0.5", "0.75", "1.0", "1.5", "2.0", "2.5", "3.0", "3.5", "4.0"};
        // The speed and volume screens share one table, so both are walked with the same
        // expectations.
        for (Class<? extends Activity> type : new Class[]{SpeedActivity.class, VolumeActivity.class}) {
            Activity screen = start(type, "model", model);
            for (int i = 0; i < factors.length; i++) {
                ((SeekBar) screen.findViewById(R.id.seek_bar)).setProgress(i);
                assertEquals(factors[i] + "x", ((TextView) screen.findViewById(R.id.tv_speed)).getText().toString());
            }
        }
    }

    /**
     * setup() takes the screen through create, start and resume, so its views are ready before the
     * test touches them.
     */
    private static Activity start(Class<? extends Activity> type, String key, MediaModel model) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, model);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aDeletedFileClosesEachPlayingScreenWithTheToast() {
        // Nothing is ever written at this path, so each screen finds its file missing.
        MediaModel gone = new MediaModel("gone.mp3", dir.getPath() + "/gone.mp3", 1000);
        Class<?>[] types = {SpeedActivity.class, VolumeActivity.class, CutterAudioActivity.class,
                ToTextActivity.class, VideoToAudioActivity.class};
        // VideoToAudioActivity reads its media under "videoPath", and the other screens read it
        // under "model".
        for (Class<?> type : types) {
            // Cleared for each screen, so the toast checked is the one this screen showed and not
            // the previous screen's.
            ShadowToast.reset();
            // A screen that finishes in onCreate goes on to onDestroy alone, as on Android.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra(type == VideoToAudioActivity.class ? "videoPath" : "model", gone);
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) type, intent).create().get();
            assertEquals("音频文件有误！", ShadowToast.getTextOfLatestToast());
            // isFinishing being true means the screen closed itself after the toast.
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void failedExportsLeaveNoFileShowTheToastAndStay() throws Exception {
        // The two audio screens fail because their source is deleted after they open. The extract
        // screen fails because its clip has no sound.
        Class<?>[] types = {SpeedActivity.class, VolumeActivity.class, VideoToAudioActivity.class};
        for (int i = 0; i < types.length; i++) {
            // The audio is gone by the export; the video has no sound track.
            File source = i < 2 ? Device.tone("t.mp3", 1) : video("silent.mp4", false);
            // The screen is started while the source still exists, so it passes its open-time
            // check and only the export meets the missing file.
            Activity screen = start((Class<? extends Activity>) types[i], i < 2 ? "model" : "videoPath",
                    new MediaModel(source.getName(), source.getPath(), 1000));
            if (i < 2) {
                source.delete();
            }
            // Reset before the tap, so a toast from opening cannot satisfy the wait below.
            ShadowToast.reset();
            screen.findViewById(R.id.top_bar_right_text).performClick();
            String toast = i < 2 ? "修改失败" : "提取失败";
            // The failure toast, not a finish, marks the end of the export, and up to 20 000 ms is
            // allowed for it.
            assertTrue(Device.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 20_000));
            assertFalse(screen.isFinishing());
            // No partial output may remain in the folder after any of the three failures.
            assertEquals(0, dir.list().length);
        }
    }
}
