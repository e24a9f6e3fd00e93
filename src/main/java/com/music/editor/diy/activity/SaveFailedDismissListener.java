package com.music.editor.diy.activity;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * Stateless, so one shared instance serves every dialog. It only closes the dialog.
 */
final class SaveFailedDismissListener implements c.b {

    public static final SaveFailedDismissListener INSTANCE = new SaveFailedDismissListener();

    SaveFailedDismissListener() {
    }

    @Override
    public final void a(b dialog, int index) {
        dialog.dismiss();
    }
}
