/*
 * Application subclass that sets up the process before any activity runs. attachBaseContext
 * installs MultiDex, and onCreate stores the static instance and initializes the permission,
 * swipe-back, context-holder, LitePal and recorder libraries. getAppDirectory builds a folder path
 * under the public Music directory named after the app's name string, and tries to create it on
 * each call.
 */
package com.music.editor.diy;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.music.editor.diy.util.ContextHolder;
import com.music.editor.diy.util.FileUtils;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;

import org.litepal.LitePal;

import tech.oom.idealrecorder.IdealRecorder;

public class App extends Application {
    /**
     * Assigned only in onCreate, so getInstance returns null to anything that runs before
     * Application.onCreate.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public String getAppDirectory() {
        // For example, if the public Music directory is /sdcard/Music and app_name resolves to
        // Foo, the result is /sdcard/Music/Foo.
        final String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                .getAbsolutePath() + "/" + getText(R.string.app_name);
        // The directory is created on every call; the result of createDir is only printed, and the
        // path is returned whether or not creation succeeded.
        System.out.println(FileUtils.createDir(path));
        return path;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes outside the main dex can already
        // be loaded when the libraries below start.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the library calls so that code they trigger can already reach the instance
        // through getInstance.
        instance = this;

        // Configured before any permission request is made, because the flag changes how later
        // storage permission requests are handled.
        com.hjq.permissions.XXPermissions.setScopedStorage(true);
        QMUISwipeBackActivityManager.init(this);
        ContextHolder.init(this);
        LitePal.initialize(this);
        IdealRecorder.init(this);
    }
}
