/*
 * VipDialog callbacks: dismissed without buying, or user already a member.
 */
package com.music.editor.diy.loginAndVip.ui;

public interface VipDialogListener {
    void onDismiss();

    void onAlreadyVip();
}
