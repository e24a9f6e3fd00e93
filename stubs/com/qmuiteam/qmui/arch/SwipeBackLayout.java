// Stand-in for QMUI's arch module (not served by a registry): the swipe-back container of its
// activities. Nothing here wraps a screen in it.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context) {
        super(context);
    }

    // This stand-in has no swipe gesture to turn on or off.
    public void setEnableSwipeBack(boolean enable) {
    }
}
