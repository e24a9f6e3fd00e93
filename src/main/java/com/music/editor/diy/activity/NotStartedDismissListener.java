/*
 * Shared, stateless dialog action that only dismisses its dialog; SoundRecordActivity puts
 * INSTANCE on the OK button shown when finish is pressed without a saved take.
 */
package com.music.editor.diy.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class NotStartedDismissListener implements QMUIDialogAction.ActionListener {

    public static final NotStartedDismissListener INSTANCE = new NotStartedDismissListener();

    NotStartedDismissListener() {
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
