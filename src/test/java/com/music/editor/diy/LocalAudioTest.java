/*
 * Drives MainActivity's local-audio and my-works buttons under Robolectric, using audio files made
 * by the Device helper, and checks the LocalAudioActivity list each button opens. open clicks a
 * button, takes the started activity from Device.next and waits until the list and its empty
 * layout agree on a row count. rowTexts and tapPlay then read rows back, and tapPlay checks the
 * player's state through reflection. The first test also goes into SoundRecordActivity and back,
 * and expects the new recording to join the list that is still open.
 */
package com.music.editor.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.editor.diy.activity.LocalAudioActivity;
import com.music.editor.diy.activity.MainActivity;
import com.music.editor.diy.activity.SoundRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/** J10 and J11: the device's audio and "my works" listed from MainActivity, played and paused. */
@RunWith(RobolectricTestRunner.class)
public class LocalAudioTest {
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits up to 10 s for exactly rows children, with layoutEmpty visible only when rows is 0, so
     * a call with 0 proves the empty state rather than a list that has not loaded yet.
     */
    private LocalAudioActivity open(int button, int rows) throws Exception {
        main.findViewById(button).performClick();
        LocalAudioActivity local = Device.next();
        RecyclerView list = local.findViewById(R.id.recyclerAudio);
        assertTrue(Device.until(() -> list.getChildCount() == rows && local.findViewById(R.id.layoutEmpty)
                .getVisibility() == (rows == 0 ? View.VISIBLE : View.GONE), 10_000));
        return local;
    }

    /**
     * Joins each row's texts with spaces and collects them in a set, so the assertions don't
     * depend on row order; for example "two.mp3 00:00:02 转文字".
     */
    private static HashSet<String> rowTexts(LocalAudioActivity local) {
        RecyclerView list = local.findViewById(R.id.recyclerAudio);
        HashSet<String> texts = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(String.join(" ", Device.texts(list.getChildAt(i))));
        }
        return texts;
    }

    /** Taps the row's play button; true when the player plays and the row shows the pause icon. */
    private static boolean tapPlay(LocalAudioActivity local, int row) throws Exception {
        RecyclerView list = local.findViewById(R.id.recyclerAudio);
        list.getChildAt(row).findViewById(R.id.item_play).performClick();
        Device.idle(100);
        ImageView icon = list.getChildAt(row).findViewById(R.id.item_play);
        int iconId = shadowOf(icon.getDrawable()).getCreatedFromResId();
        // The private player field is read by reflection so the icon is compared with the player's
        // real state, not only with the last tap.
        Field field = LocalAudioActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        boolean playing = ((MediaPlayer) field.get(local)).isPlaying();
        assertEquals(playing ? R.mipmap.ic_pause : R.mipmap.ic_play, iconId);
        return playing;
    }

    @Test
    public void deviceAudioIsListedWithDurationsPlaysPausesAndShowsANewRecording() throws Exception {
        // Opened once before any tones exist to see the empty layout, then opened again after two
        // files are made.
        open(R.id.localAudioButton, 0);
        Device.tone("two.mp3", 2);
        Device.tone("three.wav", 3);
        LocalAudioActivity local = open(R.id.localAudioButton, 2);
        // The durations come from the tone lengths, 2 s and 3 s, formatted as hh:mm:ss.
        assertEquals(new HashSet<>(Arrays.asList("two.mp3 00:00:02 转文字", "three.wav 00:00:03 转文字")), rowTexts(local));
        // The same row is tapped twice, first to play and then to pause, and each time the icon
        // must match the player.
        assertTrue(tapPlay(local, 1));
        assertTrue(!tapPlay(local, 1));

        local.findViewById(R.id.top_bar_right_image).performClick();
        SoundRecordActivity record = Device.next();
        record.findViewById(R.id.ibSoundRecord).performClick();
        TextView duration = record.findViewById(R.id.tvSoundRecordDuration);
        // Waits for the ticker to reach one second before the second tap stops the take.
        assertTrue(Device.until(() -> duration.getText().toString().equals("00:00:01"), 5000));
        record.findViewById(R.id.ibSoundRecord).performClick();
        assertTrue(Device.until(() -> "录音已保存！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        record.findViewById(R.id.tvSoundRecordFinish).performClick();
        assertTrue(record.isFinishing());
        RecyclerView list = local.findViewById(R.id.recyclerAudio);
        // Back in the LocalAudioActivity that stayed open, the list must grow from 2 to 3 rows
        // without being reopened.
        assertTrue(Device.until(() -> list.getChildCount() == 3, 10_000));
        // The new file's name carries a number and its length is a single-digit second count, so a
        // pattern is used.
        assertTrue(rowTexts(local).stream().anyMatch(row -> row.matches("record_\\d+\\.wav 00:00:0\\d 转文字")));
    }

    @Test
    public void myWorksListsTheAudioInTheAppDirectoryAndPlaysIt() throws Exception {
        // Only audio inside the app directory counts: work.mp3 is moved there, while the .txt file
        // beside it and other.mp3 elsewhere must both stay out of the list.
        File work = new File(App.getInstance().getAppDirectory(), "work.mp3");
        Files.move(Device.tone("work.mp3", 2).toPath(), work.toPath());
        Files.write(new File(work.getParentFile(), "notes.txt").toPath(), "notes".getBytes());
        Device.tone("other.mp3", 1);
        LocalAudioActivity local = open(R.id.myWorksButton, 1);
        assertEquals(new HashSet<>(Arrays.asList("work.mp3 00:00:02 转文字")), rowTexts(local));
        assertTrue(tapPlay(local, 0));
        // Destroying the activity must release its players.
        Device.destroy(local);
        assertTrue(Device.playersReleased(local));
    }
}
