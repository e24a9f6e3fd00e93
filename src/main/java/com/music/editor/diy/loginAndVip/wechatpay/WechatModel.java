/*
 * Immutable order data handed to WechatPayTools.wechatPayUnifyOrder; all five fields are strings.
 */
package com.music.editor.diy.loginAndVip.wechatpay;

/**
 * One WeChat Pay order. price is in fen (1/100 yuan), as text.
 */
public class WechatModel {
    public final String orderNo;
    public final String price;
    public final String productName;
    public final String packageName;
    public final String notifyUrl;

    /**
     * All five arguments are stored exactly as given, without checks.
     */
    public WechatModel(String orderNo, String price, String productName, String packageName, String notifyUrl) {
        this.orderNo = orderNo;
        this.price = price;
        this.productName = productName;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }
}
