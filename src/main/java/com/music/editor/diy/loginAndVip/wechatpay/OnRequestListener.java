/*
 * A single callback that reports a payment result as a code and a message.
 */
package com.music.editor.diy.loginAndVip.wechatpay;

/**
 * The outcome of a WeChat Pay order: code 0 means paid; any other code comes with a message.
 */
public interface OnRequestListener {
    void onCallback(int code, String msg);
}
