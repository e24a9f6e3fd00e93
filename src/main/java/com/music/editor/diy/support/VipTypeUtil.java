/*
 * toVipCode and toVipName are inverses over the same three pairs, so a known value converted one
 * way and back comes out unchanged.
 */
package com.music.editor.diy.support;

import com.music.editor.diy.loginAndVip.model.VipGoodsModel;

/**
 * Between the plan names of VipGoodsModel and the codes the server stores: "0" permanent, "1"
 * yearly, "2" monthly. Unknown values give "".
 */
public final class VipTypeUtil {
    private VipTypeUtil() {
    }

    public static String toVipCode(String name) {
        // Calling equals on the constant lets a null name fall through to the default instead of
        // throwing.
        if (VipGoodsModel.FOREVER_VIP.equals(name)) {
            return "0";
        } else if (VipGoodsModel.YEAR_VIP.equals(name)) {
            return "1";
        } else if (VipGoodsModel.MONTH_VIP.equals(name)) {
            return "2";
        }
        return "";
    }

    public static String toVipName(String code) {
        if ("0".equals(code)) {
            return VipGoodsModel.FOREVER_VIP;
        } else if ("1".equals(code)) {
            return VipGoodsModel.YEAR_VIP;
        } else if ("2".equals(code)) {
            return VipGoodsModel.MONTH_VIP;
        }
        return "";
    }
}
