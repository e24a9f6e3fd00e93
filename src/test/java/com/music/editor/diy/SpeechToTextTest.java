/*
 * Covers speech to text from the audio picker, from the local audio list, and from the recognition
 * result itself, using a spoken WAV made with espeak-ng in the public Music folder. The first test
 * follows SelectAudioActivity into ToTextActivity and waits for real recognition before checking
 * copy and share. The second checks the three-minute limit on the local list's to-text button. The
 * third gives ToTextActivity a file it can open but not recognise, then passes results in
 * directly.
 */
package com.music.editor.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.music.editor.diy.activity.LocalAudioActivity;
import com.music.editor.diy.activity.SelectAudioActivity;
import com.music.editor.diy.activity.ToTextActivity;
import com.music.editor.diy.entity.MediaModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J9: speech to text from the audio picker and from the local list, and the recogniser's answer. */
@RunWith(RobolectricTestRunner.class)
public class SpeechToTextTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
    }

    private static File speech() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        File file = new File(dir, "speech.wav");
        // -v en-us+f2 picks the voice variant and -s 120 the speed in words per minute.
        Device.run("espeak-ng", "-v", "en-us+f2", "-s", "120", "-w", file.getPath(), "yes please stop");
        return file;
    }

    @Test
    public void pickedSpeechBecomesTextThatCanBeCopiedAndShared() throws Exception {
        speech();
        // MainActivity's speech-to-text button opens the picker with no flag.
        SelectAudioActivity select = Robolectric.buildActivity(SelectAudioActivity.class).setup().get();
        RecyclerView list = select.findViewById(R.id.recyclerAudioId);
        assertTrue(Device.until(() -> list.getChildCount() == 1, 5000));
        // Selecting the only row and confirming starts ToTextActivity, which is taken with
        // Device.next.
        list.getChildAt(0).performClick();
        select.findViewById(R.id.top_bar_right_text).performClick();
        ToTextActivity toText = Device.next();
        EditText box = toText.findViewById(R.id.ed_to_text);
        // Up to 15 s is allowed for recognition to fill the box.
        assertTrue(Device.until(() -> box.length() > 0, 15_000));
        String text = box.getText().toString();
        // What pocketsphinx heard, without the recogniser's "[start,end]" prefix (its words may vary
        // a little between machines).
        assertTrue(text, text.startsWith(" ") && text.contains("please"));

        toText.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy must put exactly the box's text on the clipboard.
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        toText.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Share starts a chooser, and the send Intent itself is nested in the chooser's
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void localListOpensShortTracksAndRefusesTracksOverThreeMinutes() throws Exception {
        File speech = speech();
        // 181 s is one second over the three-minute limit of 180 s.
        Device.tone("long.mp3", 181);
        // Opened here with type 1 and this title as its extras.
        Intent intent = new Intent(app, LocalAudioActivity.class).putExtra("type", 1).putExtra("title", "本地音频");
        LocalAudioActivity local = Robolectric.buildActivity(LocalAudioActivity.class, intent).setup().get();
        RecyclerView list = local.findViewById(R.id.recyclerAudio);
        assertTrue(Device.until(() -> list.getChildCount() == 2, 10_000));
        for (int i = 0; i < 2; i++) {
            // Resetting before each tap makes getLatestDialog null unless this tap showed a
            // dialog.
            ShadowDialog.reset();
            list.getChildAt(i).findViewById(R.id.item_to_text).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Rows are told apart by their text, not their position, since their order isn't
            // asserted.
            if (Device.texts(list.getChildAt(i)).contains("long.mp3")) {
                assertNull(started);
                assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("非常抱歉，暂时只支持3分钟以内的音频转文字！"));
            } else {
                assertNull(dialog);
                MediaModel model = started.getParcelableExtra("model");
                // The short clip opens ToTextActivity with its MediaModel, whose path must be the
                // spoken file.
                assertEquals(speech.getPath(), model.getPath());
            }
        }
    }

    @Test
    public void answerKeepsTheTextAfterItsTimesAndAFailureEndsTheLoadingWithItsTip() throws Exception {
        // The player opens it (it has a duration), but it holds no sound for the recogniser.
        File noSound = new File(app.getExternalFilesDir(null), "no_sound.m4a");
        // A one-second MP4 with video only, made from a lavfi colour source.
        Device.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=s=16x16:d=1", "-f", "mp4", noSound.getPath());
        // The MediaModel supplies a duration of 1000 ms up front.
        Intent intent = new Intent(app, ToTextActivity.class).putExtra("model", new MediaModel(noSound.getName(), noSound.getPath(), 1000));
        ToTextActivity toText = Robolectric.buildActivity(ToTextActivity.class, intent).setup().get();
        assertTrue(Device.until(() -> Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("转文字失败了！"), 10_000));
        // The first dialog shown is the loading tip, and it must be closed once the failure dialog
        // is up.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing()); // the loading tip
        EditText box = toText.findViewById(R.id.ed_to_text);
        assertEquals("", box.getText().toString());

        // With 2 as the second argument, the assertion expects "[0:0.000,0:1.500] hello there" to
        // become " hello there": everything after the closing bracket, including the space.
        toText.f(null, 2, "[0:0.000,0:1.500] hello there", 2, null);
        assertEquals(" hello there", box.getText().toString());
        // With 3 as the second argument, the assertion expects the string unchanged.
        toText.f(null, 3, "hello", 2, null);
        assertEquals("hello", box.getText().toString());
    }
}
