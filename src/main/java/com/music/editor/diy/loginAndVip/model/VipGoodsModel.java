/*
 * Describes one purchasable VIP product entirely as strings: the app it belongs to, its product
 * key and name, its original and current price, its state and a separate key, all set and read
 * through plain accessors.
 */
package com.music.editor.diy.loginAndVip.model;

public class VipGoodsModel {

    /**
     * Display names for the monthly, yearly and lifetime membership tiers, kept as exact Chinese
     * text constants.
     */
    public static final String MONTH_VIP="月度会员";
    public static final String YEAR_VIP="年度会员";
    public static final String FOREVER_VIP="永久会员";

    private String appName;
    private String productKey;
    private String productName;
    /**
     * Both prices are kept as strings exactly as set, so any arithmetic or formatting needs
     * parsing by the caller.
     */
    private String productOriginalPrice;
    private String productPrice;
    private String productState;
    private String key;


    public String getAppName() {
        return appName;
    }

    public String getKey() {
        return key;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductState() {
        return productState;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductOriginalPrice(String productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }
}
