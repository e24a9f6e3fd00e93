/*
 * A static helper for WeChat Pay that checks for the WeChat client and reports the outcome through
 * OnRequestListener.
 */
package com.music.editor.diy.loginAndVip.wechatpay;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WechatPayTools {
    /**
     * The private constructor keeps the class to static use only.
     */
    private WechatPayTools() {
    }

    /**
     * Starts a WeChat Pay order for the model. Paying needs the WeChat client and a prepay order
     * from WeChat's pay service, which this build does not call: the listener always gets an
     * unpaid code (-1 without the client, -2 otherwise), never 0.
     */
    public static void wechatPayUnifyOrder(Activity activity, String appId, String mchId, String apiKey,
                                           WechatModel model, OnRequestListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, false);
        // registerApp runs before the installed check, so the app is registered with the client
        // even when the order then fails.
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            listener.onCallback(-1, "未安装微信");
            return;
        }
        listener.onCallback(-2, "微信支付下单失败");
    }
}
