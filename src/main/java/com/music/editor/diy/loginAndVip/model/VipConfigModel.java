/*
 * A read-only holder with getters only; obj may be null when the plan list is absent, so callers
 * check code first.
 */
package com.music.editor.diy.loginAndVip.model;

import java.util.List;

/**
 * The app server's answer to the VIP price query; obj lists the plans on success (code 200).
 */
public class VipConfigModel {
    private int code;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
