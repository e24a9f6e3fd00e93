/*
 * Covers joining and mixing through the real picker flow, plus a failure path started directly.
 * tone dates each generated file so the picker lists it at a chosen row, drag moves cutter handles
 * by touch, and texts and find read the screens. made finds the one output with a given prefix,
 * and assertWorksOpened checks that the finished screen led to the works list. Each test starts
 * from Device.setUp with an app directory that should hold only what the tested screen writes.
 */
package com.music.editor.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.music.editor.diy.activity.HunhActivity;
import com.music.editor.diy.activity.JointActivity;
import com.music.editor.diy.activity.LocalAudioActivity;
import com.music.editor.diy.entity.MediaModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J4 and J5: two audios picked from MainActivity's join and mix buttons. */
@RunWith(RobolectricTestRunner.class)
public class JoinMixTest {
    /**
     * The app's output directory; each test counts its files to check that intermediate files were
     * deleted.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        dir = new File(App.getInstance().getAppDirectory());
    }

    /** A tone listed at the given row (newest first). */
    private static File tone(String name, double seconds, int row) throws Exception {
        File file = Device.tone(name, seconds);
        // Row 0 gets 100,000,000 ms and each later row one million ms less, so row 2 at 98,000,000
        // lists after rows 0 and 1 when the newest come first.
        file.setLastModified(100_000_000L - row * 1000_000L);
        return file;
    }

    private static String texts(Activity screen, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(((TextView) screen.findViewById(id)).getText()).append(' ');
        }
        // Labels are joined with single spaces, and trim drops the trailing one.
        return out.toString().trim();
    }

    private File made(String prefix) {
        // Asserts that exactly one file starts with the prefix, so a stray extra output fails
        // here.
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix));
        assertEquals(1, files.length);
        return files[0];
    }

    private static void drag(View handle, float dx) {
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 8, 8, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 8 + dx, 8, 0));
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void assertWorksOpened(Activity screen) throws Exception {
        assertTrue(screen.isFinishing());
        // Device.next consumes the pending start request; type 2 marks the works list.
        Activity works = Device.next();
        assertTrue(works instanceof LocalAudioActivity);
        assertEquals(2, works.getIntent().getIntExtra("type", 0));
    }

    @Test
    public void joinsThePickedClipsAfterOneIsReplaced() throws Exception {
        File a = tone("a.mp3", 3, 0);
        tone("b.mp3", 5, 1);
        File c = tone("c.mp3", 2, 2);
        // Rows 0 and 1 pick a.mp3 and b.mp3, the two newest tones.
        Activity joint = Device.fromMain(ViewIds.jointButton, 0, 1);
        int[] labels = {ViewIds.name1Text, ViewIds.duration1Text, ViewIds.name2Text, ViewIds.duration2Text};
        assertEquals("a.mp3 00:00:03 b.mp3 00:00:05", texts(joint, labels));

        // Removing clip 2 hides its layout, and merging with only one clip is refused with a toast
        // instead of starting.
        joint.findViewById(ViewIds.remove2Button).performClick();
        assertEquals(View.GONE, joint.findViewById(ViewIds.clip2Layout).getVisibility());
        joint.findViewById(ViewIds.mergeButton).performClick();
        assertEquals("请选择音频！", ShadowToast.getTextOfLatestToast());
        // pickAudio2Text requests a new picker, and Device.pick fills clip 2 with row 2, c.mp3.
        joint.findViewById(ViewIds.pickAudio2Text).performClick();
        Device.pick(joint, 2);
        assertEquals(View.VISIBLE, joint.findViewById(ViewIds.clip2Layout).getVisibility());
        assertEquals("a.mp3 00:00:03 c.mp3 00:00:02", texts(joint, labels));

        joint.findViewById(ViewIds.mergeButton).performClick();
        assertTrue(Device.until(joint::isFinishing, 30_000));
        assertEquals("合并成功", ShadowToast.getTextOfLatestToast());
        // Only the joined file is left: the two transcoded clips are deleted.
        assertEquals(1, dir.list().length);
        // The join must last as long as both sources together, within 60 ms; for example, 3,026
        // and 2,026 ms give 5,052 ms.
        assertEquals(Device.durationMs(a) + Device.durationMs(c), Device.durationMs(made("audio_cut_")), 60);
        assertWorksOpened(joint);
    }

    @Test
    public void mixesTheTrimmedClipsIntoTheShorterLength() throws Exception {
        File a = tone("a.mp3", 6, 0);
        tone("b.mp3", 10, 1);
        tone("c.mp3", 4, 2);
        // Rows 0 and 1 make a.mp3 (6 s) clip 1 and b.mp3 (10 s) clip 2; the screen opens with a
        // notice dialog that must be dismissed first.
        Activity hunh = Device.fromMain(ViewIds.mixButton, 0, 1);
        Dialog notice = ShadowDialog.getLatestDialog();
        View root = notice.getWindow().getDecorView();
        assertTrue(notice.isShowing() && find(root, "混音后音频时长为最短音频的时长") != null);
        find(root, "确定").performClick();
        assertFalse(notice.isShowing());

        // Both cutters span 280 px; the handles stay inside it and a handle width apart.
        Device.idle(100);
        View right1 = hunh.findViewById(ViewIds.ivCutterRight);
        View left2 = hunh.findViewById(ViewIds.ivCutterLeft2);
        // right1 cannot pass 280, and left2 stops at 264, 16 px short of its own right handle at
        // 280.
        drag(right1, 50);
        drag(left2, 1000);
        assertEquals(280f, right1.getX(), 0);
        assertEquals(264f, left2.getX(), 0);
        drag(left2, -1000);
        assertEquals(0f, left2.getX(), 0);
        // Clip 1 (6 s) ends at 5 s, clip 2 (10 s) runs from 3 s to 6 s.
        drag(right1, -280 / 6f);
        drag(left2, 84);
        drag(hunh.findViewById(ViewIds.ivCutterRight2), -112);
        assertEquals("00:00:00 00:00:05 00:00:05 00:00:03 00:00:06 00:00:03", texts(hunh, ViewIds.startTime,
                ViewIds.endTime, ViewIds.sumTime, ViewIds.startTime2, ViewIds.endTime2, ViewIds.sumTime2));
        // Clip 1 removed: the mix waits for another pick, which starts at its full range (4 s).
        hunh.findViewById(ViewIds.deleteButton1).performClick();
        hunh.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals("请选择音频！", ShadowToast.getTextOfLatestToast());
        hunh.findViewById(ViewIds.pickButton1).performClick();
        Device.pick(hunh, 2);
        assertEquals("00:00:00 00:00:04 00:00:04", texts(hunh, ViewIds.startTime, ViewIds.endTime, ViewIds.sumTime));
        // The new clip puts the first cutter's right handle back at the span's end.
        assertEquals(280f, right1.getX(), 0);

        hunh.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(Device.until(hunh::isFinishing, 30_000));
        assertEquals("混合成功", ShadowToast.getTextOfLatestToast());
        // Only the mix is left: the two cut clips are deleted.
        assertEquals(1, dir.list().length);
        // The mix must last clip 2's 3 s plus a.mp3's measured excess over its nominal 6 s, within
        // 60 ms.
        assertEquals(3_000 + Device.durationMs(a) - 6_000, Device.durationMs(made("audio_hb3_")), 60);
        assertWorksOpened(hunh);
    }

    @Test
    public void aFailedSecondClipDeletesTheFirstOnesFileShowsTheToastAndStays() throws Exception {
        File a = Device.tone("a.mp3", 2);
        // Only a.mp3 exists; the second model points at b.mp3 in the same folder, which was never
        // made, so the second clip fails.
        MediaModel first = new MediaModel("a.mp3", a.getPath(), 2000);
        MediaModel missing = new MediaModel("b.mp3", a.getParent() + "/b.mp3", 2000);
        for (Class<? extends Activity> type : new Class[]{JointActivity.class, HunhActivity.class}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("videoPath1", first).putExtra("videoPath2", missing);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            // Clearing toasts keeps the first round's toast from satisfying the second round's
            // wait.
            ShadowToast.reset();
            screen.findViewById(type == JointActivity.class ? ViewIds.mergeButton : R.id.top_bar_right_text).performClick();
            assertTrue(Device.until(() -> "混合失败".equals(ShadowToast.getTextOfLatestToast()), 20_000));
            assertFalse(screen.isFinishing());
            // An empty directory means the file made for the first clip was removed after the
            // failure.
            assertEquals(0, dir.list().length);
        }
    }
}
