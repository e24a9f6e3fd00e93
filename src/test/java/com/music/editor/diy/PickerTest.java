/*
 * Exercises PickerMediaActivity for images, video and audio as MainActivity's tool buttons launch
 * it, using media written into public storage with ffmpeg and Device.tone. pick starts the picker
 * for a result with a callback that appends chosen names to picked, and stores the new activity
 * and its grid in fields, so later helpers always act on the latest picker. cells waits for the
 * grid and returns sorted names, tap and checked work by grid child index, and confirm presses the
 * top bar's right text. Results reach MainActivity through receiveResult, which is what fires the
 * callback.
 */
package com.music.editor.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.editor.diy.activity.MainActivity;
import com.music.editor.diy.activity.PickerMediaActivity;
import com.music.editor.diy.entity.MediaModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J13: the media picker, started for a result from MainActivity as its tool buttons do. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private Application app;
    private MainActivity main;
    private final List<String> picked = new ArrayList<>();
    private PickerMediaActivity picker;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Renders one frame of an ffmpeg lavfi source into a file in the named public folder, creating
     * the folder if needed.
     */
    private static void make(String folder, String name, String source) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        Device.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", source, "-frames:v", "1",
                new File(dir, name).getPath());
    }

    private static void images(String... names) throws Exception {
        for (String name : names) {
            make(Environment.DIRECTORY_PICTURES, name, "color=c=red:s=64x48");
        }
    }

    private void pick(int type, int min, int max) throws Exception {
        // Type 1 is images, 2 video and 3 audio, as the first test shows; min and max bound how
        // many can be chosen.
        PickerMediaActivity.Companion.startForResult(main, type, min, max,
                list -> list.forEach(model -> picked.add(model.getName())));
        picker = Device.next();
        grid = picker.findViewById(R.id.recyclerPickerMedia);
    }

    private List<String> cells(int count) {
        // Requires the empty view to be gone as well as the count to match, for up to 10 s.
        assertTrue(Device.until(() -> grid.getChildCount() == count
                && picker.findViewById(R.id.emptyView).getVisibility() == View.GONE, 10_000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        // Sorted so the comparisons don't depend on grid order.
        names.sort(null);
        return names;
    }

    private String tap(int cell) {
        grid.getChildAt(cell).performClick();
        Device.idle(100);
        // Returns the tapped cell's name so tests can record the order of selection.
        return ((TextView) grid.getChildAt(cell).findViewById(R.id.item_name)).getText().toString();
    }

    private boolean checked(int cell) {
        return grid.getChildAt(cell).findViewById(R.id.item_check).getVisibility() == View.VISIBLE;
    }

    private void confirm() {
        picker.findViewById(R.id.top_bar_right_text).performClick();
    }

    @Test
    public void eachTypeListsItsMediaAndConfirmReturnsTheChosenOnesToTheCaller() throws Exception {
        images("a.png", "b.png");
        make(Environment.DIRECTORY_MOVIES, "clip.mp4", "testsrc=s=64x48:d=1");
        Device.tone("song.mp3", 1);
        // Each new pick replaces picker and grid, and the earlier pickers are left open.
        pick(2, 1, 1);
        assertEquals(Arrays.asList("clip.mp4"), cells(1));
        pick(3, 1, 1);
        assertEquals(Arrays.asList("song.mp3"), cells(1));
        pick(1, 1, 2);
        assertEquals(Arrays.asList("a.png", "b.png"), cells(2));

        // Tapped in reverse grid order, to show that the result keeps tap order.
        List<String> chosen = Arrays.asList(tap(1), tap(0));
        confirm();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is handed to main by hand, which runs the callback and fills picked.
        shadowOf(main).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(chosen, picked);
    }

    @Test
    public void selectionStopsAtTheMaximumAndConfirmAsksForTheMinimum() throws Exception {
        images("a.png", "b.png", "c.png");
        pick(1, 2, 2);
        cells(3);
        // With min 2, confirming with nothing selected and again with one selected each shows a
        // dialog, and the picker stays open.
        confirm();
        assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请选择图片"));
        tap(0);
        confirm();
        assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("最少2张图片"));
        assertFalse(picker.isFinishing());

        String second = tap(1);
        // Max is 2, so with cells 0 and 1 checked, the tap on cell 2 is refused.
        tap(2);
        assertFalse(checked(2));
        // Unchecking cell 0 frees a place, so cell 2 can now be taken.
        tap(0);
        assertFalse(checked(0));
        String third = tap(2);
        assertTrue(checked(1) && checked(2));
        confirm();
        List<String> result = new ArrayList<>();
        // The result intent carries the models under pickerMedia in selection order, second then
        // third.
        for (MediaModel model : shadowOf(picker).getResultIntent().<MediaModel>getParcelableArrayListExtra("pickerMedia")) {
            result.add(model.getName());
        }
        assertEquals(Arrays.asList(second, third), result);
    }

    @Test
    public void deniedStorageShowsTheSettingsButtonAndComingBackWithPermissionLoads() throws Exception {
        make(Environment.DIRECTORY_MOVIES, "clip.mp4", "testsrc=s=64x48:d=1");
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both storage permissions are denied before the picker starts, so its empty view shows
        // the message and the settings button.
        shadowOf(app).denyPermissions(storage);
        pick(2, 1, 1);
        View empty = picker.findViewById(R.id.emptyView);
        assertTrue(Device.texts(empty).contains("未授予访问存储权限，无法访问本地视频！"));
        picker.findViewById(R.id.empty_view_button).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        shadowOf(app).grantPermissions(storage);
        // The return from settings is given a cancelled result; the picker must reload because the
        // permissions are now granted.
        shadowOf(picker).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("clip.mp4"), cells(1));
    }
}
