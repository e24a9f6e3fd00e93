/*
 * Public fields named after the JSON keys; callers check errcode before using openid or nickname.
 */
package com.music.editor.diy.loginAndVip.wechatpay;

/**
 * WeChat's answer to sns/userinfo. errcode is null or empty on success.
 */
public class WechatUserInfo {
    public String errcode;
    public String openid;
    public String nickname;
}
