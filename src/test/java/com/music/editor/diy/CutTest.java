/*
 * Checks the audio cutter end to end on a 20 s generated tone. setUp picks the tone through
 * SelectAudioActivity and keeps the two handle views, drag moves a handle by simulated touch, and
 * times reads the four time labels so each test compares the selection as one string. The tests
 * cover handle limits, preview playback timing, export to the app directory followed by the works
 * list, and an export whose source file is gone.
 */
package com.music.editor.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.editor.diy.activity.CutterAudioActivity;
import com.music.editor.diy.activity.LocalAudioActivity;
import com.music.editor.diy.util.TimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J3: a 20 s tone picked on SelectAudioActivity (flag 4), cut on CutterAudioActivity. */
@RunWith(RobolectricTestRunner.class)
public class CutTest {
    /**
     * Set anew by setUp before each test; tone is the source file that the failure test deletes.
     */
    private File tone;
    private Activity cutter;
    private View left;
    private View right;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        tone = Device.tone("tone.mp3", 20);
        cutter = Device.selectAudio(4);
        assertTrue(cutter instanceof CutterAudioActivity);
        // The 100 ms idle lets layout place the handles, so getX reads their final positions.
        Device.idle(100);
        left = cutter.findViewById(ViewIds.ivCutterLeft);
        right = cutter.findViewById(ViewIds.ivCutterRight);
        // The handles span 280 px (320 px window, 12 dp margins, 16 dp handles).
        assertEquals(280f, right.getX(), 0);
    }

    /**
     * Sends a down at (8, 8) inside the handle and one move dx pixels to the right, with no up;
     * the cutter moves the handle by that amount, clamped as the second test shows.
     */
    private static void drag(View handle, float dx) {
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 8, 8, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 8 + dx, 8, 0));
    }

    /**
     * Joined with spaces in the order tvStartTime, startTime, endTime, sumTime, so one
     * assertEquals checks all four.
     */
    private String times() {
        return text(ViewIds.tvStartTime) + " " + text(ViewIds.startTime) + " " + text(ViewIds.endTime) + " "
                + text(ViewIds.sumTime);
    }

    private String text(int id) {
        return ((TextView) cutter.findViewById(id)).getText().toString();
    }

    /**
     * The resource id the ImageView's drawable was created from, which tells which icon is
     * showing.
     */
    private static int icon(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void handlesSetTheSelectionPlayPreviewsItAndExportWritesItToMyWorks() throws Exception {
        assertEquals("00:00:00 00:00:00 00:00:20 00:00:20", times());
        // Over the 280 px span of 20 s, each pixel is 1/14 s, so 70 px moves the start to 5 s and
        // the end back from 20 s to 15 s, leaving 10 s.
        drag(left, 70);
        drag(right, -70);
        assertEquals("00:00:05 00:00:05 00:00:15 00:00:10", times());

        View play = cutter.findViewById(ViewIds.playButton);
        play.performClick();
        // After 9,800 ms of the 10 s selection the preview is still playing; 400 ms more passes
        // its end, and the icon returns to play.
        Device.idle(9_800);
        assertEquals(R.mipmap.ic_pause, icon(play));
        Device.idle(400);
        assertEquals(R.mipmap.ic_play, icon(play));

        // The top bar's right text starts the export; until keeps idling the looper while real
        // time passes, so the wait covers export work that does not finish at once.
        cutter.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(Device.until(cutter::isFinishing, 20_000));
        // destroy runs the finished activity's pause, stop and destroy, after which every
        // MediaPlayer field must be in the END state.
        Device.destroy(cutter);
        assertTrue(Device.playersReleased(cutter));
        File[] out = new File(App.getInstance().getAppDirectory()).listFiles();
        assertEquals(1, out.length);
        // As long as the selection, give or take an mp3 frame (26 ms) past the source's own padding.
        assertEquals(10_000 + Device.durationMs(tone) - 20_000, Device.durationMs(out[0]), 27);
        assertEquals("裁剪成功", ShadowToast.getTextOfLatestToast());
        // The screen started after export is the works list, type 2, which must show exactly the
        // new file with its 10 s duration.
        LocalAudioActivity works = Device.next();
        assertEquals(2, works.getIntent().getIntExtra("type", 0));
        RecyclerView list = works.findViewById(ViewIds.recyclerAudio);
        assertTrue(Device.until(() -> list.getChildCount() == 1, 5_000));
        assertEquals(out[0].getName() + " 00:00:10", rowText(list));
    }

    /**
     * Name and duration of the first row, joined by a space; the list must already have laid out a
     * child.
     */
    static String rowText(RecyclerView list) {
        View row = list.getChildAt(0);
        return ((TextView) row.findViewById(R.id.item_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.item_duration)).getText();
    }

    @Test
    public void handlesStayWithinTheEndsAndAHandleWidthApart() {
        // Dragging past either end pins the left handle at 0 and the right at 280.
        drag(left, -50);
        drag(right, 50);
        assertEquals(0f, left.getX(), 0);
        assertEquals(280f, right.getX(), 0);
        // The right handle can come no closer than 16 px, one handle width, to the left one;
        // 16/280 of 20 s is about 1.14 s, shown truncated as 1 s.
        drag(right, -1000);
        assertEquals(16f, right.getX(), 0);
        // 20 s less 264/280 of it
        assertEquals("00:00:00 00:00:00 00:00:01 00:00:01", times());
        drag(left, 1000);
        assertEquals(0f, left.getX(), 0);
        drag(right, 1000);
        // With the right handle back at 280, the left one stops at 264 px; 264/280 of 20 s is
        // about 18.86 s, shown as 18 s, leaving 2 s.
        drag(left, 1000);
        assertEquals(264f, left.getX(), 0);
        assertEquals("00:00:18 00:00:18 00:00:20 00:00:02", times());

        // 3,725,999 ms is 3,725 s once the fraction is dropped, that is 1 h 2 min 5 s; durations
        // are also computed across an hour boundary and up to 10 h.
        assertEquals("01:02:05", TimeFormatter.formatTime(3_725_999));
        assertEquals("00:00:35", TimeFormatter.calculateDuration("00:59:30", "01:00:05"));
        assertEquals("10:00:00", TimeFormatter.calculateDuration("00:00:00", "10:00:00"));
    }

    @Test
    public void aFailedExportLeavesNoFileShowsTheToastAndStays() {
        // Deleting the source makes the export fail; the test then expects no finish, no started
        // activity and an empty app directory.
        tone.delete();
        cutter.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(Device.until(() -> "裁剪失败".equals(ShadowToast.getTextOfLatestToast()), 20_000));
        assertFalse(cutter.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, new File(App.getInstance().getAppDirectory()).list().length);
    }
}
