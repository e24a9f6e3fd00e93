package com.music.editor.diy.activity

import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c

/**
 * Dialog button handler that only dismisses; the index is ignored.
 */
object CancelClickListener : c.b {
    override fun a(dialog: b, index: Int) {
        dialog.dismiss()
    }
}
