/*
 * Shared, stateless dialog action that only dismisses its dialog; SoundRecordActivity puts
 * INSTANCE on the OK button of the dialog shown when saving the recording failed.
 */
package com.music.editor.diy.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class SaveFailedDismissListener implements QMUIDialogAction.ActionListener {

    public static final SaveFailedDismissListener INSTANCE = new SaveFailedDismissListener();

    SaveFailedDismissListener() {
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
