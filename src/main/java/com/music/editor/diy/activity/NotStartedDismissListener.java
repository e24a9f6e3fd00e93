package com.music.editor.diy.activity;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * Stateless, so one shared instance serves every dialog. It only closes the dialog.
 */
final class NotStartedDismissListener implements c.b {

    public static final NotStartedDismissListener INSTANCE = new NotStartedDismissListener();

    NotStartedDismissListener() {
    }

    @Override
    public final void a(b dialog, int index) {
        dialog.dismiss();
    }
}
