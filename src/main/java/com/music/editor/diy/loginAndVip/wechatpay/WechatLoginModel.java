/*
 * Public mutable fields named like the JSON keys of that answer.
 */
package com.music.editor.diy.loginAndVip.wechatpay;

/**
 * WeChat's answer to the sign-in code exchange (sns/oauth2/access_token).
 */
public class WechatLoginModel {
    public String openid;
    public String access_token;
}
