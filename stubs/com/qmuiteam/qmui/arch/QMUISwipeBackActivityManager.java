// Stand-in for QMUI's arch module (not served by a registry): its set-up call, which has nothing
// to set up here.
package com.qmuiteam.qmui.arch;

import android.app.Application;

public class QMUISwipeBackActivityManager {

    public static void init(Application application) {
    }
}
