package com.music.editor.diy.activity;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * Stateless, so one shared instance serves every dialog. It only closes the dialog.
 */
final class NoAuthDismissListener implements c.b {

    public static final NoAuthDismissListener INSTANCE = new NoAuthDismissListener();

    NoAuthDismissListener() {
    }

    @Override
    public final void a(b dialog, int index) {
        dialog.dismiss();
    }
}
