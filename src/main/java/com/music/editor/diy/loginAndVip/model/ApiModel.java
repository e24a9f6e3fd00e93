/*
 * A read-only holder with getters only; callers check code before relying on msg or obj, which
 * keep their defaults when absent.
 */
package com.music.editor.diy.loginAndVip.model;

/**
 * The app server's answer to account requests; obj is the user on success (code 200).
 */
public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
