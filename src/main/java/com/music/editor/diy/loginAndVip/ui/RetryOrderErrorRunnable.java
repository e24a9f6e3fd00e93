/*
 * Delayed retry after a failed activation request: it reruns updateVip with the order number held
 * by the error callback, so every attempt resends the same order.
 */
package com.music.editor.diy.loginAndVip.ui;

final class RetryOrderErrorRunnable implements Runnable {
    final VipOrderErrorCallback callback;

    RetryOrderErrorRunnable(VipOrderErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        VipActivity.callUpdateVip(callback.activity, callback.orderNo);
    }
}
