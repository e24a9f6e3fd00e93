/*
 * Carries one server reply as an integer status code, a message and a map of string keys to string
 * values, all set and read through plain accessors; the public constants give the named code
 * values 200, 0 and 1.
 */
package com.music.editor.diy.loginAndVip.model;

import java.util.Map;

public class AdConfigModel {
    private int code;
    private  String msg;
    private Map<String,String> obj;



    public static final int SUCCESSCODE=200;
    /**
     * 处理结果 错误
     */
    public static final int ERRORCODE=0;
    public static final int USEREXISTCODE=1;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }
}
