/*
 * Drives the app from a cold launch to MainActivity and saves what that screen renders.
 * Device.setUp resets shared state first, then StartActivity is built through its full lifecycle
 * and any dialog it shows gets its button tapped. After that, each activity the app asks for is
 * started in turn with Device.nextWithin until MainActivity appears or time runs out. The final
 * screen's texts are printed and its decor view is drawn into a PNG.
 */
package com.music.editor.diy;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.music.editor.diy.activity.MainActivity;
import com.music.editor.diy.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the app as Android does, App then StartActivity, agrees to
 * the privacy dialog as a new user would, follows the screens the app opens until MainActivity,
 * prints the texts of that screen and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Device.setUp();
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        // getLatestDialog is null when StartActivity showed no dialog, in which case the tap is
        // skipped; the button is found by an exact match of its whole text.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            Device.text(privacy.getWindow().getDecorView(), "同意").performClick();
        }
        // The 60 s wall-clock cap bounds the whole chain, and each step also gives up after 20 s
        // without a new request; either way screen stays at the last activity reached, which need
        // not be MainActivity.
        long end = System.currentTimeMillis() + 60_000;
        while (!(screen instanceof MainActivity) && System.currentTimeMillis() < end) {
            Activity next = Device.nextWithin(20_000);
            if (next == null) {
                break;
            }
            screen = next;
            System.out.println("screen: " + screen.getClass().getSimpleName());
        }
        // Idling 500 ms of simulated time lets posted layout and loading work run before the texts
        // are read and the view is drawn.
        Device.idle(500);
        View root = screen.getWindow().getDecorView();
        for (String text : Device.texts(root)) {
            if (!text.isEmpty()) {
                System.out.println("text: " + text);
            }
        }
        // The bitmap takes the decor view's laid-out size, and in native graphics mode draw
        // produces real pixels for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("reached " + screen.getClass().getSimpleName() + ", written " + png.getAbsolutePath());
    }
}
