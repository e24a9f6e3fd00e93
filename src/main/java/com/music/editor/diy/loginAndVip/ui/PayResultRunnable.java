/*
 * Carries a payment result from WechatPayCallback onto the UI thread: a zero code moves on to VIP
 * activation for the paid order, and any other code closes the loading tip and shows the message
 * as a failure tip.
 */
package com.music.editor.diy.loginAndVip.ui;

import com.music.editor.diy.ViewIds;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

final class PayResultRunnable implements Runnable {
    final WechatPayCallback callback;
    final int code;
    final String message;

    PayResultRunnable(WechatPayCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        if (code == 0) {
            VipActivity.callUpdateVip(callback.activity, callback.orderNo);
        } else {
            VipActivity.callDismissLoading(callback.activity);
            VipActivity activity = callback.activity;

            VipActivity.showTip(activity, (QMUITopBarLayout) activity.findViewCached(ViewIds.topBarId), message);
        }

    }
}
