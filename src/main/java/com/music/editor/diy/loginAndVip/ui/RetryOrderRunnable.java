/*
 * Delayed retry after the server rejects activation: it reruns updateVip with the same order
 * number held by VipOrderCallback.
 */
package com.music.editor.diy.loginAndVip.ui;

final class RetryOrderRunnable implements Runnable {
    final VipOrderCallback callback;

    RetryOrderRunnable(VipOrderCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        VipActivity.callUpdateVip(callback.activity, callback.orderNo);
    }
}
