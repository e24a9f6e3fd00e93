/*
 * Receives the payment outcome for one order and hands it, together with that order's number, to
 * PayResultRunnable on the UI thread, because the result handling touches views and the activity.
 */
package com.music.editor.diy.loginAndVip.ui;

import com.music.editor.diy.loginAndVip.wechatpay.OnRequestListener;

final class WechatPayCallback implements OnRequestListener {
    final VipActivity activity;
    final String orderNo;


    WechatPayCallback(VipActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    @Override
    public final void onCallback(int code, String message) {
        activity.runOnUiThread(new PayResultRunnable(this, code, message));
    }
}
